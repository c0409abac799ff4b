/*
 * Logging facade whose methods discard their arguments and return -1. The private debug and tag
 * fields are never read.
 */
package util;

public final class LogUtil {
    private static boolean debug = false;
    private static String tag = "bmob.v3";

    private LogUtil() {
    }

    public static int debug(String tag, String msg) {
        return -1;
    }

    public static int info(String msg) {
        return -1;
    }

    public static int error(String tag, String msg) {
        return -1;
    }

    public static int warn(String msg) {
        return -1;
    }

}
