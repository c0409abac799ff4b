/*
 * Asks the user to confirm dropping a connection and reports the answer through the owner's
 * Handler. The dialog is built on the first show or dismiss. OK posts message 2301 to the Handler
 * given in the constructor and then closes; Cancel only closes. destoryDialog hides the dialog and
 * drops its views and context.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

public class DisconnectBT50Dialog {
	private Context myCon;
	private Dialog dialog = null;
	private TextView dialog_title = null;
	private MyButton dialog_ok_button = null, dialog_cancel_button = null;	
	private Handler mHandler;

	public DisconnectBT50Dialog(Context c, Handler mHandler) {
		this.myCon = c;
		this.mHandler = mHandler;
	}

	/**
	 * 初始化对话框
	 * */
	public void initDialog() {
		dialog = new Dialog(this.myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_disconnect_bt_layout);
		
		//取消空白处隐藏
		dialog.setCanceledOnTouchOutside(false);
		
		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		dialog_title.setText(R.string.setting_dialog_dropConnection);
		
		dialog_ok_button = (MyButton) dialog.findViewById(R.id.dialog_button_1);		
		dialog_ok_button.setText(R.string.setting_dialog_go);
		dialog_ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The owner's handler receives what = 2301 and decides what to do; this class only
				// closes the dialog.
				sendMSG(2301);
				dialog.dismiss();
			}
		});
		
		dialog_cancel_button = (MyButton) dialog.findViewById(R.id.dialog_button_2);		
		dialog_cancel_button.setText(R.string.multi_dialog_cancel);
		dialog_cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}	

    /**
     * 显示对话框
     */
	public void show() {
		if(dialog == null)
			initDialog();
		
		// There is no isShowing check here, unlike the notice dialog; the call goes to Dialog.show
		// as is.
		dialog.show();
	}

	/**
	 * 隐藏对话框
	 * */
	public void dismiss() {		
		// Builds the dialog first if needed, so dismiss never works on a null dialog.
		if(dialog == null)	initDialog();
		dialog.dismiss();
	}

	/**
	 * 销毁dialog所有资源
	 * */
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
	 * @param action
	 */
	private void sendBRO(String action) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		myCon.sendBroadcast(mIntent);
	}
	
	/**
	 * 发送消息号
	 */
	private void sendMSG(int key) {
		// If the constructor was given a null Handler, the OK button only closes the dialog.
		if (mHandler != null) {
			Message msg = Message.obtain(); 
			msg.what = key;
			mHandler.sendMessage(msg);	
		}	
	}
	
}
