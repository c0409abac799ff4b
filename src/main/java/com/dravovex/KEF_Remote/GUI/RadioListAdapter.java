/*
 * Binds a list of HashMap rows to rows of the radio_list_layout view, one map per row. Each row
 * shows either one large title or a title with a subtitle, depending on whether the map holds a
 * StationGenre value. The map's hasChoose flag shows or hides the background marker and the next
 * button. Inflated rows are recycled through a ViewHolder stored as the view's tag, so every
 * visibility and text is set again on each bind.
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

import java.util.ArrayList;
import java.util.HashMap;

public class RadioListAdapter extends BaseAdapter {

	public Context myCon;
	private ArrayList<HashMap> list;

	private int pageNum = 0;
	private int MAX_ICON_SIZE = 4096;

	private final String GenreName = "GenreName";
	private final String StationName = "StationName";
	private final String StationGenre = "StationGenre";
	private final String StationCT = "StationCT";
	private final String hasChoose = "hasChoose";

	private final String TAG = RadioListAdapter.class.getSimpleName();
	public static boolean notifyDataSetChangedBusy = false;

	public RadioListAdapter(Context context, ArrayList<HashMap> list,
			int pageNum) {
		myCon = context;
		this.list = list;
		this.pageNum = pageNum;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers that need row data must index the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Only a fresh view is inflated and has its children looked up; a recycled view gets the
		// cached holder back from its tag.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(myCon);
			convertView = inflater.inflate(R.layout.radio_list_layout, null);

			viewHolder = new ViewHolder();

			viewHolder.song_title = (TextView) convertView
					.findViewById(R.id.song_title);

			viewHolder.song_sub_title = (TextView) convertView
					.findViewById(R.id.song_sub_title);

			viewHolder.song_big_title = (TextView) convertView
					.findViewById(R.id.song_big_title);

			viewHolder.song_pic = (ImageView) convertView
					.findViewById(R.id.song_item);

			viewHolder.song_item_background = (ImageView) convertView
					.findViewById(R.id.song_item_background);

			viewHolder.radio_next_btn = (ImageView) convertView
					.findViewById(R.id.radio_next_btn);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap m = list.get(position);
		// A null row returns the view untouched, so a recycled view keeps whatever it showed for
		// its last row.
		if (m == null) {
			return convertView;
		}

		// Genre rows carry GenreName and station rows carry StationName; the genre name wins if
		// both are present.
		String str1 = (String) m.get(GenreName);
		if (str1 == null){
			str1 = (String) m.get(StationName);
		}

		String str2 = (String) m.get(StationGenre);

		boolean choose_state;
		// A missing hasChoose counts as unselected; a present value must be a Boolean or the cast
		// throws.
		if (m.get(hasChoose)!=null){
			choose_state = (Boolean) m.get(hasChoose);
		} else {
			choose_state = false; 
		}
		
		// Both branches set visibility because a recycled view may still show the marker from
		// another row.
		if (choose_state){
			viewHolder.radio_next_btn.setVisibility(View.VISIBLE);
			viewHolder.song_item_background.setVisibility(View.VISIBLE);
		} else {
			viewHolder.radio_next_btn.setVisibility(View.GONE);
			viewHolder.song_item_background.setVisibility(View.GONE);
		}
		
		viewHolder.song_pic.setImageResource(R.drawable.album_default_item);
		
		// With no genre, one big title replaces the two-line layout; INVISIBLE keeps the hidden
		// views' space, so row height does not change.
		if (str2 == null) {
			viewHolder.song_title.setVisibility(View.INVISIBLE);
			viewHolder.song_sub_title.setVisibility(View.INVISIBLE);
			viewHolder.song_big_title.setVisibility(View.VISIBLE);
			viewHolder.song_big_title.setText(str1);
		} else {
			viewHolder.song_title.setVisibility(View.VISIBLE);
			viewHolder.song_sub_title.setVisibility(View.VISIBLE);
			viewHolder.song_big_title.setVisibility(View.INVISIBLE);
			viewHolder.song_title.setText(str1);
			viewHolder.song_sub_title.setText(str2);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView song_pic;

		TextView song_title;

		ImageView musicAddBtn;

		TextView song_big_title;

		TextView song_sub_title;

		ImageView song_item_background;

		ImageView radio_next_btn;
	}

}
