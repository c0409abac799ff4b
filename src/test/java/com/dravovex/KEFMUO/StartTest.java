package com.dravovex.KEFMUO;

import android.app.NotificationManager;
import android.os.Build;

import com.dravovex.KEF_Remote.GUI.BluetoothPairPage;
import com.dravovex.KEF_Remote.GUI.IndexPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Internet;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start-up job, from the launcher through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void allowedWithSpeakerConnectedGoesHome() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        assertEquals(IndexPage.class, phone.topActivity().getClass());
        assertTrue(Internet.requests.toString(), Internet.requests.contains("GET www.baidu.com/"));
        assertTrue(Internet.requests.toString(), Internet.requests.stream().anyMatch(
                r -> r.startsWith("POST cloud.example.com/mobileinfo {")
                        && r.contains("\"MODEL\":\"" + Build.MODEL + "\"") && r.contains("\"versionName\":\"1.0\"")));
        assertEquals(1, phone.app.getSystemService(NotificationManager.class).getActiveNotifications().length);
    }

    @Test
    public void allowedWithoutSpeakerOpensPairing() throws Exception {
        phone.boot();
        phone.command("speaker a2dp off");
        phone.command("allow");
        phone.settle(3000);
        assertEquals(BluetoothPairPage.class, phone.topActivity().getClass());
    }

    @Test
    public void deniedShowsHelp() throws Exception {
        phone.boot();
        phone.command("deny");
        assertEquals(MainActivity.class, phone.topActivity().getClass());
        assertNotNull(phone.viewByText("Setting"));
        assertNotNull(phone.viewByText("Cancel"));
    }
}
