/*
 * Prompts the user when Wi-Fi is not connected and polls until it is. The constructor builds the
 * dialog hidden. show displays it and starts a one-second timer whose task, once Wi-Fi is
 * connected, hides the dialog, stops the timer and broadcasts BRO_START_UPNP_SERVER. OK turns
 * Wi-Fi on if needed and opens the system Wi-Fi settings, while Cancel hides the dialog and sends
 * message 101 to the handler.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

import java.util.Timer;
import java.util.TimerTask;

public class WifiDisconnectDialog {

	private Context myCon;
	private Handler mHandler;

	private Dialog dialog = null;
	private TextView dialog_title = null;
	private MyButton ok_button = null;
	private MyButton cancel_button = null;

	private FrameLayout btn_layout = null;
	private TextView dialog_text = null;

	// ---------------------------------------Timer Test Wifi
	// Enabled---------------------------------------------
	private TimerTask CheckWifiTimeTask;
	/**
	 * Daemon timer created with no task; the first startCheckWifiTimer call cancels and replaces
	 * it.
	 */
	private Timer startCheckWifiTimer = new Timer(true);

	// --------------------------------------------------------------------------------------------------------

	public WifiDisconnectDialog(Context myCon, Handler mHandler) {
		this.myCon = myCon;
		this.mHandler = mHandler;

		initDialog();
	}

	public void initDialog() {
		dialog = new Dialog(myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_wifidisconnect_layout);
		dialog.setCanceledOnTouchOutside(false);

		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		btn_layout = (FrameLayout) dialog.findViewById(R.id.btn_layout);
		dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);

		dialog_title.setText(R.string.wifi_dialog_title);

		ok_button = (MyButton) dialog.findViewById(R.id.dialog_button_1);
		ok_button.setText(R.string.wifi_dialog_button_1);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WifiManager wifiManager = (WifiManager) myCon.getSystemService(Context.WIFI_SERVICE);

				// Wi-Fi is enabled only when off, and the settings screen opens either way while
				// the dialog stays up.
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}
				// 进入系统设置
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				myCon.startActivity(intent);
			}
		});

		cancel_button = (MyButton) dialog.findViewById(R.id.dialog_button_2);
		cancel_button.setText(R.string.multi_dialog_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The polling timer keeps running, so if Wi-Fi is still down, the next tick calls
				// show and the dialog reappears.
				sendMSG(101);
			}
		});

		dialog.dismiss();
	}

	public void closeCheckWifiTimer() {
		if (startCheckWifiTimer != null) {
			// Nulling the field after cancel makes repeated calls, including the one in
			// destoryDialog, do nothing.
			startCheckWifiTimer.cancel();
			startCheckWifiTimer = null;
		}
	}

	private void startCheckWifiTimer() {
		closeCheckWifiTimer();

		// Timer
		CheckWifiTimeTask = new TimerTask() {
			@Override
			public void run() {
				boolean connectionCHECK = checkWifiConnected();
				
				if(connectionCHECK){
					dismiss();
					// A task may cancel its own timer; this run still completes and no later run
					// happens.
					closeCheckWifiTimer();
					sendBRO("BRO_START_UPNP_SERVER");
				}else{
					// While the dialog is visible, show does nothing, so repeated failed checks do
					// not restart the timer.
					show();
				}
			}
		};

		startCheckWifiTimer = new Timer(true);
		// Timer 开始计算，1s 检测一次
		startCheckWifiTimer.schedule(CheckWifiTimeTask, 1000, 1000);
	}

	// 判断手机是否连接wifi
	private boolean checkWifiConnected() {
		// Once destoryDialog has cleared the context, a pending tick takes the connected branch.
		if (myCon == null)
			return true;
		WifiManager wifiManager = (WifiManager) myCon.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) myCon
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected needs both the Wi-Fi radio on and the Wi-Fi network info reporting connected;
		// enabled but not joined gives false.
		if (!wifiManager.isWifiEnabled())
			return false;
		else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
			return true;
		else
			return false;
	}

	// ---------------------------------------Timer Test Wifi
	// Enabled---------------------------------------------

	public void show() {
		try {
			if (dialog == null) {
				return;
			}

			if (!dialog.isShowing()) {
				dialog.show();
				startCheckWifiTimer();
			}
		} catch (Exception e) {
			// Any exception is swallowed, so callers get no signal that the dialog failed to
			// appear.
			return;
		}
	}

	public void dismiss() {
		if (dialog == null)
			return;
		dialog.dismiss();
	}

	public void destoryDialog() {
		if (dialog != null)
			dialog.dismiss();
		closeCheckWifiTimer();

		dialog = null;
		dialog_title = null;
		ok_button = null;
		cancel_button = null;
		myCon = null;
	}

	private void sendBRO(String str) {
		Intent it = new Intent();
		it.setAction(str);
		myCon.sendBroadcast(it);
	}

	private void sendMSG(int what) {
		sendMSG(what, null, 0, 0);
	}

	private void sendMSG(int what, Object obj, int arg1, int arg2) {
		if (mHandler == null)
			return;
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}
}
