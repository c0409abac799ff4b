/*
 * Fills a reused list row with one LocalMusicTrack: title, creator, duration and picture, plus an
 * edit button. The button's icon follows editBtnType and its visibility follows state.
 * setConvertView builds the holder for a new view and adds a focus listener that recolours the
 * row. setHolder takes the holder back from a reused view, and setItem then sets visibility before
 * content. setEditBtnType and setItemState must be called before setItem, because both values are
 * read only while binding.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.mLog;

public class AllPageItem extends BaseItemImpl {
	
	private final String TAG = AllPageItem.class.getSimpleName();
	
	private ViewHolder holder;

	private boolean isItem = false;

	private int blueItemPos = 0;

	private int curPos = 0;

	private int state = 0;

	private int gridViewColumnWidth = 0;

	/**
	 * Read in setViewContent: 0 gives the add icon, 1 the delete icon, 2 a like icon that follows
	 * the track's like flag.
	 */
	private int editBtnType = 0;
	
	@Override
	public void setConvertView(View convertView) {
		
		// Declared final so the focus listener below can capture it.
		final ViewHolder tagView = new ViewHolder();
		tagView.song_title = (TextView) convertView.findViewById(R.id.song_title);
		tagView.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
		tagView.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
		tagView.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
		tagView.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
		tagView.item_bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
		tagView.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
		tagView.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
		tagView.edit_btn = (TextView) convertView.findViewById(R.id.edit_btn);
		
		convertView.setTag(tagView);
		
		holder = tagView;
		
		// The listener works on tagView, not the holder field, because holder is reassigned
		// whenever this object binds another row; tagView stays tied to this view.
		holder.item_bg.setOnFocusChangeListener(new LinearLayout.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mLog.wtf(TAG, "holder.item_bg. setOnFocusChangeListener ");
				// Gaining focus switches to the highlight background and subtitle colour; losing
				// it restores theme_color_1 and the other text colour.
				if (hasFocus) {
					tagView.song_sub_title.setTextColor(0xffaf9d5f);
					tagView.item_bg.setBackgroundResource(R.color.theme_color_3);
				} else {

					tagView.song_sub_title.setTextColor(0xffffffff);
					tagView.item_bg.setBackgroundResource(R.color.theme_color_1);
				}
			}
		});
	}
	
	@Override
	public void setHolder(View convertView) {
		
		// The view must have passed through setConvertView first; otherwise the tag is not a
		// holder and the cast or a later field access fails.
		holder = (ViewHolder) convertView.getTag();
	}

	@Override
	public void setItem(LocalMusicTrack item) {
		
		setViewVisibility();
		setViewContent(item);
	}
	
	private void setViewVisibility() {
		
		// Type 1 is the only look this class applies; within it, state decides the edit button and
		// the duration.
		setViewType(holder, 1);
	}
	
	private void setViewContent(LocalMusicTrack item) {
		
		holder.song_title.setText(item.getTitle());
		holder.song_sub_title.setText(item.getCreator());
		holder.song_time_text.setText(item.getDuration());
		
		// Any editBtnType other than 0, 1 or 2 leaves the background the reused view already had.
		if(editBtnType == 0) {
			
			holder.edit_btn.setBackgroundResource(R.drawable.add_icon);
		} else if(editBtnType == 1) {
			
			holder.edit_btn.setBackgroundResource(R.drawable.del_icon);
		} else if(editBtnType == 2) {
			
			if(item.getIsLike()) {
				holder.edit_btn.setBackgroundResource(R.drawable.like_icon_gold);
			} else {
				holder.edit_btn.setBackgroundResource(R.drawable.like_icon_grey);
			}
		}
	}
	
	private void setViewType(ViewHolder view, int type) {

		switch (type) {

		case 0:

			view.song_title.setVisibility(View.GONE);
			view.song_sub_title.setVisibility(View.GONE);
			view.song_big_title.setVisibility(View.VISIBLE);
			view.song_time_text.setVisibility(View.GONE);
			view.song_pic.setVisibility(View.VISIBLE);

			break;

		case 1:

			view.song_title.setVisibility(View.VISIBLE);
			view.song_sub_title.setVisibility(View.VISIBLE);
			view.song_big_title.setVisibility(View.GONE);
			view.song_pic.setVisibility(View.VISIBLE);

			// State 0 shows the duration and hides the edit button, and state 1 does the reverse.
			// Any other value leaves both as the reused view had them.
			if (state == 0) {

				view.edit_btn.setVisibility(View.GONE);
				view.song_time_text.setVisibility(View.VISIBLE);
			} else if (state == 1) {

				view.edit_btn.setVisibility(View.VISIBLE);
				view.song_time_text.setVisibility(View.GONE);
			}

			break;

		case 2:

			view.song_title.setVisibility(View.VISIBLE);
			view.song_sub_title.setVisibility(View.VISIBLE);
			view.song_big_title.setVisibility(View.GONE);
			view.song_time_text.setVisibility(View.VISIBLE);
			view.song_pic.setVisibility(View.GONE);

			break;

		case 3:
			
			view.song_title.setVisibility(View.VISIBLE);
			view.song_sub_title.setVisibility(View.VISIBLE);
			view.song_big_title.setVisibility(View.GONE);
			view.song_time_text.setVisibility(View.GONE);
			view.song_pic.setVisibility(View.VISIBLE);
			
			break;
			
		case 4:
			
			view.song_title.setVisibility(View.GONE);
			view.song_sub_title.setVisibility(View.GONE);
			view.song_big_title.setVisibility(View.VISIBLE);
			view.song_time_text.setVisibility(View.GONE);
			view.song_pic.setVisibility(View.GONE);

			break;
		}
	}
	
	@Override
	public ImageView getItemImage() {
		
		// Returns the picture of the row bound most recently through setConvertView or setHolder.
		return holder.song_pic;
	}
	
	@Override
	public void setEditBtnType(int editBtnType) {
			
		this.editBtnType = editBtnType;
	}

	@Override
	public void setItemState(int state) {
		
		this.state = state;
	}
	
	@Override
	public void setCurPos(int curPos) {
		
		this.curPos = curPos;
	}

	@Override
	public void setBlueItemPos(int blueItemPos) {
		
		this.blueItemPos = blueItemPos;
	}
	
	@Override
	public void setIsItem(boolean isItem) {
		
		this.isItem = isItem;
	}
	
	@Override
	public void setGridViewColumnWidth(int gridViewColumnWidth) {
		
		this.gridViewColumnWidth = gridViewColumnWidth;
	}
}
