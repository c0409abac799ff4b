package com.dravovex.KEF_Remote.GUI;

import android.app.NotificationManager;
import android.media.AudioManager;

import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exit while a song plays: Back on the home page, then OK in the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void exitStopsPlaybackAndServiceAndEndsTheApp() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_music_btn");
        phone.settle(1500);
        phone.command("tapText Songs");
        phone.settle(1000);
        phone.command("tapText Blue Water");
        phone.settle(1000);
        assertEquals(PlayMusicPage.class, phone.topActivity().getClass());
        // Playing asked for audio focus, and nothing has given it up yet.
        ShadowAudioManager audio = shadowOf(phone.app.getSystemService(AudioManager.class));
        assertNotNull(audio.getLastAudioFocusRequest());
        assertNull(audio.getLastAbandonedAudioFocusListener());

        // Two backs from the player: to the list, then to the home page.
        phone.command("back");
        phone.command("back");
        assertEquals(IndexPage.class, phone.topActivity().getClass());
        // Back on the home page asks before exiting; dialog_button_1 is OK.
        phone.command("back");
        phone.command("tap dialog_button_1");
        phone.settle(1000);

        assertTrue(Phone.exited);
        // Exit gives up focus with the same listener it asked with, stops UPNPPlayerServer and
        // leaves no notification.
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        assertTrue(phone.services.keySet().stream().noneMatch(
                c -> c.getClassName().equals(UPNPPlayerServer.class.getName())));
        assertEquals(0, phone.app.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }
}
