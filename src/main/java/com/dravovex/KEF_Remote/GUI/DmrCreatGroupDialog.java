/*
 * Asks the user for a room or speaker name and broadcasts it. show picks the title, the hint and a
 * set of suggested names for the item, loads them into the auto-complete adapter and opens the
 * dialog, which is built once on first use. OK sends a BRO_CREAT_GROUP broadcast with the name,
 * the item and the needCreat flag from the latest show call. Dismissing the dialog by any route
 * empties the suggestions, so the next show starts from a clean list.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;

import java.util.ArrayList;
import java.util.Arrays;

public class DmrCreatGroupDialog 
{
	private final String TAG = DmrCreatGroupDialog.class.getSimpleName();
	
	private Context myCon;
	
	private Dialog dialog = null;

	private MyButton dialog_button_1 = null;
	private MyButton dialog_button_2 = null;
	
	private TextView  dialog_title = null;
	
	private AutoCompleteTextView edit_speaker_name1;
	
	private Handler mHandler;
	
	private DmrGroupDisplayItem item;
	
	private ArrayAdapter<String> adapter = null;
	
	/**
	 * Copied from each show call and sent unchanged with the broadcast; the one-argument show sets
	 * it to true.
	 */
	private boolean needCreat = true;
	
	/**
	 * Backing list of the ArrayAdapter; it is filled and emptied only through the adapter.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	
	private String[] groupData = new String[]{"Dining Room","Living Room","Bedroom","Bathroom","Kitchen","Study Room"};
	
	private String[] speakerData = new String[]{"Dining Room Speaker","Living Room Speaker","Bedroom Speaker","Bathroom Speaker","Kitchen Speaker","Study Room Speaker"};

	
	public DmrCreatGroupDialog(Context context, Handler handler)
	{
		myCon = context;
		mHandler = handler;
	}
	
	public void initDialog()
	{
		dialog = new Dialog(myCon, R.style.dialog_style);   
		dialog.setContentView(R.layout.dialog_edit_group_name);   	
		dialog.setCanceledOnTouchOutside(false);
		
		dialog_button_1 = (MyButton) dialog.findViewById(R.id.dialog_button_1);
		dialog_button_2 = (MyButton) dialog.findViewById(R.id.dialog_button_2);
		
		dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		edit_speaker_name1 = (AutoCompleteTextView) dialog.findViewById(R.id.edit_speaker_name1);
		
		dialog_button_1.setText("OK");
		dialog_button_2.setText("Cancel");

		dialog_button_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String speaker_name = edit_speaker_name1.getText().toString();
				// A blank name is ignored and the dialog stays open, so OK has no effect until
				// something is typed.
				if (speaker_name == null || speaker_name.length() == 0) {
					return;
				}
				sendCreatGroupBro(speaker_name, item);
				dialog.dismiss();
			}
		});

		
		dialog_button_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		
		
		adapter = new ArrayAdapter<String>(myCon,R.layout.auto_complete_textview_layout,data);
		edit_speaker_name1.setAdapter(adapter);
		// A threshold of 1 starts filtering suggestions from the first typed character, and a tap
		// on the field opens the full suggestion list even while the field is empty.
		edit_speaker_name1.setThreshold(1);
		edit_speaker_name1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edit_speaker_name1.showDropDown();  
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// show only appends to the adapter, so without this every later show would add
				// another copy of the suggestions.
				adapter.clear();
			}
		});
	}

	private void sendCreatGroupBro(String name, DmrGroupDisplayItem item)
	{
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("DmrGroupDisplayItem", item);
		intent.putExtra("needCreat", needCreat);
		intent.setAction("BRO_CREAT_GROUP");
		myCon.sendBroadcast(intent);
	}

	public void show(DmrGroupDisplayItem item, boolean needCreat, boolean isGroupItem)
	{
		this.needCreat = needCreat;
		if (dialog == null) {
			initDialog();
		}
		
		this.item = item;
		// Text left from an earlier use is cleared so each show starts empty.
		edit_speaker_name1.setText("");
		if (isGroupItem)
		{
			adapter.addAll(Arrays.asList(groupData)); 
			edit_speaker_name1.setHint("Enter a room name.");
			dialog_title.setText("Set Room Name");
		}
		else 
		{
			// A speaker with no member list gets speaker-name suggestions; an item that already
			// holds members is named as a room. On this path the item must be non-null, because
			// its size is read.
			if (item.getDmrListSize() == 0) {
				adapter.addAll(Arrays.asList(speakerData)); 
				edit_speaker_name1.setHint("Enter a speaker name.");
				dialog_title.setText("Set Speaker Name");
			}
			else 
			{
				adapter.addAll(Arrays.asList(groupData)); 
				edit_speaker_name1.setHint("Enter a room name.");
				dialog_title.setText("Set Room Name");
			}
		}
		
		dialog.show();
	}

	public void show( DmrGroupDisplayItem item, boolean needCreat)
	{
		show(item, needCreat, false);
	}
	
	/**
	 * The short forms default to creating (needCreat true) and to treating the item as a speaker
	 * rather than a room.
	 */
	public void show( DmrGroupDisplayItem item)
	{
		show(item, true);
	}

	
	public void dismiss()
	{
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}
	
	
	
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
	 * Builds a pooled Message with the given fields; when no handler was supplied, nothing is
	 * sent.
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
