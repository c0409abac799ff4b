/*
 * Fills a reused list or grid row with one LocalMusicTrack, in one of two looks chosen by isItem:
 * a track row with title, creator and duration but no picture, or an album tile with album name,
 * creator and a square picture. The caller sets isItem before getItemResource so the matching
 * layout is inflated. It then calls setConvertView on a new view or setHolder on a reused one, and
 * then setItem. These calls share the holder field, so setItem and getItemImage act on whichever
 * view was bound last.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.g_2;

public class AlbumPageItem extends BaseItemImpl {
	
	private final String TAG = AlbumPageItem.class.getSimpleName();
	
	private Context myCon;
	
	private ViewHolder holder;
	
	/**
	 * Decides both the layout in getItemResource and the views shown in setItem, so it must not
	 * change between inflating a view and binding it.
	 */
	private boolean isItem = false;

	private int blueItemPos = 0;

	private int curPos = 0;

	private int state = 0;

	/**
	 * Side length given to the picture in setViewContent; left at 0, the picture is laid out with
	 * zero width and height.
	 */
	private int gridViewColumnWidth = 0;

	/**
	 * Recomputed on every getItemResource call; the starting value is only a default.
	 */
	private int res = R.layout.music_list_layout;

	/**
	 * Never reassigned after construction, so getDefalultImgRes returns this drawable on every
	 * call.
	 */
	private int defalultImgRes = R.drawable.album_default_big_item;
	
	public AlbumPageItem(Context context) {
		myCon = context;
	}
	
	@Override
	public int getItemResource() {

		// Album tiles use one of two big-image layouts, picked by g_2.isTablet; track rows use the
		// list layout.
		if (!isItem) {
			
			if(g_2.isTablet) {
				res = R.layout.music_list_item_big_img_for_table;
			} else {
				res = R.layout.music_list_item_big_img;
			}
		} else {
			res = R.layout.music_list_layout;
		}

		return res;
	}
	
	@Override
	public void setConvertView(View convertView) {
		
		// Looks each child up once and stores the holder as the view's tag, so setHolder can
		// recover it when the view is reused.
		ViewHolder tagView = new ViewHolder();
		tagView.song_title = (TextView) convertView.findViewById(R.id.song_title);
		tagView.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
		tagView.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
		tagView.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
		tagView.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
		tagView.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
		tagView.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
		tagView.edit_btn = (TextView) convertView.findViewById(R.id.edit_btn);
		
		convertView.setTag(tagView);
		
		holder = tagView;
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
		
		if (isItem) {
			setViewType(holder, 2);
		} else {
			setViewType(holder, 3);
		}
	}
	
	private void setViewContent(LocalMusicTrack item) {
		
		// Track rows show the title and duration; album tiles show the album name instead, and
		// both show the creator as subtitle.
		if (isItem) {
			
			holder.song_title.setText(item.getTitle());
			holder.song_sub_title.setText(item.getCreator());
			holder.song_time_text.setText(item.getDuration());
		} else {
		
			holder.song_title.setText(item.getAlbum());
			holder.song_sub_title.setText(item.getCreator());
		}
		
		// Uses the column width for both sides so the picture stays square, e.g. a width of 240
		// gives 240 by 240. This also runs for track rows, where the picture is hidden.
		ViewGroup.LayoutParams params = holder.song_pic.getLayoutParams();

		params.height = gridViewColumnWidth;
		params.width = gridViewColumnWidth;

		holder.song_pic.setLayoutParams(params);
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
			view.song_time_text.setVisibility(View.GONE);
			view.song_pic.setVisibility(View.VISIBLE);

			if (state == 0) {
				
				view.edit_btn.setVisibility(View.GONE);
			} else if (state == 1) {

				view.edit_btn.setVisibility(View.VISIBLE);
			}

			break;

		// Track-row look: picture removed from the layout, duration shown.
		case 2:

			view.song_title.setVisibility(View.VISIBLE);
			view.song_sub_title.setVisibility(View.VISIBLE);
			view.song_big_title.setVisibility(View.GONE);
			view.song_time_text.setVisibility(View.VISIBLE);
			view.song_pic.setVisibility(View.GONE);

			break;
			
		// Album-tile look: picture shown, duration hidden.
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
		
		return holder.song_pic;
	}
	
	@Override
	public void setEditBtnType (int editBtnType) {
		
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
	
	@Override
	public int getDefalultImgRes() {
		
		return defalultImgRes;
	}
}
