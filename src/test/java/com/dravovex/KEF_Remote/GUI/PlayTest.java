package com.dravovex.KEF_Remote.GUI;

import android.view.View;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The job "play a track on the speaker and control playback", from a tap on a track to PlayMusicPage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on the phone: the album art pager turns as it is drawn
public class PlayTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void aTappedTrackPlaysPausesAndMovesOn() throws Exception {
        play(phone, "Morning Light");
        assertEquals(PlayMusicPage.class, phone.topActivity().getClass());
        assertEquals("Morning Light", text(phone.screen(), R.id.song_title));
        // Time must move while playing and stand still while paused; 2 s is long enough to see
        // either.
        String time = text(phone.screen(), R.id.playTimeText);
        phone.settle(2000);
        assertNotEquals(time, text(phone.screen(), R.id.playTimeText));
        phone.command("tap play_music_pause_btn");
        // A second for the pause to take before the time is read.
        phone.settle(1000);
        time = text(phone.screen(), R.id.playTimeText);
        phone.settle(2000);
        assertEquals(time, text(phone.screen(), R.id.playTimeText));
        phone.command("tap play_music_seek_btn"); // Next
        phone.settle(1500);
        assertEquals("Open Road", text(phone.screen(), R.id.song_title));
        phone.viewById("play_music_pause_btn"); // playing again
    }

    /** Home, My music, Songs, then a tap on the track. */
    static void play(Phone phone, String title) throws Exception {
        songs(phone);
        phone.command("tapText " + title);
        // Two seconds for PlayMusicPage to open and playback to start.
        phone.settle(2000);
    }

    /** Home, My music, Songs. */
    static void songs(Phone phone) throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_music_btn");
        phone.settle(1500);
        // Tab 3 lists songs by title.
        phone.command("tap music_list_tab_btn3");
    }

    /**
     * Reads a TextView under the given view; used for both the screen and the notification's view.
     */
    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
