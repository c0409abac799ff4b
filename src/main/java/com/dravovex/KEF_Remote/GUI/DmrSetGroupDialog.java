/*
 * Offers two choices for a speaker: create a room, or add the speaker to an existing room. Either
 * button posts the item from the latest show call to the owner's Handler, with what set to 2 or 3,
 * and then closes the dialog. The dialog itself keeps no result.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;

public class DmrSetGroupDialog 
{
	private final String TAG = DmrSetGroupDialog.class.getSimpleName();
	
	private Context myCon;
	
	private Dialog dialog = null;

	private MyButton dialog_creat_group_button = null;
	private MyButton dialog_add_to_group_button = null;
	
	private Handler mHandler;
	
	private DmrGroupDisplayItem item;
	
	
	public DmrSetGroupDialog(Context context, Handler handler)
	{
		myCon = context;
		mHandler = handler;
	}
	
	public void initDialog()
	{
		dialog = new Dialog(myCon, R.style.dialog_style);   
		dialog.setContentView(R.layout.dialog_set_group);   	
		// Unlike the naming and room-list dialogs, a tap outside closes this one without sending
		// any message.
		dialog.setCanceledOnTouchOutside(true);
		
		dialog_creat_group_button = (MyButton) dialog.findViewById(R.id.dialog_creat_group_button);
		dialog_add_to_group_button = (MyButton) dialog.findViewById(R.id.dialog_add_to_group_button);
		
		dialog_creat_group_button.setText("Creat Room");
		dialog_add_to_group_button.setText("Add to Room");
		
		dialog_creat_group_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null item sends nothing, but the dialog still closes.
				if (item != null) {
					// asks the owner to open the create-room dialog
					sendMSG(2, item, 0, 0);
				}
				dialog.dismiss();
			}
		});

		dialog_add_to_group_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (item != null) {
					// asks the owner to open the add-to-room dialog
					sendMSG(3, item, 0, 0);
				}
				dialog.dismiss();
			}
		});
		
	}
	
	public void show( DmrGroupDisplayItem item)
	{
		// The dialog is built on the first show only; later calls reuse it and just replace the
		// item.
		if (dialog == null) {
			initDialog();
		}
		
		this.item = item;
		dialog.show();
	}
	

	public void dismiss()
	{
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}
	
	
	
	/**
	 * Dismisses the dialog and drops the references to it and to the context; nothing is sent to
	 * the handler.
	 */
	public void destoryDialog()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		myCon = null;
		
	}

	private void sendMSG(int what) {
		sendMSG(what, null, 0, 0);
	}
	
	/**
	 * Takes the Message from Android's pool; with no handler, the call does nothing.
	 */
	private void sendMSG(int what, Object obj, int arg1, int arg2) 
	{
		if (mHandler != null)
		{
			 Message message = Message.obtain();  
			 message.what = what; 
			 message.obj = obj;
			 message.arg1 = arg1;
			 message.arg2 = arg2;
			 mHandler.sendMessage(message);  
		}
	}
	
}
