/*
 * Builds, once at construction, a dialog that tells the user Bluetooth could not be opened and
 * offers two buttons. The first button starts the system Bluetooth settings screen and then closes
 * the dialog; the second only closes it. Touching outside the dialog does not close it. Callers
 * then show and dismiss this same prebuilt dialog. After destoryDialog the dialog field is null,
 * so show and dismiss return without doing anything.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

public class OpenBluetoothDialog{
	private Context myCon = null;
	private Dialog dialog = null;

	private TextView dialog_title = null;
	private MyButton ok_button = null;
	private MyButton cancel_button = null;
	private FrameLayout btn_layout = null;
	private TextView dialog_text = null;
	private Handler mHandler = null;
	
	public OpenBluetoothDialog(Context con , Handler mHandler){
		this.myCon = con;
		this.mHandler = mHandler;
		initDialog();
	}
	public void initDialog(){
		// The dialog reuses the Wi-Fi disconnect layout, and the code below replaces its title,
		// body text and both button labels.
		dialog = new Dialog(myCon , R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_wifidisconnect_layout);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog_title = (TextView)dialog.findViewById(R.id.dialog_title);
		btn_layout = (FrameLayout)dialog.findViewById(R.id.btn_layout);
		dialog_text = (TextView)dialog.findViewById(R.id.dialog_text);
		
		dialog_text.setText(R.string.server_dialog_canNotOpenBTText);
		dialog_title.setText(R.string.server_dialog_canNotOpenBTTitle);
		ok_button = (MyButton)dialog.findViewById(R.id.dialog_button_1);
		ok_button.setText(R.string.server_dialog_canNotOpenBTSettingButton);
		ok_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				myCon.startActivity(intent);
				dialog.dismiss();
			}
		});
		cancel_button = (MyButton)dialog.findViewById(R.id.dialog_button_2);
		cancel_button.setText(R.string.multi_dialog_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Setup leaves the dialog hidden; only show() makes it visible.
		dialog.dismiss();
	}
	
		public void show(){	
			// Any exception from dialog.show() is caught and ignored, so a failed show leaves
			// nothing on screen and the caller keeps running.
			try{
				if(dialog == null){
					return;
				}
				// The isShowing check makes repeated show calls harmless.
				if(!dialog.isShowing()){
					dialog.show();
				}
			}catch(Exception e){
				
			}
		}
		public void dismiss(){
			if(dialog == null){
				return;
			}
			dialog.dismiss();
		}
		/**
		 * Drops the dialog, its views and the context, but keeps the handler. After this, show and
		 * dismiss see the null dialog and return early.
		 */
		public void destoryDialog(){
			if(dialog!=null){
				dialog.dismiss();
			}
			dialog = null;
			dialog_title = null;
			ok_button = null;
			cancel_button = null;
			myCon = null;
		}	
		private void sendBRO(String which){
			Intent intent = new Intent();
			intent.setAction(which);
			myCon.sendBroadcast(intent);
		}
		private void sendMSG(int msg_what){
			sendMSG(msg_what , null , 0 , 0);
		}
		/**
		 * Fills a pooled Message from Message.obtain() and posts it to the caller's handler; with
		 * no handler, nothing is sent.
		 */
		private void sendMSG(int msg_what , Object obj , int arg1 , int arg2){
			if(mHandler!=null){
				Message msg = Message.obtain();
				msg.what = msg_what;
				msg.obj = obj;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				mHandler.sendMessage(msg);
			}
		}
}
