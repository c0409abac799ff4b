package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import android.media.MediaPlayer;
import android.os.Looper;

import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.impl.AVTransportService;
import org.fourthline.cling.support.model.TransportState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local renderer's AVTransport, built as CreatMediaServer builds it, driven as a control point drives it. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    private static final String TRACK = "http://127.0.0.1/track.mp3";

    @Test
    public void playAfterTheTrackEndedStartsItAgain() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(200000, 0));
        CreatMediaServer.myMediaPlayer = new MyMediaPlayer(RuntimeEnvironment.getApplication(), new MediaPlayer());
        AVTransportService transport = new AVTransportService(MyRendererStateMachine.class, MyRendererNoMediaPresent.class);
        UnsignedIntegerFourBytes instance = new UnsignedIntegerFourBytes(0);
        transport.setAVTransportURI(instance, TRACK, "");
        transport.play(instance, "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(210));
        assertEquals(TransportState.STOPPED, transport.getTransportInfo(instance).getCurrentTransportState());

        transport.play(instance, "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(CreatMediaServer.myMediaPlayer.getMediaPlayer().isPlaying());
        assertEquals(TransportState.PLAYING, transport.getTransportInfo(instance).getCurrentTransportState());
    }
}
