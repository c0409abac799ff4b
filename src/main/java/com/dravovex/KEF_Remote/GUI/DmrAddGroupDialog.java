/*
 * Shows a list of rooms that a given speaker item can join, and broadcasts the user's choice.
 * setGroupList filters the supplied groups into the map list that the SimpleAdapter reads. show
 * builds the dialog on first use and remembers the item being added. Tapping a row sends a
 * BRO_ADD_GROUP broadcast carrying that row's ID and the item, then closes the dialog. Call
 * setGroupList before show, because show decides whether the list is visible from the row count at
 * that moment.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmrAddGroupDialog
{
	private final String TAG = DmrAddGroupDialog.class.getSimpleName();
	
	private Context myCon;
	
	private Dialog dialog = null;

	private MyButton dialog_button_2 = null;
	
	private Handler mHandler;
	
	private ListView grouplist_view = null;
	
	private SimpleAdapter  simpleAdapter;
	
	private DmrGroupDisplayItem item;
	
	private ArrayList<DmrGroupDisplayItem> list = new  ArrayList<DmrGroupDisplayItem>();
	
	/**
	 * Backing rows for the adapter; each map holds "name", which is bound to the row title, and
	 * "ID", which is read back on click. The adapter keeps this same list, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();

	
	public DmrAddGroupDialog(Context context, Handler handler)
	{
		myCon = context;
		mHandler = handler;
	}
	
	public void initDialog()
	{
		dialog = new Dialog(myCon, R.style.dialog_style);   
		dialog.setContentView(R.layout.dialog_show_addable_group_list);   	
		dialog.setCanceledOnTouchOutside(false);
		
		
		grouplist_view = (ListView) dialog.findViewById(R.id.grouplist_view);
		dialog_button_2 = (MyButton) dialog.findViewById(R.id.dialog_button_2);
		
		dialog_button_2.setText("Cancel");
		
		dialog_button_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		
		
		simpleAdapter = new SimpleAdapter(myCon,
				data,
				R.layout.dialog_show_play_list_item,
				new String[] {"name"},
				new int[] { R.id.show_play_list_item_title,  });
		grouplist_view.setAdapter(simpleAdapter);
		grouplist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				try {
					// position indexes data directly because the adapter was built over that list;
					// the item sent is the one passed to the latest show call.
					String target_ID = (String) (data.get(position).get("ID"));
					sendAddGroupBro(target_ID, item);
					dismiss();
				} catch (Exception e)  { }
				
			}
		});
	}

	private void sendAddGroupBro(String target_ID, DmrGroupDisplayItem item)
	{
		Intent intent = new Intent();
		intent.putExtra("ID", target_ID);
		intent.putExtra("DmrGroupDisplayItem", item);
		intent.setAction("BRO_ADD_GROUP");
		myCon.sendBroadcast(intent);
	}

	
	
	
	

	public void setGroupList(ArrayList<DmrGroupDisplayItem> list)
	{
		this.list = list;
		// Old rows are cleared first, so a null or empty list leaves the dialog with no rows.
		data.clear();
		if (list == null || list.size()  == 0)
		{
			
		}
		else 
		{
			for (DmrGroupDisplayItem item : list)
			{
				// Only rooms marked addable that hold at least one speaker are offered; a group
				// with a zero-size list is skipped.
				if (item.isAddAble() && item.getDmrListSize() >= 1) {
					Map<String, Object>  map = new HashMap<String, Object>();
					map.put("name", item.getGroupName());
					map.put("ID", item.getID());
					data.add(map);
				}
			}
		}
		
		// Before initDialog runs, the adapter does not exist yet; the rows are still stored, and
		// the adapter reads them when it is created.
		if (simpleAdapter != null) {
			simpleAdapter.notifyDataSetChanged();
		}
	}

	public void show( DmrGroupDisplayItem item)
	{
		if (dialog == null) {
			initDialog();
		}
		
		this.item = item;
		
		dialog.show();
		
		// With no rows the list is hidden, leaving only the Cancel button.
		if (data.size() == 0)
		{
			grouplist_view.setVisibility(View.GONE);
		}
		else {
			grouplist_view.setVisibility(View.VISIBLE);
		}
	}

	public void dismiss()
	{
		if (dialog == null) {
			return;
		}
		dialog.dismiss();
	}
	
	
	
	/**
	 * Dismisses the dialog and drops the references to it and to the context.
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
