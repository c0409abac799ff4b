/*
 * Logs a user in through QQ and passes the result to AuthHelper.loginWithAuthData, reporting to
 * the OtherLoginListener given at construction. login() first reads the "AuthData" JSON from
 * LocalPrefs and reuses its "qq" entry when one exists. Otherwise it runs the Tencent SDK's
 * interactive login, then saves the returned openid, token and expiry before authenticating. The
 * stored JSON is shared with the Weibo login, so saving keeps any "weibo" entry. A static helper
 * also builds and starts a request queue with a disk cache under the app cache directory.
 */
package qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.v3.listener.OtherLoginListener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import auth.AuthHelper;

import bmob.LocalPrefs;
import util.NetworkUtil;

import h.this_;

import i.I;
import i.acknowledge;
import i.darkness;
import i.mine;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {
    private Context mContext;
    private String appId;
    private Tencent tencent;
    private LocalPrefs spUtil;

    private OtherLoginListener listener;

    /**
     * Leaves every field null, so login() needs an instance built with the three-argument
     * constructor.
     */
    public QQLogin() {
    }

    /**
     * qq登录
     */
    public QQLogin(Context context, String appId,OtherLoginListener listener) {
        // If interactive login runs, this context must be an Activity, because startQqAuth casts
        // it.
        this.mContext = context;
        this.appId = appId;
        this.spUtil = new LocalPrefs(mContext);
        this.listener=listener;
    }

    public final void login() {
        // A missing key yields "", which sends the user straight to interactive login.
        String authInfo = spUtil.getValue("AuthData", "");
        if (TextUtils.isEmpty(authInfo)) {
            startQqAuth();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(authInfo);
                JSONObject qq = jsonObject.optJSONObject("qq");
                if (qq != null) {
                    // The whole stored JSON is passed on, but authenticate forwards only its "qq"
                    // object.
                    authenticate(new JSONObject(authInfo));
                } else {
                    startQqAuth();
                }
            } catch (JSONException e1) {
                // Malformed stored JSON only prints a stack trace; neither login runs and the
                // listener gets no callback.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Cached responses go in a "volley" folder inside the app cache directory.
     */
    public static this_ createRequestQueue(Context context, acknowledge stack) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // For example, package "com.example" with versionCode 3 gives "com.example/3". If the
            // lookup fails, "volley/0" is kept.
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // the passed stack is ignored; one is always chosen by API level
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new mine();
        } else {
            // The user agent is used only on this branch, below API level 9.
            stack = new I(AndroidHttpClient.newInstance(userAgent));
        }
        i.This network = new i.This(stack);
        this_ queue = new this_(new darkness(cacheDir), network);
        // The queue is started here, so the caller gets one that is already running.
        queue.start();
        return queue;
    }

    /**
     * Wraps only the "qq" object in a fresh JSON object, so no other provider's data from the
     * stored record is sent.
     */
    private final void authenticate(JSONObject authInfo) throws JSONException {
        AuthHelper authHelper = new AuthHelper();
        authHelper.loginWithAuthData(mContext, new JSONObject().put("qq", authInfo.optJSONObject("qq")), listener);
    }


    private void startQqAuth() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // Built on the application context; the logout that follows makes each run start from
            // a new session.
            this.tencent = Tencent.createInstance(appId, mContext.getApplicationContext());
            tencent.logout(mContext);
            // The "all" scope is requested. The cast fails unless the constructor received an
            // Activity.
            tencent.login((Activity) mContext, "all", new IUiListener() {
                @Override
                public final void onError(UiError e) {
                    if (listener != null) {
                        // Errors are reported with code 9014, the same code the Weibo login uses.
                        listener.onFailure(9014, e.errorMessage);
                    }
                }

                @Override
                public final void onComplete(Object response) {
                    JSONObject jsonResponse = (JSONObject) response;
                    JSONObject authInfo = new JSONObject();
                    try {
                        authInfo.put("openid", jsonResponse.optString("openid"));
                        authInfo.put("access_token", jsonResponse.optString("access_token"));
                        // If expires_in is missing or not numeric, optDouble returns NaN.
                        // JSONObject.put rejects NaN with a JSONException, which ends in the catch
                        // below.
                        authInfo.put("expires_in", jsonResponse.optDouble("expires_in"));
                        // Rereads the stored record so that an existing "weibo" entry survives the
                        // save. Any other keys are dropped.
                        String authInfoTmp = new LocalPrefs(mContext).getValue("AuthData", "");
                        JSONObject d = new JSONObject();
                        JSONObject __jsonObject = new JSONObject();
                        if (!TextUtils.isEmpty(authInfoTmp)) {
                            __jsonObject = new JSONObject(authInfoTmp);
                            if (__jsonObject.has("weibo")) {
                                d.put("weibo", __jsonObject.getJSONObject("weibo"));
                            }
                        }
                        d.put("qq", authInfo);
                        // Saved before authenticating, so the next login() takes the stored path
                        // and skips the prompt.
                        spUtil.putValue("AuthData", d.toString());
                        authenticate(new JSONObject().put("qq", authInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });

        } else {
            // With no network, only a toast is shown and the listener is not called.
            Toast.makeText(mContext, "无网络连接...", Toast.LENGTH_SHORT).show();
        }

    }

}
