/*
 * Shows the ShoutCast stations of one genre, passed in as the stationGenreName extra. onCreate
 * builds the list view, registers a receiver and then broadcasts a load request for that genre.
 * When the finish broadcast arrives and the current server type is "Internet Radio", the stations
 * are read from ShoutCastDBHelper into musicTrackList and handed to the list. Remote renderer or
 * server broadcasts close the page, and onDestroy unregisters the receiver.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.ShoutCastDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShoutCastNextPage extends BaseActivity {

	private final String TAG = ShoutCastNextPage.class.getSimpleName();
	private WeakReference<Context> myCon;

	private LinearLayout blank;
	private MusicListViewAssembly shoutCastList;
	private ImageLoader mImageLoader;

	private int pageNum;

	private String stationGenreName;

	private int MAX_ICON_SIZE = 64 * 1024;

	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mLog.i(TAG, TAG + " onCreate ");
		
		myCon = new WeakReference<Context>(this);

		Intent intent = getIntent();
		stationGenreName = intent.getStringExtra("stationGenreName");
		// finish() does not return from onCreate, so the setup below still runs after the toast.
		if (stationGenreName == null) {
			Toast.makeText(myCon.get(), "null data !!!!! ", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		blank = (LinearLayout) findViewById(R.id.blank_space);

		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);

		// Mode 9 is used here, in setListClickFilter and as pageNum.
		shoutCastList = new MusicListViewAssembly(myCon.get(), 9, null,
				mImageLoader, null, blank, null, getLayoutInflater());
		shoutCastList.setEnableHeader(false);
		shoutCastList.setEnableLetter(false);
		shoutCastList.setListClickFilter(stationGenreName, 9);
		blank.addView(shoutCastList.getListLayout());

		dismissSearchBtn();

		pageNum = 9;
		enableBottomBar(mImageLoader);

		// The receiver is registered before the load request is sent, so the finish broadcast
		// cannot arrive before anyone listens.
		startImpl();

		loadShoutCastStation();
	}

	private void startImpl() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BRO_SHOUTCAST_GET_STATION_FIN");

		intentFilter.addAction("BRO_DMR_HAS_REMOTE");
		intentFilter.addAction("BRO_DMS_HAS_REMOTE");

		Context con = getApplicationContext();
		con.registerReceiver(ShoutCastNextPageBro, intentFilter);
	}

	private void loadShoutCastStation() {

		Intent intent = new Intent();
		intent.putExtra("stationGenreName", stationGenreName);
		// The load request carries the genre name; the reply is BRO_SHOUTCAST_GET_STATION_FIN.
		intent.setAction("BRO_SHOUT_CAST_LOAD_STATION_LIST");
		myCon.get().sendBroadcast(intent);
	}

	private BroadcastReceiver ShoutCastNextPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};

	private void broadcastReceiverImpl(Context context, Intent intent) {

		try {

			if (intent.getAction().equals("BRO_SHOUTCAST_GET_STATION_FIN")) {

				getStationFinImpl();
				return;
			}

			if (intent.getAction().equals("BRO_DMR_HAS_REMOTE")) {
				finishActivity();
				return;
			}

			if (intent.getAction().equals("BRO_DMS_HAS_REMOTE")) {
				finishActivity();
				return;
			}

		} catch (Exception e) {
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}

	private void getStationFinImpl() {

		String serverType = UPNPPlayerServer.getServerType();
		// A finish broadcast is ignored unless the player is still on Internet Radio.
		if (!serverType.equals("Internet Radio")) {
			return;
		}

		loadShoutCastDataBase();
		// The same list object is passed again after refilling, so the view shows the new rows.
		shoutCastList.setListData(musicTrackList, true);
	}

	private void loadShoutCastDataBase() {

		// Cleared in place, so the list held by shoutCastList stays the same object.
		if (musicTrackList != null) {
			musicTrackList.clear();
		} else {
			musicTrackList = new ArrayList<LocalMusicTrack>();
		}

		ShoutCastDBHelper shoutCastDBHelper = new ShoutCastDBHelper(
				myCon.get());

		Cursor cursor = shoutCastDBHelper
				.getStationItemByStationGenreName(stationGenreName);

		ShoutCastTrack shoutCastTrack = null;
		// An empty or null cursor is only logged; the list stays empty and an empty list is shown.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {

				shoutCastTrack = getShoutCastTrackItemFromCursor(cursor);
				musicTrackList.add(shoutCastTrack);
				shoutCastTrack = null;

			} while (cursor.moveToNext());

		} else {
			mLog.wtf(TAG, "loadShoutCastDataBase Cursor null");
		}

		// The helper is closed after all rows have been read.
		shoutCastDBHelper.close();
	}

	private ShoutCastTrack getShoutCastTrackItemFromCursor(Cursor stationCursor) {

		int colum_count = stationCursor.getColumnCount();
		String[] columName = stationCursor.getColumnNames();

		ShoutCastTrack shoutCastTrack = new ShoutCastTrack();

		// Starts at column 1, skipping column 0; each other column is copied into the station by
		// column name.
		for (int i = 1; i < colum_count; i++) {
			shoutCastTrack.set(columName[i], stationCursor.getString(i));
		}

		return shoutCastTrack;
	}

	private void finishActivity() {

		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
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
		
		Context con = getApplicationContext();
		// Matches the registration in startImpl on the application context.
		con.unregisterReceiver(ShoutCastNextPageBro);

		blank.removeAllViews();
		blank = null;
		
		myCon = null;
		
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
	}
	
}
