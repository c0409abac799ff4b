package com.dravovex.KEF_Remote.System;

/**
 * The app's global state: build switches and keys, plus values that pages and services share.
 */
public class g_2 {
    // 0, 1 or 2; 2 is the Bluetooth-speaker build, which hides the DLNA screens.
    public static int VERSION = 2;
    public static boolean isLogable;
    // Folder on external storage that holds mLog.txt.
    public static String AppName = "KEFMUO";
    // 24-byte DESede key of the encrypted log (mLog.deCodeFile).
    public static byte[] keyBytes = {0x3A, 0x51, 0x07, (byte) 0x9C, 0x6E, 0x12, (byte) 0xD4, 0x48,
            0x25, (byte) 0xB3, 0x70, 0x1F, (byte) 0x8A, 0x44, 0x5D, (byte) 0xE9,
            0x36, 0x02, (byte) 0xC7, 0x6B, 0x19, (byte) 0xF0, 0x53, (byte) 0xA8};
    // ShoutCastLoader picks one at random.
    public static String[] SHOUTcastKey = {"YOUR_SHOUTCAST_DEV_ID"};

    public static boolean isConnectWithNFC;
    public static boolean isMultiLanAble;
    // While true, every page start sends SHUT_DOWN_ALL.
    public static boolean restart = false;
    public static boolean isTablet;
    public static boolean isTest;
    public static boolean isSamsung;
    public static boolean isA2dpConnect;
    public static boolean isConnectToInternet;
    public static boolean enableDLNA;

    public static float screenDensity;
    public static int screenWidthPixels;
    public static int screenHeightPixels;
    public static int VOLUM_LONG_PRESS_SETP;

    public static String fromWhichPage = "StereoPage";
    public static String HOST;
    public static String saveUdnString;
    public static String ramUse;
    // CreatMediaServer fills it only while it is empty.
    public static String MAC_ADDR = "";
    public static String[] accountsString;

    public static long StartTime;
    public static long shutDowmStartTime;
}
