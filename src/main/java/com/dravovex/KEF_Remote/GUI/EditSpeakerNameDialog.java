/*
 * Collects a new speaker name from the user and hands it to the owning screen through its Handler.
 * The dialog is built once in the constructor and left hidden. show(name) fills the field with the
 * current name, selects it all and displays the dialog. OK posts message 2302 with the typed text
 * as its obj, and only when the text is not empty. Cancel just closes the dialog.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

public class EditSpeakerNameDialog {
	private final String	TAG				= EditSpeakerNameDialog.class
													.getSimpleName();
	private Context			myCon			= null;
	private Handler			mHandler		= null;
	private Dialog			dialog			= null;

	private EditText		edit_name		= null;
	private MyButton		dialog_button_1	= null;
	private MyButton		dialog_button_2	= null;

	public EditSpeakerNameDialog(Context con, Handler handler) {
		myCon = con;
		mHandler = handler;
		initDialog();
	}

	public void initDialog() {
		dialog = new Dialog(myCon, R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_edit_speaker_name);
		dialog.setCanceledOnTouchOutside(false);// 点击外层不关闭
		edit_name = (EditText) dialog.findViewById(R.id.edit_speaker_name);
		dialog_button_1 = (MyButton) dialog.findViewById(R.id.dialog_button_1);
		dialog_button_2 = (MyButton) dialog.findViewById(R.id.dialog_button_2);
		dialog_button_1.setText(R.string.multi_dialog_ok);
		dialog_button_2.setText(R.string.multi_dialog_cancel);
		dialog_button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String speaker_name = edit_name.getText().toString();
				// An empty field sends nothing and keeps the dialog open, so the user must type a
				// name or press Cancel.
				if (speaker_name != null && speaker_name.length() != 0) {
					sendSpeakerName(speaker_name);
					dialog.dismiss();
				}

			}
		});
		dialog_button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.dismiss();
	}

	public void sendSpeakerName(String name) {
		sendMSG(2302, name);
	}

	public void show(String name) {
		if (dialog == null) {
			return;
		}
		if (name == null) {
			// A null name is treated as blank, so the field is cleared rather than keeping the
			// text from the last time it was shown.
			name = "";
		}
		edit_name.setText(name);
		edit_name.setSelection(name.length());
		// selectAll() replaces the cursor placed at the end just before. This leaves the whole
		// name highlighted, so typing overwrites it.
		edit_name.selectAll();
		edit_name.setHighlightColor(myCon.getResources().getColor(
				R.color.theme_color_3));
		dialog.show();

	}

	public void dismiss() {
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}

	public void destoryDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		myCon = null;
	}

	/**
	 * The message is posted only when a Handler was given. With a null Handler the name is dropped
	 * silently.
	 */
	private void sendMSG(int type, String args) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = type;
			msg.obj = args;
			mHandler.sendMessage(msg);
		}
	}
}
