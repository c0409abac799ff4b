/*
 * Shows the tracks matching one filter, which arrives in the starting intent along with album,
 * artist and art URI, under a header that summarises the track count and total minutes. onCreate
 * loads the matching tracks into musicTrackList through MusicListDBLoader, hands that list to a
 * MusicListViewAssembly, then fills the header and registers a receiver. Messages from the add
 * dialog and from a ShowPlayListDialog created on first use arrive at mHandler, which inserts
 * single tracks or the whole list into a playlist through PlayListDBHelper. Either of two remote
 * broadcasts closes the page; onDestroy unregisters the receiver and releases the list, dialog,
 * handler and image loader.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MusicListNextPage extends BaseActivity {

	private LinearLayout blank;
	private MusicListViewAssembly nextList;
	private MusicListDBLoader musicListDBLoader;
	private final String TAG = MusicListNextPage.class.getSimpleName();

	private WeakReference<Context> myCon;

	private int MAX_ICON_SIZE = 256 * 256;
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
	private String TabUdn;

	private ImageLoader mImageLoader;

	private AddDialog addDialog;
	private ShowPlayListDialog showPlayListDialog;

	private String filter,tittle,album,artist,albumArtUri;
	private int pageNum;

	/* big tittle */
	private TextView tittleTittle, tittleAlbum, tittleArtist;
	private ImageView tittleImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		myCon = new WeakReference<Context>(this);

		Intent intent = getIntent();
		filter = intent.getStringExtra("filter");
		TabUdn = intent.getStringExtra("TabUdn");
		// pageNum defaults to 5 when the extra is missing; it drives the click filter, the loader
		// query and the header image, while the list assembly itself is constructed with a fixed
		// 5.
		pageNum=intent.getIntExtra("pageNum", 5);
		tittle=intent.getStringExtra("tittle");
		album=intent.getStringExtra("album");
		artist=intent.getStringExtra("artist");
		albumArtUri=intent.getStringExtra("albumArtUri");
		if(filter==null){
			Toast.makeText(myCon.get(), "null data !!!!! ", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		blank = (LinearLayout) findViewById(R.id.blank_space);

		View bigTittleLayout = getLayoutInflater().inflate(R.layout.music_list_big_tittle_layout,
				blank, false);

		tittleImg = (ImageView) bigTittleLayout.findViewById(R.id.song_item);
		tittleTittle = (TextView) bigTittleLayout.findViewById(R.id.song_title);
		tittleAlbum = (TextView) bigTittleLayout.findViewById(R.id.song_sub_title);
		tittleArtist = (TextView) bigTittleLayout.findViewById(R.id.song_sub_title2);
		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);

		addDialog = new AddDialog(myCon.get(), mHandler);

		nextList = new MusicListViewAssembly(myCon.get(), 5, null,
				mImageLoader, TabUdn, blank, addDialog, getLayoutInflater());
		nextList.setEnableHeader(false);
		nextList.setEnableLetter(false);
		nextList.setListClickFilter(filter,pageNum);

		musicListDBLoader = new MusicListDBLoader(myCon.get(), musicTrackList);

		blank.addView(bigTittleLayout);
		blank.addView(nextList.getListLayout());
		super.dismissSearchBtn();

		loadMusicListDataBase();
		nextList.setListData(musicTrackList, true);

		// The album is the header title; when it is null or empty, the artist is shown instead.
		tittleTittle.setText(album);
		if (album == null || album.length() == 0) {
			tittleTittle.setText(artist);
		}

		int size = musicTrackList.size();
		int sumDuration = sumDuration();
		
		String tmpStr = "";
		// Counts below 2, including 0, use the singular musiclist_song string.
		if (size < 2) {
			tmpStr = musicTrackList.size() +" "+ getResources().getString(R.string.musiclist_song);
		} else {
			tmpStr = musicTrackList.size() +" "+ getResources().getString(R.string.musiclist_songs);
		}

		// The minutes part is appended only when the total is at least 1, in singular form for
		// exactly 1, so a list shorter than one minute shows the count alone.
		if (sumDuration == 1) {
			tmpStr = tmpStr + ", ";
			tmpStr = tmpStr + sumDuration;
			tmpStr = tmpStr +" "+ getResources().getString(R.string.musiclist_min);
		} else if (sumDuration >= 2) {
			tmpStr = tmpStr + ", ";
			tmpStr = tmpStr + sumDuration;
			tmpStr = tmpStr +" "+ getResources().getString(R.string.musiclist_mins);
		}
		tittleAlbum.setText(tmpStr);

		// The same image loader also serves the list rows and the bottom bar.
		mImageLoader.DisplayImage(albumArtUri, tittleImg, pageNum, false);

		super.enableBottomBar(mImageLoader);

		startImpl();
	}

	/* total length of all tracks in whole minutes; unparsable durations are skipped */
	private int sumDuration() {
		// Worked example: durations "03:30" and "04:45" add up to 7 minutes and 75 seconds, giving
		// 7 + 75/60 = 8; the leftover 15 seconds are dropped by integer division.
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
		int minutes = 0;
		int seconds = 0;
		for (LocalMusicTrack mTrack : musicTrackList) {
			try {
				Date d1 = dateFormat.parse(mTrack.getDuration());
				minutes = minutes + d1.getMinutes();
				seconds = seconds + d1.getSeconds();
			} catch (Exception e) {
			}
		}
		return minutes + (seconds / 60);
	}

	private void loadMusicListDataBase() {
		NowPlayingListInfo nowPlayingListInfo = new NowPlayingListInfo();
		// The query combines TabUdn, the intent's filter and pageNum, with fixed values "1" and 0
		// for the remaining arguments.
		nowPlayingListInfo.setData(TabUdn, filter, pageNum, null, null, "1", 0);
		musicListDBLoader.getCurrentPageList(nowPlayingListInfo);
	}

	private BroadcastReceiver MusicListNextPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}

	};

	private void startImpl() {
		IntentFilter filter = new IntentFilter();
		// Only these two actions are delivered, and either one closes the page with the same
		// transition as the back key.
		filter.addAction("BRO_DMR_HAS_REMOTE");
		filter.addAction("BRO_DMS_HAS_REMOTE");
		getApplicationContext().registerReceiver(MusicListNextPageBro, filter);
	}

	private void broadcastReceiverImpl(Context context, Intent intent) {
			// getAction() returns null for an intent without an action, and equals would then
			// throw; the catch logs the error instead of letting the receiver fail.
			try {
				if (intent.getAction().equals("BRO_DMS_HAS_REMOTE")) {
					finishActivity();
				} else if (intent.getAction().equals("BRO_DMR_HAS_REMOTE")) {
					finishActivity();
				}
			} catch (Exception e) {
				mLog.e(TAG, "broadcastReceiverImpl error " + e);
			}
	}

	/**
	 * Code 202 adds the track at arg1 to the playlist whose ID travels in obj as a String; 207
	 * does the same with a null ID; 204 adds all tracks; 205 refreshes the playlist dialog only if
	 * it already exists.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 202) {
				String s = (String)msg.obj;
				addList(s, msg.arg1);
			} else if (msg.what == 204) {
				allList();
			} else if (msg.what == 205) {
				if (showPlayListDialog != null){
					showPlayListDialog.refleshPlayList();
				}
			} else if (msg.what == 206) {
				// The dialog is built on first use with this handler, so its own messages return
				// here; arg1 then becomes its clicked position before it is shown.
				if (showPlayListDialog == null){
					showPlayListDialog = new ShowPlayListDialog(myCon.get(), mHandler);
				}
				showPlayListDialog.setClickPos(msg.arg1);
				showPlayListDialog.show();
			}else if(msg.what == 207){
					addList(null,msg.arg1);
			}
		}
	};

	public void finishActivity() {
		finish();
		this.overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	/**
	 * position indexes musicTrackList as loaded in onCreate, and an index outside it throws from
	 * get; the helper is opened and closed on each call.
	 */
	public void addList(String playListID, int position) {
		mLog.i(TAG, "playListID: " + playListID + " position: " + position);

		LocalMusicTrack musicTrack = musicTrackList.get(position);
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(), TabUdn);
		playListDBHelper.insertPlayListTrackItem(playListID, musicTrack);
		playListDBHelper.close();
	}

	/**
	 * Always passes a null playlist ID, unlike addList, which can carry one from message 202.
	 */
	public void allList() {
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(), TabUdn);
		playListDBHelper.insertPlayListTrackItems(null, musicTrackList);
		playListDBHelper.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mLog.i(TAG, TAG + " onStart ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLog.i(TAG, TAG + " onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLog.i(TAG, TAG + " onPause ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLog.i(TAG, TAG + " onStop ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG, TAG + " onDestroy ");

		// Matches the registration on the application context in startImpl.
		getApplicationContext().unregisterReceiver(MusicListNextPageBro);

		nextList.close();
		nextList = null;

		addDialog.destoryDialog();
		addDialog = null;

		// Queued messages, including a 206 that would build a dialog from myCon, are removed
		// before the handler and the context are nulled.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		blank.removeAllViews();
		blank = null;
		myCon = null;
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
		System.gc();
	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}
}
