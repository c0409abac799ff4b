package com.dravovex.KEF_Remote.CrashReport;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import phone.Internet;
import phone.MailServer;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crash report: a crash is written to the log, and the next start with the internet reachable mails it once. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private void crash() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("crash on the main thread");
        });
        try {
            phone.settle(300);
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void crashIsMailedOnceAtTheNextStart() throws Exception {
        crash();
        phone.restart();
        phone.settle(4000);
        List<MimeMessage> mails = MailServer.received();
        assertEquals("one mail for each of the two recipients", 2, mails.size());
        Part log = ((Multipart) mails.get(0).getContent()).getBodyPart(0);
        assertEquals("mLog.txt", log.getFileName());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        log.getDataHandler().writeTo(text);
        assertTrue(text.toString(), text.toString().contains("java.lang.IllegalStateException: crash on the main thread"));

        phone.restart();
        phone.settle(4000);
        assertEquals(2, MailServer.received().size());
    }

    @Test
    public void unreachableInternetSendsNoMail() throws Exception {
        crash();
        Internet.down = true;
        shadowOf(phone.app).clearBroadcastIntents();
        phone.restart();
        phone.settle(4000);
        assertEquals(0, MailServer.received().size());
        assertFalse(shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(sent -> "BRO_INTERNET_CONNECT".equals(sent.getAction())));
    }
}
