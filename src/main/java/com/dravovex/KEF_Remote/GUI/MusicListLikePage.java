/*
 * Shows the liked tracks in an activity. onCreate reads the TabUdn extra, places a header view and
 * a MusicListViewAssembly inside the blank_space container, and fills the shared musicTrackList
 * through MusicListDBLoader before handing it to the list. The add dialog posts messages to
 * mHandler, which copies one track or the whole list into PlayListDBHelper for the same TabUdn. A
 * receiver is registered on the application context in startImpl and unregistered in onDestroy,
 * where the list, dialog, handler and image loader are also released.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicListLikePage extends BaseActivity {
	private LinearLayout blank;
	private MusicListViewAssembly nextList;
	private MusicListDBLoader musicListDBLoader;
	private final String TAG = MusicListLikePage.class.getSimpleName();

	/**
	 * The context is held weakly and read with get() for every helper built here; onDestroy sets
	 * it to null, so myCon.get() is only usable before that point.
	 */
	private WeakReference<Context> myCon;

	private int MAX_ICON_SIZE = 256 * 256;
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
	private String TabUdn;

	private ImageLoader mImageLoader;

	private AddDialog addDialog;

	/* big title */
	private TextView title;
	private ImageView tittleImg;
	private Button play_pause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		myCon = new WeakReference<Context>(this);

		Intent intent = getIntent();
		// A missing extra falls back to "T0"; the same value keys the list view, the loader query
		// and every PlayListDBHelper opened in this class.
		TabUdn = intent.getStringExtra("TabUdn");
		if (TabUdn == null) {
			TabUdn = "T0";
		}

		blank = (LinearLayout) findViewById(R.id.blank_space);

		View bigTittleLayout = getLayoutInflater().inflate(
				R.layout.music_list_big_title_for_list, blank, false);
		tittleImg = (ImageView) bigTittleLayout.findViewById(R.id.song_item);
		title = (TextView) bigTittleLayout.findViewById(R.id.title);
		play_pause = (Button) bigTittleLayout.findViewById(R.id.play_pause);

		// One loader instance is shared by the list assembly and the bottom bar, and it is stopped
		// in onDestroy.
		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);

		addDialog = new AddDialog(myCon.get(), mHandler);

		nextList = new MusicListViewAssembly(myCon.get(), 2, null, mImageLoader, TabUdn, blank,
				addDialog, getLayoutInflater());
		nextList.setEnableHeader(false);
		nextList.setEnableLetter(false);
		nextList.setListClickFilter(null, 2);

		musicListDBLoader = new MusicListDBLoader(myCon.get(), musicTrackList);

		blank.addView(bigTittleLayout);
		blank.addView(nextList.getListLayout());
		super.dismissSearchBtn();

		// Loading runs against the same musicTrackList the loader was constructed with, and only
		// then is that list handed to the view; addList later indexes into it by the positions the
		// list reports.
		loadMusicListDataBase();
		nextList.setListData(musicTrackList, true);

		title.setText("Like");
		tittleImg.setBackgroundResource(R.drawable.like_icon_gold);

		super.enableBottomBar(mImageLoader);

		startImpl();
	}

	private void loadMusicListDataBase() {
		NowPlayingListInfo nowPlayingListInfo = new NowPlayingListInfo();
		// The query uses TabUdn, no filter, the same value 2 passed to setListClickFilter, and
		// fixed values "1" and 0 for the remaining arguments.
		nowPlayingListInfo.setData(TabUdn, null, 2, null, null, "1", 0);
		musicListDBLoader.getCurrentPageList(nowPlayingListInfo);
	}

	private BroadcastReceiver MusicListLikePageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}

	};

	private void startImpl() {
		IntentFilter filter = new IntentFilter();
		getApplicationContext().registerReceiver(MusicListLikePageBro, filter);
	}

	private void broadcastReceiverImpl(Context context, Intent intent) {

	}

	/**
	 * AddDialog receives this handler in onCreate and posts to it: code 202 adds the single track
	 * at position arg1, and 204 adds every loaded track; any other code is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 202) {
				addList(msg.arg1);
			} else if (msg.what == 204) {
				allList();
			}
		}
	};

	public void finishActivity() {
		finish();
		this.overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	/**
	 * pos must be a valid index into musicTrackList, or get throws IndexOutOfBoundsException; the
	 * helper is opened per call and closed right after the insert, with a null first argument.
	 */
	public void addList(int pos) {
		LocalMusicTrack musicTrack = musicTrackList.get(pos);
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(), TabUdn);
		playListDBHelper.insertPlayListTrackItem(null, musicTrack);
		playListDBHelper.close();
	}

	/**
	 * Bulk form of addList that passes the whole list in one call.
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

		// Uses the application context because startImpl registered there; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getApplicationContext().unregisterReceiver(MusicListLikePageBro);

		nextList.close();
		nextList = null;

		addDialog.destoryDialog();
		addDialog = null;

		// Pending messages are dropped before the handler is nulled, so a queued 202 or 204 cannot
		// reach addList after myCon is cleared.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		blank.removeAllViews();
		blank = null;
		myCon = null;
		if (mImageLoader != null) {
			mImageLoader.stop();
		}

	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}

}
