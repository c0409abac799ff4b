/*
 * Binds rows of a playlist screen in three forms. There is an "add" row, a playlist entry (isItem
 * false, the name in the big title on a white row with the star image) and a track inside a
 * playlist (isItem true). setViewVisibility chooses one of eight visibility presets from the
 * item's getIsAddBtn and getIsEditAble flags and from isItem. The state from setItemState decides
 * whether the delete button appears on editable rows. setIsItem also switches the default image,
 * so the caller sets it before setItem and before reading getDefalultImgRes.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public class PlayListPageItem extends BaseItemImpl{
	
	private ViewHolder holder;
	private final String TAG = PlayListPageItem.class.getSimpleName();
	private boolean isItem = false;
	private int blueItemPos = 0;
	private int curPos = 0;
	private int state = 0;
	private int gridViewColumnWidth = 0;
	/**
	 * Starts as the star image; setIsItem switches it between the album image and the star.
	 */
	private int defalultImgRes = R.drawable.star;

	public void setConvertView(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.song_title = (TextView) convertView.findViewById(R.id.song_title);
		holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
		holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
		holder.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
		holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
		// item_bg is looked up only by this row type; setViewContent sets its background for
		// playlist entries.
		holder.item_bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
		holder.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
		holder.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
		holder.edit_btn = (TextView) convertView.findViewById(R.id.edit_btn);
		
		convertView.setTag(holder);
		this.holder = holder;
		
	}

	public void setHolder(View convertView) {
		holder = (ViewHolder)convertView.getTag();
	}

	public void setItem(LocalMusicTrack item) {
		setViewVisibility(item);
		setViewContent(item);
	}

	private void setViewVisibility(LocalMusicTrack item){
		
		// Decision table: an add row with a musicAddBtn widget uses 5. A non-editable row uses 7
		// as a track or 6 as a playlist. An editable row uses 1 as a track or 0 as a playlist.
		if(item.getIsAddBtn() && holder.musicAddBtn != null){
			setViewType(holder, 5);
		}
		else{
			if(!item.getIsEditAble()){
				// Hidden explicitly because presets 0, 1, 6 and 7 never touch musicAddBtn, and a
				// recycled view may still show it from an add row.
				holder.musicAddBtn.setVisibility(View.GONE);
				if(isItem){
					setViewType(holder, 7);
				}
				else{
					setViewType(holder, 6);
				}
			}
			else{
				holder.musicAddBtn.setVisibility(View.GONE);
				if(isItem){
					setViewType(holder, 1);
				}
				else{
					setViewType(holder, 0);
				}
			}
		}
		
	}
	
	private void setViewContent(LocalMusicTrack item)
	{
		// Text is written even for add rows, whose text widgets preset 5 has hidden.
		if(isItem){
			holder.song_title.setText(item.getTitle());
			holder.song_sub_title.setText(item.getCreator());
			holder.song_time_text.setText(item.getDuration());
			holder.musicAddText.setText("Add songs");
		}
		else{
			
			// The stored name "Recently played" is swapped for the string resource
			// playlist_recentlyPlayed; any other name is shown as is. getPlayListName must be
			// non-null for playlist rows, since equals is called on it.
			if(item.getPlayListName().equals("Recently played")){
				holder.song_big_title.setText(R.string.playlist_recentlyPlayed);
			}
			else{
				holder.song_big_title.setText(item.getPlayListName());
			}
			// Colours, image and background are set on every bind so a recycled view cannot keep
			// values from an earlier row.
			holder.song_big_title.setTextColor(Color.BLACK);
			// This is the star, since setIsItem(false) set it for playlist rows.
			holder.song_pic.setImageResource(defalultImgRes);
			holder.song_pic.setBackgroundColor(Color.WHITE);
			holder.musicAddText.setText("Creat playlist");
			holder.item_bg.setBackgroundResource(R.drawable.list_item_white_gold_bg);
		}
		// Runs for both row kinds; whether the button shows at all depends on the preset and
		// state.
		holder.edit_btn.setBackgroundResource(R.drawable.del_icon);
	}
	
	/**
	 * Sets widget visibility for one preset numbered 0 to 7; other values change nothing. Presets
	 * 0 and 1 follow state for edit_btn, 5 shows only musicAddBtn, and 6 and 7 always hide
	 * edit_btn.
	 */
	private void setViewType(ViewHolder holder, int type){
		
		switch(type){
		
			case 0:
				holder.song_title.setVisibility(View.GONE);
		        holder.song_sub_title.setVisibility(View.GONE);
		        holder.song_big_title.setVisibility(View.VISIBLE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.VISIBLE);
		        if(state==0){
					holder.edit_btn.setVisibility(View.GONE);
				}
				else if(state==1){
					holder.edit_btn.setVisibility(View.VISIBLE);
				}
		        break;
		        
			case 1:
				holder.song_title.setVisibility(View.VISIBLE);
				holder.song_sub_title.setVisibility(View.VISIBLE);
				holder.song_big_title.setVisibility(View.GONE);
				holder.song_time_text.setVisibility(View.GONE);
				holder.song_pic.setVisibility(View.VISIBLE);
				// Track rows swap the duration and the delete button: with state 0 the duration
				// shows and edit_btn hides, and with state 1 the reverse holds.
				if(state==0){
					holder.edit_btn.setVisibility(View.GONE);
					holder.song_time_text.setVisibility(View.VISIBLE);
				}
				else if(state==1){
					holder.edit_btn.setVisibility(View.VISIBLE);
					holder.song_time_text.setVisibility(View.GONE);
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
				
			case 5:
				holder.song_title.setVisibility(View.GONE);
		        holder.song_sub_title.setVisibility(View.GONE);
		        holder.song_big_title.setVisibility(View.GONE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.GONE);
		        // The add row hides every text and the picture, leaving musicAddBtn as the row's
		        // only visible control.
		        holder.musicAddBtn.setVisibility(View.VISIBLE);
		        holder.edit_btn.setVisibility(View.GONE);
		        break;
		        	
			case 6:
				holder.song_title.setVisibility(View.GONE);
		        holder.song_sub_title.setVisibility(View.GONE);
		        holder.song_big_title.setVisibility(View.VISIBLE);
		        holder.song_time_text.setVisibility(View.GONE);
		        holder.song_pic.setVisibility(View.VISIBLE);
				// Non-editable rows hide the delete button whatever state holds, so state 1 cannot
				// offer deletion on them.
				holder.edit_btn.setVisibility(View.GONE);
				break;
				
			case 7:
				holder.song_title.setVisibility(View.VISIBLE);
		        holder.song_sub_title.setVisibility(View.VISIBLE);
		        holder.song_big_title.setVisibility(View.GONE);
		        holder.song_time_text.setVisibility(View.VISIBLE);
				holder.song_pic.setVisibility(View.VISIBLE);
				holder.edit_btn.setVisibility(View.GONE);
				break;
		}
		
	}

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

	/**
	 * Keeps the default image in step with the row kind: true gives album_default_item and false
	 * gives the star.
	 */
	public void setIsItem(boolean isItem) {
		this.isItem = isItem;
		if(isItem){
			defalultImgRes = R.drawable.album_default_item;
		}
		else{
			defalultImgRes = R.drawable.star;
		}
	}
	
	public void setGridViewColumnWidth(int wd){
		
		gridViewColumnWidth = wd;
		
	}

	
	public int getDefalultImgRes() {
		return defalultImgRes;
	}

}
