package com.dravovex.KEF_Remote.GUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import phone.Phone;

/** The job "browse the phone's music" on a phone whose time zone is half an hour off the hour. */
@RunWith(RobolectricTestRunner.class)
public class SongLengthTest {
    private final Phone phone = new Phone();
    /**
     * Kept so tearDown can restore the JVM's default zone for the tests that follow.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        phone.shutdown();
        TimeZone.setDefault(zone);
    }

    @Test
    public void aSongsLengthReadsTheSameInAHalfHourTimeZone() throws Exception {
        // Asia/Kolkata is UTC+5:30, so a length read as a clock time would come out 30 minutes
        // off.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        PlayTest.songs(phone);
        phone.viewByText("03:18"); // Blue Water: 198 s
    }
}
