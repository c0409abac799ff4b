package com.dravovex.KEF_Remote.GUI;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaker's settings over Bluetooth: the page reads them over SPP, a rename is written and read back. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSettingTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void renameIsWrittenAndReadBack() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_setting_btn");
        phone.settle(2000);
        assertEquals(BTSpeakerSettingPage.class, phone.topActivity().getClass());
        assertEquals("Speaker", ((TextView) phone.viewById("speakerName")).getText().toString());
        assertEquals("51%", ((TextView) phone.viewById("batteryText")).getText().toString());

        // Counted before the rename, so a read that follows it shows as a rise.
        int reads = reads();
        phone.command("tap speakerName");
        phone.command("type edit_speaker_name Kitchen speaker");
        phone.command("tap dialog_button_1");
        phone.settle(3000);
        assertEquals("Kitchen speaker", phone.speaker.spp.name);
        assertTrue("read back", reads() > reads);
        assertEquals("Kitchen speaker", ((TextView) phone.viewById("speakerName")).getText().toString());
    }

    @Test
    public void aNameLongerThanTwoPacketsIsCutToThem() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_setting_btn");
        phone.settle(2000);
        phone.command("tap speakerName");
        phone.command("type edit_speaker_name Living room speaker by the window");
        phone.command("tap dialog_button_1");
        phone.settle(3000);
        // The name keeps its first 28 characters; the rest is dropped.
        assertEquals("Living room speaker by the w", phone.speaker.spp.name);
    }

    /** How many times the app has read the settings from the speaker. */
    private int reads() {
        // Counts the broadcasts of this action sent so far; each read of the settings sends one.
        return (int) shadowOf(phone.app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("BRO_GET_KEF_BT50_SETTING_TO_UI")).count();
    }
}
