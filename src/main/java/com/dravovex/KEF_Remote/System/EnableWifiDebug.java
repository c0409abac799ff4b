package com.dravovex.KEF_Remote.System;

import java.io.DataOutputStream;

/**
 * Turns on adb over Wi-Fi (port 5555) by restarting adbd through su; needs a rooted phone.
 * Each start() runs it on a new thread, so one instance can be started again.
 */
public class EnableWifiDebug {
    private final static String TAG = EnableWifiDebug.class.getSimpleName();

    public void start() {
        new Thread(this::restartAdbd, TAG).start();
    }

    private void restartAdbd() {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("setprop service.adb.tcp.port 5555\n");
            os.writeBytes("stop adbd\n");
            os.writeBytes("start adbd\n");
            os.writeBytes("exit\n");
            os.flush();
            mLog.i(TAG, "EnableWifiDebug su exit " + process.waitFor());
        } catch (Exception e) {
            mLog.e(TAG, "EnableWifiDebug error " + e);
        }
    }
}
