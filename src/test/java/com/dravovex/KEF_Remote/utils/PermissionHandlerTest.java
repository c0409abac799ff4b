package com.dravovex.KEF_Remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerTest {
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    private final PermissionHandler handler = new PermissionHandler();
    private Activity activity;
    /**
     * Each callback appends its name, so one string records how many calls came and in which
     * order.
     */
    private String calls = "";

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.setCallback(new PermissionHandler.Callback() {
            public void onGranted() { calls += "granted "; }
            public void onDenied() { calls += "denied "; }
        });
    }

    @Test
    public void alreadyGrantedCallsOnGranted() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(handler.checkPermissions(activity, PERMISSIONS));
        assertEquals("granted ", calls);
    }

    @Test
    public void missingPermissionIsRequestedAndTheAnswerReported() {
        // Denied beforehand, so checkPermissions reports false and neither callback runs before
        // the request is answered.
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        assertFalse(handler.checkPermissions(activity, PERMISSIONS));
        assertEquals("", calls);

        handler.requestPermissions(activity, PERMISSIONS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        handler.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array, as a cancelled request gives, counts as denied: the expected
        // string holds a second "denied".
        handler.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        handler.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("denied denied granted ", calls);
    }
}
