/*
 * Feeds DeviceItem rows to the sticky-header grid. Each row shows the device name and icon, a
 * checkbox ticked or empty from isChoose, and a multi-room marker from isDmrMasterAccessable. The
 * list is held by reference from setListData; clear() empties that list in place and then drops
 * it, so the count stays 0 until the next setListData. Every item reports header id 0, so all rows
 * fall under one header group, and that header is hidden when headers are disabled.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.DeviceItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class DeviceListGridViewAdapter extends BaseAdapter 
								implements StickyGridHeadersSimpleAdapter{
	
	private final String TAG = DeviceListGridViewAdapter.class.getSimpleName();
	
	 /**界面类型，将一级页和二级页进行区分*/
	private int pageNum = 0;
	public static boolean notifyDataSetChangedBusy = false;
	
	/**============系统组件区域开始============*/
	 public  Context myCon;
	/**============系统组件区域结束============*/
	
	/**============列表、图标区域开始============*/
	/**列表数据*/
	private  ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
	private ImageLoader mImageLoader;
	
	/**============列表、图标区域结束============*/
	
	
	/**===========状态标记===============*/
	private boolean isItem = false;
	
	/**
	 * Passed to the image loader with each icon request; set from outside through setIsBusy.
	 */
	private boolean isBusy = false;
	
	private boolean enableHeader = true;
	
	/**
	 * @param context
	 * @param mImageLoader
	 */
	public DeviceListGridViewAdapter(Context context, ImageLoader mImageLoader)
	{
		this.myCon = context;
		this.mImageLoader = mImageLoader;
	}

	@Override
	public int getCount() 
	{		
		// deviceList is null after clear() until setListData is called, which gives an empty grid.
		if(deviceList == null) return 0;
		
		return deviceList.size();
	}


	@Override
	public Object getItem(int position) {
		// With no list this returns a boxed Integer 0 rather than a DeviceItem.
		if(deviceList == null) return 0;
		
		return deviceList.get(position);
	}

	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public long getHeaderId(int position) {
		// 头部不显示
		if(!enableHeader) return 0;
		
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {	
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = LayoutInflater.from(myCon).inflate(R.layout.music_list_item_header, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		if(deviceList == null) return convertView;
		
		//隐藏头部
		if(!enableHeader) {
			convertView.setVisibility(View.GONE);
			return convertView;
		} 	
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// ViewHolder is kept as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(myCon).inflate(R.layout.device_list_item, null);
				holder = new ViewHolder();
				holder.device_item_name = (TextView)convertView.findViewById(R.id.device_item_name);
				holder.device_item_image = (ImageView)convertView.findViewById(R.id.device_item_image);
				holder.device_item_chebox = (ImageView)convertView.findViewById(R.id.device_item_chebox);
				holder.device_item_multi_room = (ImageView)convertView.findViewById(R.id.device_item_multi_room);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(deviceList == null) return convertView;
			
			DeviceItem item = deviceList.get(position);			
			
			//設置圖標描述
			holder.device_item_name.setText(item.getDeviceName());
			
			//選中狀態
			if(item.isChoose()) {
				holder.device_item_chebox.setImageResource(R.drawable.checkbox_true);
			} else {				
				holder.device_item_chebox.setImageResource(R.drawable.checkbox_false);
			}
			//多房間選中狀態
			if(item.isDmrMasterAccessable()) {
				holder.device_item_multi_room.setVisibility(View.VISIBLE);
			} else {				
				holder.device_item_multi_room.setVisibility(View.GONE);
			}
			
			//加载图标
			mImageLoader.DisplayImage(item.getIconUri(), holder.device_item_image, this.isBusy);
		
		return convertView;
	}
	

	/**设置数据*/
	public void setListData(ArrayList<DeviceItem> deviceList)
	{
		if(deviceList != null) {
			// Stores the caller's list object itself, so changes made by the caller, or by clear()
			// here, affect both.
			this.deviceList = deviceList;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<DeviceItem> getListData() {		
		return deviceList;
	}
	
	/**设置页码*/
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	/**获取页码*/
	public int getPageNum() {
		return this.pageNum;
	}
	
	public void setIsItem(boolean param) {
		this.isItem = param;
	}
	
	public boolean getIsItem(){
		return this.isItem;
	}
	
	public void setIsBusy(boolean param) {
		this.isBusy = param;
	}
	
	public boolean getIsBusy(){
		return this.isBusy;
	}	
	
	/**清除数据*/
	public void clear()
	{
		if(deviceList != null) {			
			// Empties the shared list before nulling the field, so the owner's list ends up empty
			// too.
			deviceList.clear();
			deviceList=null;
			super.notifyDataSetChanged();
		}
	}
	
	/**设置头部是否显示*/
	public void setEnableHeader(boolean enableHeader) {
		this.enableHeader = enableHeader;
	}
	
	static class ViewHolder {
		TextView device_item_name;
		ImageView device_item_image, device_item_chebox, device_item_multi_room;
	}
	
	static class HeaderViewHolder {
		TextView titleText;
	}
}
