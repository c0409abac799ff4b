/*
 * Wraps Android logging in two ways. The d, e, i, v, w and wtf methods forward to android.util.Log
 * only while g_2.isLogable is true. The w-prefixed methods instead append a timestamped,
 * level-tagged line to a shared static buffer and, through checkLine, flush it every 100 lines by
 * appending to mLog.txt in a folder named by g_2.AppName on external storage. The remaining
 * helpers locate, decrypt or delete log files on that storage and catch their errors rather than
 * throwing.
 */
package com.dravovex.KEF_Remote.System;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

@SuppressWarnings("ALL")
public class mLog {
    public static void d(String tag, String msg) {
        if (g_2.isLogable)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (g_2.isLogable)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (g_2.isLogable)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (g_2.isLogable)
            Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (g_2.isLogable)
            Log.w(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (g_2.isLogable) {
            // API levels above 10 use Log.wtf; older ones fall back to a warning.
            if (Build.VERSION.SDK_INT > 10) {
                Log.wtf(tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    final static boolean isLogWriteAble = false;
    final static String breakLine = "\n";
    /**
     * mLogString buffers unwritten lines and mLogWriteLine counts lines added since the last
     * flush; both are static and shared by every caller.
     */
    static String mLogString = "";

    final static int MAX_WRITE_BUFFER = 100;
    static int mLogWriteLine = 0;

    /**
     * Each line reads millis, a padded level label, the tag padded to 26 characters, then the
     * message, e.g. "123  DEBUG  Net" plus 23 spaces and "hello".
     */
    public static void wd(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  DEBUG  "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    public static void we(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  ERROR  "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    public static void wi(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  INFO   "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    public static void wv(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  VERSE  "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    public static void ww(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  WARN   "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    public static void wwtf(String tag, String msg) {
        mLogString += System.currentTimeMillis() + "  WTF    "
                + convString(tag) + msg + breakLine;
        checkLine(true);
    }

    /**
     * With true, counts the line and flushes once 100 have gathered; with false, flushes at once
     * regardless of the count, and an empty buffer still calls writeToSD.
     */
    public static void checkLine(boolean isWrite) {
        if (isWrite) {
            mLogWriteLine++;
            if (mLogWriteLine >= MAX_WRITE_BUFFER) {
                String logCache = mLogString;
                // Buffer and counter are reset before writing, so a failed write loses those lines
                // rather than retrying them.
                mLogString = "";
                mLogWriteLine = 0;
                writeToSD(logCache);
            }
        } else {
            String logCache = mLogString;
            mLogString = "";
            mLogWriteLine = 0;
            writeToSD(logCache);
        }
    }

    /**
     * Pads the tag with spaces to 26 characters, e.g. "Net" gains 23; a null tag or one of 26 or
     * more characters becomes 26 spaces, dropping the tag text.
     */
    private static String convString(String tag) {
        String name = tag;
        int padding = 26;
        if (name != null && name.length() < padding) {
            int l = padding - name.length();
            for (int i = 0; i < l; i++) {
                name += " ";
            }
        } else {
            name = "                          ";
        }
        return name;
    }

    /**
     * Writes only when external storage is mounted, creating the folder if needed; it appends to
     * mLog.txt or creates it, returns that file, and returns null when storage is not mounted or
     * an I/O error occurs.
     */
    public static File writeToSD(String msg) {
        FileOutputStream outputStream = null;
        File dir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + g_2.AppName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File saveFile = new File(dir, "mLog.txt");
                // getBytes() encodes with the platform default charset.
                byte[] filebody = msg.getBytes();
                if (saveFile.exists()) {
                    String filePath = dir + File.separator + "mLog.txt";
                    RandomAccessFile randomFile = new RandomAccessFile(
                            filePath, "rw");
                    randomFile.seek(randomFile.length());
                    randomFile.write(filebody);
                    randomFile.close();
                } else {
                    outputStream = new FileOutputStream(saveFile);
                    outputStream.write(filebody);
                    outputStream.close();
                }

                return saveFile;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Reads the whole "<AppName> mLog.txt" file from a folder named KEF, decrypts it with
     * EncrypDES3.decryptMode and g_2.keyBytes, and writes the result to mLogDecode.txt in the same
     * folder; it acts only when the storage state equals MEDIA_UNMOUNTED, skips a null decryption
     * result, and ignores every exception.
     */
    public static void deCodeFile() {
        FileOutputStream outputStream = null;
        File dir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED)) {
            try {
                dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "KEF");
                String appNameCatch = g_2.AppName + " mLog.txt";
                File saveFile = new File(dir, appNameCatch);

                if (saveFile.exists()) {

                    FileInputStream fileInputStream = new FileInputStream(
                            saveFile);
                    byte[] m_files = new byte[fileInputStream.available()];
                    fileInputStream.read(m_files);
                    fileInputStream.close();
                    byte[] headerByte = EncrypDES3.decryptMode(g_2.keyBytes,
                            m_files);
                    if (headerByte != null) {
                        File saveFile2 = new File(dir, "mLogDecode.txt");
                        if (saveFile.exists()) {
                            String filePath = dir + File.separator
                                    + "mLogDecode.txt";
                            RandomAccessFile randomFile = new RandomAccessFile(
                                    filePath, "rw");
                            randomFile.seek(randomFile.length());
                            randomFile.write(headerByte);
                            randomFile.close();
                        } else {
                            outputStream = new FileOutputStream(saveFile2);
                            outputStream.write(headerByte);
                            outputStream.close();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the path of mLog.txt in the g_2.AppName folder when that file exists, otherwise
     * null; it does not read the file.
     */
    public static String getFileByte() {
        String localFileByte = null;
        File dir = null;
        try {
            dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + g_2.AppName);
            File saveFile = new File(dir, "mLog.txt");
            if (saveFile.exists()) {
                localFileByte = saveFile.getPath();
            }
        } catch (Exception e) {

        }
        return localFileByte;
    }

    /**
     * Deletes "<AppName> crash_report.txt" from the KEF folder if present; the result of delete()
     * and any exception are ignored.
     */
    public static void delLogFile() {
        File dir = null;
        try {

            dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "KEF");
            String appNameCatch = g_2.AppName + " crash_report.txt";
            File saveFile = new File(dir, appNameCatch);
            if (saveFile.exists()) {
                saveFile.delete();
            }
        } catch (Exception e) {

        }
    }
}
