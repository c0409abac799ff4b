/*
 * Runs one UPnP action or subscription through the control point and blocks the caller until it
 * finishes, retrying failed actions. execute clears the idle flag and hands the callback over.
 * checkIdle then polls until setSuccess or setIdle, called from the reporting side, sets the flag
 * again, or until the wait times out. A setCallback overload resets the shared flags before each
 * use.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import com.dravovex.KEF_Remote.System.mLog;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.SubscriptionCallback;

public class ActionCallbackInfo {

	private final String TAG = DMRControlManager.class.getSimpleName();
	private ActionCallback callback;
	private SubscriptionCallback subscriptionCallback;
	private boolean isIdle = true;
	private Thread thread = null;
	private boolean isOutTime = false;
	private boolean isSuccess = false;
	private int retryCount = 0;

	private UpnpService upnpService;

	public final static int waitTime = 100;
	public final static int OutTime = 10000;

	public final static int MIN_PRIORITY = 1;
	public final static int NORM_PRIORITY = 5;
	public final static int MAX_PRIORITY = 10;

	public ActionCallbackInfo(UpnpService s) {
		this.upnpService = s;
	}

	/**
	 * Clears both callbacks, so a following execute skips its loop and returns false.
	 */
	public void setCallback() {
		this.callback = null;
		this.subscriptionCallback = null;
		this.isIdle = true;
		this.isOutTime = false;
		this.isSuccess = false;
		this.retryCount = 0 ;
	}

	/**
	 * Leaves any subscription callback in place; when both are set, execute runs the action
	 * callback.
	 */
	public void setCallback(ActionCallback ac) {
		this.callback = ac;
		this.isIdle = true;
		this.isOutTime = false;
		this.isSuccess = false;
		this.retryCount = 0 ;
	}
	public void setCallback(SubscriptionCallback ac) {
		this.subscriptionCallback = ac;
		this.isIdle = true;
		this.isOutTime = false;
		this.isSuccess = false;
		this.retryCount = 0 ;
	}

	public SubscriptionCallback getCallback() {
		return subscriptionCallback;
	}

	public void setIdle(boolean b) {
		this.isIdle = b;
	}

	public boolean isIdle() {
		return this.isIdle;
	}

	public boolean isOutTime() {
		return isOutTime;
	}

	public void setOutTime(boolean isOutTime) {
		this.isOutTime = isOutTime;
	}

	/**
	 * Success ends the wait by setting idle; failure only counts a retry and leaves the idle flag
	 * to the caller.
	 */
	public void setSuccess(boolean b) {
		if (b) {
			this.retryCount = 0;
			this.isSuccess = true;
			setIdle(true);
		} else {
			retryCount ++;
			this.isSuccess = false;
			if(callback!=null){
				mLog.w(TAG, "RETRY ACTION " + callback.getActionInvocation().getAction().getName() + " execute start !"
						+ "  retryCount " + retryCount + " isSuccess " + isSuccess);
			}
		}

	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Three failures end execute's loop, so an action is tried at most three times.
	 */
	public boolean isOutRetry() {
		return retryCount >= 3;
	}

	/**
	 * Loops until success or three failures. If a callback never reports back and times out,
	 * the attempt counts as a failure and raises the retry count.
	 */
	public boolean execute() {
		if (upnpService == null)
			return false;
		while (callback != null || subscriptionCallback != null) {
			setIdle(false);
			if (callback != null) {
				upnpService.getControlPoint().execute(callback);
			} else {
				upnpService.getControlPoint().execute(subscriptionCallback);
				// A subscription counts as done as soon as it is handed over, so checkIdle returns
				// at once.
				setSuccess(true);
			}
			checkIdle();
			if (isOutRetry() || isSuccess())
				break;
		}
		return isSuccess();
	}

	private void checkIdle() {
		// 执行时为false
		// 回调里为true
		// 逻辑阻塞等待直到收到回调
		// 收到回调后把idle设为true 然后结束等待
		int count = 0;
		// Ends only when idle is set, either by a callback or by the timeout below; the timeout
		// marks the attempt as timed out and as failed.
		while (!isIdle()) {
			waitFor();
			// 100 polls of 100 ms each give about 10 seconds per attempt, so three timed-out
			// attempts block for about 30 seconds.
			if (++count >= ActionCallbackInfo.waitTime) {
				setOutTime(true);
				setSuccess(false);
				setIdle(true);
			}
		}
	}

	/**
	 * An interrupt is only logged, so the polling in checkIdle carries on.
	 */
	private void waitFor() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
