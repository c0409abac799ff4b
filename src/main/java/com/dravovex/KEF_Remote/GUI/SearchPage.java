/*
 * Searches the local music database of the server chosen by TabUdn as the user types, and shows
 * artists, albums and then songs in one list. Each search empties the shared musicTrackList, fills
 * it from three cursors, tags each entry with its section header, and hands the list back to the
 * MusicListViewAssembly with a click filter for the query. Long-pressing a row posts messages to
 * mHandler, which opens the playlist chooser and then adds the row, or all tracks of an artist or
 * album, to the chosen playlist. A broadcast receiver is registered on the application context in
 * onCreate and removed in onDestroy. The page closes on remote renderer or server broadcasts and
 * on any menu tab switch.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBHelper;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchPage extends BaseActivity {

	private final String TAG = SearchPage.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; helpers, dialogs and the list are all given
	 * myCon.get().
	 */
	private WeakReference<Context> myCon;

	private LinearLayout blank;
	private SearchBar searchBar;
	private ImageView search_icon;
	private EditText editText;
	private MusicListViewAssembly nextList;
	private ImageLoader mImageLoader;
	private AddDialog addDialog;
	private ShowPlayListDialog showPlayListDialog;

	private int pageNum;

	private String TabUdn;

	private int MAX_ICON_SIZE = 64 * 1024;

	/**
	 * Shared by reference with nextList, so row positions from the list view index straight into
	 * it.
	 */
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		mLog.i(TAG, TAG + " onCreate "); 

		myCon = new WeakReference<Context>(this);

		Intent intent = getIntent();
		// With no extra, "T0" is used; this value selects which server's tables the database
		// helpers query.
		TabUdn = intent.getStringExtra("TabUdn");
		if (TabUdn == null){
			TabUdn = "T0";
		}
		
		blank = (LinearLayout) findViewById(R.id.blank_space);
		
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		editText = searchBar.getEditText();
		search_icon = searchBar.getSearchIcon();

		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);

		addDialog = new AddDialog(myCon.get(),mHandler);
		
		// The same list mode value, 6, is passed again to setListClickFilter after each search.
		nextList = new MusicListViewAssembly(myCon.get(), 6, null, mImageLoader,
				TabUdn, blank,addDialog,getLayoutInflater());
		nextList.setEnableHeader(true);
		nextList.setEnableLetter(false);
		blank.addView(nextList.getListLayout());

		enableSearchBar();

		initBtn();

		// An empty list is set at start, so nothing shows until the first search.
		nextList.setListData(musicTrackList, true);

		// Registers SearchPageBro; onDestroy must unregister it from the same application context.
		startImpl();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// As on MusicListNextPage: 206 opens the playlist chooser for the long-pressed row, 202 adds
			// that row to the chosen playlist, 205 refreshes the chooser after a new playlist.
			if (msg.what == 202) {
				// msg.obj carries the playlist id and arg1 the row position in musicTrackList.
				addList((String) msg.obj, msg.arg1);
			} else if (msg.what == 205) {
				if (showPlayListDialog != null) {
					showPlayListDialog.refleshPlayList();
				}
			} else if (msg.what == 206) {
				// The chooser is built on the first long press and reused; until then a 205
				// message does nothing.
				if (showPlayListDialog == null) {
					showPlayListDialog = new ShowPlayListDialog(myCon.get(), mHandler);
				}
				showPlayListDialog.setClickPos(msg.arg1);
				showPlayListDialog.show();
			}
		}
	};

	/** A song row adds that song; an artist or album row adds all its tracks, as MusicListPage does. */
	private void addList(String playListID, int position) {
		// The position must index the current results, since each search refills musicTrackList.
		LocalMusicTrack track = musicTrackList.get(position);
		ArrayList<LocalMusicTrack> tracks = new ArrayList<LocalMusicTrack>();
		if (track.getSearchHeader().equals("Songs")) {
			tracks.add(track);
		} else {
			boolean album = track.getSearchHeader().equals("Albums");
			NowPlayingListInfo info = new NowPlayingListInfo();
			// An album row is looked up by album name with type 0 and an artist row by creator
			// with type 1; the loader fills tracks with the matching songs.
			info.setData(TabUdn, album ? track.getAlbum() : track.getCreator(), album ? 0 : 1, null, null, "1", 0);
			new MusicListDBLoader(myCon.get(), tracks).getCurrentPageList(info);
		}
		// A helper is opened for each insert and closed right after it.
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(), TabUdn);
		playListDBHelper.insertPlayListTrackItems(playListID, tracks);
		playListDBHelper.close();
	}
	
	private void enableSearchBar() {
		
		searchBar.setVisibility(View.VISIBLE);
		
		// title_search comes from BaseActivity; it is hidden so the search bar takes its place.
		title_search.setVisibility(View.GONE);
	}

	private void initBtn() {
		// Every edit that leaves text in the field runs a full search; clearing the field returns
		// early, so the previous results stay on screen.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mLog.d(TAG, "beforeTextChanged: " + s.toString() + " start: "
						+ start + " count: " + count + " after: " + after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mLog.d(TAG, "onTextChanged: " + s.toString() + " start: "
						+ start + " before: " + before + " count: " + count);

				String str = editText.getText().toString();
				if (str == null || str.length() == 0) {
					return;
				}

				mLog.wtf(TAG, "search " + str);
				startSearch(str);
			}

			@Override
			public void afterTextChanged(Editable s) {
				mLog.d(TAG, "afterTextChanged: " + s.toString());
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mLog.d(TAG, "获得焦点");
				} else {
					mLog.e(TAG, "失去焦点");
				}
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mLog.d(TAG, "actionID: " + actionId);
				// The keyboard's search key runs the same search; returning false still lets the
				// IME do its default action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String str = editText.getText().toString();
					if (str == null || str.length() == 0) {
						return false;
					}
					mLog.wtf(TAG, "search " + str);
					startSearch(str);
				}
				return false;
			}
		});

		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				mLog.d(TAG, "keyCode: " + keyCode);
				mLog.d(TAG, "String: " + editText.getText().toString());
				// Returning false leaves key handling to the EditText itself.
				return false;
			}
		});
	}

	private void startImpl() {

		IntentFilter intentFilter = new IntentFilter();

		// Only the two remote actions are handled; either one closes the page.
		intentFilter.addAction("BRO_DMR_HAS_REMOTE");
		intentFilter.addAction("BRO_DMS_HAS_REMOTE");

		Context con = getApplicationContext();
		con.registerReceiver(SearchPageBro, intentFilter);
	}

	private BroadcastReceiver SearchPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};

	private void broadcastReceiverImpl(Context context, Intent intent) {

		try {

			// A null action throws here and is caught and logged below.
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

	private void startSearch(String string) {

		// The list view holds musicTrackList itself (setListData keeps it by reference), so clearing
		// the view empties musicTrackList too: each search starts from an empty list.
		nextList.clear();

		// album id 0
		// artist id 1
		// music id 3

		MusicListDBHelper musicListDBHelper = new MusicListDBHelper(myCon.get(),TabUdn);

		// Artists are read first, then albums, then songs; this order is the display order and is
		// why the songs offset is taken after albums.
		Cursor aCursor = getCursor(1, musicListDBHelper, TabUdn, string);
		// An empty cursor adds nothing but is still closed below.
		if (aCursor != null && aCursor.getCount() != 0) {

			aCursor.moveToFirst();

			do {
				LocalMusicTrack musicTrack = getMusicTrackItemFromCursor(aCursor); 
				musicTrack.setSearchHeader("Artists");
				musicTrackList.add(musicTrack);

			} while (aCursor.moveToNext());
		}

		if (aCursor != null) {
			aCursor.close();
		}
		aCursor = getCursor(0, musicListDBHelper, TabUdn, string);
		if (aCursor != null && aCursor.getCount() != 0) {

			aCursor.moveToFirst();

			do {
				LocalMusicTrack musicTrack = getMusicTrackItemFromCursor(aCursor);
				musicTrack.setSearchHeader("Albums");
				musicTrackList.add(musicTrack);

			} while (aCursor.moveToNext());
		}

		// Marks where the songs start: if this search found 5 artists and 3 albums, songs begin at
		// index 8.
		nextList.setSearchAllOfSongsOffset(musicTrackList.size());

		if (aCursor != null) {
			aCursor.close();
		}
		aCursor = getCursor(3, musicListDBHelper, TabUdn, string);
		if (aCursor != null && aCursor.getCount() != 0) {

			aCursor.moveToFirst();

			do {

				LocalMusicTrack musicTrack = getMusicTrackItemFromCursor(aCursor);
				musicTrack.setSearchHeader("Songs");
				musicTrackList.add(musicTrack);

			} while (aCursor.moveToNext());
		}

		if (aCursor != null) {
			aCursor.close();
		}

		musicListDBHelper.close();

		// Hands the refilled list back so the view redraws with the new results.
		nextList.setListData(musicTrackList, true);
		
		// Zero rows over all three sections shows the no-result message.
		if (musicTrackList.size() == 0){
			nextList.displayNoResult();
		} else {
			nextList.dismissNoResult();
		}

		// The query is passed to the list so clicks can filter by it.
		nextList.setListClickFilter(string, 6);
	}

	private LocalMusicTrack getMusicTrackItemFromCursor(Cursor musicCursor) {

		int colum_count = musicCursor.getColumnCount();
		String[] columName = musicCursor.getColumnNames();

		LocalMusicTrack musicTrack = new LocalMusicTrack();

		// Starts at column 1, skipping column 0; each remaining column is copied into the track by
		// column name as a string.
		for (int i = 1; i < colum_count; i++) {
			musicTrack.set(columName[i], musicCursor.getString(i));
		}

		return musicTrack;
	}

	private Cursor getCursor(int id, MusicListDBHelper musicListDBHelper,
			String TabUdn, String str) {
		Cursor ret = null;
		// Any other id returns null, which startSearch treats the same as no rows.
		switch (id) {
		case 0:
			ret = musicListDBHelper.searchAlbumDisplayInfo(TabUdn,str);
			break;
		case 1:
			ret = musicListDBHelper.searchArtistDisplayInfo(TabUdn,str);
			break;
		case 3:
			ret = musicListDBHelper.searchMusicDisplayInfo(TabUdn,str);
			break;
		default:
			break;
		}
		return ret;
	}

	@Override
	public void changeSpeakerImpl() {
		// Each menu switch runs the base handling first, then closes this page.
		super.changeSpeakerImpl();
		finishActivity();
	}

	@Override
	public void otherServerImpl() {
		super.otherServerImpl();
		finishActivity();
	}

	@Override
	public void internetRadioImpl() {
		super.internetRadioImpl();
		finishActivity();
	}

	@Override
	public void onlineMusicImpl() {
		super.onlineMusicImpl();
		finishActivity();
	}

	@Override
	public void myMusicImpl() {
		super.myMusicImpl();
		finishActivity();
	}

	private void finishActivity() {
		finish();
		// Applies the page's exit animation to the close started by finish().
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}
	
	@Override
	public void toggleMenuImpl() {
		openMenuCloseInput();
	}
	
	@Override
	public void onKeyUpMenuImpl() {
		openMenuCloseInput();
	}
	
	/**
	 * Hides the soft keyboard before toggling the menu; with no decor view yet, only the toggle
	 * runs.
	 */
	protected void openMenuCloseInput(){
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken() ,0);
		}
		super.toggleMenuControl();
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
		con.unregisterReceiver(SearchPageBro);
		
		nextList.close();
		nextList = null;

		addDialog.destoryDialog();
		addDialog = null;
		
		// Drops pending messages so no dialog work runs after the page is torn down.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;

		blank.removeAllViews();
		blank = null;
		
		myCon = null;
		
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
	}
	
}
