/*
 * Shows a modal prompt that lets the user jump to the system Bluetooth settings screen. The dialog
 * is built lazily: show() and dismiss() call initDialog() the first time, and later calls reuse
 * the same Dialog. Pressing OK opens the settings activity, broadcasts an action asking receivers
 * to begin an A2DP check, and closes the prompt. Cancel only closes it. destoryDialog() dismisses
 * the dialog and releases the dialog, its views and the context.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

public class DonotSeeBT50Dialog {
	private final String	TAG					= DonotSeeBT50Dialog.class.getSimpleName();
	private Context			myCon				= null;
	private Dialog			dialog				= null;
	private TextView		dialog_title		= null;
	private MyButton		dialog_ok_button	= null;
	private MyButton		dialog_cancel_button= null;

	private Handler			mHandler;

	public DonotSeeBT50Dialog(Context con, Handler handler) {
		myCon = con;
		mHandler  = handler;
	}

	/**
	 * Builds the dialog and wires both buttons. Calling it again replaces the previous Dialog
	 * instance without dismissing it.
	 */
	public void initDialog() {
		dialog = new Dialog(myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_donot_see_gp50_layout);
		dialog.setCanceledOnTouchOutside(false);// 点击外层不关闭
		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		dialog_ok_button = (MyButton) dialog.findViewById(R.id.dialog_button_1);
		dialog_ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(
						Settings.ACTION_BLUETOOTH_SETTINGS);
				myCon.startActivity(intent);
				// The broadcast goes out right after the settings screen is launched, so receivers
				// registered for this action hear it while the user is in settings.
				sendBRO("BRO_BT_START_CHECK_A2DP");
				dialog.dismiss();
			}
		});
		
		dialog_cancel_button = (MyButton) dialog.findViewById(R.id.dialog_button_3);
		dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if (dialog == null) {
			initDialog();
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog == null) {
			initDialog();
		}
		dialog.dismiss();
	}

	public void destoryDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		dialog_title = null;
		dialog_ok_button = null;
		dialog_cancel_button = null;
		myCon = null;
	}

	/**
	 * 发送广播
	 */
	private void sendBRO(String IT) {
		Intent intent = new Intent();
		intent.setAction(IT);
		myCon.sendBroadcast(intent);
	}

	/**
	 * 发送消息
	 */
	private void sendMSG(int MSG_type) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_type;
			mHandler.sendMessage(msg);
		}
	}
}
