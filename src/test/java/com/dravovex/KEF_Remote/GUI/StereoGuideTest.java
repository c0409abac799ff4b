package com.dravovex.KEF_Remote.GUI;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stereo pairing guide, from the home tile through its pages in button order to the home page. */
@RunWith(RobolectricTestRunner.class)
public class StereoGuideTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void guideFromStartThroughPartyModeEndsHome() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        // Each step taps a button and names the page then on top; partymode_btn leads into the
        // party-mode pages.
        Object[][] steps = {{"index_stereo_btn", StereoGuideStartPage.class},
                {"next_start_btn", StereoGuideConnectPage.class}, {"next_connect_btn", StereoGuideLeftPage.class},
                {"next_left_btn", StereoGuideAnotherPage.class}, {"next_another_btn", StereoGuideRightPage.class},
                {"next_right_btn", StereoGuideWaitPage.class}, {"next_wait_btn", StereoGuideStereoPage.class},
                {"partymode_btn", StereoGuideChangeIndexPage.class}, {"next_index_btn", StereoGuideChangePage.class},
                {"next_change_btn", StereoGuidePartyPage.class}, {"next_party_btn", IndexPage.class}};
        for (Object[] step : steps) {
            phone.command("tap " + step[0]);
            assertEquals(step[1], phone.topActivity().getClass());
            // Only the change page's text is checked on the way.
            if (step[1] == StereoGuideChangePage.class) {
                assertEquals("To switch to party mode, both speakers play the same sound.",
                        ((TextView) phone.viewById("text_changemode_action")).getText().toString());
            }
        }
        // Reaching home leaves no guide page alive.
        assertTrue(phone.activities.stream().noneMatch(a -> a.get().getClass().getSimpleName().startsWith("StereoGuide")));
        phone.command("tap index_stereo_btn");
        phone.command("tap troubleshooting_stereostart");
        assertEquals("What is stereo mode?", ((TextView) phone.viewById("dialog_title")).getText().toString());
        // Back closes the dialog, then Back on the start page returns home.
        phone.command("back");
        phone.command("back");
        assertEquals(IndexPage.class, phone.topActivity().getClass());
    }
}
