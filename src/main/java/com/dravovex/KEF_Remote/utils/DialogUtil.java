package com.dravovex.KEF_Remote.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtil {
    // A finishing activity has no window left to show a dialog on.
    public static void show(Activity activity, Dialog dialog) {
        if (!activity.isFinishing())
            dialog.show();
    }
}
