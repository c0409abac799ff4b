/*
 * Shows a dialog that asks for a new playlist name. On OK with non-empty text, it inserts the
 * playlist through PlayListDBHelper, then posts messages 2101 and 205 to the caller's Handler and
 * closes. Empty text leaves the dialog open, and cancel just closes it. Each show prefills the
 * default playlist name and selects it, so typing replaces it.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;

/*
 * Add A new Dialog
 */
public class AddNewPlayListDialog {
	private final String TAG = AddNewPlayListDialog.class.getSimpleName();
	private Context myCon;
	private Handler mHandler;
	
	private Dialog AddNewPlayListDialog_2 = null;
	private EditText edit_playlist_name = null;
	private MyButton dialog_button_1 = null;
	private MyButton dialog_button_2 = null;


	public AddNewPlayListDialog(Context context, Handler handler){
		myCon = context;
		mHandler = handler;
		
		initDialog();
	}
	
	public void initDialog(){
		
		AddNewPlayListDialog_2 = new Dialog(myCon, R.style.dialog_style);
		
		AddNewPlayListDialog_2.setContentView(R.layout.dialog_add_new_playlist);
		AddNewPlayListDialog_2.setCanceledOnTouchOutside(false);
		
		edit_playlist_name = (EditText)AddNewPlayListDialog_2.findViewById(R.id.edit_playlist_name);
		dialog_button_1 = (MyButton)AddNewPlayListDialog_2.findViewById(R.id.dialog_button_1);
		dialog_button_2 = (MyButton)AddNewPlayListDialog_2.findViewById(R.id.dialog_button_2);
			
		dialog_button_1.setText(R.string.multi_dialog_ok);
		dialog_button_2.setText(R.string.multi_dialog_cancel);
		
		dialog_button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String insertPlayName = edit_playlist_name.getText().toString();
				// getText().toString() does not return null, so the length check does the work;
				// whitespace-only names still pass.
				if(insertPlayName == null || insertPlayName.length() == 0){
					return;
				}
				creatNewPlayListImpl(insertPlayName);
				AddNewPlayListDialog_2.dismiss();
			}
		});
		dialog_button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddNewPlayListDialog_2.dismiss();
			}
		});
		
		AddNewPlayListDialog_2.dismiss();
	}
	
	public void creatNewPlayListImpl(String insertPlayName){
		// A helper is opened for each insert and closed straight after, and the two messages are
		// posted only after the insert returns, in the order 2101 then 205.
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon, null);
		playListDBHelper.insertPlayListView(insertPlayName, null, true);
		playListDBHelper.close();
		
		sendMSG(2101);
		sendMSG(205);
	}
	
	public void show(){
		if(AddNewPlayListDialog_2 == null){
			return;
		}
		
		// Resets the field to the default name on every show; selectAll then overrides the caret
		// placed at the end by setSelection, so the whole name is highlighted.
		edit_playlist_name.setText(R.string.playlist_myPlaylist);
		edit_playlist_name.setSelection(myCon.getResources().getString(R.string.playlist_myPlaylist).length());
		edit_playlist_name.selectAll();
		
		edit_playlist_name.setHighlightColor(myCon.getResources().getColor(R.color.theme_color_3));
		AddNewPlayListDialog_2.show();
	}
	
	public void dismiss(){
		if(AddNewPlayListDialog_2 == null){
			return;
		}
		AddNewPlayListDialog_2.dismiss();
	}
	
	/**
	 * After this, show and dismiss return early because the dialog is null; the Handler reference
	 * is kept.
	 */
	public void destoryDialog(){
		if(AddNewPlayListDialog_2 != null){
			AddNewPlayListDialog_2.dismiss();
		}
		AddNewPlayListDialog_2 = null;

		myCon = null;
	}
	
	/**
	 * Only what is set, so arg1, arg2 and obj keep the defaults of an obtained Message.
	 */
	private void sendMSG(int what){
		if(mHandler == null)
			return;
		
		Message m = Message.obtain();
		m.what = what;
		mHandler.sendMessage(m);
	}
}
