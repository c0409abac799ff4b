/*
 * Feeds a sticky-header grid in which each room or stand-alone speaker is a header and each
 * speaker in a room is a grid cell. setListData keeps the caller's group list and flattens it into
 * one row per speaker, copying the group name, size, ID and selection onto each row. getHeaderId
 * then places adjacent rows with the same group ID under one header. The header checkbox and the
 * cell's delete icon keep their row in the view tag. On click they map that row back to the
 * original group or speaker object and send it in a BRO_DMR_CHOOSE or BRO_DEL_DMR_FROM_GROUP
 * broadcast.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrDisplayItem;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class DmrDeviceListGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
{
	private final String TAG = DmrDeviceListGridViewAdapter.class.getSimpleName();
	
	private boolean isItem = false;
	/**
	 * Passed to the image loader with every icon request; the owner sets it through setIsBusy.
	 */
	private boolean isBusy = false;
	private boolean enableHeader = true;

	public Context myCon;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Flattened rows shown by the grid, rebuilt from the group list on each setListData.
	 */
	private ArrayList<DmrDeviceItemForList> deviceList = new ArrayList<DmrDeviceItemForList>();
	
	/**
	 * The caller's groups exactly as given, kept so the click handlers can send the original
	 * objects instead of the row copies.
	 */
	private ArrayList<DmrGroupDisplayItem> deviceListOri = new ArrayList<DmrGroupDisplayItem>();
	
	public static boolean notifyDataSetChangedBusy = false;

	static class ViewHolder
	{
		FrameLayout  dmr_child_layout;
		TextView dmr_child_item_name;
		ImageView dmr_child_item_image;
		ImageView dmr_child_item_del;
	}
	
	static class HeaderViewHolder
	{
		TextView device_item_name;
		CheckBox device_item_chebox;
		ImageView device_item_image;
	}

	public DmrDeviceListGridViewAdapter(Context context, ImageLoader imageLoader)
	{
		myCon = context;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount()
	{
		if (deviceList == null) {
			return 0;
		}
		return deviceList.size();
	}

	@Override
	public Object getItem(int position)
	{
		if (deviceList == null) {
			return 0;
		}
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public ImageLoader getImageLoader()
	{
		return mImageLoader;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = LayoutInflater.from(myCon).inflate(R.layout.dmr_list_child_item, null);
			holder = new ViewHolder();
			
			holder.dmr_child_layout = (FrameLayout) convertView.findViewById(R.id.dmr_child_layout);
			holder.dmr_child_item_name = (TextView) convertView.findViewById(R.id.dmr_child_item_name);
			holder.dmr_child_item_image = (ImageView) convertView.findViewById(R.id.dmr_child_item_image);
			holder.dmr_child_item_del = (ImageView) convertView.findViewById(R.id.dmr_child_item_del);
			
			
			holder.dmr_child_item_del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try {
						// the bound item is kept in the tag, since recycled views outlive their first position
						DmrDeviceItemForList item =	(DmrDeviceItemForList) v.getTag();
						DmrDisplayItem targetItem = getDmrDisplayItem(item);
						
						Intent intent = new Intent();
						intent.setAction("BRO_DEL_DMR_FROM_GROUP");
						intent.putExtra("DmrDisplayItem", targetItem);
						myCon.sendBroadcast(intent);
					} catch (Exception e){ }
				}
			});
			
		
			
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (deviceList == null) {
			return convertView;
		}
		
		DmrDeviceItemForList item = deviceList.get(position);
		holder.dmr_child_item_del.setTag(item);
		// A stand-alone speaker (group size 0) has only a header, so its cell layout is hidden.
		if (item.getGroupSize() >= 1)
		{	
			// In a room of two or more, the master has no delete icon; a one-speaker room shows
			// the icon even for its master. Example: a room of three shows the icon on its two
			// non-master cells.
			if (item.getGroupSize() >= 2 && item.isMaster())
			{
				holder.dmr_child_item_del.setVisibility(View.GONE);
			}
			else
			{
				holder.dmr_child_item_del.setVisibility(View.VISIBLE);
			}
			
			holder.dmr_child_layout.setVisibility(View.VISIBLE);
			holder.dmr_child_item_name.setText(item.getName());
			
			mImageLoader.DisplayImage(item.getIconUri(),holder.dmr_child_item_image, isBusy);
		}
		else 
		{
			holder.dmr_child_layout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	public void setListData(ArrayList<DmrGroupDisplayItem> list)
	{
		// A null list is ignored, leaving the previous rows on screen.
		if (list != null)
		{
			deviceListOri = list;
			rebuildListData(list);
			DmrDeviceListGridViewAdapter.this.notifyDataSetChanged();
		}
	}
	
	private void rebuildListData(ArrayList<DmrGroupDisplayItem> list)
	{
		// Each group adds one contiguous run of rows, which keeps one header per group. Example: a
		// stand-alone speaker and a room of three give four rows, the first with group size 0 and
		// the other three with size 3.
		deviceList.clear();
		for (DmrGroupDisplayItem groupItem : list)
		{
			// A group with an empty member list stands for a single speaker and is represented by
			// its master item.
			if (groupItem.getDmrListSize() == 0)
			{
				deviceList.add(rebuildDmrDeviceItemForList(groupItem.getMasterDmrItem(), groupItem));
			}
			else 
			{
				for (DmrDisplayItem item : groupItem.getDmrItemList())
				{
					deviceList.add(rebuildDmrDeviceItemForList(item, groupItem));
				}
			}
		}
	}
	
	private DmrDeviceItemForList rebuildDmrDeviceItemForList(DmrDisplayItem item, DmrGroupDisplayItem groupItem)
	{
		// Copies the speaker and stamps it with its group's name, member count, ID and selection;
		// getView and getHeaderView choose a layout from the count alone.
		DmrDeviceItemForList targetItem = new DmrDeviceItemForList(item);
		targetItem.setGroupName(groupItem.getGroupName());
		targetItem.setGroupSize(groupItem.getDmrListSize());
		targetItem.setGroupID(groupItem.getID());
		targetItem.setChoose(groupItem.isChoose());
		return targetItem;
	}
	
	
	public ArrayList<DmrGroupDisplayItem> getListData()
	{
		return deviceListOri;
	}
	

	
	/**
	 * Row type that pairs a speaker copy with the group fields the grid needs, so one position
	 * answers both the header query and the cell query.
	 */
	private class DmrDeviceItemForList extends DmrDisplayItem
	{
		private String groupID = "";
		private String groupName = "";
		private int groupSize = 0;
		private boolean isChoose = false;
		
		
		
		public DmrDeviceItemForList(DmrDisplayItem sofarItem) 
		{
			super(sofarItem);
		}

		public String getGroupID()
		{
			return groupID;
		}

		public void setGroupID(String groupID)
		{
			this.groupID = groupID;
		}

		public String getGroupName()
		{
			return groupName;
		}

		public void setGroupName(String groupName)
		{
			this.groupName = groupName;
		}

		public int getGroupSize()
		{
			return groupSize;
		}

		public void setGroupSize(int groupSize)
		{
			this.groupSize = groupSize;
		}

		public boolean isChoose()
		{
			return isChoose;
		}

		public void setChoose(boolean isChoose)
		{
			this.isChoose = isChoose;
		}

		
	}
	
	

	public void setIsItem(boolean isItem)
	{
		this.isItem = isItem;
	}
	
	public boolean getIsItem()
	{
		return isItem;
	}
	
	public void setIsBusy(boolean busy)
	{
		isBusy = busy;
	}
	
	public boolean getIsBusy()
	{
		return isBusy;
	}

	@Override
	public long getHeaderId(int position)
	{
		// With headers off, every row returns 0, so all rows fall under a single header, which
		// getHeaderView then hides.
		if (!enableHeader) {
			return 0;
		}
		
		DmrDeviceItemForList item = deviceList.get(position);
		String nameBack = item.getGroupID();
		// Rows of one group carry the same group ID, so they share a header ID and sit under one
		// header.
		return nameBack.hashCode();
	}
	
	
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder = null;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(myCon).inflate(R.layout.dmr_list_item, null);
			holder.device_item_name = (TextView) convertView.findViewById(R.id.device_item_name);
			holder.device_item_image = (ImageView) convertView.findViewById(R.id.device_item_image);
			holder.device_item_chebox = (CheckBox) convertView.findViewById(R.id.device_item_chebox);
			holder.device_item_chebox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try 
					{
						DmrDeviceItemForList headerItem = (DmrDeviceItemForList) v.getTag();
						
						DmrGroupDisplayItem item = getDmrGroupDisplayItem(headerItem);
						Intent intent = new Intent();
						intent.setAction("BRO_DMR_CHOOSE");
						intent.putExtra("DmrGroupDisplayItem", item);
						myCon.sendBroadcast(intent);
						mLog.w(TAG, "device_item_chebox  onClick " + item.getID() + "     " + item.getGroupName());
					}
					catch (Exception e) { }
				}
			});
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (HeaderViewHolder) convertView.getTag();
		}

		if (deviceList == null) {
			return convertView;
		}
		
		// The header is still bound below; it is only hidden.
		if (!enableHeader) {
			convertView.setVisibility(View.GONE);
		}

		DmrDeviceItemForList item = deviceList.get(position);
		holder.device_item_chebox.setTag(item);
		// A room header shows the room name and the multi-room icon; a stand-alone speaker's
		// header shows its own name and icon, with a second line added when the speaker can join a
		// room.
		if (item.getGroupSize() >= 1)
		{
			holder.device_item_name.setText(item.getGroupName());
			holder.device_item_chebox.setChecked(item.isChoose());
			holder.device_item_image.setImageResource(R.drawable.multi_room);
		}
		else 
		{
			String temp = item.getName();
			if (item.isAddAble())
			{
				temp = temp + "\n(Multi Room Support)";
			}
			holder.device_item_name.setText(temp);
			holder.device_item_chebox.setChecked(item.isChoose());
			mImageLoader.DisplayImage(item.getIconUri(), holder.device_item_image, isBusy);
		}

		
		return convertView;
	}

	public void clear()
	{
		if (deviceList != null) {
			deviceList.clear();
			super.notifyDataSetChanged();
		}
	}
	
	
	public void setEnableHeader(boolean enableHeader) {
		this.enableHeader = enableHeader;
	}
	
	
	
	private DmrGroupDisplayItem getDmrGroupDisplayItem(DmrDeviceItemForList item)
	{
		DmrGroupDisplayItem result = null;
		// Returns null for a row without a group ID; otherwise it scans every group without
		// stopping, so the last group with a matching ID is returned.
		if (item == null || item.getGroupID() == null) 
		{
			return null;
		}
		
		String targetID = item.getGroupID();
		for (DmrGroupDisplayItem groupItem : deviceListOri)
		{
			if (groupItem.getID().equals(targetID))
			{
				result = groupItem;
			}
		}
		return result;
	}
	
	private DmrDisplayItem getDmrDisplayItem(DmrDeviceItemForList item)
	{
		DmrDisplayItem result = null;
		if (item == null || item.getId() == null) 
		{
			return null;
		}
		
		String targetID = item.getId();
		// For rooms, the break leaves only the inner loop and the scan continues through later
		// groups; a match on a stand-alone speaker's master ends the search at once.
		for (DmrGroupDisplayItem groupItem : deviceListOri)
		{
			if (groupItem.getDmrListSize() != 0)
			{
				for (DmrDisplayItem deviceItem :groupItem.getDmrItemList()) 
				{
					if(deviceItem.getId().equals(targetID))
					{
						result = deviceItem;
						break;
					}
				}
			}
			else
			{
				if(groupItem.getMasterDmrItem().getId().equals(targetID))
				{
					result = groupItem.getMasterDmrItem();
					break;
				}
			}
			
		}
		return result;
	}
	
}
