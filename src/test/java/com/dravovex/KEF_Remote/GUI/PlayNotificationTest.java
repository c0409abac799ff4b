package com.dravovex.KEF_Remote.GUI;

import com.dravovex.KEFMUO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

import static com.dravovex.KEF_Remote.GUI.PlayTest.play;
import static com.dravovex.KEF_Remote.GUI.PlayTest.text;
import static org.junit.Assert.assertEquals;

/** The notification of the track playing (MyNotificationManager): it shows the track, and its buttons control it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayNotificationTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void theNotificationShowsAndControlsTheTrack() throws Exception {
        play(phone, "Morning Light");
        phone.command("back"); // to the list: the notification is all that is left of the player besides the bar
        assertEquals("Morning Light", text(phone.notificationView(), R.id.title));
        // Each notification button must act on the player; the bottom bar's button shows the state
        // it leaves.
        phone.command("notification playmusic_pause_btn");
        phone.settle(1000);
        phone.viewById("playmusic_play_btn"); // the bottom bar follows
        phone.command("notification playmusic_play_btn");
        phone.settle(1000);
        phone.viewById("playmusic_pause_btn");
        // Next, then back: Morning Light to Open Road, and back to Morning Light.
        phone.command("notification playmusic_seek_btn");
        phone.settle(1000);
        assertEquals("Open Road", text(phone.notificationView(), R.id.title));
        phone.command("notification playmusic_back_btn");
        phone.settle(1000);
        assertEquals("Morning Light", text(phone.notificationView(), R.id.title));
    }
}
