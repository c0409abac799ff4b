/*
 * Binds a track row that shows title, creator, duration and a 1-based position number, and it
 * always uses preset 2 whatever isItem holds. getItemResource is not overridden, so the base
 * music_list_layout is inflated, and that layout must contain song_item_order. The caller binds
 * widgets through setConvertView or setHolder, sets curPos, then calls setItem. setItem reads both
 * holder and curPos.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public class NextPageItem extends BaseItemImpl{
	
	private ViewHolder holder;
	private final String TAG = NextPageItem.class.getSimpleName();
	private boolean isItem = false;
	private int blueItemPos = 0;
	/**
	 * Zero-based row position; setViewContent shows it plus one.
	 */
	private int curPos = 0;
	private int state = 0;
	private int gridViewColumnWidth = 0;

	public void setConvertView(View convertView) {
		// Same lookup as the other row types, plus song_item_order for the position number; the
		// holder is tagged on the view for reuse by setHolder.
		ViewHolder holder = new ViewHolder();
		holder.song_title = (TextView) convertView.findViewById(R.id.song_title);
		holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
		holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
		holder.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
		holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
		holder.song_item_order = (TextView) convertView.findViewById(R.id.song_item_order);
		holder.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
		holder.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
		holder.edit_btn = (TextView) convertView.findViewById(R.id.edit_btn);
		
		convertView.setTag(holder);
		this.holder = holder;
		
	}

	public void setHolder(View convertView) {
		// Expects the tag stored by setConvertView; a view inflated elsewhere without that tag
		// gives a null holder.
		holder = (ViewHolder) convertView.getTag();
	}

	public void setItem(LocalMusicTrack item) {
		setViewVisibility();
		setViewContent(item);
	}

	private void setViewVisibility(){
		
		// Fixed preset: text, sub text, duration and order number visible; picture and big title
		// hidden.
		setViewType(holder, 2);
		
	}
	
	private void setViewContent(LocalMusicTrack item)
	{
			holder.song_title.setText(item.getTitle());
			// The sub title shows the creator, not the album as in ArtistPageItem.
			holder.song_sub_title.setText(item.getCreator());
			holder.song_time_text.setText(item.getDuration());
			
			// Concatenating with an empty string turns the number into text, so setText takes the
			// String overload rather than the resource-id overload. For example, curPos 0 shows
			// "1" and curPos 9 shows "10".
			holder.song_item_order.setText(""+(curPos+1));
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

	public void setIsItem(boolean isItem) {
		this.isItem = isItem;
	}
	
	public void setGridViewColumnWidth(int wd){
		
		gridViewColumnWidth = wd;
		
	}
	
	/**
	 * Visibility presets as in ArtistPageItem, except preset 2 also shows song_item_order. Types
	 * outside 0 to 4 change nothing, and setItem passes only 2.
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
				// The edit button follows state only here: 0 hides it, 1 shows it, and other
				// values leave it unchanged.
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
		        holder.song_item_order.setVisibility(View.VISIBLE);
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

}
