/*
 * Asks the user to confirm leaving the app, and on confirmation starts a shutdown and sends the
 * user to the home screen. The dialog is built once in the constructor. A hidden checkbox is
 * loaded from the "Bluetooth_Shutdown_GP50" flag in the "Bluetooth Setting" preferences. On OK
 * that flag is written back, a "SHUT_DOWN_ALL" broadcast goes out to other components, and a HOME
 * intent is started. Cancel only closes the dialog.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

public class ExitDialog {

	private Context		myCon					= null;
	private Dialog		Exit_Dialog				= null;
	private TextView	dialog_title			= null;
	private MyButton	exit_dialog_ok_button	= null;
	private MyButton	exit_dialog_cancel_button	= null;
	private CheckBox	dialog_checkbox			= null;

	public ExitDialog(Context con) {
		myCon = con;
		initDialog();
	}

	public void initDialog() {
		Exit_Dialog = new Dialog(myCon, R.style.dialog_style);
		Exit_Dialog.setContentView(R.layout.dialog_layout);
		Exit_Dialog.setCanceledOnTouchOutside(false);// 点击外层不关闭
		dialog_title = (TextView) Exit_Dialog.findViewById(R.id.dialog_title);
		dialog_title.setText(R.string.exit_dialog_title);
		dialog_checkbox = (CheckBox) Exit_Dialog
				.findViewById(R.id.dialog_checkbox);
		dialog_checkbox.setVisibility(View.GONE);
		exit_dialog_ok_button = (MyButton) Exit_Dialog
				.findViewById(R.id.dialog_button_1);
		exit_dialog_ok_button.setText(R.string.multi_dialog_ok);
		exit_dialog_ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored as true only when the checkbox is both visible and checked.
				// Because initDialog sets the checkbox to GONE, isShown() returns false here, and
				// false is saved.
				if (dialog_checkbox != null && dialog_checkbox.isShown()
						&& dialog_checkbox.isChecked()) {
					setCheckShutDown(dialog_checkbox.isChecked());
				} else {
					setCheckShutDown(false);
				}
				Exit_Dialog.dismiss();
				showShutDownDialog();
				sendBRO("SHUT_DOWN_ALL");
				// FLAG_ACTIVITY_NEW_TASK lets the home screen start even when myCon is not an
				// Activity context.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				myCon.startActivity(intent);
			}
		});
		exit_dialog_cancel_button = (MyButton) Exit_Dialog
				.findViewById(R.id.dialog_button_2);
		exit_dialog_cancel_button.setText(R.string.multi_dialog_cancel);
		exit_dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exit_Dialog.dismiss();
			}
		});
		
		dialog_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		// Loads the stored flag into the checkbox after all the views and listeners are set up.
		initCheckShutDown();
		Exit_Dialog.dismiss();
	}

	public void show() {
		if (Exit_Dialog == null) {
			return;
		}
		Exit_Dialog.show();
	}

	public void dismiss() {
		if (Exit_Dialog == null) {
			return;
		}
		Exit_Dialog.dismiss();
	}

	public void destoryDialog() {
		if (Exit_Dialog != null) {
			Exit_Dialog.dismiss();
		}
		Exit_Dialog = null;
		dialog_title = null;
		exit_dialog_ok_button = null;
		exit_dialog_cancel_button = null;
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
	
	public void showShutDownDialog(){
	}
	
	private void setCheckShutDown(boolean isShutDown){
		// commit() writes the preference synchronously, so the value is saved before the shutdown
		// broadcast is sent.
		SharedPreferences sp = myCon.getSharedPreferences("Bluetooth Setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("Bluetooth_Shutdown_GP50", isShutDown);
		editor.commit();
	}
	
	private void initCheckShutDown(){
		SharedPreferences sp = myCon.getSharedPreferences("Bluetooth Setting",
				Context.MODE_PRIVATE);   
		if(dialog_checkbox != null){
			// A missing preference defaults to true, so on first use the box starts checked.
			dialog_checkbox.setChecked(sp.getBoolean("Bluetooth_Shutdown_GP50", true));
		}
	}
}
