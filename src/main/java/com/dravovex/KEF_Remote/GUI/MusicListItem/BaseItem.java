/*
 * Contract through which a caller drives one list row: pick the layout with getItemResource, bind
 * widgets with setConvertView or setHolder, configure with the setters, fill with setItem, then
 * read getItemImage and getDefalultImgRes.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;

import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public interface BaseItem {
	
	public int getItemResource();
	
	public void setConvertView(View convertView);
	
	public void setHolder(View convertView);
	
	public void setItem(LocalMusicTrack item);
	
	public ImageView getItemImage();
	
	public void setItemState(int state);
	
	public void setCurPos(int pos);
	
	public void setBlueItemPos(int pos);
	
	public void setIsItem(boolean isItem);
	
	public void setEditBtnType(int editType);
	
	public void setGridViewColumnWidth(int wd);
	
	public int getDefalultImgRes();
	
}
