package com.dravovex.KEF_Remote.GUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The job "pair a Bluetooth speaker", from the start-up with the speaker not connected. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void searchFindsSpeakerAndConnectsIt() throws Exception {
        phone.boot();
        // With A2DP off, start-up must go through BtConnectingPage on its own before it reaches
        // home.
        phone.command("speaker a2dp off");
        phone.command("allow");
        boolean connecting = false;
        // Up to 100 waits of 200 ms (20 s), noting whether BtConnectingPage showed on the way to
        // IndexPage.
        for (int i = 0; i < 100 && !(phone.topActivity() instanceof IndexPage); i++) {
            phone.settle(200);
            connecting |= phone.topActivity() instanceof BtConnectingPage;
        }
        assertTrue(connecting);
        assertEquals(IndexPage.class, phone.topActivity().getClass());
        assertTrue(phone.speaker.a2dpConnected);
    }

    @Test
    public void manualPairingInSystemSettingsGoesHome() throws Exception {
        phone.boot();
        // With the speaker off, start-up offers manual pairing.
        phone.command("speaker off");
        phone.command("allow");
        phone.settle(1500);
        phone.command("tap pair_manual_btn");
        phone.command("tap next_btn");
        assertEquals(BtUserPairPage.class, phone.topActivity().getClass());
        phone.command("tap setting_btn");
        assertEquals("android.settings.BLUETOOTH_SETTINGS", phone.systemIntents.get(phone.systemIntents.size() - 1).getAction());
        // Turning the speaker and its A2DP on while the system settings are open brings the app
        // home.
        phone.command("speaker on");
        phone.command("speaker a2dp on");
        phone.settle(1500);
        assertEquals(IndexPage.class, phone.topActivity().getClass());
    }
}
