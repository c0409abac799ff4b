/*
 * Gives every BaseItem method an empty or fixed default, so a subclass overrides only what its row
 * needs. It also holds ViewHolder, the widget cache that all row types share. Each subclass fills
 * only the ViewHolder fields its layout uses and leaves the rest null.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public class BaseItemImpl implements BaseItem{
	
	/**
	 * Layout returned unless a subclass overrides getItemResource; NextPageItem and
	 * PlayListPageItem rely on it.
	 */
	private int res = R.layout.music_list_layout;
	/**
	 * Private, so a subclass field with the same name does not change it; subclasses override
	 * getDefalultImgRes to expose their own value.
	 */
	private int defalultImgRes = R.drawable.album_default_item;

	public int getItemResource() {
		return res;
	}

	public void setConvertView(View convertView) {
		
	}

	public void setHolder(View convertView) {
		
	}

	public void setItem(LocalMusicTrack item) {
		
	}

	public ImageView getItemImage() {
		// No row is bound by default, so no picture widget exists.
		return null;
	}

	public void setItemState(int state) {
		
	}

	public void setCurPos(int pos) {
		
	}

	public void setBlueItemPos(int pos) {
		
	}

	public void setIsItem(boolean isItem) {
		
	}

	public void setEditBtnType(int editType) {
		
	}
	
	public void setGridViewColumnWidth(int wd){
		
	}

	
	public int getDefalultImgRes() {
		return defalultImgRes;
	}
	
	/**
	 * Per-view cache of row widgets, stored as the view's tag. A field stays null when the owning
	 * subclass never looks it up.
	 */
	class ViewHolder{
		TextView song_title;
		TextView song_sub_title;
		TextView song_big_title;
		TextView song_time_text;
		TextView song_item_order;
		TextView musicAddText;
		TextView edit_btn;
		ImageView song_pic;
		LinearLayout item_bg;
		LinearLayout musicAddBtn;
		
	}

}
