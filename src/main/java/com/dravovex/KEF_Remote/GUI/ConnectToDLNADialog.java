/*
 * Builds and toggles a modal notice dialog with a fixed title and text and its button row hidden,
 * so it offers no buttons to close it. show builds the dialog on first use and displays it only if
 * it is not already showing. dismiss and destoryDialog hide it, and destoryDialog also drops the
 * views and the context.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectToDLNADialog {
	private Context myCon;
	private Dialog dialog = null;
	private TextView dialog_title = null;
	private Button exit_dialog_ok_button = null, exit_dialog_cancel_button = null;
	private FrameLayout btn_layout = null;
	private TextView dialog_text = null;
	
	private Timer startCheckWifiTimer = new Timer(true);  
	private TimerTask CheckWifiTimeTask;

	public ConnectToDLNADialog(Context c) {
		this.myCon = c;
	}

	/**
	 * 初始化对话框
	 * */
	public void initDialog() {
		dialog = new Dialog(this.myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_wifidisconnect_layout);
		
		//取消空白处隐藏
		dialog.setCanceledOnTouchOutside(false);
		
		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		btn_layout = (FrameLayout) dialog.findViewById(R.id.btn_layout);
		dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
		
		dialog_title.setText(R.string.wifi_dialog_title);		
		btn_layout.setVisibility(View.INVISIBLE);
		dialog_text.setText(R.string.wifi_dialog_text2);
		
		// The dialog is built hidden; show() must be called to display it.
		dialog.dismiss();		
	}	

    /**
     * 显示对话框
     */
	public void show() {
		if(dialog == null)
			initDialog();
		
		// Repeated show() calls while the dialog is visible do nothing.
		if (!dialog.isShowing())
			dialog.show();			
	}

	/**
	 * 隐藏对话框
	 * */
	public void dismiss() {
		// Before the first show there is no dialog, so this returns without effect.
		if (dialog == null)
			return;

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
		exit_dialog_ok_button = null;
		exit_dialog_cancel_button = null;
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
	
}
