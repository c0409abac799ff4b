/*
 * Shows a dialog listing the playlists returned by getUserPlayListViewInfoWithoutRecent and
 * reports the tapped one to the owner's Handler. The constructor builds the dialog once. Each
 * show() then displays it and reloads the rows, so the list matches the database at every opening.
 * musicTrackList holds the loaded items and data holds one adapter row per item in the same order,
 * so one list position indexes both. The create button hands off to an AddNewPlayListDialog that
 * shares the same Handler.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowPlayListDialog {
	private final String TAG = ShowPlayListDialog.class.getSimpleName();
	private Dialog dialog = null;
	private ListView playlist_view = null;
	private TextView playlist_noplaylist = null;
	private MyButton dialog_creat_button = null;
	private MyButton dialog_cancel_button = null;
	private MusicListDBLoader musicListDBLoader;
	private Context myCon;
	private Handler mHandler;
	private SimpleAdapter simpleAdapter;
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private AddNewPlayListDialog addNewPlayListDialog;
	/**
	 * Passed unchanged as arg1 of the selection message. It stays 0 until setClickPos is called
	 * and is not reset after a selection.
	 */
	private int clickPos = 0;
	public ShowPlayListDialog(Context context, Handler handler) {
		myCon = context;
		mHandler = handler;
		initDialog();
	}
	public void initDialog(){
		dialog = new Dialog(myCon ,R.style.dialog_style);
		dialog.setContentView(R.layout.dialog_show_play_list);
		dialog.setCanceledOnTouchOutside(false);
		playlist_view = (ListView)dialog.findViewById(R.id.playlist_view);
		playlist_noplaylist = (TextView)dialog.findViewById(R.id.playlist_noplaylist);
		dialog_creat_button = (MyButton)dialog.findViewById(R.id.dialog_creat_button);
		dialog_cancel_button = (MyButton)dialog.findViewById(R.id.dialog_cancel_button);
		dialog_creat_button.setText(myCon.getResources().getString(R.string.playlist_dialog_createNewPlaylist));
		dialog_cancel_button.setText(myCon.getResources().getString(R.string.multi_dialog_cancel));
		dialog_creat_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				showCreatDialog();
			}
		});
		dialog_cancel_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.dismiss();
		// Rows bind the PlayListName entry of each map to the item title. Because the adapter
		// keeps a reference to data, refleshPlayList mutates that same list instead of replacing
		// it.
		simpleAdapter = new SimpleAdapter(myCon, data, R.layout.dialog_show_play_list_item,
				new String[] { LocalMusicTrack.LocalMusicTrackType.PlayListName.name() },
				new int[] {R.id.show_play_list_item_title
				  });
		playlist_view.setAdapter(simpleAdapter);
		playlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// position matches musicTrackList because data is built from it in the same
					// order. The message carries what 202, the playlist ID as obj and clickPos as
					// arg1.
					LocalMusicTrack item = musicTrackList.get(position);
					String playListID = item.getPlayListID();
					sendMSG(202,playListID,clickPos, 0);
					dismiss();
				}catch(Exception e){
					
				}
			}
		});
	}
	public void show(){
		if(dialog==null){
			return;
		}
		dialog.show();
		// Refreshing after show() means every opening queries the database again.
		refleshPlayList();
	}
	public void setClickPos(int pos){
		clickPos = pos;
	}
	public void refleshPlayList() {
		musicTrackList.clear();
		if(musicListDBLoader==null){
			musicListDBLoader = new MusicListDBLoader(myCon, musicTrackList);
		}
			PlayListDBHelper plDBHelper = new PlayListDBHelper(myCon,null);
			String[] columnNames;
			Cursor cur = plDBHelper.getUserPlayListViewInfoWithoutRecent();
			// A null or empty cursor leaves musicTrackList empty, which makes the no-playlist
			// label visible below.
			if(cur!=null&&cur.getCount()!=0){
				cur.moveToFirst();
				do {
					columnNames = cur.getColumnNames();
					musicTrackList.add(getMusicTrackItemFromCursor(cur,
						columnNames));
				} while (cur.moveToNext());
			}
			// The helper is closed only after the loop has copied every row out of the cursor.
			plDBHelper.close();
		data.clear();
		Map<String, Object> map;
		final String PlayListName = LocalMusicTrack.LocalMusicTrackType.PlayListName.name();
		for (LocalMusicTrack item : musicTrackList) {
			map = new HashMap<String, Object>();
			map.put(PlayListName, item.getPlayListName());
			data.add(map);
		}
		if(musicTrackList.size()==0){
			playlist_noplaylist.setVisibility(View.VISIBLE);
		}else{
			playlist_noplaylist.setVisibility(View.GONE);
		}
		// Must run after data is rebuilt so the ListView redraws from the new rows.
		simpleAdapter.notifyDataSetChanged();
	}
	public void showCreatDialog(){
		// Created on first use and reused, so later taps show the same instance.
		if(addNewPlayListDialog==null){
			addNewPlayListDialog = new AddNewPlayListDialog(myCon,mHandler);
		}
		addNewPlayListDialog.show();
	}
	private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor,
			final String[] columnNames) {
		final int count = cursor.getColumnCount();
		final LocalMusicTrack item = new LocalMusicTrack();
		// Column 0 is skipped and every other column is stored under its own name as a string. For
		// columns [c0, c1, c2] the item gets set(c1, ...) and set(c2, ...).
		for (int i = 1; i < count; i++) {
			item.set(columnNames[i], cursor.getString(i));
		}
		return item;
	}

	public void dismiss(){
		if(dialog==null){
			return;
		}
		dialog.dismiss();
	}
	/**
	 * Afterwards show() and dismiss() return early because dialog is null. initDialog is not
	 * rerun, so the object cannot be shown again.
	 */
	public void destoryDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
		dialog = null;
		myCon = null;
	}

	private void sendMSG(int WHAT) {
		sendMSG(WHAT, null);
	}

	private void sendMSG(int WHAT, Object obj) {
		if (mHandler != null) {
			sendMSG(WHAT, obj, 0, 0);
		}
	}

	/**
	 * Every overload ends here and sends nothing when no Handler was given. Message.obtain takes a
	 * message from the shared pool.
	 */
	private void sendMSG(int WHAT, Object obj, int arg1, int arg2) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = WHAT;
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			mHandler.sendMessage(msg);
		}
	}
}
