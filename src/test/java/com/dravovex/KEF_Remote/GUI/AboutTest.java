package com.dravovex.KEF_Remote.GUI;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About: the version, the privacy link, Wi-Fi debug, and the Wi-Fi page with the scan's signal and channel. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private String text(String id) {
        return ((TextView) phone.viewById(id)).getText().toString();
    }

    @Test
    public void aboutThenWifiPageShowsTheScan() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_about_btn");
        assertEquals("Version 1.0", text("about_dialog_text3"));
        phone.command("tap about_dialog_privacy_btn");
        // The privacy link leaves the app, so the check is on the last intent sent to the system.
        Intent view = phone.systemIntents.get(phone.systemIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://"));
        // Two taps on wifi_debug must leave AboutPage on top; check_wifi is tapped on it next.
        phone.command("tap wifi_debug");
        phone.command("tap wifi_debug");
        assertEquals(AboutPage.class, phone.topActivity().getClass());

        phone.command("tap check_wifi");
        phone.settle(2500);
        assertEquals(WifiStatePage.class, phone.topActivity().getClass());
        // The scan's -48 dBm shows as 99%, and channel 6 as 2437 MHz; the suggested channels leave
        // 6 out.
        assertEquals("99% (-48 dBm)", text("ToneMidText"));
        assertTrue(text("link_speed"), text("link_speed").startsWith("Link speed : 72 Mbps     Up : "));
        assertEquals("Ip Address : 192.168.1.23\nYour channel : 6 (2437 MHz)\n"
                + "Suggest channel : 2,3,4,5,7,8,9,10,11,12,13,14", text("other_info"));
        // Back from the Wi-Fi page goes home, not back to About.
        phone.command("back");
        assertEquals(IndexPage.class, phone.topActivity().getClass());
    }
}
