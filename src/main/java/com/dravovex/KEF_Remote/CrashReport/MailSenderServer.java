package com.dravovex.KEF_Remote.CrashReport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.File;

/**
 * Mails the crash report (SimpleMailSender attaches the log file) with the mail settings of
 * res/values/settings.xml, off the main thread, deletes the log once it is sent, then stops itself.
 */
public class MailSenderServer extends Service {
    private final static String TAG = MailSenderServer.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Null when the extra is missing.
        final String crashReport = intent.getStringExtra("crashReport");
        boolean isConnectToInternet = intent.getBooleanExtra("isConnectToInternet", false);
        mLog.i(TAG, "MailSenderServer onStartCommand isConnectToInternet " + isConnectToInternet);
        // Without a connection nothing is sent, and the log file stays for a later start.
        if (!isConnectToInternet) {
            stopSelf(startId);
            // Not restarted if killed. The report waits for the next explicit start.
            return START_NOT_STICKY;
        }
        // SMTP is network I/O, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                MailSenderInfo mailInfo = new MailSenderInfo();
                mailInfo.setMailServerHost(getString(R.string.mail_smtp_host));
                mailInfo.setMailServerPort(getString(R.string.mail_smtp_port));
                mailInfo.setValidate(true);
                mailInfo.setUserName(getString(R.string.mail_user_name));
                mailInfo.setPassword(getString(R.string.mail_password));
                mailInfo.setFromAddress(getString(R.string.mail_from_address));
                mailInfo.setToAddress(getString(R.string.mail_to_address));
                mailInfo.setSubject(g_2.AppName + " crash report");
                mailInfo.setContent(crashReport);
                // The log is deleted only after a successful send, so a failed mail leaves it to
                // be sent later.
                if (new SimpleMailSender().sendTextMail(mailInfo)) {
                    new File(mLog.getFileByte()).delete();
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }
}
