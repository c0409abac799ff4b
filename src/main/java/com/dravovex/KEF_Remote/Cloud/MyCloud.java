package com.dravovex.KEF_Remote.Cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Uploads the phone's information (the Build fields MainActivity logs and the app's version) as
 * one JSON object to the cloud URL of res/values/settings.xml.
 */
public class MyCloud {
    private final static String TAG = MyCloud.class.getSimpleName();

    /**
     * Read by name through reflection. A field missing from the running Build throws, and the
     * whole upload is abandoned.
     */
    private static final String[] BUILD_FIELDS = {"BOARD", "BOOTLOADER", "BRAND", "CPU_ABI", "CPU_ABI2",
            "DEVICE", "DISPLAY", "FINGERPRINT", "HARDWARE", "HOST", "ID", "MANUFACTURER", "MODEL",
            "PRODUCT", "RADIO", "SERIAL", "TAGS", "TIME", "TYPE", "USER"};

    private Context myCon;

    public MyCloud(Context myCon) {
        // Application context, so the upload thread holds no activity.
        this.myCon = myCon.getApplicationContext();
    }

    public void upLoadMobileInfo() {
        // Networking is not allowed on the main thread. Each call starts its own thread, and
        // nothing retries.
        new Thread() {
            @Override
            public void run() {
                String url = myCon.getString(R.string.cloud_url);
                try {
                    JSONObject info = new JSONObject();
                    for (String name : BUILD_FIELDS) {
                        // get(null) reads the static field. String.valueOf turns a null value into
                        // "null".
                        info.put(name, String.valueOf(Build.class.getField(name).get(null)));
                    }
                    PackageInfo pi = myCon.getPackageManager().getPackageInfo(myCon.getPackageName(), 0);
                    info.put("versionName", pi.versionName);
                    info.put("versionCode", pi.versionCode);

                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new StringEntity(info.toString(), ContentType.APPLICATION_JSON));
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                    // Any status code counts as done; the response body is not read.
                    mLog.i(TAG, "upLoadMobileInfo " + url + " statusCode " + httpResponse.getStatusLine().getStatusCode());
                } catch (Exception e) {
                    // A failure is only logged; nothing is retried.
                    mLog.e(TAG, "upLoadMobileInfo error " + url + " " + e);
                }
            }
        }.start();
    }
}
