/*
 * Shared base screen for the remote-control activities: it builds the title bar, a left slide-out
 * menu and a bottom playback bar, and routes their clicks to overridable *Impl methods or to
 * action-only broadcasts. onCreate fills shared screen and device fields in g_2, inflates the
 * layout, wires every control, then registers one receiver that keeps the bottom bar in step with
 * the player and reacts when UPnP start-up finishes. The waitForDlna flag spans a Wi-Fi dialog,
 * that receiver and mHandler, so a menu request made while offline can be completed later.
 * onDestroy undoes the receiver registration and the MyAppList entry made in onCreate.
 */
package com.dravovex.KEF_Remote.GUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyMenuButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;

/**
 * Subclasses should call onCreate(savedInstanceState, no_title) or onCreate(savedInstanceState)
 * first, and enableBottomBar afterwards if they want track updates; until then the bottom-bar
 * handlers ignore every broadcast.
 */
@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class BaseActivity extends Activity{
	
	// Log tag; it always names BaseActivity, even in a subclass.
	private final String TAG = BaseActivity.class.getSimpleName();
	
	// Weak reference to this activity, used for intents, dialogs and the menu; onDestroy sets it
	// to null, so a listener that fires after destruction would hit a null reference.
	private WeakReference<Context> myCon;
	// Starts true, so curTrackInfoImpl and setPlayerEnableAction return at once until
	// enableBottomBar clears it.
	private boolean disableBottomBar = true;
	// Album-art loader for the bottom bar and the speaker window; it is only set through
	// enableBottomBar or enableTitleSpeakerChooseBtn.
	private ImageLoader mImageLoader;
	//侧滑Menu
	private MenuDrawer mLeftMenu;
	private MyMenuButton home_btn;
	private MyMenuButton my_music_btn;
	private MyMenuButton playlist_btn;
	private MyMenuButton like_btn;
	private MyMenuButton stereo_btn;
	private MyMenuButton online_music_btn;
	private MyMenuButton internet_radio_btn;
	private MyMenuButton other_server_btn;
	private MyMenuButton change_speaker_btn;
	private MyMenuButton setting_btn;
	private MyMenuButton about_btn;
	private MyMenuButton exit_btn;
	private MyMenuButton  check_wifi_btn;
	//标题栏
	private ImageButton sliding_menu_btn;
	private Button title_test;
	public ImageButton title_search;
	private FrameLayout title_reflesh_layout;
	private ImageView title_reflesh;
	private TextView title_reflesh_procress_btn;
	private Button title_queue_list_btn;
	private Button title_done_btn;
	private LinearLayout title_speaker_choose_layout;
	private TextView title_speaker_choose_text;
	private TextView title_text;
	// Spins the refresh icon around its centre; initView and titleRefleshAniStop give it 1000 ms
	// per turn and 99 repeats, i.e. 100 turns or about 100 seconds before it stops by itself.
	private Animation rotateAni = new RotateAnimation(0, 360,
    		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	private PointerWindow spekerChooseWindow;
	
	// Set by otherServerImpl when Wi-Fi is down; the BRO_UPNP_INIT_FIN branch of the receiver then
	// opens the media-server flow once and clears it, and message 101 on mHandler cancels the
	// wait.
	private boolean waitForDlna = false;
	private ConnectToDLNADialog connectToDLNADialog;
	private OpenBluetoothDialog openBluetoothDialog;
	private WifiDisconnectDialog wifiDisconnectDialog;
	private ExitDialog exitDialog;
	//BottomBar
	private LinearLayout bottom_bar_click;
	
	private BottomBar bottomBar;
	private Button playmusic_back_btn;
	private Button playmusic_play_btn;
	private Button playmusic_pause_btn;
	private Button playmusic_seek_btn;
	
	private View otherPlayView;
	private View otherPauseView;
	
	// Forwards every action listed in startImpl to broadcastReceiverImpl; as an inner class it
	// holds this activity until onDestroy unregisters it.
	private BroadcastReceiver BaseActivityBro = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}
	};
	// Handed to the Wi-Fi and Bluetooth dialogs; what = 101 drops a pending waitForDlna request,
	// and any other message is ignored.
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 101) {
				waitForDlna = false;
			}
		}
	};
	//------------------------------------------------------------------------------------------------
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Passes no_title = false, so the custom title bar layout is requested.
		onCreate(savedInstanceState, false);
	}
	// Order matters: screen metrics must be stored before initView because the menu width is
	// computed from them, and the window feature must be requested before setContentView.
	protected void onCreate(Bundle savedInstanceState, boolean no_title) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		// Only a weak reference is kept, so the fields and anonymous listeners do not hold the
		// activity strongly through myCon.
		myCon = new WeakReference<Context>(BaseActivity.this);
		
		// These values land in g_2 fields and are recomputed by every activity that runs this
		// method.
		g_2.isTest = this.isTest(myCon.get());
		g_2.isTablet = this.isTablet(myCon.get());
		
		// Large and extra-large screens are locked to landscape; all others to portrait.
		if(g_2.isTablet){//tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{//phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		//get screen
		DisplayMetrics dm = new DisplayMetrics(); 
		// Pixel values reflect the orientation in force when this runs; e.g. a 1080 x 1920 phone
		// with density 3.0 stores 3.0, 1920 and 1080.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		g_2.screenDensity = dm.density;
		g_2.screenHeightPixels = dm.heightPixels;
		g_2.screenWidthPixels = dm.widthPixels;

		// Paired with removedActivity in onDestroy.
		MyAppList.getInstance().addActivity(this);
		
		// requestWindowFeature has to precede setContentView, so the feature is chosen here and
		// the title layout is applied only after the content exists.
		if(no_title) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		
        // The same layout is also given to the menu drawer in initLeftMenu.
        setContentView(R.layout.base_activity_layout);
		
		if(no_title) {
			getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.activity_title_bar_layout);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_bar_layout);
		}

		// Must run after setContentView so the title-bar and bottom-bar lookups have views to
		// find.
		this.initView();
		
		// Registers the broadcast receiver; onDestroy is the only place it is unregistered.
		startImpl();
	}
	
	// True only when the app's versionName contains the substring "test", e.g. "1.2-test"; an
	// unknown package gives an empty PackageInfo whose null versionName yields false.
	private boolean isTest(Context context) {
		PackageInfo pi = getPackageInfo(context);
		if(pi.versionName != null) {
			if(pi.versionName.contains("test")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// never hand back null, callers read versionName directly
		return pi == null ? new PackageInfo() : pi;
	}
	
	// Masks screenLayout down to its size bits and accepts LARGE or XLARGE; NORMAL and SMALL are
	// lower constants and count as phones.
	private boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	// The drawer is attached first; then the title and bottom-bar views are looked up, the
	// listeners are wired, and the refresh and queue controls start hidden.
	private void initView(){
		
		this.initLeftMenu();
		
		sliding_menu_btn = (ImageButton) this.findViewById(R.id.sliding_menu_btn);
		
		title_test = (Button) this.findViewById(R.id.title_test_btn);
		
		title_search = (ImageButton) this.findViewById(R.id.title_search);
		
		title_reflesh = (ImageView) this.findViewById(R.id.title_reflesh_btn);
		title_reflesh_layout = (FrameLayout) this.findViewById(R.id.title_reflesh_layout);
		
		title_reflesh_procress_btn = (TextView) this.findViewById(R.id.title_reflesh_procress_btn);
		
		title_queue_list_btn = (Button) this.findViewById(R.id.title_queue_list_btn);
		
		title_done_btn = (Button) this.findViewById(R.id.title_done_btn);
		
		title_speaker_choose_layout = (LinearLayout) this.findViewById(R.id.title_speaker_choose_layout);
		
		title_speaker_choose_text = (TextView) this.findViewById(R.id.title_speaker_choose_text);
		
		title_text = (TextView) this.findViewById(R.id.title_text);
		
		// The bottom bar's buttons come from the BottomBar view itself rather than from
		// findViewById, so every handler below goes through the bar's getters.
		bottomBar = (BottomBar) findViewById(R.id.buttomBar);
		bottom_bar_click = bottomBar.getBottomBarClick();
		playmusic_back_btn = bottomBar.getBackBtn();
		playmusic_play_btn = bottomBar.getPlayBtn();
		playmusic_pause_btn = bottomBar.getPauseBtn();
		playmusic_seek_btn = bottomBar.getNextBtn();
		
		this.initBaseActivityBtn();
		
		// Null checks here allow layouts that omit these title views.
		if(title_reflesh_layout != null) {
			title_reflesh_layout.setVisibility(View.GONE);
		}
		if(title_queue_list_btn != null) {
			title_queue_list_btn.setVisibility(View.GONE);
		}
		
		// Same settings titleRefleshAniStop applies to its fresh instance; keep the two places in
		// step.
		this.rotateAni.setDuration(1000);
		this.rotateAni.setRepeatCount(99);
		
		// Uses whatever mImageLoader holds at this moment; enableTitleSpeakerChooseBtn passes a
		// loader to the window later.
		spekerChooseWindow = new PointerWindow(myCon.get(), mImageLoader);
	}
	
	// Inflates the menu panel, keeps a field per menu entry, attaches the drawer, and finally
	// hides entries according to g_2.VERSION.
	private void initLeftMenu() {
		View leftMenu = getLayoutInflater().inflate(R.layout.silding_menu_layout, null, false);
		home_btn = (MyMenuButton) leftMenu.findViewById(R.id.home_btn);
		my_music_btn = (MyMenuButton) leftMenu.findViewById(R.id.my_music_btn);
		playlist_btn = (MyMenuButton) leftMenu.findViewById(R.id.playlist_btn);
		like_btn = (MyMenuButton) leftMenu.findViewById(R.id.like_btn);
		stereo_btn = (MyMenuButton) leftMenu.findViewById(R.id.stereo_btn);
		online_music_btn = (MyMenuButton) leftMenu.findViewById(R.id.online_music_btn);
		internet_radio_btn = (MyMenuButton) leftMenu.findViewById(R.id.internet_radio_btn);
		other_server_btn = (MyMenuButton) leftMenu.findViewById(R.id.other_server_btn);
		change_speaker_btn = (MyMenuButton) leftMenu.findViewById(R.id.change_speaker_btn);
		check_wifi_btn = (MyMenuButton) leftMenu.findViewById(R.id.check_wifi_btn);
		setting_btn = (MyMenuButton) leftMenu.findViewById(R.id.setting_btn);
		about_btn = (MyMenuButton) leftMenu.findViewById(R.id.about_btn);
		exit_btn = (MyMenuButton) leftMenu.findViewById(R.id.exit_btn);
		
		// Overlay drawer on the start edge, sliding over the content instead of pushing it aside.
		mLeftMenu = MenuDrawer.attach((Activity) myCon.get(), MenuDrawer.Type.OVERLAY, Position.START);
	
        // Bezel mode means only a swipe from the screen edge opens the menu;
        // setMenuTouchModeFullScreen and dismissLeftMenu change this later.
        mLeftMenu.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mLeftMenu.setContentView(R.layout.base_activity_layout);
        mLeftMenu.setMenuView(leftMenu);
        // Leaves a 45 dp strip of content visible; e.g. width 1080 px at density 3.0 gives 1080 -
        // 135 = 945 px.
        mLeftMenu.setMenuSize((int) (g_2.screenWidthPixels - 45*g_2.screenDensity));
        mLeftMenu.setSlideDrawable(R.drawable.ic_drawer);
        mLeftMenu.setDrawerIndicatorEnabled(true);
        
        // VERSION 1 hides home, online music, playlist, like and settings and shows radio and the
        // Wi-Fi check; VERSION 2 hides other server, online music, radio, change speaker and the
        // Wi-Fi check; any other value hides only the Wi-Fi check.
        if(g_2.VERSION == 1) {
        	this.home_btn.setVisibility(View.GONE);
        	this.online_music_btn.setVisibility(View.GONE);
        	this.playlist_btn.setVisibility(View.GONE);
        	this.like_btn.setVisibility(View.GONE);
        	this.internet_radio_btn.setVisibility(View.VISIBLE);
        	this.check_wifi_btn.setVisibility(View.VISIBLE);
        	this.setting_btn.setVisibility(View.GONE);
        } else if(g_2.VERSION == 2) {
        	this.other_server_btn.setVisibility(View.GONE);
        	this.online_music_btn.setVisibility(View.GONE);
        	this.internet_radio_btn.setVisibility(View.GONE);
        	this.change_speaker_btn.setVisibility(View.GONE);
        	this.check_wifi_btn.setVisibility(View.GONE);
		} else {
			this.check_wifi_btn.setVisibility(View.GONE);
		}
	}
	
	// Every call resets the resources to a default Configuration and reapplies the current display
	// metrics, so values such as font scale come from defaults and not from the device settings.
	@Override
    public Resources getResources() {  

		  Resources res = super.getResources();  
		  Configuration config=new Configuration();  
		  config.setToDefaults();  
		  res.updateConfiguration(config,res.getDisplayMetrics() );  

		  return res;  
	} 
	
	private void dismissBottomBar() {
		bottomBar.setVisibility(View.GONE);
	}
	
	private void displayBottomBar() {
		bottomBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @return BottomBar
	 */
	public BottomBar getBottomBar() {
		return bottomBar;
	}
	
	/**
	 * use bottom bar
	 * @param mImageLoader
	 */
	public void enableBottomBar(ImageLoader mImageLoader) {
		// Saving the loader and clearing disableBottomBar together is what lets curTrackInfoImpl
		// draw album art; nothing in this class sets the flag back to true.
		this.mImageLoader = mImageLoader;
		disableBottomBar = false;
	}
	
	/**
	 * disable slide menu
	 */
	public void dismissLeftMenu() {
		// No touch gesture opens the drawer after this, and the title menu button is hidden;
		// openLeftMenu and the menu key can still open it.
		mLeftMenu.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		if(sliding_menu_btn != null) {
			sliding_menu_btn.setVisibility(View.INVISIBLE);
		}
	}
	public void closeLeftMenu() {
		// Both methods toggle only when the current state differs, so repeated calls are harmless.
		if(mLeftMenu != null && mLeftMenu.isMenuVisible()) {
			mLeftMenu.toggleMenu();
		}
	}
	public void openLeftMenu() {
		if(mLeftMenu != null && !mLeftMenu.isMenuVisible()) {
			mLeftMenu.toggleMenu();
		}
	}
	public void setMenuTouchModeFullScreen() {
		if(mLeftMenu != null) {
			mLeftMenu.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		}
	}
	public void setMenuTouchModeEdge() {
		if(mLeftMenu != null) {
			mLeftMenu.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		}
	}
	
	/**
	 * hide search btn in title bar
	 */
	public void dismissSearchBtn() {
		if(title_search != null) {
			title_search.setVisibility(View.GONE);
		}
	}
	public void displaySearchBtn() {
		if(title_search != null) {
			title_search.setVisibility(View.VISIBLE);
		}
	}
	//----------------------------------------------------------------
	/**
	 * exit dialog
	 */
	public void showExitDialog() {
		// Created on first use and then reused; destoryExitDialog in onDestroy releases it.
		if(exitDialog == null) {
			exitDialog = new ExitDialog(myCon.get());
		}
		exitDialog.show();
	}
	private void destoryExitDialog(){
		if(exitDialog != null) {
			exitDialog.destoryDialog();
			exitDialog = null;
		}
	}
	//----------------------------------------------------------------
	public void showConnectToDLNADialog() {
		// Created lazily and kept; dismissConnectToDLNADialog only hides it, and the
		// BRO_UPNP_INIT_FIN broadcast calls that.
		if(connectToDLNADialog == null) {
			connectToDLNADialog = new ConnectToDLNADialog(myCon.get());
		}
		connectToDLNADialog.show();
	}
	
	public void dismissConnectToDLNADialog() {
		if(connectToDLNADialog == null) {
			return;
		}
		connectToDLNADialog.dismiss();
	}
	//----------------------------------------------------------------
	public void showWifiDisconnectDialog() {
		// Receives mHandler so the dialog can post messages to it, such as what = 101, which
		// cancels waitForDlna.
		if(wifiDisconnectDialog == null) {
			wifiDisconnectDialog = new WifiDisconnectDialog(myCon.get(), mHandler);
		}
		wifiDisconnectDialog.show();
	}
	private void destoryWifiDisconnectDialog() {
		if(wifiDisconnectDialog != null) {
			wifiDisconnectDialog.destoryDialog();
			wifiDisconnectDialog = null;
		}
	}
	//----------------------------------------------------------------
	/**
	 * common title controls
	 */
	public void setTitleText(String text) {
		this.title_text.setText(text);
		this.title_text.setVisibility(View.VISIBLE);
	}
	public void setOtherPausePlayView(View play, View pause) {
		otherPlayView = play;
		otherPauseView = pause;
	}
	public void enableTitleDoneBtn() {
		title_done_btn.setVisibility(View.VISIBLE);
	}
	public void disableTitleDoneBtn() {
		title_done_btn.setVisibility(View.GONE);
	}
	public Button getTitleDoneBtn() {
		return title_done_btn;
	}
	// Stores the loader, hands it to the speaker window and keeps the chooser layout hidden; the
	// call has no effect when the layout is absent.
	public void enableTitleSpeakerChooseBtn(ImageLoader mImageLoader){
		if(title_speaker_choose_layout != null) {
			this.mImageLoader = mImageLoader;
			title_speaker_choose_layout.setVisibility(View.GONE);
			spekerChooseWindow.setImageLoader(mImageLoader);
		}
	}

	// The title shows the name of the chosen group; if several are chosen the last one in list
	// order wins, and if none is chosen the text is left as it was.
	public void reloadDmrGroupItem(ArrayList<DmrGroupDisplayItem> list) {
		spekerChooseWindow.reloadDmrGroupItem(list);
		for(DmrGroupDisplayItem item : list) {
			if(item.isChoose()) {
				title_speaker_choose_text.setText(item.getGroupName());
			}
		}
	}
	//--------------------------------------------------------------
	private void initBaseActivityBtn() {
		
		// Title-bar views are optional, but every menu entry and bottom-bar button is used without
		// a null check, so the layouts must define them all.
		if(sliding_menu_btn != null) {
			ButtonChanged.setButtonFocusChanged(sliding_menu_btn, 2);
			sliding_menu_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleMenuImpl();
				}
			});
		}
		
		if(title_search != null) {
			ButtonChanged.setButtonFocusChanged(title_search, 2);
			title_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the search screen with tab id "T0" and the shared slide-in transition.
					Intent it = new Intent(myCon.get(), SearchPage.class);
					it.putExtra("TabUdn", "T0");
					myCon.get().startActivity(it);
					((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
			});
		}
		if(title_reflesh != null) {
			ButtonChanged.setButtonFocusChanged(title_reflesh, 2);
			title_reflesh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleRefelshImpl();
				}
			});
		}
		if(title_queue_list_btn != null) {
			ButtonChanged.setButtonFocusChanged(title_queue_list_btn, 2);
			title_queue_list_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleQueueListImpl();
				}
			});
		}
		//tab
		home_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				homeImpl();
			}
		});
		my_music_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				myMusicImpl();
			}
		});
		playlist_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				playlistImpl();
			}
		});
		like_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				likeImpl();
			}
		});
		stereo_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				stereoPairingGuide();
			}
		});
		
		online_music_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				if(other_server_btn == null) {
					onlineMusicImpl();
				}
			}
		});
		
		internet_radio_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				internetRadioImpl();
			}
		});
		other_server_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				otherServerImpl();
			}
		});
		change_speaker_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				changeSpeakerImpl();
			}
		});
		check_wifi_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				checkWifiImpl();
			}
		});
		
		setting_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				settingImpl();
			}
		});
		
		about_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				aboutImpl();
			}
		});
		
		exit_btn.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftMenu();
				showExitDialog();
			}
		});
		
		//-----------------------------------------------------------------------------------------------
				//--------------------------------設定BottomBar事件------------------------------------------------
		ButtonChanged.setButtonFocusChanged(playmusic_back_btn, 2);
		// The four transport buttons send action-only broadcasts and change no state here; the
		// bar's look is updated only when the player answers with BRO_PLAYER_ENABLE_ACTION or
		// BRO_SEND_CUR_TRACK_INFO.
		playmusic_back_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendBRO("BRO_PLAY_MUSIC_BACK");
					}
		});

		ButtonChanged.setButtonFocusChanged(playmusic_play_btn, 2);
		playmusic_play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_PLAY");
			}
		});

		ButtonChanged.setButtonFocusChanged(playmusic_pause_btn, 2);
		playmusic_pause_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_PAUSE");
			}
		});

		ButtonChanged.setButtonFocusChanged(playmusic_seek_btn, 2);
		playmusic_seek_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBRO("BRO_PLAY_MUSIC_NEXT");
			}
		});
		
		// Tapping the track area of the bottom bar opens the full player screen.
		bottom_bar_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(myCon.get(), PlayMusicPage.class);
				myCon.get().startActivity(it);
				((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		
		
		// The test button is always hidden and its click does nothing.
		if(title_test != null) {
			title_test.setVisibility(View.GONE);
			title_test.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		// Toggles the speaker pop-up anchored to the tapped layout.
		if(title_speaker_choose_layout != null){
			title_speaker_choose_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(spekerChooseWindow.isShowing()) {
						spekerChooseWindow.dismiss();
					} else {
						spekerChooseWindow.show(v);
					}
				}
			});
		}
	}
	
	// Overridable entry point for the title menu button; the base version only toggles the drawer.
	public void toggleMenuImpl() {
		toggleMenuControl();
	}
	public void toggleMenuControl() {
		if(mLeftMenu != null) {
			mLeftMenu.toggleMenu();
		}
	}
	public void titleRefelshImpl() {

		title_reflesh_layout.setVisibility(View.VISIBLE);
	}
	// Shows pro as a whole percentage that flashes and fades: e.g. 42.7 is truncated to 42 and
	// shown as "42%".
	public void titleRefleshPro(float pro) {
		final int progress = (int) pro;
		   AlphaAnimation alphaAnimation_in = new AlphaAnimation(0, 1 );
		   alphaAnimation_in.setDuration(100);
		   AlphaAnimation alphaAnimation = new AlphaAnimation( 1, 0);   
		   alphaAnimation.setDuration(2000);
		   // Both children start together because neither has a start offset: the text fades in
		   // over 100 ms while the 2000 ms fade-out runs, and when it ends the text is hidden and
		   // cleared.
		   AnimationSet animationSet = new AnimationSet(false);
		   alphaAnimation_in.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
					title_reflesh_procress_btn.setVisibility(View.VISIBLE);
					title_reflesh_procress_btn.setText(progress+"%");
				}
			});
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					
					title_reflesh_procress_btn.setVisibility(View.INVISIBLE);
					title_reflesh_procress_btn.setText("");
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			// Clearing first means a call made while an earlier fade is running replaces its text
			// instead of leaving it.
			title_reflesh_procress_btn.setVisibility(View.INVISIBLE);
			title_reflesh_procress_btn.setText("");
			animationSet.addAnimation(alphaAnimation_in);
			animationSet.addAnimation(alphaAnimation);
			title_reflesh_procress_btn.setAnimation(animationSet);
			animationSet.start();
	}
	private void jumpActivity(Class<?> TargetClass) {
		Intent it = new Intent(myCon.get(), TargetClass);
		myCon.get().startActivity(it);
		((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
	// Returns whether the spin had already started, so a caller can tell a fresh start from a
	// repeat; only the first call attaches the animation and starts it.
	public boolean titleRefleshAniStart() {
		boolean is_start = this.rotateAni.hasStarted();
		if(!is_start) {
			this.title_reflesh.setAnimation(rotateAni);
        	this.title_reflesh_procress_btn.setText("");
        	this.title_reflesh_procress_btn.setAnimation(rotateAni);
        	this.rotateAni.start();
		}

		return is_start;
	}
	// A fresh RotateAnimation replaces the cancelled one, so the next titleRefleshAniStart checks
	// an instance that has never started and can run it again.
	public void titleRefleshAniStop() {
		this.rotateAni.cancel();
		this.title_reflesh.setAnimation(null);
		this.rotateAni = new RotateAnimation(0, 360,
	    		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		this.rotateAni.setDuration(1000);
		this.rotateAni.setRepeatCount(99);
	}
	public void titleQueueListImpl() {
		title_queue_list_btn.setVisibility(View.VISIBLE);
	
	}
	public void settingImpl() {
		this.jumpActivity(BTSpeakerSettingPage.class);
	}
	public void aboutImpl() {
		this.jumpActivity(AboutPage.class);
	}
	public void changeSpeakerImpl() {
		this.jumpActivity(ManagerDmrPage.class);
	}
	public void checkWifiImpl() {
		this.jumpActivity(WifiStatePage.class);
	}
	// Without Wi-Fi it shows the Wi-Fi dialog and remembers the request; the BRO_UPNP_INIT_FIN
	// broadcast later completes it through jumpHomeMusic.
	public void otherServerImpl() {
		if(!this.checkWifiConnected(myCon.get())) {
			this.showWifiDisconnectDialog();
			waitForDlna = true;
		}else{
			jumpHomeMusic();
		}
	}
	public void stereoPairingGuide() {
		this.jumpActivity(StereoGuideStartPage.class);
	}
	// Switches the server type, announces it by broadcast, then opens device selection.
	private void jumpHomeMusic() {
		UPNPPlayerServer.setServerType("MediaServer");
		sendBRO("BRO_SERVER_TYPE_CHANGE");
		jumpChooseDevice();
	}
	// Uses the application context for the intent but starts it from this activity so the slide
	// transition applies; pageNum 1 is passed to ChooseDevicePage.
	private void jumpChooseDevice() {
		Intent it = new Intent(getApplication(), ChooseDevicePage.class);
		it.putExtra("pageNum", 1);
		startActivity(it);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
	public void internetRadioImpl() {
		UPNPPlayerServer.setServerType("Internet Radio");
		sendBRO("BRO_SERVER_TYPE_CHANGE");
		this.jumpActivity(MusicListPage.class);
	}
	public void onlineMusicImpl() {
	}
	public void homeImpl() {
		this.jumpActivity(IndexPage.class);
	}
	// myMusic, playlist and like share the same start: select the local media server, set the
	// server type and announce the change before opening their screens.
	public void myMusicImpl() {
		MainActivity.UPNP_PROCESSOR.setCurrentDMSAsLocal();
		UPNPPlayerServer.setServerType("MediaServer");
		sendBRO("BRO_SERVER_TYPE_CHANGE");
		this.jumpActivity(MusicListPage.class);
	}
	public void playlistImpl() {
		MainActivity.UPNP_PROCESSOR.setCurrentDMSAsLocal();
		UPNPPlayerServer.setServerType("MediaServer");
		sendBRO("BRO_SERVER_TYPE_CHANGE");
		this.jumpActivity(PlayListPage.class);
	}
	// Opens the default playlist in "like" mode; it looks up the ID of the list named "My playlist
	// default" and passes it as a string, e.g. 7 becomes "7".
	public void likeImpl() {
		MainActivity.UPNP_PROCESSOR.setCurrentDMSAsLocal();
		UPNPPlayerServer.setServerType("MediaServer");
		sendBRO("BRO_SERVER_TYPE_CHANGE");
		
		// The helper is closed right after the lookup; the next screen gets only the ID.
		PlayListDBHelper pdh = new PlayListDBHelper(myCon.get(), null);
		long ID = pdh.getPlayListViewID("My playlist default");
		pdh.close();
		Intent it = new Intent(myCon.get(), PlayListNextPage.class);
		it.putExtra("PlayListID", ID + "");
		it.putExtra("IsMyPlayList", "1");
		it.putExtra("PlayListName", "My playlist default");
		it.putExtra("PlayListOldID", "");
		it.putExtra("TabUdn", "");
		it.putExtra("isLikeList", "1");
		myCon.get().startActivity(it);
		((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
	//------------------------------------------------------------------------------------------------
	//===========================================================================
	private void saveChooseDevice(Device device) {
		// Keeps one entry per device type, keyed by its display string and holding the UDN, so
		// saving another device of the same type overwrites the earlier one.
		SharedPreferences preferences = this.getSharedPreferences("SaveChooseDevice", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(device.getType().getDisplayString(), device.getIdentity().getUdn().getIdentifierString());
		editor.commit();
	}
	//----------------------------------------------------------------
	
	//initialized
	private void startImpl() {
		//filter
		IntentFilter filter = new IntentFilter();
		// Only these six actions reach broadcastReceiverImpl; a new action must be added both here
		// and there.
		filter.addAction("BRO_SEND_CUR_TRACK_INFO");
		filter.addAction("BRO_PLAYER_ENABLE_ACTION");
		filter.addAction("BRO_NO_NETWORK_FOUND");
		filter.addAction("BRO_START_UPNP_SERVER");
		filter.addAction("BRO_UPNP_INIT_FIN");
		filter.addAction("BRO_CANOT_OPEN_BT");
		
		// Registered on the application context, so onDestroy must unregister it through the same
		// context.
		getApplicationContext().registerReceiver(BaseActivityBro, filter);
	}
	
	//bro
	private void broadcastReceiverImpl(Context context, Intent intent) {
		
		// The try-catch covers every branch, so an exception inside a handler, such as a missing
		// PlayerState extra in curTrackInfoImpl, is logged instead of thrown.
		try {
			if(intent.getAction().equals("BRO_SEND_CUR_TRACK_INFO")) {
				curTrackInfoImpl(intent);
			} else if(intent.getAction().equals("BRO_PLAYER_ENABLE_ACTION")) {
				this.setPlayerEnableAction(intent);
			} else if(intent.getAction().equals("BRO_NO_NETWORK_FOUND") 
					|| intent.getAction().equals("BRO_START_UPNP_SERVER")) {
				// nothing to do here
			} else if(intent.getAction().equals("BRO_UPNP_INIT_FIN")) {
				// The connect dialog is dismissed whether or not a request is waiting; a pending
				// other-server request then runs once and the flag is cleared.
				this.dismissConnectToDLNADialog();
				if(waitForDlna) {
					jumpHomeMusic();
					waitForDlna = false;
				}
			} else if(intent.getAction().equals("BRO_CANOT_OPEN_BT")) {
				this.showOpenBluetoothDialog();
			}
		}catch(Exception e){
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}

	// Mirrors the player's enabled actions onto the play/pause pair in the bottom bar and onto any
	// views registered with setOtherPausePlayView.
	private void setPlayerEnableAction(Intent intent) {
		if(disableBottomBar) {
			return;
		}
		boolean isActionPauseEnable = intent.getBooleanExtra("isActionPauseEnable", false);
		boolean isActionPlayEnable = intent.getBooleanExtra("isActionPlayEnable", false);
		boolean isActionSeekEnable = intent.getBooleanExtra("isActionSeekEnable", false);
		boolean isActionStopEnable = intent.getBooleanExtra("isActionStopEnable", false);
		
		// Play is checked first and pause second, so when both flags are true the pause button is
		// the one left visible.
		if(isActionPlayEnable ) {//enable
			bottomBar.getPauseBtn().setVisibility(View.GONE);
			bottomBar.getPlayBtn().setVisibility(View.VISIBLE);
			if(otherPlayView != null && otherPauseView != null) {
				otherPauseView.setVisibility(View.GONE);
				otherPlayView.setVisibility(View.VISIBLE);
			}
		} 
		
		if(isActionPauseEnable) {
			bottomBar.getPauseBtn().setVisibility(View.VISIBLE);
			bottomBar.getPlayBtn().setVisibility(View.GONE);
			if(otherPlayView != null && otherPauseView != null) {
				otherPauseView.setVisibility(View.VISIBLE);
				otherPlayView.setVisibility(View.GONE);
			}
		}
		
	}

	// Acts only when isUseAble is true: PLAYING or PAUSED_PLAYBACK shows the bar with title,
	// "creator - album" and art, and any other state hides it; when isUseAble is false nothing
	// changes.
	private void curTrackInfoImpl(Intent intent) {
		
		if(disableBottomBar) {
			return;
		}

		//cur track info
		boolean isUseAble = intent.getBooleanExtra("isUseAble", false);
		boolean isNeverSend = intent.getBooleanExtra("neverSend", false);
		String controlUUID = intent.getStringExtra("controlBy");
		boolean isBeControl = intent.getBooleanExtra("hasBeencontrol", true);
		
		String controlAlbumArtURI = intent.getStringExtra("controlTrackAlbumArt");
		String controlTrackTittle = intent.getStringExtra("controlTrackTittle");
		String controlTrackAlbum = intent.getStringExtra("controlTrackAlbum");
		String controlTrackCreater = intent.getStringExtra("controlTrackCreater");
		
		boolean isActionPauseEnable = intent.getBooleanExtra("isActionPauseEnable", false);
		boolean isActionPlayEnable = intent.getBooleanExtra("isActionPlayEnable", false);
		boolean isActionSeekEnable = intent.getBooleanExtra("isActionSeekEnable", false);
		boolean isActionStopEnable = intent.getBooleanExtra("isActionStopEnable", false);
		String curPlayState = intent.getStringExtra("PlayerState");

		// Example: PlayerState "STOPPED" leaves hasPlayHadSend false, so the bar is hidden;
		// "PLAYING" fills it and keeps it shown.
		if(isUseAble) {
			boolean hasPlayHadSend = false;
			if(curPlayState.equals(TransportState.PLAYING.name()) || curPlayState.equals(TransportState.PAUSED_PLAYBACK.name())) {	
				displayBottomBar();
				ImageView iv = bottomBar.getItemView();
				
				bottomBar.setTextInfo(controlTrackTittle, controlTrackCreater + " - "+ controlTrackAlbum);

			    // An empty or missing art URI shows the built-in default album picture instead of
			    // calling the loader.
			    if((controlAlbumArtURI != null) && (controlAlbumArtURI.length() != 0)) {
	            	mImageLoader.DisplayImage(controlAlbumArtURI, iv, false, false);
			    } else {
	            	iv.setImageResource(R.drawable.album_default_item);
			    }
			    // hasBeencontrol defaults to true when absent, which always shows the play button;
			    // otherwise play is shown only when the player reports play as enabled.
			    if (isBeControl) {
				    this.bottomBar.getPauseBtn().setVisibility(View.GONE);
					this.bottomBar.getPlayBtn().setVisibility(View.VISIBLE);
				} else {
					
					if(isActionPlayEnable) {
						this.bottomBar.getPauseBtn().setVisibility(View.GONE);
						this.bottomBar.getPlayBtn().setVisibility(View.VISIBLE);
					} else {
						this.bottomBar.getPauseBtn().setVisibility(View.VISIBLE);
						this.bottomBar.getPlayBtn().setVisibility(View.GONE);
					}
				}
			    
			    hasPlayHadSend = true;
			}

			if(!hasPlayHadSend) {
				dismissBottomBar();
			}
		}
	}
	
	// Requires both the Wi-Fi radio to be on and the Wi-Fi network to report connected; either one
	// false returns false.
	private boolean checkWifiConnected(Context con) {
		WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean phoneHasConnectWifi = false;
		// Both the radio being on and the Wi-Fi network being connected are required.
		if (wifiManager.isWifiEnabled() && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			phoneHasConnectWifi = true;
		}
		return phoneHasConnectWifi;
	}
	
	public void showOpenBluetoothDialog() {
		if(openBluetoothDialog == null) {
			openBluetoothDialog = new OpenBluetoothDialog(myCon.get(), mHandler);
		}
		openBluetoothDialog.show();
	}
	
	//-------------------------------------------------------------------------
	private void sendBRO(String tag) {
		// Sends an action with no extras; receivers act on the action string alone.
		Intent intent = new Intent();
		intent.setAction(tag);
		this.sendBroadcast(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// While g_2.restart is true, every start of an activity based on this class broadcasts
		// SHUT_DOWN_ALL.
		if(g_2.restart) {
			this.sendBRO("SHUT_DOWN_ALL");
		}
		mLog.i(TAG, TAG +" onStart " + g_2.isTablet);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		mLog.i(TAG, TAG +" onResume ");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mLog.i(TAG, TAG +" onPause ");
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		mLog.i(TAG, TAG +" onStop ");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in startImpl.
		this.getApplicationContext().unregisterReceiver(BaseActivityBro);
		
		mLog.i(TAG, TAG +" onDestroy ");
		
		this.destoryWifiDisconnectDialog();
		this.destoryExitDialog();

		// Clearing these makes later menu calls skip their work through the null checks, while
		// listeners that use myCon would get a null reference.
		mLeftMenu = null;
		myCon = null;
		
		// Removes the entry added in onCreate.
		MyAppList.getInstance().removedActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down is reported unhandled without calling the Activity default, so back, home
		// and menu are handled only on key-up.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back, home and menu are consumed and forwarded to their overridable *Impl methods; other
		// keys return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.onKeyUpBackImpl();
			return true;
		case KeyEvent.KEYCODE_HOME:
			this.onKeyUpHomeImpl();
			return true;
		case KeyEvent.KEYCODE_MENU:
			this.onKeyUpMenuImpl();
			return true;
		default:
			break;
		}
		return false;
	}
	
	public void onKeyUpHomeImpl() {
		
	}
	public void onKeyUpVolumeUpImpl(KeyEvent event) {

	}
	public void onKeyUpVolumeDownImpl(KeyEvent event) {

	}
	public void onKeyUpVolumeMuteImpl() {

	}
	
	public void onKeyUpMenuImpl() {

		if(mLeftMenu != null) {
			mLeftMenu.toggleMenu();
		}
	}
	// Back closes the drawer when it is open; otherwise, or when there is no drawer, it asks to
	// exit through the exit dialog.
	public void onKeyUpBackImpl() {

		if(mLeftMenu != null) {
			if(mLeftMenu.isMenuVisible()) {
				mLeftMenu.toggleMenu();
			}else {
				this.showExitDialog();
			}
		}else{
			this.showExitDialog();
		}
	}
	
	public void onKeyDownVolumeUpImpl(KeyEvent event) {

	}
	public void onKeyDownVolumeDownImpl(KeyEvent event) {

	}
	
}
