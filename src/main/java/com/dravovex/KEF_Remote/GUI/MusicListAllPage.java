/*
 * Activity page that shows a track list for the device identified by TabUdn and lets each row add
 * its track to the playlist named by the PlayListID extra. onCreate loads the tracks, runs the
 * like-playlist check on them, and hands the list to a MusicListViewAssembly in edit mode.
 * startImpl then resolves the playlist name and decides whether the target is the favourites list.
 * Row edit buttons arrive on mHandler as message 2401 with the row index in arg1, which either
 * adds the track or, for favourites, toggles its like state. Each add or delete opens and closes
 * its own PlayListDBHelper.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicListAllPage extends BaseActivity {

	private final String TAG = MusicListAllPage.class.getSimpleName();
	private WeakReference<Context> myCon;
	private LinearLayout blank;
	/**
	 * 64*64*16 = 65536, passed to the ImageLoader as its size argument.
	 */
	private int MAX_ICON_SIZE=64*64*16;
	private ImageLoader mImageLoader;
	private MusicListDBLoader musicListDBLoader;
	private MusicListViewAssembly nextList;
	private int pageNum;
	private String playListName;
	private String playListID;
	private String TabUdn;
	/**
	 * One shared list: given to the DB loader, checked for likes, shown by nextList and indexed by
	 * mHandler, so all of them work on the same objects.
	 */
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
	/**
	 * Set in startImpl when playListID matches the default playlist's ID; switches row taps from
	 * add to toggle.
	 */
	private boolean isLikeList=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		myCon = new WeakReference<Context>(this);
		Intent intent = this.getIntent();
		playListID = intent.getStringExtra("PlayListID");
		TabUdn = intent.getStringExtra("TabUdn");
		pageNum=3;
		// finish() does not return, so onCreate returns here; startImpl would otherwise call
		// playListID.equals and fail on a null ID.
		if(playListID==null){
			Toast.makeText(myCon.get(), "null data !!!!! ", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		blank = (LinearLayout) findViewById(R.id.blank_space);
		mImageLoader=new ImageLoader(myCon.get(), MAX_ICON_SIZE);
		mImageLoader.setNeedShowAni(false);
		// mHandler is already set here, because field initialisers run before onCreate.
		nextList = new MusicListViewAssembly(myCon.get(), pageNum,mHandler, mImageLoader,TabUdn,blank,null,this.getLayoutInflater());
		nextList.setEnableHeader(true);
		nextList.setEnableLetter(true);
		nextList.setListState(MusicListGridViewAdapter.LIST_STATE_EDIT_ON);
		musicListDBLoader=new MusicListDBLoader(myCon.get(),musicTrackList);
		blank.addView(nextList.getListLayout());
		super.dismissSearchBtn();
		// Loading runs before startImpl, so the list is shown before the edit button type is
		// chosen.
		loadMusicListDataBase();
		startImpl();
	}
	
	private void loadMusicListDataBase(){
		NowPlayingListInfo nowPlayingList=new NowPlayingListInfo();
		nowPlayingList.setData(TabUdn, null, pageNum, null, null, null, 0);
		musicListDBLoader.getCurrentPageList(nowPlayingList);
		//Check like playlist
		PlayListDBHelper playListDBHelper=new PlayListDBHelper(myCon.get(),TabUdn);
	    // Runs on musicTrackList after the loader call and before setListData, so the list shown
	    // already carries this check's result.
	    playListDBHelper.checkLikePlayListTrackItemExist(musicTrackList);
		nextList.setListData(musicTrackList,true);
	}

	private void startImpl() {
		IntentFilter intentFilter = new IntentFilter();
		getApplicationContext().registerReceiver(MusicListAllPageBro,intentFilter);
		PlayListDBHelper playListDBHelper=new PlayListDBHelper(myCon.get(),TabUdn);//Check favorites playlist
		// The favourites ID is compared as a string, matching the string playListID taken from the
		// intent.
		String likeListID=String.valueOf(playListDBHelper.getPlayListViewID("My playlist default"));
		playListName=playListDBHelper.getPlayListViewName(playListID);
		// Closed here; only the name resolved above is kept.
		playListDBHelper.close();
		if(playListID.equals(likeListID)){
			// Favourites use the localised menu title instead of the stored name, and this name
			// also fills the add toast.
			playListName=getResources().getString(R.string.menu_favorites);
			nextList.setEditBtnType(MusicListGridViewAdapter.LIKE_TYPE);
			isLikeList=true;
		}else{
			nextList.setEditBtnType(MusicListGridViewAdapter.ADD_TYPE);
		}
	}

	private void broadcastReceiverImpl(Context context, Intent intent) {

	}
	


	private BroadcastReceiver MusicListAllPageBro = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2401) {
				int index=msg.arg1;
				// A stale or out-of-range index is ignored; e.g. with 5 tracks, index 5 gives 5 <
				// 6 and returns.
				if(musicTrackList==null||musicTrackList.size()<index+1)
				    return;
				LocalMusicTrack item = musicTrackList.get(index);
				// In favourites mode a tap flips the like state: the database first, then the
				// in-memory flag, then a redraw.
				if(isLikeList){//favorites
					if(item.getIsLike()){
						delTrackToLikePlayList(item);
						item.setIsLike(false);
					}else{
						// Here playListID is the favourites list, so adding likes the track again.
						addTrackToPlayList(item);
						item.setIsLike(true);
					}
					nextList.reflesh();
				}else{
				    // Outside favourites each tap inserts the track, with no flag change or
				    // redraw.
				    addTrackToPlayList(item);
				}
			}
		}
	};

	protected void onStart() {
		super.onStart();
		mLog.i(TAG, TAG + " onStart ");
	}

	protected void onResume() {
		super.onResume();
		mLog.i(TAG, TAG + " onResume ");
	}

	protected void onPause() {
		super.onPause();
		mLog.i(TAG, TAG + " onPause ");
	}

	protected void onStop() {
		super.onStop();
		mLog.i(TAG, TAG + " onStop ");
	}

	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG, TAG + " onDestroy ");
		// onCreate returned early on a null ID, so nothing was registered or created;
		// unregistering a receiver that was never registered would throw IllegalArgumentException.
		if(playListID==null)
			return;
		getApplicationContext().unregisterReceiver(MusicListAllPageBro);
		nextList.close();
		nextList=null;
		// Pending messages are dropped before nulling, so no queued 2401 runs against a closed
		// list.
		mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
        blank.removeAllViews();
        blank=null; 
        myCon=null;
        if(mImageLoader!=null){
	        mImageLoader.stop();
	    }
		System.gc();
	}

	public void onKeyUpBackImpl() {
		finishActivity();

	}

	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	private void delTrackToLikePlayList(LocalMusicTrack item){
    	if(item!=null){
    		PlayListDBHelper playListDBHelper=new PlayListDBHelper(myCon.get(),TabUdn);
    		playListDBHelper.deleteLikePlayListTrackItem(item);
    		playListDBHelper.close();
    	}
	}
	
    private void addTrackToPlayList(LocalMusicTrack item){
    	if(item!=null){
    		PlayListDBHelper playListDBHelper=new PlayListDBHelper(myCon.get(),TabUdn); 
    		playListDBHelper.insertPlayListTrackItem(playListID, item);
    		playListDBHelper.close();
    		// Toast text comes from the playlist_addto string, with its MusicItem and PlayList
    		// placeholders replaced by the track title and the playlist name.
    		Toast.makeText(myCon.get(), getResources().getString(R.string.playlist_addto).replace("MusicItem", item.getTitle()).replace("PlayList", playListName), Toast.LENGTH_SHORT).show();
    	}
    }
}
