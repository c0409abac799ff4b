/*
 * Logs a user in through Sina Weibo, following the same pattern as QQLogin. Stored "weibo" auth
 * data is reused when present. Otherwise WeiboAuth runs an authorization prompt, and the uid,
 * token and expiry it returns are saved under "AuthData" next to any "qq" entry. The data is then
 * passed to AuthHelper.loginWithAuthData, with results sent to the OtherLoginListener. Static HTTP
 * helpers are also provided: parseCacheHeaders turns response headers into a cache entry using
 * parseHttpDate, and getCharset reads the charset from Content-Type.
 */
package weibo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.v3.listener.OtherLoginListener;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import auth.AuthHelper;

import bmob.LocalPrefs;
import util.LogUtil;
import util.NetworkUtil;

import h.Tempest;
import h.thing;

import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin {

    private Context mContext;
    private String appKey;
    private String redirectUrl;
    private WeiboAuth weiboAuth;
    private OtherLoginListener listener;
    private LocalPrefs spUtil;
    private Oauth2AccessToken accessToken;

    /**
     * Leaves every field null, so login() needs an instance built with the four-argument
     * constructor.
     */
    public WeiboLogin() {
    }

    /**
     * 微博登录
     */
    public WeiboLogin(Context context, String appKey, String redirectUrl, OtherLoginListener listener) {
        this.mContext = context;
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.listener = listener;
        spUtil = new LocalPrefs(mContext);
    }

    /**
     * Example: "Cache-Control: public, max-age=60" gives a soft expiry of now + 60000 ms. With no
     * Cache-Control, a Date of T and an Expires of T + 300000 ms give now + 300000. "no-cache" or
     * "no-store" returns null.
     */
    public static thing.This parseCacheHeaders(Tempest response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.cg;
        long serverDate = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long maxAge = 0;
        boolean hasCacheControl = false;
        String serverEtag = null;
        String headerValue;
        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = parseHttpDate(headerValue);
        }
        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // An unparsable max-age value is ignored, and maxAge keeps whatever it
                        // held before.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    // Tokens are applied in order, so the last one wins. "max-age=60,
                    // must-revalidate" ends at 0, while "must-revalidate, max-age=60" ends at 60.
                    maxAge = 0;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = parseHttpDate(headerValue);
        }

        serverEtag = headers.get("ETag");

        // Cache-Control takes precedence over an Expires header, even if both exist and Expires
        // is more restrictive.
        if (hasCacheControl) {
            // A Cache-Control header without max-age leaves maxAge at 0, so the entry expires now.
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // If Date is missing or unparsable, or Expires is earlier than Date, softExpire stays
            // 0.
            softExpire = now + (serverExpires - serverDate);
        }
        thing.This entry = new thing.This();
        entry.data = response.data;
        entry.bJ = serverEtag;
        entry.bM = softExpire;
        entry.bL = entry.bM;
        entry.bK = serverDate;
        entry.bN = headers;
        return entry;
    }

    private void startWeiboAuth() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // Requests only the "email" scope. Results arrive in WeiboCallback.
            weiboAuth = new WeiboAuth(mContext, appKey, redirectUrl, "email");
            weiboAuth.anthorize(new WeiboCallback());
        } else {
            // With no network, only a toast is shown and the listener is not called.
            Toast.makeText(mContext, "无网络连接...", Toast.LENGTH_SHORT).show();
        }
    }

    public final void login() {
        String authInfo = spUtil.getValue("AuthData", "");
        if (TextUtils.isEmpty(authInfo)) {
            startWeiboAuth();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(authInfo);
                JSONObject weibo = jsonObject.optJSONObject("weibo");
                if (weibo != null) {
                    // The whole stored JSON is passed on, but authenticate forwards only its
                    // "weibo" object.
                    authenticate(new JSONObject(authInfo));
                } else {
                    startWeiboAuth();
                }
            } catch (JSONException e1) {
                // Malformed stored JSON only prints a stack trace; the listener gets no callback.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Wraps only the "weibo" object in a fresh JSON object, so any "qq" data is not sent.
     */
    private final void authenticate(JSONObject authInfo) throws JSONException {
        AuthHelper authHelper = new AuthHelper();
        authHelper.loginWithAuthData(mContext, new JSONObject().put("weibo", authInfo.optJSONObject("weibo")), listener);
    }

    /**
     * Parses the date with Apache DateUtils. An unparsable value returns 0, which
     * parseCacheHeaders treats as no date.
     */
    public static long parseHttpDate(String value) {
        try {
            return DateUtils.parseDate(value).getTime();
        } catch (DateParseException e) {
            return 0;
        }
    }

    /**
     * Example: "text/html; charset=UTF-8" returns "UTF-8". The first segment, the media type, is
     * skipped, and the key must be exactly "charset". ISO-8859-1 is returned when the header or
     * the parameter is missing.
     */
    public static String getCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return "ISO-8859-1";
    }

    final class WeiboCallback implements WeiboAuthListener {

        @Override
        public final void onComplete(Bundle values) {
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // If the session is not valid, nothing is saved and the listener is not called.
            if (accessToken.isSessionValid()) {
                JSONObject authInfo = new JSONObject();
                try {
                    authInfo.put("uid", accessToken.getUid());
                    authInfo.put("access_token", accessToken.getToken());
                    authInfo.put("expires_in", accessToken.getExpiresTime());
                    // Rereads the stored record so that an existing "qq" entry survives the save.
                    // Any other keys are dropped.
                    String authInfoTmp = new LocalPrefs(mContext).getValue("AuthData", "");
                    JSONObject d = new JSONObject();
                    JSONObject __jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(authInfoTmp)) {
                        __jsonObject = new JSONObject(authInfoTmp);
                        if (__jsonObject.has("qq")) {
                            d.put("qq", __jsonObject.getJSONObject("qq"));
                        }
                    }
                    d.put("weibo", authInfo);
                    // Saved before authenticating, so the next login() reuses it without a prompt.
                    spUtil.putValue("AuthData", d.toString());
                    authenticate(new JSONObject().put("weibo", authInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public final void onWeiboException(WeiboException e) {
            LogUtil.warn("授权错误:"
                    + e.getMessage());
            if (listener != null) {
                // Failures are reported with code 9014, the same code QQLogin uses for errors.
                listener.onFailure(9014, e.getMessage());
            }
        }
    }
}
