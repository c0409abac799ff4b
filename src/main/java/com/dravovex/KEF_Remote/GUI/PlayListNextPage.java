/*
 * Activity that shows the tracks of one playlist, chosen by intent extras. The tracks sit beneath
 * a header with the playlist title, a song count with total minutes, a play button and, for the
 * user's own lists, an add button. MusicListDBLoader fills musicTrackList from the database, and
 * the list view assembly shows that same list; every onResume and every single-track delete
 * reloads it. The assembly reports back through mHandler, which deletes one track, clears the
 * tracks, or enters edit mode; edit mode hides the header until the done button or the back key
 * leaves it. The BRO_DMR_HAS_REMOTE and BRO_DMS_HAS_REMOTE broadcasts close the page, as do the
 * base class's speaker and source switches.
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
import java.util.Collections;
import java.util.Date;

public class PlayListNextPage extends BaseActivity{
	private final String TAG = PlayListNextPage.class.getSimpleName();
	
	/**
	 * Weak reference to this activity, used as the context for helpers; cleared in onDestroy.
	 */
	private WeakReference<Context> myCon;
	private int pageNum;
	
	/**
	 * Cache size handed to ImageLoader: 64*1024 = 65536.
	 */
	private int MAX_ICON_SIZE = 64*1024;
	
	private String playListID = null;
	private String playListOldID = null;
	private String playListName = null;
	
	private ImageLoader mImageLoader;
	private ImageView tittleImg;
	private TextView title, sub_title;
	
	private Button play_pause, add_btn , title_done_btn;
	
	private AddDialog addDialog = null;
	
	private MusicListViewAssembly nextList;
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
	private MusicListDBLoader musicListDBLoader;
	
	private LinearLayout blank;
	private View bigTitleLayout;
	
	private String TabUdn;
	private boolean isMyPlayList = false;

	private boolean enableEditMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG,TAG+" onCreate ");
		myCon=new WeakReference<Context>(this);
		Intent intent = getIntent();
		playListID = intent.getStringExtra("PlayListID");
		String tempStr = intent.getStringExtra("IsMyPlayList");
		// An absent extra leaves isMyPlayList false; any value other than "0", not only "1", makes
		// it true.
		if(tempStr!=null){
			if(tempStr.equals("0")){
				isMyPlayList = false;
			}else{
				isMyPlayList = true;
			}
		}
		playListName = intent.getStringExtra("PlayListName");
		playListOldID = intent.getStringExtra("PlayListOldID");
		TabUdn = intent.getStringExtra("TabUdn");
		String likeList = intent.getStringExtra("isLikeList");
		// With no PlayListID the page shows a toast and calls finish(), but finish() does not
		// return from onCreate, so the setup below still runs.
		if(playListID==null){
			Toast.makeText(myCon.get(), "null data !!!!! ", Toast.LENGTH_SHORT).show();
			finish();
		}
		// A null or empty TabUdn falls back to "T0", and that tab is used for the list view and
		// every database helper here.
		if(TabUdn==null || TabUdn.length()==0){
			TabUdn = "T0";
		}
		
		blank = (LinearLayout) this.findViewById(R.id.blank_space);
		mImageLoader = new ImageLoader(myCon.get(),MAX_ICON_SIZE);
		addDialog = new AddDialog(myCon.get(), mHandler);
		bigTitleLayout = getLayoutInflater().inflate(R.layout.music_list_big_title_for_list, blank ,false);
		tittleImg = (ImageView) bigTitleLayout.findViewById(R.id.song_item);
		title = (TextView) bigTitleLayout.findViewById(R.id.title);
		sub_title = (TextView) bigTitleLayout.findViewById(R.id.sub_title);
		play_pause = (Button) bigTitleLayout.findViewById(R.id.play_pause);
		add_btn = (Button) bigTitleLayout.findViewById(R.id.add_btn);
		// The assembly gets mHandler so that messages it posts reach handleMessage below. Page
		// type 2 is also passed to setListClickFilter and stored in pageNum.
		nextList = new MusicListViewAssembly(myCon.get(), 2, mHandler, mImageLoader,TabUdn ,blank ,addDialog,getLayoutInflater());
		nextList.setEnableHeader(false);
		nextList.setEnableLetter(false);
		// The click info carries the raw IsMyPlayList string, which may be null, rather than the
		// derived boolean.
		nextList.setListClickPlayListInfo(playListID,playListOldID,tempStr);
		nextList.setListClickFilter(null, 2);
		// The header is added before the list so it sits above it.
		blank.addView(bigTitleLayout);
		blank.addView(nextList.getListLayout());
		
		super.dismissSearchBtn();
		pageNum = 2;
		
		// Any non-null isLikeList extra, whatever its value, selects the favourites icon and
		// title.
		if(likeList!=null){
			tittleImg.setImageResource(R.drawable.favourites_icon_white);
			title.setText(R.string.menu_favorites);
		}else {
			// The literal name "Recently played" is shown as a localized string. The same literal
			// is checked when loading and when deciding on the add button.
			if(playListName.equals("Recently played")){
				title.setText(getResources().getString(R.string.playlist_recentlyPlayed));
			}else{
				title.setText(playListName);
			}
			tittleImg.setImageResource(R.drawable.star_white);
		}
		// Only the user's own lists, other than Recently played, make the add button visible;
		// otherwise it keeps its layout visibility.
		if(playListName!=null){
			if(isMyPlayList){
				if (!playListName.equals("Recently played")) {
					add_btn.setVisibility(View.VISIBLE);
				}
			}
		}
		musicListDBLoader = new MusicListDBLoader(myCon.get(), musicTrackList);
		super.enableBottomBar(mImageLoader);
		// Registers the receiver and click handlers. The track data itself is loaded in onResume,
		// which runs after onCreate.
		startImpl();
	}
	private void loadMusicListDataBase(){
		nextList.clear();
		// Fills musicTrackList in place; it is the same list object handed to the loader in
		// onCreate.
		musicListDBLoader.loadPlayListDataBase(TabUdn, playListID , playListOldID ,isMyPlayList,true);
		// The recently played list is loaded in the opposite order to how it is shown, so it is
		// reversed after each load, and a tap's position is turned back to the loaded order.
		if(playListName.equals("Recently played")){
			Collections.reverse(musicTrackList);
			nextList.setListClickReversed(true);
		}
		// Hands the possibly reversed list to the view, then recomputes the subtitle from it.
		nextList.setListData(musicTrackList,true);
		displaySubTitle();
	}
	private void displaySubTitle(){
		int sumOfSongs = musicTrackList.size();
		int min = sumDuration();
		String displayText = "";
		// Zero or one track uses the singular song string; two or more use the plural.
		if(sumOfSongs < 2){
			displayText = musicTrackList.size() + " " + getResources().getString(R.string.musiclist_song);
		}else{
			displayText = musicTrackList.size() + " " + getResources().getString(R.string.musiclist_songs);
		}
		// A total of 0 minutes adds no minutes part; for example, 1 appends ", 1" and the singular
		// minute string.
		if(min == 1){
			displayText += ", ";
			displayText += min ;
			displayText += " "+getResources().getString(R.string.musiclist_min);
		}else if(min >= 2){
			displayText += ", ";
			displayText += min ;
			displayText += " "+getResources().getString(R.string.musiclist_mins);
		}
		sub_title.setText(displayText);
	}
	private int sumDuration() {
		// Each duration is parsed as mm:ss, and the parsed minutes and seconds are summed
		// separately. For example, 3:40 and 2:50 give min 5 and second 90, so the result is 5 +
		// 90/60 = 6; integer division drops the leftover 30 seconds.
		SimpleDateFormat simpleDate = new SimpleDateFormat("mm:ss");
		Date d = null;
		int min = 0;
		int second = 0;
		for (LocalMusicTrack item : musicTrackList) {
			// A null duration, or one not in mm:ss form, throws; the catch skips it, so it adds
			// nothing.
			try {
				d = simpleDate.parse(item.getDuration());
				min += d.getMinutes();
				second += d.getSeconds();
			} catch (Exception e) {

			}
			
		}
		return min + second/60;
	}
	private void startImpl(){
		IntentFilter filter = new IntentFilter();//use BRO
		filter.addAction("BRO_DMR_HAS_REMOTE");
		filter.addAction("BRO_DMS_HAS_REMOTE");
		// The receiver is registered on the application context, so onDestroy unregisters it from
		// that same context.
		getApplicationContext().registerReceiver(PlayListNextPageBro, filter);//use BRO
		initBtn();
	}
	private void initBtn(){
		title_done_btn = super.getTitleDoneBtn();
		title_done_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				exitEditMode();
			}
		});
		play_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Playback starts only for a non-empty list. The NowPlayingListInfo describes this
				// playlist by tab, page type 2, both IDs and the "1"/"0" own-list flag, and is
				// sent in a BRO_TRACK_CLICK_IMPL broadcast.
				if(musicTrackList !=null){
					int num = musicTrackList.size();
					if(num > 0){
						NowPlayingListInfo info = new NowPlayingListInfo();
						info.setData(TabUdn, null, 2, playListID, playListOldID, isMyPlayList ? "1" : "0", 0);
						Intent mIntent = new Intent("BRO_TRACK_CLICK_IMPL");
						mIntent.putExtra("nowPlayingListInfo", info);
						sendBroadcast(mIntent);
					}
				}
			}
		});
		add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				nextList.startAllPage(playListID);
			}
		});
		
	}
	
	private BroadcastReceiver PlayListNextPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};
	private void broadcastReceiverImpl(Context context, Intent intent){
		try{
			// Both actions close the page the same way. A null action throws, and the catch logs
			// it.
			if (intent.getAction().equals("BRO_DMR_HAS_REMOTE")) {
				finishActivity();
			}
			else if (intent.getAction().equals("BRO_DMS_HAS_REMOTE")) {
				finishActivity();
			}
		}catch(Exception e){
			mLog.e(TAG,"broadcastReceiverImpl error "+e);
		}
		
	}
	/**
	 * Message codes: 1202 deletes the track at position arg1, 1203 runs allList, and 1204 enters
	 * edit mode; other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 1202){
				mLog.wtf(TAG, "handleMessage MSG_DEL_LIST "+"");
				delList(msg.arg1);
			}else if(msg.what == 1203){
				allList();
			}else if(msg.what == 1204){
				showEditMode();
			}
		}
	};
	/**
	 * Edit mode hides the header, shows the title done button and stops image animations;
	 * exitEditMode reverses each of these steps.
	 */
	private void showEditMode(){
		super.enableTitleDoneBtn();
		bigTitleLayout.setVisibility(View.GONE);
		enableEditMode = true;
		nextList.setListState(MusicListGridViewAdapter.LIST_STATE_EDIT_ON);
		mImageLoader.setNeedShowAni(false);
	}
	private void exitEditMode(){
		super.disableTitleDoneBtn();
		bigTitleLayout.setVisibility(View.VISIBLE);
		enableEditMode = false;
		nextList.setListState(MusicListGridViewAdapter.LIST_STATE_EDIT_OFF);
		mImageLoader.setNeedShowAni(true);
	}
	/**
	 * pos indexes musicTrackList in its current order, which for Recently played is the reversed
	 * order. The track object found there is deleted, then the list reloads so positions match the
	 * database again.
	 */
	public void delList(int pos){
		if(nextList != null){
			LocalMusicTrack data = musicTrackList.get(pos);
			// Each delete opens a database helper for this tab and closes it right after.
			PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(),TabUdn);
			playListDBHelper.deletePlayListTrackItem(data);
			playListDBHelper.close();
			loadMusicListDataBase();
			mLog.wtf(TAG, "delList!!!!!!!!!!1 "+pos);
		}
	}
	public void allList() {
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(),TabUdn);
		playListDBHelper.deleteWholePlayListTrackItems(null);
		playListDBHelper.close();
		loadMusicListDataBase();
	}
	public void changeSpeakerImpl(){
		super.changeSpeakerImpl();
		finishActivity();
	}
	public void otherServerImpl(){
		super.otherServerImpl();
		finishActivity();
	}
	public void internetRadioImpl(){
		super.internetRadioImpl();
		finishActivity();
	}
	public void onlineMusicImpl(){
		super.onlineMusicImpl();
		finishActivity();
	}
	/**
	 * Back leaves edit mode first; a second back closes the page.
	 */
	public void onKeyUpBackImpl(){
		if(enableEditMode){
			exitEditMode();
		}
		else{
			finishActivity();
		}
	}
	/**
	 * Calling overridePendingTransition right after finish() makes the exit use the
	 * activity_in2/activity_out2 animations.
	 */
	private void finishActivity(){
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
	@Override
	protected void onStart() {
		super.onStart();
		mLog.i(TAG,TAG+" onStart ");
	}
	@Override
	protected void onResume() {
		super.onResume();
		mLog.i(TAG,TAG+" onResume ");
		loadMusicListDataBase();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mLog.i(TAG,TAG+" onPause ");
	}
	@Override
	protected void onStop() {
		super.onStop();
		mLog.i(TAG,TAG+" onStop ");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG,TAG+" onDestroy ");//use BRO
		getApplicationContext().unregisterReceiver(PlayListNextPageBro);
		nextList.close();
		nextList = null;
		addDialog.destoryDialog();
		addDialog = null;
		// Pending handler messages are removed before mHandler is nulled, so none are handled
		// after teardown.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		blank.removeAllViews();
		blank = null;
		myCon = null;
		if(mImageLoader!=null){
			mImageLoader.stop();
		}
	}
}
