/*
 * Activity that lists the playlists of tab "T0" under a header whose add button creates a new
 * playlist through the list view assembly. MusicListDBLoader.getCurrentPageList loads the
 * playlists into musicTrackList in onCreate, and the assembly displays that list. After that, the
 * list reloads only when mHandler gets code 2101 or after a playlist delete. Code 2103 enters edit
 * mode, which hides the header until the done button or the back key restores it.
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

public class PlayListPage extends BaseActivity{
	private final String TAG = PlayListPage.class.getSimpleName();
	
	/**
	 * Weak reference to this activity, used as the context for helpers; cleared in onDestroy.
	 */
	private WeakReference<Context> myCon;
	private int pageNum;
	
	private int MAX_ICON_SIZE = 64*1024;
	
	private ImageLoader mImageLoader;
	private ImageView tittleImg;
	private TextView title;
	
	private Button play_pause, add_btn , title_done_btn;
	
	private AddDialog addDialog = null;
	
	private MusicListViewAssembly nextList;
	private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
	private MusicListDBLoader musicListDBLoader;
	
	private LinearLayout blank;
	private View bigTitleLayout;
	
	private String TabUdn;

	private boolean enableEditMode = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG,TAG+" onCreate ");
		myCon=new WeakReference<Context>(this);
		// Nothing sets TabUdn before this point, so here it is always "T0".
		if(TabUdn==null){
			TabUdn = "T0";
		}
		
		blank = (LinearLayout) this.findViewById(R.id.blank_space);
		bigTitleLayout = getLayoutInflater().inflate(R.layout.music_list_big_title_for_list, blank ,false);
		tittleImg = (ImageView) bigTitleLayout.findViewById(R.id.song_item);
		title = (TextView) bigTitleLayout.findViewById(R.id.title);
		play_pause = (Button) bigTitleLayout.findViewById(R.id.play_pause);
		add_btn = (Button) bigTitleLayout.findViewById(R.id.add_btn);
		mImageLoader = new ImageLoader(myCon.get(),MAX_ICON_SIZE);
		// Image animations are switched off from the start, and both showEditMode and exitEditMode
		// leave them off.
		mImageLoader.setNeedShowAni(false);
		addDialog = new AddDialog(myCon.get(), mHandler);
		nextList = new MusicListViewAssembly(myCon.get(), 2, mHandler, mImageLoader,TabUdn,blank ,addDialog,getLayoutInflater());
		nextList.setEnableHeader(false);
		nextList.setEnableLetter(false);
		// The header is added before the list so it sits above it.
		blank.addView(bigTitleLayout);
		blank.addView(nextList.getListLayout(this.getResources(),true));
		
		super.dismissSearchBtn();
		pageNum = 2;
		musicListDBLoader = new MusicListDBLoader(myCon.get(), musicTrackList);
		super.enableBottomBar(mImageLoader);
		loadMusicListDataBase();
		startImpl();
	}
	private void loadMusicListDataBase(){
		nextList.clear();
		NowPlayingListInfo info = new NowPlayingListInfo();
		// Requests page type 2 with no playlist IDs and own-list flag "1"; the loader fills
		// musicTrackList in place.
		info.setData(TabUdn, null, 2, null, null, "1", 0);
		musicListDBLoader.getCurrentPageList(info);	
		boolean someItemFromMyPlayList = false;
		for(LocalMusicTrack track:musicTrackList){
			// The section header is turned on if any loaded item has IsMyPlayList "0". The loop
			// does not stop at the first match, but the result is the same.
			if(track.getIsMyPlayList().equals("0")){
				someItemFromMyPlayList = true;
			}
		}
		if(someItemFromMyPlayList){
			nextList.setEnableHeader(true);
		}else{
			nextList.setEnableHeader(false);
		}
		nextList.setListData(musicTrackList,false);
	}
	private void startImpl(){
		IntentFilter filter = new IntentFilter();//use BRO
		// The receiver is registered on the application context with an empty filter, and
		// onDestroy unregisters it from the same context.
		getApplicationContext().registerReceiver(PlayListPageBro, filter);//use BRO
		title.setText(R.string.menu_playlist);
		// This page has no play action; the header keeps only the add button.
		play_pause.setVisibility(View.GONE);
		tittleImg.setImageResource(R.drawable.playlist_icon_white);
		initBtn();
	}
	private void initBtn(){
		title_done_btn = super.getTitleDoneBtn();
		
		title_done_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				exitEditMode();
			}
		});
		add_btn.setVisibility(View.VISIBLE);
		add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				nextList.addNewPlayListImpl();
			}
		});
		
	}
	
	private BroadcastReceiver PlayListPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};
	private void broadcastReceiverImpl(Context context, Intent intent){

	}
	
	/**
	 * Message codes: 2101 reloads, 2102 deletes the playlist at row arg1 and reloads, and 2103
	 * enters edit mode; other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 2101){
				loadMusicListDataBase();
			}else if(msg.what == 2102){
				deletePlaylist(msg.arg1);
				// Reloading after the delete makes the row positions match the database again.
				loadMusicListDataBase();
			}else if(msg.what == 2103){
				showEditMode();
			}
		}
	};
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
		mImageLoader.setNeedShowAni(false);
	}
	/**
	 * position indexes the rows from the last load; that row's getPlayListID() picks the playlist
	 * to delete, and the helper is closed right after.
	 */
	private void deletePlaylist(int position){
		LocalMusicTrack data = musicTrackList.get(position);
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon.get(),TabUdn);
		playListDBHelper.deletePlayList(data.getPlayListID());
		playListDBHelper.close();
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
		getApplicationContext().unregisterReceiver(PlayListPageBro);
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
