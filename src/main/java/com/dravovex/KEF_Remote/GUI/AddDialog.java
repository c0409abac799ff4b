/*
 * Wraps a reusable Dialog that offers add, remove, add-all or remove-all, favourite and cancel
 * actions for one list item. The caller sets the item index with setClickPos and the mode with
 * setAddDialogType before calling show. Each action button posts a Message to the caller's
 * Handler, with an action code in what and the item index in arg1, then dismisses the dialog. The
 * dialog is built once in the constructor, and after destoryDialog, show and dismiss do nothing.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

/*
 * Add Dialog
 */
public class AddDialog {
	private final String TAG = AddDialog.class.getSimpleName();
	private Context myCon;
	private Handler mHandler;
	
	private Dialog Add_Dialog = null;
	private MyButton add_dialog_add_button = null;
	private MyButton add_dialog_del_button = null;
	private MyButton add_dialog_all_button = null;
	private LinearLayout dialog_all_layout = null;
	private MyButton add_dialog_cancel_button = null;
	
	private MyButton dialog_add_to_like_button = null;
	private LinearLayout dialog_add_to_like_layout = null;

	public static final int ADDTOLIST = 0x1;
	public static final int DELTOLIST = 0x2;
	public static final int DELLIST = 0x3;
	
	/**
	 * Last mode passed to setAddDialogType; starts as ADDTOLIST.
	 */
	private int addOrDel = ADDTOLIST;
	/**
	 * Item index sent as arg1 in every button message; it keeps its previous value, 0 at first,
	 * until setClickPos is called again.
	 */
	private int clickPos = 0;
	
	public AddDialog(Context context, Handler handler){
		myCon = context;
		mHandler = handler;
		
		initDialog();
	}
	
	public void initDialog(){
		
		Add_Dialog = new Dialog(myCon, R.style.dialog_style);
		
		Add_Dialog.setContentView(R.layout.dialog_add_music);
		// Only the buttons close the dialog; touches outside it are ignored.
		Add_Dialog.setCanceledOnTouchOutside(false);
		
		add_dialog_add_button = (MyButton)Add_Dialog.findViewById(R.id.dialog_add_button);
		add_dialog_del_button = (MyButton)Add_Dialog.findViewById(R.id.dialog_del_button);
		
		dialog_all_layout = (LinearLayout)Add_Dialog.findViewById(R.id.dialog_all_layout);
		add_dialog_all_button = (MyButton)Add_Dialog.findViewById(R.id.dialog_all_button);
			
		/*
		 * for add to like list
		 */
		dialog_add_to_like_button = (MyButton)Add_Dialog.findViewById(R.id.dialog_add_to_like_button);
		dialog_add_to_like_layout = (LinearLayout)Add_Dialog.findViewById(R.id.dialog_add_to_like_layout);
		
		add_dialog_add_button.setText(R.string.musiclist_addToPlaylist);
		add_dialog_del_button.setText("Remove this song");
		dialog_add_to_like_button.setText("Add to Favourite");
		
		// The listener is on the whole favourite row, not on its button, and posts code 207 with
		// clickPos.
		dialog_add_to_like_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				sendMSG(207, null, clickPos, 0);
				Add_Dialog.dismiss();
			}
		});
		add_dialog_add_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMSG(206, null, clickPos, 0);
				Add_Dialog.dismiss();
			}
		});
		add_dialog_del_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove posts two messages in this order, 203 then 2102, both with clickPos; they
				// are queued to the same Handler, so they arrive in that order.
				sendMSG(203, null, clickPos, 0);

				sendMSG(2102, null, clickPos, 0);
				
				Add_Dialog.dismiss();
			}
		});
		add_dialog_all_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMSG(204, null, clickPos, 0);
				Add_Dialog.dismiss();
			}
		});
		
		add_dialog_cancel_button = (MyButton)Add_Dialog.findViewById(R.id.dialog_cancel_button);
		add_dialog_cancel_button.setText(R.string.multi_dialog_cancel);
		add_dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Add_Dialog.dismiss();
			}
		});
		
		// The dialog is only built here and starts hidden; show() displays it.
		Add_Dialog.dismiss();
	}
	
	public void setClickPos(int position){
		clickPos = position;
	}
	
	public void setAddDialogType(int addOrDel){		
		this.addOrDel = addOrDel;
		if(addOrDel == ADDTOLIST){
			add_dialog_add_button.setVisibility(View.VISIBLE);
			add_dialog_del_button.setVisibility(View.GONE);
			add_dialog_all_button.setText("Add All");
			
			// Every branch hides the favourite row, so in ADDTOLIST it is hidden whatever
			// g_2.VERSION is.
			if(g_2.VERSION == 1){
				dialog_add_to_like_layout.setVisibility(View.GONE);
			}else if(g_2.VERSION == 2){
				dialog_add_to_like_layout.setVisibility(View.GONE);
			}else{
				dialog_add_to_like_layout.setVisibility(View.GONE);
			}
		}else if(addOrDel == DELTOLIST){
			dialog_add_to_like_layout.setVisibility(View.GONE);
			add_dialog_add_button.setVisibility(View.GONE);
			add_dialog_del_button.setVisibility(View.VISIBLE);
			add_dialog_all_button.setText("Remove All");
		}else if(addOrDel == DELLIST){
			add_dialog_add_button.setVisibility(View.GONE);
			add_dialog_del_button.setVisibility(View.VISIBLE);
			add_dialog_del_button.setText("Remove play list");
			
			dialog_all_layout.setVisibility(View.GONE);
			dialog_add_to_like_layout.setVisibility(View.GONE);
		}
	}
	
	public void setWithAllLayout(boolean withAllLayout){
		if(withAllLayout){
			dialog_all_layout.setVisibility(View.VISIBLE);
		}else{
			dialog_all_layout.setVisibility(View.GONE);
		}
		
		dialog_all_layout.setVisibility(View.GONE);
	}
	
	public void show(){
		if(Add_Dialog == null){
			return;
		}
		Add_Dialog.show();
	}
	
	public void dismiss(){
		if(Add_Dialog == null){
			return;
		}
		Add_Dialog.dismiss();
	}
	
	/**
	 * Nulls the dialog, so later show and dismiss calls return early; the Handler and the other
	 * button fields are kept.
	 */
	public void destoryDialog(){
		if(Add_Dialog != null){
			Add_Dialog.dismiss();
		}
		Add_Dialog = null;
		add_dialog_cancel_button = null;
		myCon = null;
	}
	
	private void sendMSG(int msg){
		sendMSG(msg, null, 0, 0);
	}
	
	/**
	 * Logs arg1, then drops the message if no Handler was given; Message.obtain takes a message
	 * from Android's pool, and sendMessage queues it on the Handler's thread.
	 */
	private void sendMSG(int what, Object obj, int arg1, int arg2){
		mLog.i(TAG, "position: " + arg1);
		if(mHandler == null)
			return;
		
		Message m = Message.obtain();
		m.what = what;
		m.obj = obj;
		m.arg1 = arg1;
		m.arg2 = arg2;
		
		mHandler.sendMessage(m);
	}
}
