/*
 * Activity that shows the current play queue in a MusicListViewAssembly list and marks the playing
 * track. On create it builds the list over musicTrackList, registers a receiver on the application
 * context and broadcasts BRO_GET_NOW_PLAYING_LIST_INFO to ask for the queue description. The reply
 * goes to MusicListDBLoader or ShoutCastLoader, chosen by server type and both constructed over
 * musicTrackList, after which the list is refreshed from that list. Current-track broadcasts mark
 * the track by ID and post message 801 so the list scrolls to it. Shutdown or removal broadcasts
 * and the back key close the page with a custom transition.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QueuePage extends BaseActivity {

	private final String TAG = QueuePage.class.getSimpleName();

	private ShoutCastLoader shoutCastLoader;

	/**
	 * Context is held weakly; onDestroy also clears the reference.
	 */
	private WeakReference<Context> myCon;

	private MusicListViewAssembly queueList;

	private LinearLayout blank;

	private NowPlayingListInfo nowPlayingListInfo;

	private MusicListDBLoader musicListDBLoader;

	private ImageLoader mImageLoader;
	/**
	 * Size limit handed to the ImageLoader: 64 * 1024 = 65536.
	 */
	private int MAX_ICON_SIZE = 64 * 1024;

	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLog.i(TAG, TAG + " onCreate ");

		myCon = new WeakReference<Context>(this);

		blank = (LinearLayout) findViewById(R.id.blank_space);

		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);

		queueList = new MusicListViewAssembly(myCon.get(), 4, null, mImageLoader, null, blank, null, getLayoutInflater());
		queueList.setEnableHeader(false);
		queueList.setEnableLetter(false);

		blank.addView(queueList.getListLayout());

		// The list is bound to the same ArrayList the loaders below receive, so refreshing it
		// later shows what they put there.
		queueList.setListData(musicTrackList, true);
		queueList.clear();

		nowPlayingListInfo = new NowPlayingListInfo();

		// Both loaders get the displayed list, not a copy of it.
		musicListDBLoader = new MusicListDBLoader(myCon.get(), musicTrackList);
		shoutCastLoader = new ShoutCastLoader(myCon.get(), musicTrackList);

		initBtn();
		startImpl();

	}

	private void initBtn() {
		// The super calls run the BaseActivity versions, so the override below, which closes the
		// page, is not triggered here.
		super.titleQueueListImpl();
		super.dismissSearchBtn();
	}

	/**
	 * Tapping the title closes the queue page with the same transition as the back key.
	 */
	@Override
	public void titleQueueListImpl() {
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	private void startImpl() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BRO_SEND_NOW_PLAYING_LIST_INFO");
		filter.addAction("BRO_SEND_CUR_TRACKS_DISPLAY_INFO");
		filter.addAction("BRO_SHUT_DOWN_QUEUE_PAGE");

		// close this page when the DMR/DMS has been removed
		filter.addAction("BRO_DMR_HAS_REMOTE");
		filter.addAction("BRO_DMS_HAS_REMOTE");
		// Registered on the application context, so it must be unregistered there in onDestroy or
		// it outlives this activity.
		getApplicationContext().registerReceiver(QueueListPageBro, filter);

		// Sent after registration so the receiver is in place when the reply arrives.
		sendBRO("BRO_GET_NOW_PLAYING_LIST_INFO");
	}

	private BroadcastReceiver QueueListPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};

	private void broadcastReceiverImpl(Context context, Intent intent) {

		try {
			// Every branch sits inside the try, so a bad extra or cast is logged instead of
			// escaping onReceive.
			if (intent.getAction().equals("BRO_SEND_NOW_PLAYING_LIST_INFO")) {

				nowPlayingListInfo = intent.getParcelableExtra("nowPlayingListInfo");

				if (nowPlayingListInfo == null) {
					return;
				} else {
					nowPlayingListInfo.setPlaylistNeedAddBtn(false);
					// Only MediaServer and Internet Radio are handled; any other type returns
					// before the list or the marked track change.
					if (UPNPPlayerServer.getServerType().equals("MediaServer")) {
						musicListDBLoader.getNowPlayingList(nowPlayingListInfo);
					} else if (UPNPPlayerServer.getServerType().equals("Internet Radio")) {
						shoutCastLoader.getStationList(nowPlayingListInfo.getListClickFilter());
					} else {
						return;
					}

					// Refreshes from musicTrackList after the loader call and copies the queue's
					// filter, page, playlist and tab settings into the list.
					queueList.setListData(musicTrackList, true);
					queueList.setListClickFilter(nowPlayingListInfo.getListClickFilter(), nowPlayingListInfo.getListClickPageNum());
					queueList.setListClickPlayListInfo(nowPlayingListInfo.getListClickPlayListID(), nowPlayingListInfo.getListClickPlayListOldID(), nowPlayingListInfo.getListClickIsMyPlayList());
					queueList.setTabUdn(nowPlayingListInfo.getTabUdn());

					// Marks whatever current track the info carries through the matching
					// curTrackImpl overload.
					curTrackImpl(nowPlayingListInfo.getCurrentTrack());
				}
			} else if (intent.getAction().equals("BRO_SEND_CUR_TRACKS_DISPLAY_INFO")) {

				curTrackImpl(intent.getParcelableArrayExtra("CurrentTracks"));

			} else if (intent.getAction().equals("BRO_SHUT_DOWN_QUEUE_PAGE")) {
				finishActivity();
			} else if (intent.getAction().equals("BRO_DMR_HAS_REMOTE")) {
				finishActivity();
			} else if (intent.getAction().equals("BRO_DMS_HAS_REMOTE")) {
				finishActivity();
			}
		} catch (Exception ex) {
			mLog.e(TAG, "broadcastReceiverImpl error " + ex);
		}
	}

	private void curTrackImpl(Parcelable[] tracks) {
		if (tracks == null) {
			return;
		}

		// Only a three-entry array is used, with index 1 as the current track; other lengths are
		// ignored.
		if (tracks.length == 3) {
			LocalMusicTrack currentItem = (LocalMusicTrack) tracks[1];
			curTrackImpl(currentItem);
		}
	}

	private void curTrackImpl(LocalMusicTrack currentTrack) {

		if (currentTrack == null) {
			return;
		}

		String trackID = currentTrack.getID();

		// The returned position is what the Handler later scrolls to.
		int pos = queueList.setBlueItemByID(trackID);

		// Posting defers the scroll until after this call, and the null check covers broadcasts
		// handled after onDestroy has cleared the Handler.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = 801;
			msg.arg1 = pos;
			mHandler.sendMessage(msg);
		}
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			// scroll the list back to the current track
			if (m.what == 801) {
				int pos = m.arg1;
				queueList.recoveryTopPosition(pos);
			}
		}
	};

	private void sendBRO(String sendText) {
		Intent intent = new Intent();
		intent.setAction(sendText);
		sendBroadcast(intent);
	}

	/**
	 * These overrides only delegate to BaseActivity.
	 */
	@Override
	public void homeImpl() {
		super.homeImpl();
	}

	@Override
	public void myMusicImpl() {
		super.myMusicImpl();
	}

	@Override
	public void playlistImpl() {
		super.playlistImpl();
	}

	@Override
	public void likeImpl() {
		super.likeImpl();
	}

	@Override
	public void stereoPairingGuide() {
		super.stereoPairingGuide();
	}

	@Override
	public void settingImpl() {
		super.settingImpl();
	}

	@Override
	public void aboutImpl() {
		super.aboutImpl();
	}

	@Override
	public void onKeyUpBackImpl() {
		// Back closes the page with the same transition as the title and the shutdown broadcasts.
		finishActivity();
	}

	private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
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
		// Matches the application-context registration in startImpl.
		getApplicationContext().unregisterReceiver(QueueListPageBro);

		// Pending 801 messages are dropped before the Handler is cleared, so none scroll a
		// torn-down list.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		blank.removeAllViews();
		blank = null;

		myCon = null;

		if (mImageLoader != null) {
			// Stops the loader created in onCreate.
			mImageLoader.stop();
		}
	}

}
