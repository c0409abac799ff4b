package com.dravovex.KEF_Remote.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and requests runtime permissions and reports the outcome to its Callback.
 */
public class PermissionHandler {
    private static final int REQUEST_CODE = 1;

    private Callback callback;

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Calls onGranted and returns true when every permission is already granted, otherwise returns
     * false and leaves the request to the caller.
     */
    public boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        callback.onGranted();
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    // An empty result means the request was cancelled, which counts as denied.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE)
            return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if (granted)
            callback.onGranted();
        else
            callback.onDenied();
    }
}
