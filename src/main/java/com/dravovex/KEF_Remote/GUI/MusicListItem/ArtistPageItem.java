/*
 * Binds one LocalMusicTrack to a list row in one of two forms chosen by isItem: an artist row that
 * shows the creator in the big title beside a picture, or a track row that shows title, album and
 * duration with no picture. A caller sets isItem before getItemResource so the right layout is
 * inflated. It then calls setConvertView for a freshly inflated view or setHolder for a recycled
 * one, and only then setItem. The holder field is the shared state between these calls, so setItem
 * needs one of the two bind calls first.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public class ArtistPageItem extends BaseItemImpl{
	
	/**
	 * Widgets of the row currently being bound; each setConvertView or setHolder call replaces it,
	 * so one instance serves one row at a time.
	 */
	private ViewHolder holder;
	private final String TAG = ArtistPageItem.class.getSimpleName();
	/**
	 * False by default, which selects the artist-row layout and preset.
	 */
	private boolean isItem = false;
	private int blueItemPos = 0;
	private int curPos = 0;
	/**
	 * Read only by preset 1: 0 hides edit_btn, 1 shows it, and any other value leaves edit_btn as
	 * the recycled view had it.
	 */
	private int state = 0;
	private int gridViewColumnWidth = 0;
	private int res = R.layout.music_list_layout;
	/**
	 * Shadows the base class's private image field; getDefalultImgRes is overridden below so
	 * callers get this artist image instead.
	 */
	private int defalultImgRes = R.drawable.artist_default_item;
	
	/**
	 * Artist rows use the mid layout; track rows use res.
	 */
	public int getItemResource() {
		if(!isItem){
			return R.layout.music_list_item_mid_layout;
		}
		return res;
	}

	/**
	 * Looks up each widget once and stores the holder as the view's tag, so a recycled view can
	 * reuse it through setHolder without another findViewById pass.
	 */
	public void setConvertView(View convertView) {
		ViewHolder holder = new ViewHolder();
		// Widgets missing from the inflated layout come back null from findViewById; setViewType
		// dereferences song_title, song_sub_title, song_big_title, song_time_text and song_pic, so
		// both layouts must contain them.
		holder.song_title = (TextView) convertView.findViewById(R.id.song_title);
		holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
		holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
		holder.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
		holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
		holder.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
		holder.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
		holder.edit_btn = (TextView) convertView.findViewById(R.id.edit_btn);
		
		convertView.setTag(holder);
		this.holder = holder;
		
	}

	public void setHolder(View convertView) {
		// The tag must be a ViewHolder stored earlier by setConvertView, or the cast fails.
		holder = (ViewHolder)convertView.getTag();
	}

	public void setItem(LocalMusicTrack item) {
		// Both steps branch on isItem, so setIsItem must already have been called for this row.
		setViewVisibility();
		setViewContent(item);
	}

	private void setViewVisibility(){
		// Track rows use preset 2 (texts and duration, no picture); artist rows use preset 0 (big
		// title plus picture).
		if(isItem){
			setViewType(holder, 2);
		}
		else{
			setViewType(holder, 0);
		}
	}
	
	private void setViewContent(LocalMusicTrack item)
	{
		if(isItem){
			holder.song_title.setText(item.getTitle());
			holder.song_sub_title.setText(item.getAlbum());
			holder.song_time_text.setText(item.getDuration());
		}
		else{
			// Only the creator name is written here; the picture is left for the caller to fill
			// through getItemImage.
			holder.song_big_title.setText(item.getCreator());
		}
	}
	
	/**
	 * Sets the visibility of each widget for one preset. For example, type 0 hides song_title,
	 * song_sub_title and song_time_text and shows song_big_title and song_pic. Values outside 0 to
	 * 4 match no case and change nothing.
	 */
	private void setViewType(ViewHolder holder, int type){
		switch(type){
		
			case 0:
				holder.song_title.setVisibility(View.GONE);
		        holder.song_sub_title.setVisibility(View.GONE);
		        holder.song_big_title.setVisibility(View.VISIBLE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.VISIBLE);
		        break;
		        
			case 1:
				holder.song_title.setVisibility(View.VISIBLE);
				holder.song_sub_title.setVisibility(View.VISIBLE);
				holder.song_big_title.setVisibility(View.GONE);
				holder.song_time_text.setVisibility(View.GONE);
				holder.song_pic.setVisibility(View.VISIBLE);
				// The state check sits only in preset 1, so state has no effect on presets 0 and
				// 2, which are the two setItem uses.
				if(state==0){
					holder.edit_btn.setVisibility(View.GONE);
				}
				else if(state==1){
					holder.edit_btn.setVisibility(View.VISIBLE);
				}
		        break;
		        
			case 2:
				holder.song_title.setVisibility(View.VISIBLE);
		        holder.song_sub_title.setVisibility(View.VISIBLE);
		        holder.song_big_title.setVisibility(View.GONE);
		        holder.song_time_text.setVisibility(View.VISIBLE);
		        holder.song_pic.setVisibility(View.GONE);
		        break;
			case 3:
				holder.song_title.setVisibility(View.VISIBLE);
				holder.song_sub_title.setVisibility(View.VISIBLE);
		        holder.song_big_title.setVisibility(View.GONE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.VISIBLE);
				break;
				
			case 4:
				holder.song_title.setVisibility(View.GONE);
		        holder.song_sub_title.setVisibility(View.GONE);
		        holder.song_big_title.setVisibility(View.VISIBLE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.GONE);
		        break;
		}
	}

	public void setEditBtnType(int btmType) {

	}

	/**
	 * Returns the picture widget of the most recently bound row; this is null before any bind
	 * call.
	 */
	public ImageView getItemImage() {
		return holder.song_pic;
	}

	public void setItemState(int state) {
		this.state = state;
	}

	public void setCurPos(int pos) {
		curPos = pos;
	}

	public void setBlueItemPos(int pos) {
		blueItemPos = pos;
	}

	public void setIsItem(boolean isItem) {
		this.isItem = isItem;
	}
	
	public void setGridViewColumnWidth(int wd){
		
		gridViewColumnWidth = wd;
		
	}

	
	/**
	 * Lets the caller fall back to the artist placeholder when no artwork loads into getItemImage.
	 */
	public int getDefalultImgRes() {
		return defalultImgRes;
	}

}
