package com.dravovex.KEF_Remote.UPNPServer.MediaRenderer;

import android.media.MediaPlayer;
import android.os.Looper;

import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;

import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.avtransport.impl.AVTransportService;
import org.fourthline.cling.support.model.TransportState;
import org.junit.Before;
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
    private final UnsignedIntegerFourBytes instance = new UnsignedIntegerFourBytes(0);
    private AVTransportService transport;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK), new ShadowMediaPlayer.MediaInfo(200000, 0));
        MediaPlayer player = new MediaPlayer();
        // As on a device, a call in a state that does not allow it fails.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        CreatMediaServer.myMediaPlayer = new MyMediaPlayer(RuntimeEnvironment.getApplication(), player);
        transport = new AVTransportService(MyRendererStateMachine.class, MyRendererNoMediaPresent.class);
        transport.setAVTransportURI(instance, TRACK, "");
        transport.play(instance, "1");
    }

    @Test
    public void playAfterTheTrackEndedStartsItAgain() throws Exception {
        idle(210);
        assertEquals(TransportState.STOPPED, transport.getTransportInfo(instance).getCurrentTransportState());

        transport.play(instance, "1");
        idle(1);
        assertTrue(CreatMediaServer.myMediaPlayer.getMediaPlayer().isPlaying());
        assertEquals(TransportState.PLAYING, transport.getTransportInfo(instance).getCurrentTransportState());
    }

    @Test
    public void playAfterPauseAndStopStartsTheTrackAgain() throws Exception {
        idle(1);
        transport.pause(instance);
        transport.stop(instance);
        transport.play(instance, "1");
        idle(1);
        assertTrue(CreatMediaServer.myMediaPlayer.getMediaPlayer().isPlaying());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
