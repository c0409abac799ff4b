/*
 * Builds a one-button message dialog from a title resource and a text resource given at
 * construction. The dialog is created lazily on the first show or dismiss. It sits near the top of
 * the window, cannot be closed by touching outside it, and closes on its button. destoryDialog
 * drops the dialog and the context, after which show must not be called, because initDialog needs
 * the context.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.DensityUtil;

public class TroubleShootingDialog {

	private final String TAG = TroubleShootingDialog.class.getSimpleName();

	private Context myCon;
	private Handler mHandler;
	
	private int res_title;
	private int res_text;
	
	private Dialog dialog = null;
	private TextView dialog_title = null;
	private TextView dialog_text = null;
	private MyButton dialog_ok_button = null;
	

	public TroubleShootingDialog(Context myCon, Handler mHandler, int res_title, int res_text) {
	
		this.myCon = myCon;
		this.mHandler = mHandler;
		
		this.res_title = res_title;
		this.res_text = res_text;
	}

	public void initDialog() {
		// Called by show and dismiss when no dialog exists yet; calling it again replaces the
		// previous dialog.
		dialog = new Dialog(myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_trouble_shooting);
		dialog.setCanceledOnTouchOutside(false);
		

		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
		
		dialog_title.setText(res_title);
		dialog_text.setText(res_text);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With gravity TOP, lp.y is an offset down from the top edge, here 128 passed through
		// DensityUtil.dip2px.
		lp.gravity = Gravity.TOP;
		lp.y = DensityUtil.dip2px(myCon, 128);
		dialogWindow.setAttributes(lp);
		
		dialog_ok_button = (MyButton) dialog.findViewById(R.id.dialog_button);
		dialog_ok_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
	}

	public void show() {
		if(dialog == null)
			initDialog();
		dialog.show();
	}
	
	public void dismiss() {
		if(dialog == null)
			initDialog();
		dialog.dismiss();
	}
	
	public void destoryDialog() {
		if(dialog != null)
			dialog.dismiss();
		dialog = null;
		dialog_title = null;
		dialog_ok_button = null;
		myCon = null;
	}
	
	
	private void sendBRO(String str) {
		Intent it = new Intent();
		it.setAction(str);
		myCon.sendBroadcast(it);
	}
	
	private void sendMSG(int what) {
		// Without a handler the message is silently dropped.
		if(mHandler == null)
			return;
		Message msg = Message.obtain();
		msg.what = what;
		mHandler.sendMessage(msg);
	}
}
