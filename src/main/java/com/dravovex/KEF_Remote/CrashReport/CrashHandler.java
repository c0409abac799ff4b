package com.dravovex.KEF_Remote.CrashReport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dravovex.KEF_Remote.System.mLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;

/**
 * Default uncaught-exception handler: appends the crash (app version, device, stack trace) to the
 * app's log file, which MailSenderServer mails at a later start, then hands on to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Eager singleton, so every init call reaches the same handler.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context myCon;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        myCon = context.getApplicationContext();
        // init runs from more than one component; only the first call installs the handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Kept so the previous handler still runs after the report is written.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Written before handing on, since the previous handler may end the process.
        mLog.writeToSD(getCrashReport(thread, ex));
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }

    private String getCrashReport(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nCRASH ").append(new Date()).append(" thread ").append(thread.getName()).append("\n");
        try {
            // myCon is always set, because init assigns it before installing this handler.
            PackageInfo pi = myCon.getPackageManager().getPackageInfo(myCon.getPackageName(), 0);
            sb.append("versionName : ").append(pi.versionName).append("\n");
            sb.append("versionCode : ").append(pi.versionCode).append("\n");
        } catch (Exception e) {
            sb.append("versionName : ").append(e).append("\n");
        }
        // Only static fields can be read with get(null). Array values print their elements rather
        // than the array identity.
        for (Field field : Build.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(null);
                sb.append(field.getName()).append(" : ")
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append("\n");
            } catch (IllegalAccessException e) {
            }
        }
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        // The stack trace goes last, after the version and device lines.
        return sb.append(sw).toString();
    }
}
