package service;

import request.ApiRequest;

import android.content.Context;
import android.util.Log;

import bmob.LocalPrefs;
import core.SdkLog;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.OtherLoginListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonValue;

/**用户接口封装*/
public final class UserApi{

	private static ApiRequest apiRequest;
	private static RequestManager requestCommand;
	private static JSONObject params;
	
	/**
	 * 第三方登陆
	 * @param context
	 * @param authData
	 * @param listener
	 */
	public final void otherLogin(final Context context,final JSONObject authData, final OtherLoginListener listener){
		SdkLog.warn("otherLogin");
		try {JSONObject data = new JSONObject();
			data.put("authData",authData);
			params = new JSONObject();
			params.put("data", data);
			params.put("c", "_User");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/login_or_signup", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				new LocalPrefs(context).setValue("user", result.toString());
				new LocalPrefs(context).setValue("sessionToken", result.asObject().get("sessionToken").getAsString());
				listener.onSuccess(authData);
			}

			@Override
			public void onFailure(int code, String msg) {
				SdkLog.warn("onFailure："+msg);
				listener.onFailure(code, msg);
			}
			
		});
	}
	
	/**
	 * 发送验证邮件
	 * @param context
	 * @param email
	 * @param listener
	 */
	public final void requestEmailVerify(final Context context,final String email, final EmailVerifyListener listener){
		try {JSONObject data = new JSONObject();
			data.put("email",email);
			params = new JSONObject();
			params.put("data", data);
			params.put("c", "_User");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/email_verify", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
			
		});
	}
	
	/**
	 * 重置密码
	 * @param context
	 * @param email
	 * @param listener
	 */
	public final void resetPassword(final Context context,final String email, final ResetPasswordListener listener){
		try {JSONObject data = new JSONObject();
			data.put("email",email);
			params = new JSONObject();
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/reset", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				listener.onSuccess();
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
			
		});
	}
	
	/**
	 * 获取服务器时间戳
	 * @param context
	 * @param listener
	 */
	public final void getServerTimestamp(final Context context, final XListener listener){
		params = new JSONObject();
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/timestamp", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				listener.onSuccess(result.asObject().get("S"));
			}

			@Override
			public void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
			
		});
	}
	
	/**
	 * 推送消息
	 * @param context
	 * @param alert
	 * @param where
	 * @param listener
	 */
	public final void pushMessage(final Context context, final String alert, final JSONObject where, final PushListener listener){
		try {
			params = new JSONObject();
			JSONObject alertInfo = new JSONObject();
			alertInfo.put("alert", alert);
			JSONObject data2 = new JSONObject();
			data2.put("data", alertInfo);
			if(where != null) data2.put("where", where);
			params.put("data", data2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/push", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(listener != null) {
					listener.onFailure(code, msg);
				} else {
					Log.e("BmobPush", "Push Message Error: " + msg);
				}
			}
			
		});
	}

	/**
	 * 推送消息
	 * @param context
	 * @param data
	 * @param where
	 * @param listener
	 */
	public final void pushJsonMessage(final Context context, final JSONObject data, final JSONObject where, final PushListener listener){
		try {
			params = new JSONObject();
			JSONObject data2 = new JSONObject();
			data2.put("data", data);
			if(where != null) data2.put("where", where);
			params.put("data", data2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("params", params);
		apiRequest = new ApiRequest(context, 1, "api", "/8/push", extras);
		requestCommand = RequestManager.getInstance(context);
		requestCommand.execute(apiRequest, new XListener(){

			@Override
			public void onSuccess(JsonValue result) {
				if(listener != null){
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if(listener != null) {
					listener.onFailure(code, msg);
				} else {
					Log.e("BmobPush", "Push Message Error: " + msg);
				}
			}
			
		});
	}
}
