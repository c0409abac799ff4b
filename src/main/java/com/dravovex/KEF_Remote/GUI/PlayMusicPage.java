/*
 * Shows the now-playing screen, with album-art pager, title, progress, transport, repeat/shuffle,
 * like and volume controls, and talks to the playback side only through broadcasts. Button presses
 * send action-only intents such as "BRO_PLAY_MUSIC_PLAY". A receiver registered on the application
 * context in startImpl routes each incoming status intent (progress, tracks, volume, mode, control
 * lock, speaker groups) to a setter that redraws the views. mHandler carries requests from the
 * album-art helper and the queue list back onto the UI thread. A one-thread scheduler hides the
 * volume bar four seconds after the last volume interaction, and onDestroy tears down the
 * receiver, scheduler, handler and image loader.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrDisplayItem;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PlayMusicPage extends BaseActivity{
	
	private final String         TAG = PlayMusicPage.class.getSimpleName();
	
	private LinearLayout         blank;//包含所有的views
	
	private FrameLayout          album_art_area;
	private ViewPager            albumArtViewPager;
	private ImageView            cover_album_art_img;
	
	private FrameLayout          loading_music_layout;
	private ImageView            loading_music_progress;
	
	private FrameLayout          sound_control_bar_layout;
	private Button               sound_mute;
	private Button               sound_control_bar_disable;
	private SeekBar              sound_seekbar;
	private LinearLayout         speaker_volume_list_view;
	
	private FrameLayout          info_bar_layout;
	private TextView             song_title;
	private TextView             song_sub_title;
	
	private Button               play_music_lock_btn;
	private Button               play_music_sound_btn;
	
	private TextView             playTimeText;
	private TextView             durationText;
	private TextView             speedText;
	private SeekBar              play_process_seekable;
	private SeekBar              play_seekbar;
	private Button               play_seekbar_cover;
	
	private LinearLayout         play_music_control_bar;
	private Button               play_music_repeat_btn;
	private Button               play_music_back_btn;
	private Button               play_music_play_btn;
	private Button               play_music_pause_btn;
	private Button               play_music_seek_btn;
	private Button               play_music_shuffle_btn;
	private Button               play_music_like_btn;
	private ImageView            add_to_like;
	
	private LinearLayout         queueBlank;
	private MusicListViewAssembly queueList;
	
	private PlayMusicPageAlbumArt playMusicPageAlbumArt;
	
	private boolean buttonLock=false;
	
	/**
	 * A single worker thread; every caller cancels the pending hide before scheduling a new one,
	 * so normally only the latest four-second timer fires.
	 */
	private ScheduledExecutorService  soundControlBarThreadPool = Executors.newScheduledThreadPool(1);
	/**
	 * Although typed as a Thread, this class never starts it; it is only handed to the scheduler
	 * as a Runnable, and its run() posts the real work to the UI thread.
	 */
	private Thread                    soundControlBarThreadRunnable;
	private ScheduledFuture<?>        soundControlBarThread;
	
	private int MAX_ICON_SIZE=1048576; // 1024*1024
	
	private ImageLoader mImageLoader;//加载图片Loader
	
	private ArrayList<DmrGroupDisplayItem> curDmrList;//在group中的speaker的列表
	/**
	 * Holds one entry per speaker of the chosen group when that group has two or more speakers,
	 * and is empty otherwise. Its size decides whether the main volume bar drives one device or
	 * shifts every group member.
	 */
	private ArrayList<VolumeControlItem> speakerVolumeControlBarViewList;
	
	private MusicListDBLoader  musicListDBLoader;
	private ShoutCastLoader    shoutCastLoader;
	/**
	 * The same list instance is given to the queue view and to both loaders, and
	 * sendNowPlayingListInfo rebinds it after asking a loader for data.
	 */
	private ArrayList<LocalMusicTrack> musicTrackList;//要显示给queuePage的列表
	/**
	 * Set in setCurrentTracks from the middle element of the three-track array. It stays null
	 * until that broadcast arrives, and both like buttons act on it.
	 */
	private LocalMusicTrack            currentTrack;//当前track
	private Button                     open_speaker_list_button;
	
	/**
	 * The lists are created up front so that broadcast handlers can iterate them before any data
	 * has arrived.
	 */
	public PlayMusicPage(){
		musicTrackList=new ArrayList<LocalMusicTrack>();
		curDmrList=new ArrayList<DmrGroupDisplayItem>();
		speakerVolumeControlBarViewList=new ArrayList<VolumeControlItem>();
	}
	
	/**
	 * Context used for helpers, loaders and toasts; onDestroy sets it to null, so any myCon.get()
	 * after that would throw.
	 */
	private WeakReference<Context> myCon;
	
	/**
	 * Order matters: the views must exist before initBtn attaches listeners and before startImpl
	 * registers the receiver whose handlers touch them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG+" onCreate ");
		myCon=new WeakReference<Context>(this);
		initView();
		initBtn();
		startImpl();
	}
	
	private void initView(){
		blank=(LinearLayout)findViewById(R.id.blank_space);
		// The layout is inflated against blank without attaching, so it takes the container's
		// layout params, and is then added explicitly further down.
		View mContentView=getLayoutInflater().inflate(R.layout.play_music_page, blank, false);
		
		queueBlank=(LinearLayout)mContentView.findViewById(R.id.quue_list_blank);
		album_art_area=(FrameLayout)mContentView.findViewById(R.id.album_art_area);
		albumArtViewPager=(ViewPager)mContentView.findViewById(R.id.albumArtViewPager);
		cover_album_art_img=(ImageView)mContentView.findViewById(R.id.cover_album_art_img);
		loading_music_layout=(FrameLayout)mContentView.findViewById(R.id.loading_music_layout);
		loading_music_progress=(ImageView)mContentView.findViewById(R.id.loading_music_progress);
		sound_control_bar_layout=(FrameLayout)mContentView.findViewById(R.id.sound_control_bar_layout);
		sound_mute=(Button)mContentView.findViewById(R.id.sound_mute);
		sound_control_bar_disable=(Button)mContentView.findViewById(R.id.sound_control_bar_disable);
		sound_seekbar=(SeekBar)mContentView.findViewById(R.id.sound_seekbar);
		speaker_volume_list_view=(LinearLayout)mContentView.findViewById(R.id.speaker_volume_list_view);
		open_speaker_list_button=(Button)mContentView.findViewById(R.id.open_speaker_list_button);
		info_bar_layout=(FrameLayout)mContentView.findViewById(R.id.info_bar_layout);
		song_title=(TextView)mContentView.findViewById(R.id.song_title);
		song_sub_title=(TextView)mContentView.findViewById(R.id.song_sub_title);
		play_music_lock_btn=(Button)mContentView.findViewById(R.id.play_music_lock_btn);
		play_music_sound_btn=(Button)mContentView.findViewById(R.id.play_music_sound_btn);
		playTimeText=(TextView)mContentView.findViewById(R.id.playTimeText);
		durationText=(TextView)mContentView.findViewById(R.id.durationText);
		speedText=(TextView)mContentView.findViewById(R.id.speedText);
		play_process_seekable=(SeekBar)mContentView.findViewById(R.id.play_process_seekable);
		play_seekbar=(SeekBar)mContentView.findViewById(R.id.play_seekbar);
		play_seekbar_cover=(Button)mContentView.findViewById(R.id.play_seekbar_cover);
		play_music_control_bar=(LinearLayout)mContentView.findViewById(R.id.play_music_control_bar);
		play_music_repeat_btn=(Button)mContentView.findViewById(R.id.play_music_repeat_btn);
		play_music_back_btn=(Button)mContentView.findViewById(R.id.play_music_back_btn);
		play_music_play_btn=(Button)mContentView.findViewById(R.id.play_music_play_btn);
		play_music_pause_btn=(Button)mContentView.findViewById(R.id.play_music_pause_btn);
		play_music_seek_btn=(Button)mContentView.findViewById(R.id.play_music_seek_btn);
		play_music_shuffle_btn=(Button)mContentView.findViewById(R.id.play_music_shuffle_btn);
		play_music_like_btn=(Button)mContentView.findViewById(R.id.play_music_like_btn);
		add_to_like=(ImageView)mContentView.findViewById(R.id.add_to_like);
		
		blank.addView(mContentView);
		
		//开始不显示音量栏
		sound_control_bar_layout.setVisibility(View.GONE);
		
		super.dismissSearchBtn();
		
		// Hide task for the volume bar. It runs on the scheduler thread, so it moves to the UI
		// thread before touching views, then asks for the current volume again after hiding.
		soundControlBarThreadRunnable=new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// It acts only while the bar is still shown, so a bar the user already
						// closed does not trigger another volume request.
						if(sound_control_bar_layout.isShown()){
							sound_control_bar_layout.setVisibility(View.GONE);
							sendBRO("BRO_PLAY_MUSIC_GET_VOLUME");
						}
					}
				});
			}
		};
		
		// myCon is set in onCreate just before initView runs, so get() returns this activity here.
		mImageLoader=new ImageLoader(myCon.get(), MAX_ICON_SIZE);
		// The helper receives mHandler; its messages are handled by the codes in handleMessage
		// below.
		playMusicPageAlbumArt=new PlayMusicPageAlbumArt(myCon.get(), mHandler, albumArtViewPager, mImageLoader, cover_album_art_img, info_bar_layout);
		
		// Tablets show the queue beside the player. On phones the queue is hidden and the
		// title-bar queue action opens QueuePage instead (see initBtn).
		if(g_2.isTablet){
			queueBlank.setVisibility(View.VISIBLE);
			queueListInit();
		}else{
			queueBlank.setVisibility(View.GONE);
		}
		
		// With needLoadSign the spinner stays up until a progress broadcast reports isBusy false.
		// Without it the overlay and the disabled-volume cover start hidden.
		if(getIntent().getBooleanExtra("needLoadSign", false)){
			setLoadingMusicLayout(true, true);
		}else{
			setLoadingMusicLayout(false, false);
			sound_control_bar_disable.setVisibility(View.GONE);
		}
		
		// g_2.VERSION picks the volume scale. Version 2 uses 0–15 with a long-press step of 1 and
		// hides the lock, sound and speaker-list controls. Versions 0 and 1 use 0–100 with step 5,
		// and any other value leaves the seekbar's default max.
		if(g_2.VERSION==2){
			sound_seekbar.setMax(15);
			play_music_lock_btn.setVisibility(View.GONE);
			play_music_sound_btn.setVisibility(View.GONE);
			open_speaker_list_button.setVisibility(View.GONE);
			speaker_volume_list_view.setVisibility(View.GONE);
			
			g_2.VOLUM_LONG_PRESS_SETP=1;
		}else if(g_2.VERSION==1){
			sound_seekbar.setMax(100);
			g_2.VOLUM_LONG_PRESS_SETP=5;
		}else if(g_2.VERSION==0){
			sound_seekbar.setMax(100);
			g_2.VOLUM_LONG_PRESS_SETP=5;
		}
	}
	
	/**
	 * Builds the tablet queue list over musicTrackList and creates the two loaders that
	 * sendNowPlayingListInfo later uses. An exception is only logged, so the fields assigned after
	 * the failing step stay null.
	 */
	private void queueListInit(){
		try{
			queueList=new MusicListViewAssembly(myCon.get(), 4, mHandler, mImageLoader, null, queueBlank, null, getLayoutInflater());
			queueList.setEnableHeader(false);
			queueList.setEnableLetter(false);
			queueBlank.addView(queueList.getListLayout());
			queueList.setListData(musicTrackList, true);
			queueList.clear();
			musicListDBLoader=new MusicListDBLoader(myCon.get(), musicTrackList);
			shoutCastLoader=new ShoutCastLoader(myCon.get(), musicTrackList);
			
			//基本上是竖屏的模式，这样调整大小
			int linkWidth=g_2.screenWidthPixels-playMusicPageAlbumArt.getAlbumArtLessHeight();
			queueBlank.setLayoutParams(new LinearLayout.LayoutParams(linkWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		}catch(Exception e){
			mLog.e(TAG, "queueListInit error "+e);
		}
	}
	
	private void initBtn(){
		if(!g_2.isTablet){
			super.titleQueueListImpl();//大屏幕的queuelist已经一直显示，所以不需要快捷按键
		}
		
		ButtonChanged.setButtonFocusChanged(sound_mute, 2);
		sound_mute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBRO("BRO_SOUND_MUTE");
			}
		});
		
		
		ButtonChanged.setButtonFocusChanged(play_music_sound_btn, 2);
		play_music_sound_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundControlBarImpl();
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_lock_btn, 2);
		play_music_lock_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_LOCK");
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_repeat_btn, 2);
		play_music_repeat_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_REPEAT");
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_back_btn, 2);
		// Back and seek do not broadcast here: they turn the album-art pager to page 0 or page 2.
		// Both are ignored while the spinner overlay is up.
		play_music_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkIsLoadShow()){
					return ;
				}
				playMusicPageAlbumArt.setPage(0);
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_play_btn, 2);
		play_music_play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown right after sending, which blocks further transport taps
				// until a progress broadcast with isBusy false or a control-lock broadcast hides
				// it.
				if(checkIsLoadShow()){
					return ;
				}
				sendBRO("BRO_PLAY_MUSIC_PLAY");
				setLoadingMusicLayout(true, true);
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_pause_btn, 2);
		play_music_pause_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkIsLoadShow()){
					return ;
				}
				sendBRO("BRO_PLAY_MUSIC_PAUSE");
				setLoadingMusicLayout(true, true);
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_seek_btn, 2);
		play_music_seek_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkIsLoadShow()){
					return ;
				}
				playMusicPageAlbumArt.setPage(2);
			}
		});
		
		ButtonChanged.setButtonFocusChanged(play_music_shuffle_btn, 2);
		play_music_shuffle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_SHUFFLE");
			}
		});
		
		// The flag records whether the latest progress change came from a finger. It is reset
		// after each release, so progress set by incoming broadcasts never triggers a seek. The
		// sent "Progress" is in seekbar units.
		play_process_seekable.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			private boolean isFromUser=false;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				goSeek(seekBar);
				isFromUser=false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				isFromUser=fromUser;
			}
			
			private void goSeek(SeekBar seekBar){
				if(isFromUser){
					int seekValue=seekBar.getProgress();
					Intent bro=new Intent();
					bro.setAction("BRO_PLAY_MUSIC_SEEK");
					bro.putExtra("Progress", seekValue);
					sendBroadcast(bro);
				}
			}
		});
		
		// The main bar uses the listener without a speaker item, so it either sets the single
		// device's volume or shifts every group member by the same step.
		sound_seekbar.setOnSeekBarChangeListener(new VolumeBarChangeListener());
		
		// Toggles currentTrack in the like playlist using a fresh DB read each time. addToLikeList
		// and deleteToLikeList skip a null track, but the icon is set regardless.
		play_music_like_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayListDBHelper helper=new PlayListDBHelper(myCon.get(), null);
				boolean isInLikeList=helper.checkLikePlayListTrackItemExist(currentTrack);
				helper.close();
				if(isInLikeList){
					deleteToLikeList(currentTrack);
					play_music_like_btn.setBackgroundResource(R.drawable.like_icon_grey);
				}else{
					addToLikeList(currentTrack);
					play_music_like_btn.setBackgroundResource(R.drawable.like_icon_gold);
				}
			}
		});
		
		add_to_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only logs; execution continues with the null track.
				if(currentTrack == null){
					mLog.wtf(TAG, "add_to_like currentTrack null!!!!!!!!!!!");
				}
				PlayListDBHelper helper=new PlayListDBHelper(myCon.get(), null);
				boolean isInLikeList=helper.checkLikePlayListTrackItemExist(currentTrack);
				helper.close();
				if(isInLikeList){
					deleteToLikeList(currentTrack);
					add_to_like.setBackgroundResource(R.drawable.like_icon_grey);
				}else{
					addToLikeList(currentTrack);
					add_to_like.setBackgroundResource(R.drawable.like_icon_gold);
				}
			}
		});
		
		// Toggles the per-speaker bars and restarts the four-second hide timer, so the volume bar
		// stays open while the list is in use.
		open_speaker_list_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(speaker_volume_list_view.isShown()){
					speaker_volume_list_view.setVisibility(View.GONE);
				}else{
					speaker_volume_list_view.setVisibility(View.VISIBLE);
				}
				resetDelayThread();
			}
		});
		
		super.enableTitleSpeakerChooseBtn(mImageLoader);
	}
	
	/**
	 * Called on every user volume change and list toggle, so the bar hides only after four seconds
	 * without volume interaction.
	 */
	private void resetDelayThread(){
		if(soundControlBarThread != null){
			soundControlBarThread.cancel(true);
		}
		soundControlBarThread=soundControlBarThreadPool.schedule(soundControlBarThreadRunnable, 4, TimeUnit.SECONDS);
	}
	
	/**
	 * Each like-list operation opens its own PlayListDBHelper and closes it straight after the
	 * single call.
	 */
	private void addToLikeList(LocalMusicTrack track){
		if(track != null){
			PlayListDBHelper helper=new PlayListDBHelper(myCon.get(), null);
			helper.insertPlayListTrackItem(null, track);
			helper.close();
		}
	}
	
	private void deleteToLikeList(LocalMusicTrack track){
		if(track != null){
			PlayListDBHelper helper=new PlayListDBHelper(myCon.get(), null);
			helper.deleteLikePlayListTrackItem(track);
			helper.close();
		}
	}
	
	/**
	 * Replaces the base title-bar queue action with a QueuePage launch using the
	 * activity_in/activity_out transition. initBtn enables it only on phones.
	 */
	@Override
	public void titleQueueListImpl() {
		Intent in=new Intent(myCon.get(), QueuePage.class);
		myCon.get().startActivity(in);
		((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * The receiver is registered on the application context, so onDestroy must unregister it from
	 * that same context. "android.intent.action.PHONE_STATE" is the value of
	 * TelephonyManager.ACTION_PHONE_STATE_CHANGED checked in broadcastReceiverImpl.
	 */
	private void startImpl(){
		IntentFilter MyPlayMusicPageIT=new IntentFilter();
		MyPlayMusicPageIT.addAction("BRO_SEND_CUR_PROCESS_INFO");
		MyPlayMusicPageIT.addAction("BRO_SEND_CUR_TRACK_INFO");
		MyPlayMusicPageIT.addAction("BRO_SEND_CUR_TRACKS_DISPLAY_INFO");
		MyPlayMusicPageIT.addAction("BRO_SEND_PLAY_MODE");
		MyPlayMusicPageIT.addAction("BRO_PLAYER_ENABLE_ACTION");
		MyPlayMusicPageIT.addAction("BRO_SEND_PLAYER_VOLUME");
		MyPlayMusicPageIT.addAction("BRO_HAS_BEEN_CONTROL");
		MyPlayMusicPageIT.addAction("BRO_SEND_NOW_PLAYING_LIST_INFO");
		MyPlayMusicPageIT.addAction("BRO_SHOUTCAST_SPEED_COUNT");
		MyPlayMusicPageIT.addAction("BRO_SERVER_TYPE_CHANGE");
		MyPlayMusicPageIT.addAction("BRO_DMR_HAS_REMOTE");
		MyPlayMusicPageIT.addAction("BRO_DMS_HAS_REMOTE");
		MyPlayMusicPageIT.addAction("BRO_A2DP_DISCONNECT");
		MyPlayMusicPageIT.addAction("android.intent.action.PHONE_STATE");
		MyPlayMusicPageIT.addAction("BRO_SEND_DMR_LIST");
		getApplicationContext().registerReceiver(PlayMusicPageBro, MyPlayMusicPageIT);
		// This is sent only after registration, so the BRO_SEND_DMR_LIST reply can be received and
		// used to build the speaker volume bars.
		sendBRO("BRO_GET_DMR_LIST");
	}
	
	/**
	 * The page announces itself on every start, not only on creation.
	 */
	protected void onStart() {
		super.onStart();
		mLog.i(TAG, TAG+" onStart ");
		sendBRO("BRO_PLAY_MUSIC_PAGE_START");
	}
	
	/**
	 * The receiver is registered without a scheduler Handler, so onReceive runs on the main thread
	 * and the handlers can update views directly.
	 */
	private BroadcastReceiver PlayMusicPageBro=new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
    };
    
    /**
     * Dispatches on the action string. An exception thrown by any branch is logged together with
     * the action instead of propagating out of onReceive.
     */
    private void broadcastReceiverImpl(Context context, Intent intent){
    	try{
    		if(intent.getAction().equals("BRO_SEND_CUR_PROCESS_INFO")){
    			int curPlayProcess = intent.getIntExtra("curPlayProcess", 0);
    			String curTrackDuration = intent.getStringExtra("curTrackDuration");
    			String curPlayTime = intent.getStringExtra("playTime");
    			// isBusy defaults to true, so a progress intent without this extra keeps the
    			// loading overlay visible.
    			boolean isBusy=intent.getBooleanExtra("isBusy", true);
    			setPlayProcess(curPlayProcess, curTrackDuration, curPlayTime);
    			
    			if(!isBusy){
    				setLoadingMusicLayout(false, false);
    				sound_control_bar_disable.setVisibility(View.GONE);
    			}
    		}else if(intent.getAction().equals("BRO_SEND_CUR_TRACKS_DISPLAY_INFO")){
				// The array is expected as [previous, current, next]. setCurrentTracks casts
				// indexes 0–2, and curTrackImpl ignores arrays that are not exactly three long.
				Parcelable[] tracks = intent.getParcelableArrayExtra("CurrentTracks");
				setCurrentTracks(tracks);
				curTrackImpl(tracks);
			}else if(intent.getAction().equals("BRO_SEND_CUR_TRACK_INFO")){
				refleshCurTrackInfo(intent);
			}else if(intent.getAction().equals("BRO_SEND_PLAY_MODE")){
				boolean isModeShuffle = intent.getBooleanExtra("isModeShuffle", false);
				// RepeatMode defaults to 1; setModeBtn shows how mode 1 combines with shuffle.
				int repeatMode = intent.getIntExtra("RepeatMode", 1);
				setModeBtn(isModeShuffle, repeatMode);
				playMusicPageAlbumArt.setIsModeShuffle(isModeShuffle);
			}else if(intent.getAction().equals("BRO_PLAYER_ENABLE_ACTION")){
				setPlayerEnableAction(intent);
			}else if(intent.getAction().equals("BRO_SEND_PLAYER_VOLUME")){
				setPlayerVolume(intent);
			}else if(intent.getAction().equals("BRO_HAS_BEEN_CONTROL")){
				disableControl(intent);
			}else if(intent.getAction().equals("BRO_SEND_NOW_PLAYING_LIST_INFO")){
				sendNowPlayingListInfo(intent);
			}else if(intent.getAction().equals("BRO_SHOUTCAST_SPEED_COUNT")){
				speedInfoImpl(intent);
			}else if(intent.getAction().equals("BRO_SERVER_TYPE_CHANGE")){
				// A server-type change finishes without the custom exit animation, unlike the
				// remote, A2DP and call cases, which use finishActivity.
				finish();
			}else if(intent.getAction().equals("BRO_DMS_HAS_REMOTE")){
				finishActivity();
			}else if(intent.getAction().equals("BRO_DMR_HAS_REMOTE")){
				finishActivity();
			}else if(intent.getAction().equals("BRO_A2DP_DISCONNECT")){
				finishActivity();
			}else if(intent.getAction().equals(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
				TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if(tm.getCallState()==TelephonyManager.CALL_STATE_RINGING){
					finishActivity();
				}
			}else if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				finishActivity();
			}else if(intent.getAction().equals("BRO_SEND_DMR_LIST")){
				// A null list is ignored, so the existing speaker bars stay. Otherwise the list
				// replaces curDmrList, the per-speaker bars are rebuilt and the title-bar speaker
				// chooser is refreshed.
				ArrayList<DmrGroupDisplayItem> dmrDisList=intent.getParcelableArrayListExtra("DeviceItemList");
				if(dmrDisList!=null){
					curDmrList=dmrDisList;
					resetGroupVolumeListBar(curDmrList);
					super.reloadDmrGroupItem(curDmrList);
				}
			}
    	}catch(Exception e){
    		mLog.e(TAG, "broadcastReceiverImpl "+intent.getAction()+" error "+e);
    	}
    }
    
    /**
     * Looks only at the first group with isChoose() true. If that group is addable and holds at
     * least two speakers, one bar is built per speaker; otherwise the list button is hidden and
     * the bars are cleared. If no group is chosen, nothing changes. For example, a chosen group of
     * three speakers gives three rows.
     */
    private void resetGroupVolumeListBar(ArrayList<DmrGroupDisplayItem> groupList){
    	for(DmrGroupDisplayItem item:groupList){
    		if(!item.isChoose()){
    			continue;
    		}
    		
    		if(item.isAddAble() && item.getDmrListSize() >= 2){
    			open_speaker_list_button.setVisibility(View.VISIBLE);
    			speaker_volume_list_view.removeAllViews();
    			speakerVolumeControlBarViewList.clear();
    			
    			for(DmrDisplayItem dmrItem:item.getDmrItemList()){
    				VolumeControlItem volumeItem=new VolumeControlItem(dmrItem);
    				// A speaker built from a null DmrDisplayItem has no view and is left out, so
    				// the list holds only rows that exist on screen.
    				if(volumeItem.getChildView()!=null){
    					speaker_volume_list_view.addView(volumeItem.getChildView());
						speakerVolumeControlBarViewList.add(volumeItem);
    				}
    			}
    		}else{
    			//只有choose中包含多个speaker的时候才显示出替代品
    			open_speaker_list_button.setVisibility(View.GONE);
    			speaker_volume_list_view.removeAllViews();
    			speakerVolumeControlBarViewList.clear();
    		}
    		
    		//只会有一个
			break;
    	}
    }
    
    /**
     * For streaming radio the duration label is cleared and the rate goes in speedText, for
     * example 128 → "128Kbps". setPlayProcess leaves both labels alone while the server type is
     * "Internet Radio".
     */
    private void speedInfoImpl(Intent intent){
    	int speed=intent.getIntExtra("speed", 0);
    	speedText.setText(speed+"Kbps");
    	durationText.setText("");
    }
    
    /**
     * Only tablets show the queue, so phones ignore this message. A null server type becomes ""
     * and, like any type other than the two handled, returns before the list is touched. The two
     * handled types call their loader, then rebind musicTrackList and highlight the current track.
     */
    private void sendNowPlayingListInfo(Intent in){
    	if(!g_2.isTablet){
    		return ;
    	}
    	NowPlayingListInfo info=in.getParcelableExtra("nowPlayingListInfo");
    	if(info==null){
    		return ;
    	}
    	
    	if(info.getCurServerType()==null){
			info.setCurServerType("");
		}
    	info.setPlaylistNeedAddBtn(false);
		if(info.getCurServerType().equals("MediaServer")){
			musicListDBLoader.getNowPlayingList(info);
		}else if(info.getCurServerType().equals("Internet Radio")){
			shoutCastLoader.getStationList(info.getListClickFilter());
		}else{
			return ;
		}
		if(queueList != null){
			queueList.setListData(musicTrackList, true);
			queueList.setListClickFilter(info.listClickFilter, info.listClickPageNum);
			queueList.setListClickPlayListInfo(info.listClickPlayListID,info.listClickPlayListOldID,info.listClickIsMyPlayList);
			queueList.setTabUdn(info.TabUdn);
		}
		curTrackImpl(info.getCurrentTrack());
    }
    
    /**
     * Takes the middle element of [previous, current, next] as the current track.
     */
    private void curTrackImpl(Parcelable[] CurrentTracks){
		if(CurrentTracks==null || CurrentTracks.length!=3){
			return ;
		}
		curTrackImpl((LocalMusicTrack)CurrentTracks[1]);
    }
    
    //在queue列表中标记当前track
    private void curTrackImpl(LocalMusicTrack curTrack){
		if(curTrack==null){
			return ;
		}
		String curTrackID=curTrack.getID();
		if(queueList != null){
			int position=queueList.setBlueItemByID(curTrackID);
			if (mHandler != null) {
				Message msg = Message.obtain();
				msg.what = 704;
				msg.arg1=position;
				mHandler.sendMessage(msg);
			}
		}
    }
    
    /**
     * Returns true only while both the overlay and its spinner are on screen.
     * setLoadingMusicLayout(true, false) shows the overlay without the spinner and therefore does
     * not block the controls.
     */
    private boolean checkIsLoadShow(){
    	return loading_music_layout.isShown()&&loading_music_progress.isShown();
    }
    
    /**
     * Hiding the overlay leaves the spinner's own visibility untouched; the next show sets it
     * again from isAnim.
     */
    private void setLoadingMusicLayout(boolean isShow,boolean isAnim){
    	if(isShow){
    		loading_music_layout.setVisibility(View.VISIBLE);
    		if(isAnim){
    			loading_music_progress.setVisibility(View.VISIBLE);
    		}else{
    			loading_music_progress.setVisibility(View.GONE);
    		}
    	}else{
    		loading_music_layout.setVisibility(View.GONE);
    	}
    }
    
    //现在不可以控制volume
  	private void disableControl(Intent intent){
  		// When another controller holds the speaker (hasBeencontrol, which defaults to true), the
  		// overlay is dropped, the volume bar is covered, the progress resets to non-seekable, the
  		// play button is shown and the lock button becomes unclickable. A toast appears only with
  		// neverSend, naming the controller when it is given. Otherwise the cover is removed and
  		// the lock is re-enabled; isLock picks the lock icon in both cases.
  		boolean isNeverSend=intent.getBooleanExtra("neverSend", false);
  		String controlBy=intent.getStringExtra("controlBy");
  		boolean hasBeencontrol=intent.getBooleanExtra("hasBeencontrol", true);
  		boolean isLock=intent.getBooleanExtra("isLock", false);
  		mLog.wtf(TAG, "disableControl "+isNeverSend+" , "+controlBy+" , "+hasBeencontrol);
  		if(isLock){
  			play_music_lock_btn.setBackgroundResource(R.drawable.locked);
  		}else{
  			play_music_lock_btn.setBackgroundResource(R.drawable.unlock);
  		}
  		if(hasBeencontrol){
  			setLoadingMusicLayout(false, false);
  			sound_control_bar_disable.setVisibility(View.VISIBLE);
  			resetSeekbar();
			play_music_pause_btn.setVisibility(View.GONE);
			play_music_play_btn.setVisibility(View.VISIBLE);
  			
  			play_music_lock_btn.setClickable(false);
  			play_music_lock_btn.setFocusable(false);
  			play_music_lock_btn.setFocusable(true);
  			if(isNeverSend){
  				if(controlBy!=null && controlBy.length()!=0){
  					Toast.makeText(myCon.get(), "Speaker has been control by "+controlBy+"!", Toast.LENGTH_LONG).show();
  				}else{
  					Toast.makeText(myCon.get(), "Speaker has been control!", Toast.LENGTH_LONG).show();
  				}
  			}
  		}else{
  			sound_control_bar_disable.setVisibility(View.GONE);
  			play_music_lock_btn.setClickable(true);
  		}
  	}
  	
  	/**
  	 * Updates are skipped while the main bar is pressed, so incoming values do not fight a drag.
  	 * The matching speaker row is updated first. The main bar then shows the raw value for a
  	 * single device, or the largest row value for a group, drawn unmuted: rows at 20, 35 and 10
  	 * give 35.
  	 */
  	private void setPlayerVolume(Intent in){
  		if(sound_seekbar.isPressed()){
  			return ;
  		}
  		
  		int volum=in.getIntExtra("curVolume", 0);
  		boolean mute=in.getBooleanExtra("mute", false);
  		String id=in.getStringExtra("ID");
  		
  		for(VolumeControlItem item:speakerVolumeControlBarViewList){
  			if(item.isTheOne(id)){
  				item.setMute(mute);
  				item.setVolume(volum);
  			}
  		}
  		mLog.wtf(TAG, "setPlayerVolume   "+volum);
  		
  		if(speakerVolumeControlBarViewList.size()==0){
  			setPlayerMainVolume(volum, mute);
  		}else{
  			int maxVolume=0;
  			for(VolumeControlItem item:speakerVolumeControlBarViewList){
  	  			if(item.getVolume()>maxVolume){
  	  				maxVolume=item.getVolume();
  	  			}
  	  		}
  			setPlayerMainVolume(maxVolume, false);
  		}
	}
  	
  	/**
  	 * The sound button has three icons: muted, unmuted with the bar open, and unmuted with the bar
  	 * closed.
  	 */
  	private void setPlayerMainVolume(int volum,boolean mute){
  		sound_seekbar.setProgress(volum);
		if(mute){
			sound_mute.setBackgroundResource(R.drawable.icon_volume_muted_white52_2);
			play_music_sound_btn.setBackgroundResource(R.drawable.playing_music_sound_btn2);
		}else{
			sound_mute.setBackgroundResource(R.drawable.icon_volume_muted_white52);
			if(sound_control_bar_layout.isShown()){
				play_music_sound_btn.setBackgroundResource(R.drawable.playing_music_sound_btn1);
			}else{
				play_music_sound_btn.setBackgroundResource(R.drawable.playing_music_sound_btn);
			}
		}
  	}
  	
  	/**
  	 * Exactly one of play or pause is visible: play when the player reports play as available,
  	 * pause otherwise. The seek flag switches which progress bar is shown.
  	 */
  	private void setPlayerEnableAction(Intent in){
		boolean isActionPauseEnable = in.getBooleanExtra("isActionPauseEnable", false);
		boolean isActionPlayEnable = in.getBooleanExtra("isActionPlayEnable", false);
		boolean isActionSeekEnable = in.getBooleanExtra("isActionSeekEnable", false);
		boolean isActionStopEnable = in.getBooleanExtra("isActionStopEnable", false);
		setSeekAble(isActionSeekEnable);
		
		if(isActionPlayEnable){
			play_music_play_btn.setVisibility(View.VISIBLE);
			play_music_pause_btn.setVisibility(View.GONE);
		}else{
			play_music_play_btn.setVisibility(View.GONE);
			play_music_pause_btn.setVisibility(View.VISIBLE);
		}
	}
	
	private void resetTextInfo(){
		song_title.setText("");
		song_sub_title.setText("");
		playTimeText.setText("00:00");
        durationText.setText("00:00");
	}
	
	/**
	 * Both bars are zeroed and the non-draggable one is shown.
	 */
	private void resetSeekbar(){
		play_seekbar.setProgress(0);
		play_process_seekable.setProgress(0);
		setSeekAble(false);
	}
	
	/**
	 * The two progress bars overlap. When seekable, the draggable bar is shown. Otherwise it
	 * becomes INVISIBLE, keeping its layout space, and the plain bar with its button cover is
	 * shown instead.
	 */
	private void setSeekAble(boolean isSeekable){
		if(isSeekable){
			play_process_seekable.setVisibility(View.VISIBLE);
			play_seekbar.setVisibility(View.GONE);
			play_seekbar_cover.setVisibility(View.GONE);
		}else{
			play_process_seekable.setVisibility(View.INVISIBLE);
			play_seekbar.setVisibility(View.VISIBLE);
			play_seekbar_cover.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Both bars get the same progress, so switching seekability never shows a stale value. For
	 * "Internet Radio" the duration and speed labels are left to speedInfoImpl.
	 */
	private void setPlayProcess(int curPlayProcess,String curTrackDuration,String curPlayTime){
		play_process_seekable.setProgress(curPlayProcess);
		play_seekbar.setProgress(curPlayProcess);
		if(!UPNPPlayerServer.getServerType().equals("Internet Radio")){
			durationText.setText(curTrackDuration);
			speedText.setText("");
		}
		playTimeText.setText(curPlayTime);
	}
	
	/**
	 * Updates only the middle pager page (index 1) and the two text labels. It does not change
	 * currentTrack or the like icon, and a null track leaves everything as it was.
	 */
	private void refleshCurTrackInfo(Intent intent){
		LocalMusicTrack track=intent.getParcelableExtra("currentTrack");
		if(track!=null){
			playMusicPageAlbumArt.setViewPagerData(track,1);
			song_title.setText(track.getTitle());
			song_sub_title.setText(track.getCreator()+" - "+track.getAlbum());
		}
	}
	
	/**
	 * Expects at least three elements, any of which may be null, and copies them into a new array
	 * for the pager. The subtitle is creator and album joined by " - ", for example "A" and "B"
	 * give "A - B". A null current track blanks both labels. The local currentTrack shadows the
	 * field, which is why the field is assigned through this.
	 */
	private void setCurrentTracks(Parcelable[] tracks) {
		if(tracks==null){
			return ;
		}
		LocalMusicTrack[] obj = new LocalMusicTrack[3];
		LocalMusicTrack lastTrack = (LocalMusicTrack) tracks[0];
		LocalMusicTrack currentTrack = (LocalMusicTrack) tracks[1];
		LocalMusicTrack nextTrack = (LocalMusicTrack) tracks[2];
		
		obj[0]=(LocalMusicTrack) tracks[0];
		obj[1]=(LocalMusicTrack) tracks[1];
		obj[2]=(LocalMusicTrack) tracks[2];
		playMusicPageAlbumArt.setViewPagerData(obj);
		
		String title="";
		String sub_title="";
		if(obj[1]!=null){
			title=obj[1].getTitle();
	        sub_title=obj[1].getCreator()+" - "+obj[1].getAlbum();
		}
		// resetTextInfo also sets both time labels to 00:00 until the next progress broadcast
		// arrives.
		resetTextInfo();
		song_title.setText(title);
		song_sub_title.setText(sub_title);
		
		this.currentTrack=currentTrack;
		initLikeBtn(currentTrack);
	}
	
	/**
	 * The like state is read from the DB on every track change, so the icon follows changes made
	 * on other pages.
	 */
	private void initLikeBtn(LocalMusicTrack track){
		if(MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal()){//如果是本地media server则可以加入到我的喜好中
			play_music_like_btn.setVisibility(View.VISIBLE);
			PlayListDBHelper helper=new PlayListDBHelper(myCon.get(), null);
			boolean isInLikeList=helper.checkLikePlayListTrackItemExist(track);
			helper.close();
			if(isInLikeList){
				play_music_like_btn.setBackgroundResource(R.drawable.like_icon_gold);
			}else{
				play_music_like_btn.setBackgroundResource(R.drawable.like_icon_grey);
			}
		}else{
			play_music_like_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps repeatMode to an icon: 0 gives playing_music_repeat_btn; 1 gives the shuffle icon when
	 * shuffle is on, else repeat_btn1; 2 gives repeat_btn2. Any other value leaves the current
	 * icon unchanged.
	 */
	private void setModeBtn(boolean isModeShuffle,int repeatMode){
		if(repeatMode==0){
			play_music_repeat_btn.setBackgroundResource(R.drawable.playing_music_repeat_btn);
		}else if(repeatMode==1&&isModeShuffle){
			play_music_repeat_btn.setBackgroundResource(R.drawable.playing_music_shuffle_btn1);
		}else if(repeatMode==1&&!isModeShuffle){
			play_music_repeat_btn.setBackgroundResource(R.drawable.playing_music_repeat_btn1);
		}else if(repeatMode==2){
			play_music_repeat_btn.setBackgroundResource(R.drawable.playing_music_repeat_btn2);
		}
	}
	
	/**
	 * Sends an action-only broadcast with no extras and no target component.
	 */
	private void sendBRO(String value){
		Intent in=new Intent();
		in.setAction(value);
		sendBroadcast(in);
	}
	
	private void sendMSG(int value){
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = value;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The handler is created while the activity is constructed, on the main thread, so every
	 * message runs on the UI thread. 701 hides the cover, 702/703 send previous/next and show the
	 * spinner unless it is already up, 704 scrolls the queue to arg1 and 705 shows the spinner.
	 * onDestroy nulls the handler, which is why senders check it first.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 701) {
				// 隐藏掉封面图
				cover_album_art_img.setVisibility(View.GONE);
			} else if(msg.what == 702){//上一首
				if(checkIsLoadShow()){
					return ;
				}
				sendBRO("BRO_PLAY_MUSIC_BACK");
				setLoadingMusicLayout(true, true);
			}else if(msg.what == 703){//下一首
				if(checkIsLoadShow()){
					return ;
				}
				sendBRO("BRO_PLAY_MUSIC_NEXT");
				setLoadingMusicLayout(true, true);
			}else if(msg.what == 704){
				int position=msg.arg1;
				if(queueList!=null){
					queueList.recoveryTopPosition(position);
				}
			}else if(msg.what == 705){
				setLoadingMusicLayout(true, true);
			}
		}
	};
    
	/**
	 * This and the following overrides only forward to BaseActivity.
	 */
	public void homeImpl(){
		super.homeImpl();
	}
	
	public void myMusicImpl() {
		super.myMusicImpl();
	}
	
	public void playlistImpl() {
		super.playlistImpl();
	}
	
	public void likeImpl() {
		super.likeImpl();
	}

	public void stereoPairingGuide() {
		super.stereoPairingGuide();
	}

	public void settingImpl() {
		super.settingImpl();
	}
	
	public void aboutImpl() {
		super.aboutImpl();
	}
    
    /**
     * overridePendingTransition must follow finish() directly to replace the default exit
     * animation with activity_in2/activity_out2.
     */
    private void finishActivity(){
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
    
    public void onKeyUpBackImpl() {
    	finishActivity();
	}
    
    /**
     * Clamps the value to 0..max before setting it, for example 20 with max 15 gives 15, and -3
     * gives 0.
     */
    private void setSoundPro(int sound){
		if(sound>=sound_seekbar.getMax()){
			sound=sound_seekbar.getMax();
		}else if(sound<=0){
			sound=0;
		}
		sound_seekbar.setProgress(sound);
	}
    
    /**
     * Only opens the bar, requesting the volume if it was hidden, and restarts the timer. Returns
     * true when the spinner blocks input or the volume cover is shown.
     */
    private boolean soundControlBarKeyPressImpl(){
    	if(checkIsLoadShow()){
			return true;
		}
    	if(!sound_control_bar_layout.isShown()){
    		sendBRO("BRO_PLAY_MUSIC_GET_VOLUME");
    	}
		sound_control_bar_layout.setVisibility(View.VISIBLE);
  		
  		if(soundControlBarThread!=null){
			soundControlBarThread.cancel(true);
		}
		soundControlBarThread=soundControlBarThreadPool.schedule(soundControlBarThreadRunnable,4, TimeUnit.SECONDS);
		return sound_control_bar_disable.isShown();
    }
    
    /**
     * Toggles the bar; both directions request the volume again, but only opening schedules the
     * automatic hide.
     */
    private boolean soundControlBarImpl(){
    	if(checkIsLoadShow()){
			return true;
		}
    	if(sound_control_bar_layout.isShown()){
			sound_control_bar_layout.setVisibility(View.GONE);
			sendBRO("BRO_PLAY_MUSIC_GET_VOLUME");
  		}else{
  			sound_control_bar_layout.setVisibility(View.VISIBLE);
  			sendBRO("BRO_PLAY_MUSIC_GET_VOLUME");
  			if(soundControlBarThread!=null){
  				soundControlBarThread.cancel(true);
  			}
  			soundControlBarThread=soundControlBarThreadPool.schedule(soundControlBarThreadRunnable,4, TimeUnit.SECONDS);
  		}
    	return sound_control_bar_disable.isShown();
    }
    
    protected void onResume() {
		super.onResume();
		mLog.i(TAG, TAG+" onResume ");
	}
	
    protected void onPause(){
		super.onPause();
		mLog.i(TAG, TAG+" onPause ");
		
		System.gc();
	}
	
	protected void onStop() {
		super.onStop();
		mLog.i(TAG, TAG+" onStop ");
	}
	
	/**
	 * The receiver is unregistered before mHandler is nulled, so no broadcast reaches code that
	 * uses it afterwards. ScheduledThreadPoolExecutor.shutdown() by default still runs an
	 * already-scheduled hide.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG, TAG+" onDestroy ");
		
		getApplicationContext().unregisterReceiver(PlayMusicPageBro);
		soundControlBarThreadPool.shutdown();
		mHandler.removeCallbacksAndMessages(null);
		mHandler=null;
		blank.removeAllViews();
		blank=null;
		myCon=null;
		if(mImageLoader != null){
			mImageLoader.stop();
		}
	}
   	
  	/**
  	 * Shared by the main bar (no item) and by each per-speaker row (with its DmrDisplayItem).
  	 */
  	public class VolumeBarChangeListener implements SeekBar.OnSeekBarChangeListener{
			
			private boolean isFromUser=false;
			private DmrDisplayItem item;
			private int lastVolume=0;
			
			public VolumeBarChangeListener(){
				
			}
			
			public VolumeBarChangeListener(DmrDisplayItem item){
				this.item=item;
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The drag start records the baseline for the relative group shift.
				lastVolume=seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				isFromUser=fromUser;
				if(isFromUser){
					goSeek(seekBar);
					resetDelayThread();
					lastVolume=seekBar.getProgress();
				}
			}
			
			private void goSeek(SeekBar seekBar){
				int value=seekBar.getProgress();
				// A row sets only its own speaker; the main bar is then redrawn to the largest row
				// value.
				if(item!=null){
					sendVolumeBro(value, item);
					
					int maxVolume=0;
					for(VolumeControlItem volumeitem:speakerVolumeControlBarViewList){
			  	  			if(volumeitem.getVolume()>maxVolume){
			  	  				maxVolume=volumeitem.getVolume();
			  	  			}
			  	  		}
					
					sound_seekbar.setProgress(maxVolume);
				}else{
					if(speakerVolumeControlBarViewList.size()==0){
						sendVolumeBro(value, null);
					}else{
						// Every speaker keeps its offset: main 40 → 45 moves rows of 20 and 50 to
						// 25 and 55. Each row bar clamps to its own max, while the broadcast value
						// is clamped to 0–100.
						int sub=value-lastVolume;
						for(VolumeControlItem volumeitem:speakerVolumeControlBarViewList){
							int newVolume=volumeitem.getVolume()+sub;
							volumeitem.setVolume(newVolume);
							sendVolumeBro(newVolume, volumeitem.getDmrGroupDisplayItem());
						}
					}
				}
			}
			
			private void sendVolumeBro(int value, DmrDisplayItem item){
				// The clamp is 0–100 whatever the bar's max is. A null item is sent for
				// single-device volume.
				if(value>100){
					value=100;
				}else if(value<0){
					value=0;
				}
				Intent bro=new Intent();
				bro.setAction("BRO_PLAY_MUSIC_SET_VOLUME");
				bro.putExtra("volume", value);
				bro.putExtra("DmrDisplayItem", item);
				sendBroadcast(bro);
			}
		}
  	
  	/**
  	 * One row per speaker of the chosen group. The row's seekbar progress is the only stored
  	 * volume; there is no separate field.
  	 */
  	private class VolumeControlItem{
  		private DmrDisplayItem item;
  		private TextView speaker_name;
		private Button sound_mute;
		private SeekBar sound_seekbar;
		
		private View childView;
  		
		public VolumeControlItem(DmrDisplayItem item){
  			this.item=item;
  			initView();
  		}
  		
  		public DmrDisplayItem getDmrGroupDisplayItem(){
			return item;
		}

		private void initView(){
  			// With a null item nothing is inflated, so getChildView returns null and getVolume
  			// reports 0.
  			if(item!=null){
  				// The row is inflated against blank only for layout params;
  				// resetGroupVolumeListBar adds it to speaker_volume_list_view.
  				childView=getLayoutInflater().inflate(R.layout.volume_control_item_layout, blank, false);
  				speaker_name=(TextView) childView.findViewById(R.id.speaker_name);
  				sound_mute=(Button) childView.findViewById(R.id.sound_mute);
  				sound_seekbar=(SeekBar) childView.findViewById(R.id.sound_seekbar);
  				
  				speaker_name.setText(item.getName());
  				sound_seekbar.setProgress(item.getVolume());
  				sound_seekbar.setOnSeekBarChangeListener(new VolumeBarChangeListener(item));
  			}
  		}
  		
  		private View getChildView(){
  			return childView;
  		}
  		
  		private void setMute(boolean _mute){
  			//这个power 任务暂时不做处理
  		}
  		
  		private void setVolume(int _value){
  			if(sound_seekbar!=null){
  				sound_seekbar.setProgress(_value);
  			}
  		}
  		
  		private int getVolume(){
  			if(sound_seekbar!=null){
  				return sound_seekbar.getProgress();
  			}else{
  				return 0;
  			}
  		}
  		
  		/**
  		 * Matches the intent's "ID" extra against the speaker's id, and returns false when either
  		 * is null.
  		 */
  		private boolean isTheOne(String udn){
  			if(udn!=null){
  				if(item!=null){
  					if(item.getId().equals(udn)){
  						return true;
  					}
  				}
  			}
  			return false;
  		}
  	}
}
