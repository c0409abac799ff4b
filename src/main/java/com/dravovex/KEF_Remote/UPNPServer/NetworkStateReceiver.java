/*
 * A broadcast receiver that stores a cling AndroidRouter and a RouterStateListener given at
 * construction. onReceive only logs tethering-state and connectivity changes, and neither stored
 * object is used by the shown code.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravovex.KEF_Remote.System.mLog;

import java.net.NetworkInterface;

import org.fourthline.cling.android.AndroidRouter;

public class NetworkStateReceiver extends BroadcastReceiver {
	private static final String TAG = NetworkStateReceiver.class.getSimpleName();
	private AndroidRouter m_router;
	private RouterStateListener m_routerStateListener;
	private boolean m_disableWifiPending;
	protected int DISABLE_STATE_TIMEOUT = 10;

	private NetworkInterface m_interfaceCache = null;

	public NetworkStateReceiver(AndroidRouter router, RouterStateListener listener) {
		this.m_router = router;
		m_routerStateListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Exceptions thrown while logging the action are caught and ignored.
		if (intent.getAction().equals("android.net.conn.TETHER_STATE_CHANGED") || intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			try {
				mLog.i(TAG, intent.getAction());
			} catch (Exception e) {

			}
		}

		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

		}
		if (intent.getAction().equals("android.net.conn.TETHER_STATE_CHANGED")) {
			mLog.i(TAG, "android.net.conn.TETHER_STATE_CHANGED");
		}
	}

	/**
	 * Callbacks for a changed network interface, the router turning on or off, and router errors
	 * with a message.
	 */
	public static interface RouterStateListener {

		void onNetworkChanged(NetworkInterface networkInterface);

		void onRouterEnabled();

		void onRouterDisabled();

		void onRouterError(String error);
	}
}
