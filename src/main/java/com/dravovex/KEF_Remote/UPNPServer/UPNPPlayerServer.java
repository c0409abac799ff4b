/*
 * An Android service that sits between the app's pages and its playback back ends. UI pages send
 * action-string broadcasts. broadcastReceiverImpl routes each one to PlayerManager,
 * DMRControlManager, BluetoothControl, ShoutCastLoader or the music list loaders, and answers with
 * broadcasts of its own. onCreate builds the parts that need no UPnP: the notification, the image
 * loader, both list loaders, Bluetooth control and the local player. The renderer control manager,
 * the MusicListLoader and the device listener are created only after BRO_UPNP_INIT_FIN arrives.
 * UPnP device add and remove events are turned into mHandler messages 301 and 302, and removal of
 * the current renderer waits out a six-second grace period. The static SERVER_TYPE decides whether
 * tracks come from the media server database or from ShoutCast.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.dravovex.Bluetooth.BluetoothControl;
import com.dravovex.Bluetooth.KEFBt50Setting;
import com.dravovex.Bluetooth.LocalMediaPlayer;
import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.GUI.BluetoothPairPage;
import com.dravovex.KEF_Remote.GUI.ChooseDevicePage;
import com.dravovex.KEF_Remote.GUI.ImageLoader;
import com.dravovex.KEF_Remote.GUI.ManagerDmrPage;
import com.dravovex.KEF_Remote.GUI.MemoryCache;
import com.dravovex.KEF_Remote.GUI.MyNotificationManager;
import com.dravovex.KEF_Remote.GUI.PlayMusicPage;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DMRControlManager;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrDisplayItem;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.TransportState;

public class UPNPPlayerServer extends Service {
    private final String TAG = UPNPPlayerServer.class.getSimpleName();
    /**
     * Static, so one cache is shared by every instance of the service in the process.
     */
    static public MemoryCache memoryCache = new MemoryCache();
    private Context myCon;
    private UpnpService upnpService;
    private PlayerManager playerManager;
    private DMRControlManager dmrControlManager;

    private BluetoothControl bluetoothControl;
    private LocalMediaPlayer localMediaPlayer;

    /**
     * Stays null until BRO_UPNP_INIT_FIN creates and starts it, which is why callers check it for
     * null first.
     */
    private MusicListLoader musicListLoader;
    private MusicListDBLoader musicListDBLoader;
    private ShoutCastLoader shoutCastLoader;

    private ImageLoader mImageLoader;

    private MyNotificationManager myNotificationManager;
    /**
     * A process-wide switch read by the list-start, refresh and track-loading code. "MediaServer"
     * uses the DMS database, "Internet Radio" uses ShoutCast, and "Online Music" or any other
     * value does nothing in those switches.
     */
    public static String SERVER_TYPE = "MediaServer";

    public static String NEWLINE = "\r\n";

    public static String curBrowsePlayListID = null;
    public static boolean hasSendMusicBefore = false;
    public static boolean dialogShowDMS= false;
    public static boolean dialogShowDMR= false;

    public static String SongInfo = "";
    public static boolean curMute = false;
    public static int muteTempVol = 0;


    //    MSG
    final int MSG_GET_UPNP_START = 12;
    /**
     * Codes posted to mHandler through sendMSG. Only MSG_GET_UPNP_START and
     * MSG_DEVICE_REFLESH_START have cases in handleMessage, next to the literal codes 301 to 304.
     */
    final int MSG_DEVICE_REFLESH_START = 27;
    final int MSG_PLAY_MUSIC_STOP = 29;
    final int MSG_SHUT_DOWN_MUSIC_PLAYING = 30;

    //    广播监听
    private final String SEND_CUR_PLAY_LIST = "SEND_CUR_PLAY_LIST";
    /**
     * Action names matched in broadcastReceiverImpl. The receiver compares some of them as string
     * literals with the same text, so renaming a constant alone does not change the matching.
     */
    private final String CHOOSE_DEVICE_START = "CHOOSE_DEVICE_START";
    private final String PLAY_MUSIC_GUI_START = "PLAY_MUSIC_GUI_START";
    private final String PLAY_MUSIC_GUI_CLO = "PLAY_MUSIC_GUI_CLO";
    private final String CHOOSE_DEVICE_CLO = "CHOOSE_DEVICE_CLO";
    private final String SHUT_DOWN_MUSIC_PLAYING = "SHUT_DOWN_MUSIC_PLAYING";
    private final String SCAN_MUSIC_FIN = "SCAN_MUSIC_FIN";

    /**
     * Daemon timer, so it never keeps the process alive. CHOOSE_DEVICE_CLO cancels it and sets it
     * to null, and after that it cannot be scheduled again.
     */
    private Timer refleshDeviceInfoTimer = new Timer(true);

    /**
     * Set by MSG_DEVICE_REFLESH_START. While true, handler messages 301 and 302 return without
     * clearing the current server or renderer, so devices that drop out during a list refresh are
     * not treated as lost.
     */
    private boolean deviceRefleshing = false;
    private Timer deviceRemoteTimer = new Timer(true);
    private TimerTask deviceRemoteTask;
    /**
     * True while a removal of the current renderer is waiting out its grace period. onDeviceAdded
     * sets it to false when the same renderer comes back, and the timer task reads it when it
     * fires.
     */
    private boolean isRealRemote = false;
    /**
     * A track-click intent saved while Bluetooth A2DP was not connected. startPlayTrackImpl(null)
     * replays it after pairing and then clears it, so it is played at most once.
     */
    private Intent tempIntent;

    /**
     * Shared buffer handed to both MusicListDBLoader and ShoutCastLoader at construction.
     * nowPlayingTrackLoad reads it through loadPlayingTrack and then empties it, so it holds data
     * only during one track lookup.
     */
    private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<>();

    /**
     * Single-thread executors run queued jobs one at a time in submission order. They are static,
     * so every user in the process shares them. stop() shuts down only MusicListDbPool.
     */
    public static ExecutorService MusicListDbPool = Executors.newSingleThreadExecutor();
    public static ExecutorService ShoutCastDbPool = Executors.newSingleThreadExecutor();

    /**
     * The service is only ever started, never bound, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Passed to the ImageLoader constructor as its size setting for album art.
     */
    private int MAX_ICON_SIZE = 65536;

    @Override
    public void onCreate() {
        super.onCreate();
        mLog.wtf(TAG, "UPNPPlayerServer onCreate !!");

        myCon = this;
        MyAppList.getInstance().addService(this);

        // Thread policies apply to the calling thread. onCreate runs on the main thread, so this
        // lets the receiver and handler code there do disk and network work without StrictMode
        // penalties.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        myNotificationManager = new MyNotificationManager(this);
        // The notification is shown before anything else is built, so later callbacks such as the
        // image listener can update it.
        myNotificationManager.show();
        mImageLoader = new ImageLoader(myCon, MAX_ICON_SIZE);

        // Album art loads asynchronously. curTrackInfoImpl first shows a default image, and this
        // callback swaps in the real bitmap once it arrives. Recycled bitmaps are skipped because
        // they can no longer be drawn.
        mImageLoader.setOnLoadFinListener(new ImageLoader.OnLoadFinListener() {
            @Override
            public void onLoadFin(ImageView itemView, Bitmap bitmap) {
                if (myNotificationManager != null && bitmap != null && !bitmap.isRecycled()) {
                    myNotificationManager.setItemImage(bitmap);
                    myNotificationManager.reflesh();
                }
            }
        });

        // Both loaders receive the same musicTrackList, so nowPlayingTrackLoad can read from one
        // list whichever source SERVER_TYPE selects.
        musicListDBLoader = new MusicListDBLoader(myCon, musicTrackList);
        shoutCastLoader = new ShoutCastLoader(myCon, musicTrackList);


        // mHandler is passed in so the Bluetooth side can post messages back into this service's
        // handler.
        bluetoothControl = new BluetoothControl(this, mHandler);

        localMediaPlayer = new LocalMediaPlayer(myCon);
        localMediaPlayer.setShoutCastLoader(shoutCastLoader);

        // PlayerManager starts with only the local player. Its renderer control manager is added
        // later, in the BRO_UPNP_INIT_FIN branch.
        playerManager = new PlayerManager();
        playerManager.setLocalMediaPlayer(localMediaPlayer);
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        mLog.wtf(TAG, "UPNPPlayerServer onStart !!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_CUR_PLAY_LIST);
        filter.addAction(CHOOSE_DEVICE_START);
        filter.addAction(PLAY_MUSIC_GUI_START);
        filter.addAction(PLAY_MUSIC_GUI_CLO);
        filter.addAction(CHOOSE_DEVICE_CLO);
        filter.addAction(SHUT_DOWN_MUSIC_PLAYING);

        filter.addAction(SCAN_MUSIC_FIN);
        filter.addAction("BRO_UPNP_INIT_FIN");
        filter.addAction("BRO_MUSIC_LIST_START");
        filter.addAction("BRO_REFLESH_MUSIC_LIST");
        filter.addAction("BRO_TRACK_CLICK_IMPL");
        filter.addAction("BRO_SOUND_MUTE");
        filter.addAction("BRO_PLAY_MUSIC_BACK");
        filter.addAction("BRO_PLAY_MUSIC_NEXT");
        filter.addAction("BRO_PLAY_MUSIC_PAUSE");
        filter.addAction("BRO_PLAY_MUSIC_PLAY");
        filter.addAction("BRO_PLAY_MUSIC_REPEAT");
        filter.addAction("BRO_PLAY_MUSIC_SHUFFLE");
        filter.addAction("BRO_PLAY_MUSIC_SEEK");
        filter.addAction("BRO_PLAY_MUSIC_LOCK");
        filter.addAction("BRO_PLAY_MUSIC_GET_VOLUME");
        filter.addAction("BRO_PLAY_MUSIC_SET_VOLUME");
        filter.addAction("BRO_GET_NOW_PLAYING_LIST_INFO");
        filter.addAction("BRO_PLAY_MUSIC_PAGE_START");
        filter.addAction("BRO_SEND_CUR_TRACK_INFO");
        filter.addAction("BRO_STOP_MUSIC");
        filter.addAction("BRO_DMR_CHOOSE");
        filter.addAction("BRO_DMS_CHOOSE");
        filter.addAction("BRO_INTERNET_CONNECT");
        filter.addAction("BRO_SHOUT_CAST_LOAD_STATION_LIST");
        filter.addAction("BRO_PLAYER_ENABLE_ACTION");
        filter.addAction("BRO_DMR_HAS_REMOTE");
        filter.addAction("BRO_DMS_HAS_REMOTE");
        filter.addAction("BRO_NO_NETWORK_FOUND");

        filter.addAction("BRO_BT_START_SEARCH");
        filter.addAction("BRO_BT_CANCEL_SEARCH");
        filter.addAction("BRO_BT_CONNECTED");
        filter.addAction("BRO_BT_CONNECTING_PAGE_FIN");
        filter.addAction("BRO_GET_BT_CONNECTION_STATE");
        filter.addAction("BRO_GET_BT_SPEAKER_SETTING");
        filter.addAction("BRO_SET_SETTING_TO_KEF_BT50");
        filter.addAction("BRO_SET_SETTING_TEST");
        filter.addAction("BRO_CHECK_A2DP_CONNECTION");
        filter.addAction("BRO_BT_CONNECT_TO_DEVICE");
        filter.addAction("BRO_DISCONNECT_CURRENT_BT_SPK");
        filter.addAction("BRO_A2DP_DISCONNECT");
        filter.addAction("BRO_CANCEL_SPP_CONNECT");

        filter.addAction("BRO_STOP_UPNP_SERVER");

        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        filter.addAction("BRO_BT_START_CHECK_A2DP");

        filter.addAction("BRO_GET_DMR_LIST");
        filter.addAction("BRO_CREAT_GROUP");
        filter.addAction("BRO_ADD_GROUP");
        filter.addAction("BRO_DEL_DMR_FROM_GROUP");
        filter.addAction("BRO_SET_DMR_DEVICE_TO_PARTY_DMR");
        filter.addAction("BRO_REFLESH_DMR_DEVICE_GROUP");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myCon.getApplicationContext().registerReceiver(UPNPPlayerServerBro, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myCon.getApplicationContext().registerReceiver(UPNPPlayerServerBro, filter);
        }
        // Announces that the receiver is in place, so pages can start sending their requests from
        // here on.
        Intent mIntent = new Intent();
        mIntent.setAction("UPNP_PLAYER_SERVER_START");
        sendBroadcast(mIntent);
    }

    private BroadcastReceiver UPNPPlayerServerBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastReceiverImpl(context, intent);
        }
    };

    /**
     * Unregisters before announcing destruction, so the service does not receive broadcasts that
     * arrive after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mLog.wtf(TAG, TAG + "  ShutDown !!!!!!!!");
        myCon.getApplicationContext().unregisterReceiver(UPNPPlayerServerBro);
        sendBRO("BRO_UPNP_PLAYER_SERVER_DESTORY");
    }

    /**
     * Guard flag that makes stop() run its shutdown steps only once, even if the stop broadcast is
     * received twice.
     */
    private boolean allStoping = false;

    /**
     * Releases resources in this order: image loader, list loader, player manager, database pool,
     * Bluetooth, then the notification. stopForeground(true) also removes the foreground
     * notification. Only the BRO_STOP_UPNP_SERVER branch calls it, right before stopSelf.
     */
    private void stop() {
        if (allStoping) {
            return;
        } else {
            allStoping = true;
        }

        if (mImageLoader != null) {
            mImageLoader.stop();
        }
        if (musicListLoader != null) {
            musicListLoader.stop();
        }
        if (playerManager != null) {
            playerManager.CLOSE();
        }
        if (MusicListDbPool != null) {
            MusicListDbPool.shutdown();
        }
        if (bluetoothControl != null) {
            bluetoothControl.close();
        }
        if (myNotificationManager != null) {

            myNotificationManager.dismiss();
            stopForeground(true);
        }
    }

    /**
     * Reads the string stored under saveType in the "SaveChooseDevice" preferences. It returns
     * null when nothing has been saved yet. BRO_UPNP_INIT_FIN uses it with "MediaRenderer" to fill
     * g_2.saveUdnString.
     */
    public String readSaveDeviceUdn(String saveType) {
        SharedPreferences mPerferences = myCon.getSharedPreferences("SaveChooseDevice", Context.MODE_PRIVATE);
        String deviceName = mPerferences.getString(saveType, null);
        return deviceName;
    }

    /**
     * Dispatches on the action string. The whole chain sits inside one try, so an exception in any
     * branch is logged with its action and never reaches the framework. That includes handlers
     * that use dmrControlManager before BRO_UPNP_INIT_FIN has created it.
     */
    private void broadcastReceiverImpl(Context context, Intent intent) {
        try {
            mLog.i("KEF_Remote_Log_Type 2", "UPNPPlayerServer BroadcastReceiver : " + intent.getAction());
            // UPnP start-up. It resets the source to MediaServer, makes the local device both the
            // current server and renderer, and registers the device listener. It then starts the
            // list loader and wires a new DMRControlManager into PlayerManager. Devices reported
            // before musicListLoader and dmrControlManager exist are skipped by the listener's
            // null checks.
            if (intent.getAction().equals("BRO_UPNP_INIT_FIN")) {
                setServerType("MediaServer");
                MainActivity.UPNP_PROCESSOR.setCurrentDMSAsLocal();
                MainActivity.UPNP_PROCESSOR.setCurrentDMRAsLocal();
                g_2.saveUdnString = readSaveDeviceUdn("MediaRenderer");
                g_2.enableDLNA = true;
                MainActivity.UPNP_PROCESSOR.addDevicesListener(upnpListener);
                musicListLoader = new MusicListLoader(myCon);
                musicListLoader.start();
                upnpService = MainActivity.UPNP_PROCESSOR.get();
                dmrControlManager = new DMRControlManager(myCon, upnpService, mHandler);
                dmrControlManager.setShoutCastLoader(shoutCastLoader);
                playerManager.setDMRControlManager(dmrControlManager);
            } else if (intent.getAction().equals("SCAN_MUSIC_FIN")) {
                sendBRO("BRO_FINISH_INIT");
            } else if (intent.getAction().equals("BRO_MUSIC_LIST_START")) {
                // Loads the list without forcing a reload, unlike the refresh branch below, which
                // passes true to the same calls.
                switch (SERVER_TYPE) {
                    case "MediaServer":
                        initMusicList(MainActivity.UPNP_PROCESSOR.getCurrentDMS(), false);
                        break;
                    case "Internet Radio":
                        shoutCastLoader.startLoadGenreAll(false);
                        break;
                    case "Online Music":
                        break;
                }
            } else if (intent.getAction().equals("BRO_REFLESH_MUSIC_LIST")) {
                switch (SERVER_TYPE) {
                    case "MediaServer":
                        initMusicList(MainActivity.UPNP_PROCESSOR.getCurrentDMS(), true);
                        break;
                    case "Internet Radio":
                        shoutCastLoader.startLoadGenreAll(true);
                        break;
                    case "Online Music":
                        break;
                }
            } else if (intent.getAction().equals("CHOOSE_DEVICE_CLO")) {
                closeRefleshDeviceInfoTimer();
            } else if (intent.getAction().equals("SHUT_DOWN_MUSIC_PLAYING")) {
                sendMSG(MSG_SHUT_DOWN_MUSIC_PLAYING);
            } else if (intent.getAction().equals("BRO_NO_NETWORK_FOUND")) {
                noNetworkFoundImpl();
            } else if (intent.getAction().equals("BRO_SOUND_MUTE")) {
                playerManager.MUTE();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_BACK")) {
                // An offset of -1 steps the now-playing position back one track, and the returned
                // track ID is what BACK plays. The three-track display is then broadcast so the
                // pages match the new position.
                playerManager.BACK(nowPlayingTrackLoad(-1));//从数据库取数据，充满nowPlayingTrackInfo
                sendCurTrackInfo();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_NEXT")) {
                playerManager.NEXT(nowPlayingTrackLoad(1));
                sendCurTrackInfo();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_PAUSE")) {
                playerManager.PAUSE();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_PLAY")) {
                // Resumes the current track by its ID. With no current track, nothing is played or
                // broadcast.
                NowPlayingListInfo nowPlayingListInfo = playerManager.getNowPlayingListInfo();
                if (nowPlayingListInfo.getCurrentTrack() == null) {
                    return;
                } else {
                    playerManager.PLAY_CUR_SONG(nowPlayingListInfo.getCurrentTrack().getID());
                    sendCurTrackInfo();
                }
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_REPEAT")) {
                playerManager.REPEAT();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_SHUFFLE")) {
                playerManager.SHUFFLE();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_SEEK")) {
                // The progress value defaults to 0 when the extra is missing.
                int Progress = intent.getIntExtra("Progress", 0);
                playerManager.SEEK(Progress);
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_LOCK")) {
                if (dmrControlManager != null) {
                    dmrControlManager.SET_LOCK();
                }
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_GET_VOLUME")) {
                playerManager.GET_VOLUME();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_SET_VOLUME")) {
                int volume = intent.getIntExtra("volume", 0);
                DmrDisplayItem displayItem = intent.getParcelableExtra("DmrDisplayItem");
                playerManager.SET_VOLUME(volume, displayItem);
            } else if (intent.getAction().equals("BRO_TRACK_CLICK_IMPL")) {
                // VERSION 1 is the UPnP path: the click plays only once a renderer group is chosen
                // for the current server, otherwise ManagerDmrPage opens. VERSION 2 is the
                // Bluetooth path: with no A2DP link, the pairing page opens and the click is saved
                // in tempIntent for later. Other VERSION values ignore the click.
                if (g_2.VERSION == 1) {
                    setDMSToDMRControlManager();
                    if (dmrControlManager.isChooseCurDmsGroup()) {
                        startPlayTrackImpl(intent);
                    } else {
                        Intent jumpIntent = new Intent(myCon, ManagerDmrPage.class);
                        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myCon.startActivity(jumpIntent);

                    }
                } else if (g_2.VERSION == 2) {
                    if (bluetoothControl.checkA2dpConnect()) {
                        startPlayTrackImpl(intent);
                    } else {
                        startPairImpl();
                        savePlayTrackIntentImpl(intent);
                    }
                }
            } else if (intent.getAction().equals("BRO_GET_NOW_PLAYING_LIST_INFO")) {
                getNowPlayingListInfoImpl();
            } else if (intent.getAction().equals("BRO_PLAY_MUSIC_PAGE_START")) {
                playMusicPageStartImpl();
            } else if (intent.getAction().equals("BRO_SEND_CUR_TRACK_INFO")) {
                curTrackInfoImpl(intent);
            } else if (intent.getAction().equals("BRO_STOP_MUSIC")) {
                boolean isShutingDowm = intent.getBooleanExtra("isShutingDowm", false);
                stopMusicImpl(isShutingDowm);
            } else if (intent.getAction().equals("BRO_DMR_CHOOSE")) {
                setDMRToDMRControlManager(intent);
            } else if (intent.getAction().equals("BRO_DMS_CHOOSE")) {
                setDMSToDMRControlManager();
            } else if (intent.getAction().equals("BRO_INTERNET_CONNECT")) {
                shoutCastLoader.startLoadGenreAll(false);
            } else if (intent.getAction().equals("BRO_SHOUT_CAST_LOAD_STATION_LIST")) {
                String genreName = intent.getStringExtra("stationGenreName");
                shoutCastLoader.startLoadStation(genreName, true);
            } else if (intent.getAction().equals("BRO_PLAYER_ENABLE_ACTION")) {
                setPlayerEnableAction(intent);
            } else if (intent.getAction().equals("BRO_DMR_HAS_REMOTE")) {
                startChooseDMR();
            } else if (intent.getAction().equals("BRO_DMS_HAS_REMOTE")) {
                startChooseDMS();
            } else if (intent.getAction().equals("BRO_BT_START_SEARCH")) {
                bluetoothControl.startSearch();
            } else if (intent.getAction().equals("BRO_BT_CANCEL_SEARCH")) {
                bluetoothControl.cancelSearch();
            } else if (intent.getAction().equals("BRO_BT_CONNECTED")) {
            } else if (intent.getAction().equals("BRO_BT_CONNECTING_PAGE_FIN")) {
                // Arrives when the pairing page finishes. If A2DP is now connected, the saved
                // click in tempIntent is replayed.
                if (bluetoothControl.checkA2dpConnect()) {
                    startPlayTrackImpl(null);
                }
            } else if (intent.getAction().equals("BRO_STOP_UPNP_SERVER")) {
                // Shuts down the owned parts before stopSelf, which leads to onDestroy. The log
                // shows the milliseconds elapsed since g_2.shutDowmStartTime.
                stop();
                stopSelf();
                mLog.wtf(TAG, "shut dowm tiem cost : " + (System.currentTimeMillis() - g_2.shutDowmStartTime));
            } else if (intent.getAction().equals("BRO_GET_BT_CONNECTION_STATE")) {
                Intent sendi = new Intent();
                sendi.setAction("BRO_BT_CONNECTION_STATE");
                sendi.putExtra("state", bluetoothControl.getConnectState());
                sendBroadcast(sendi);
            } else if (intent.getAction().equals("BRO_GET_BT_SPEAKER_SETTING")) {
                bluetoothControl.getSpeakerSetting();
            } else if (intent.getAction().equals("BRO_SET_SETTING_TO_KEF_BT50")) {
                KEFBt50Setting setting = intent.getParcelableExtra("kefBt50Setting");
                bluetoothControl.setSettingToSpeaker(setting);
            } else if (intent.getAction().equals("BRO_CANCEL_SPP_CONNECT")) {
                bluetoothControl.clearAndCloseSPP();
            } else if (intent.getAction().equals("BRO_SET_SETTING_TEST")) {
            } else if (intent.getAction().equals("BRO_CHECK_A2DP_CONNECTION")) {
                Intent sendi = new Intent();
                sendi.setAction("BRO_A2DP_CONNECTION");
                sendi.putExtra("isA2dpConnect", bluetoothControl.checkA2dpConnect());
                sendBroadcast(sendi);
            } else if (intent.getAction().equals("BRO_BT_CONNECT_TO_DEVICE")) {
                BluetoothDevice mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (intent.getAction().equals("BRO_DISCONNECT_CURRENT_BT_SPK")) {
                bluetoothControl.disconnectSpeaker();
            } else if (intent.getAction().equals("BRO_A2DP_DISCONNECT")) {
            } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // Playback stops only when the phone is ringing. Other call states leave it
                // running.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        playerManager.STOP();
                        break;
                }
            } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                playerManager.STOP();
            } else if (intent.getAction().equals("BRO_BT_START_CHECK_A2DP")) {
                bluetoothControl.startCheckA2dp();
            } else if (intent.getAction().equals("BRO_GET_DMR_LIST")) {
                dmrControlManager.sendCurGroupList();
            } else if (intent.getAction().equals("BRO_CREAT_GROUP")) {
                // needCreat defaults to true when the sender leaves it out.
                DmrGroupDisplayItem item = intent.getParcelableExtra("DmrGroupDisplayItem");
                String name = intent.getStringExtra("name");
                boolean needCreat = intent.getBooleanExtra("needCreat", true);
                dmrControlManager.creatGroup(name, item, needCreat);
            } else if (intent.getAction().equals("BRO_ADD_GROUP")) {
                DmrGroupDisplayItem item = intent.getParcelableExtra("DmrGroupDisplayItem");
                String deviceId = intent.getStringExtra("ID");
                dmrControlManager.addDMRToGroup(item, deviceId);
            } else if (intent.getAction().equals("BRO_DEL_DMR_FROM_GROUP")) {
                DmrDisplayItem DDItem = intent.getParcelableExtra("DmrDisplayItem");
                dmrControlManager.delDmr(DDItem);
            } else if (intent.getAction().equals("BRO_SET_DMR_DEVICE_TO_PARTY_DMR")) {
                String currentPartyID = intent.getStringExtra("currentPartyId");
                String deviceId = intent.getStringExtra("ID");
                dmrControlManager.addDMRToGroup(deviceId, currentPartyID);
            } else if (intent.getAction().equals("BRO_REFLESH_DMR_DEVICE_GROUP")) {
                dmrControlManager.refleshGroup();
            }
        } catch (Exception e) {
            mLog.e(TAG, intent.getAction() + " broadcastReceiverImpl error " + e);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task to start
     * into.
     */
    private void jumpActivity(Class<?> cls) {
        Intent jumpIntent = new Intent(myCon, cls);
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myCon.startActivity(jumpIntent);
    }

    /**
     * Copies the track-click extras under the same keys into a new intent, so startPlayTrackImpl
     * can read it exactly like the original. The defaults are 3 for the page number and 0 for the
     * item position.
     */
    private void savePlayTrackIntentImpl(Intent intent) {
        String listClickTabUdn_String = intent.getStringExtra("TabUdn");
        String listClickFilter = intent.getStringExtra("listClickFilter");
        int listClickPageNum = intent.getIntExtra("listClickPageNum", 3);
        String listClickPlayListID = intent.getStringExtra("listClickPlayListID");
        String listClickPlayListOldID = intent.getStringExtra("listClickPlayListOldID");
        String listClickIsMyPlayList = intent.getStringExtra("listClickIsMyPlayList");
        int listClickItemPosition = intent.getIntExtra("listClickItemPosition", 0);

        tempIntent = new Intent();
        tempIntent.putExtra("TabUdn", listClickTabUdn_String);
        tempIntent.putExtra("listClickFilter", listClickFilter);
        tempIntent.putExtra("listClickPageNum", listClickPageNum);
        tempIntent.putExtra("listClickPlayListID", listClickPlayListID);
        tempIntent.putExtra("listClickPlayListOldID", listClickPlayListOldID);
        tempIntent.putExtra("listClickIsMyPlayList", listClickIsMyPlayList);
        tempIntent.putExtra("listClickItemPosition", listClickItemPosition);
        tempIntent.putExtra("nowPlayingListInfo", (NowPlayingListInfo) intent.getParcelableExtra("nowPlayingListInfo"));
        mLog.w(TAG, "savePlayTrackIntentImpl!!!!!!");
    }

    private void startPairImpl() {
        jumpActivity(BluetoothPairPage.class);
    }

    /**
     * Reads the "Bluetooth_Enable_Light_Pair" flag and returns true when it has never been stored.
     */
    private boolean getEnableLightPair() {
        SharedPreferences sharedPreferences = myCon.getSharedPreferences("Bluetooth Setting", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("Bluetooth_Enable_Light_Pair", true);
    }

    /**
     * With a null argument it replays the saved tempIntent, and if that is also null it does
     * nothing. It needs the nowPlayingListInfo extra. That list is stamped with the current server
     * type, loaded into PlayerManager, and its current track (offset 0) is played. The display is
     * then broadcast and PlayMusicPage opens, told through needLoadSign what PLAY_CUR_SONG
     * returned.
     */
    private void startPlayTrackImpl(Intent intentLoad) {
        Intent intent;
        if (intentLoad == null) {
            intent = tempIntent;
            mLog.w(TAG, "startPlayTrackImpl intent tempIntent !!!!!!");
        } else {
            intent = intentLoad;
            mLog.w(TAG, "startPlayTrackImpl intent intentLoad !!!!!!");
        }
        if (intent == null) {
            tempIntent = null;
            mLog.w(TAG, "startPlayTrackImpl intent null !!!!!!");
            return;
        }
        mLog.w(TAG, "startPlayTrackImpl!!!!!!");
        NowPlayingListInfo nowPlayingListInfo = intent.getParcelableExtra("nowPlayingListInfo");
        if (nowPlayingListInfo == null) {
            return;
        } else {
            mLog.i(TAG, "get BRO_TRACK_CLICK_IMPL " + nowPlayingListInfo.toString());
            nowPlayingListInfo.setCurServerType(getServerType());
            nowPlayingListInfo.setPlaylistNeedAddBtn(false);
            playerManager.loadNowPlayingListInfo(nowPlayingListInfo);
            boolean needLoadSign = playerManager.PLAY_CUR_SONG(nowPlayingTrackLoad(0));//loadNowPlayingTrack
            sendCurTrackInfo();

            // Cleared here so a later BRO_BT_CONNECTING_PAGE_FIN does not play the same click a
            // second time.
            tempIntent = null;
            Intent jumpIntent = new Intent(myCon, PlayMusicPage.class);
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            jumpIntent.putExtra("needLoadSign", needLoadSign);
            myCon.startActivity(jumpIntent);
        }
    }

    /**
     * Drops the current server and every remote device once no network is found.
     */
    private void noNetworkFoundImpl() {
        MainActivity.UPNP_PROCESSOR.clrCurrentDMS();
        MainActivity.UPNP_PROCESSOR.removeAllRemoteDevices();
    }

    /**
     * Opens the device chooser with pageNum 1. It differs from startChooseDMR only in that value,
     * which is 0 there. The receiver calls it when BRO_DMS_HAS_REMOTE arrives, and handler message
     * 301 sends that broadcast.
     */
    private void startChooseDMS() {
        Intent i = new Intent(getApplication(), ChooseDevicePage.class);
        i.putExtra("pageNum", 1);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void startChooseDMR() {
        Intent i = new Intent(getApplication(), ChooseDevicePage.class);
        i.putExtra("pageNum", 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Only isActionPlayEnable changes the notification: true calls setPause and false calls
     * setPlay.
     */
    private void setPlayerEnableAction(Intent intent) {
        intent.getBooleanExtra("isActionPauseEnable", false);
        boolean play = intent.getBooleanExtra("isActionPlayEnable", false);
        intent.getBooleanExtra("isActionSeekEnable", false);
        intent.getBooleanExtra("isActionStopEnable", false);
        if (play) {
            myNotificationManager.setPause();
        } else {
            myNotificationManager.setPlay();
        }
    }

    /**
     * With no current server, the control manager keeps whatever server it had before.
     */
    private void setDMSToDMRControlManager() {
        if (MainActivity.UPNP_PROCESSOR.getCurrentDMS() != null) {

            dmrControlManager.setDMS(MainActivity.UPNP_PROCESSOR.getCurrentDMS());
        } else {
            return;
        }
    }

    /**
     * The group, even if null, is always passed to the control manager. The current renderer
     * changes only when the group has a non-empty ID, which is parsed as a UDN.
     */
    private void setDMRToDMRControlManager(Intent i) {
        DmrGroupDisplayItem dmrGroupDisplayItem = i.getParcelableExtra("DmrGroupDisplayItem");
        dmrControlManager.setCurrentDmrGroup(dmrGroupDisplayItem);
        if (dmrGroupDisplayItem != null && dmrGroupDisplayItem.getID() != null && dmrGroupDisplayItem.getID().length() != 0) {

            MainActivity.UPNP_PROCESSOR.setCurrentDMR(UDN.valueOf(dmrGroupDisplayItem.getID()));
        }

    }

    /**
     * If checkCurPlayer() is false, PlayerManager stops the player directly. Otherwise the
     * renderer is told whether this is a shutdown, and STOP is sent only when the player state
     * reports hasBeencontrol() as false. With no control manager yet, BRO_STOP_MUSIC_FIN is
     * broadcast at once.
     */
    private void stopMusicImpl(boolean isShutingDowm) {
        if (!playerManager.checkCurPlayer()) {
            playerManager.STOP();
        } else {
            if (dmrControlManager != null) {
                dmrControlManager.setClose(isShutingDowm);
                if (dmrControlManager.getPlayerState() != null) {
                    if (!dmrControlManager.getPlayerState().hasBeencontrol()) {
                        dmrControlManager.STOP();
                    }
                }
            } else {
                sendBRO("BRO_STOP_MUSIC_FIN");
            }
        }
    }

    private void getNowPlayingListInfoImpl() {
        Intent sendi = new Intent();
        sendi.setAction("BRO_SEND_NOW_PLAYING_LIST_INFO");
        sendi.putExtra("nowPlayingListInfo", playerManager.getNowPlayingListInfo());
        sendBroadcast(sendi);
    }

    /**
     * Acts only when isUseAble is true. PLAYING and PAUSED_PLAYBACK show the title and an "artist
     * - album" line, for example "A - B" from creator "A" and album "B". Any other state shows the
     * default notification.
     */
    private void curTrackInfoImpl(Intent intent) {
        boolean isUseAble = intent.getBooleanExtra("isUseAble", false);
        boolean neverSend = intent.getBooleanExtra("neverSend", false);
        String controlBy = intent.getStringExtra("controlBy");
        boolean hasBeencontrol = intent.getBooleanExtra("hasBeencontrol", true);

        String controlTrackAlbumArt = intent.getStringExtra("controlTrackAlbumArt");
        String controlTrackTittle = intent.getStringExtra("controlTrackTittle");
        String controlTrackAlbum = intent.getStringExtra("controlTrackAlbum");
        String controlTrackCreater = intent.getStringExtra("controlTrackCreater");
        boolean isActionPauseEnable = intent.getBooleanExtra("isActionPauseEnable", false);
        boolean isActionPlayEnable = intent.getBooleanExtra("isActionPlayEnable", false);
        boolean isActionSeekEnable = intent.getBooleanExtra("isActionSeekEnable", false);
        boolean isActionStopEnable = intent.getBooleanExtra("isActionStopEnable", false);
        String PlayerState = intent.getStringExtra("PlayerState");

        if (isUseAble) {
            myNotificationManager.setInfo(isUseAble + controlTrackAlbumArt + controlTrackTittle + controlTrackAlbum + controlTrackCreater + PlayerState);
            if (PlayerState.equals(TransportState.PLAYING.name()) || PlayerState.equals(TransportState.PAUSED_PLAYBACK.name())) {
                myNotificationManager.displayPlayInfo();
                ImageView item = myNotificationManager.getItem();
                if (item != null) {
                    // A placeholder goes in first. When the album-art URL is non-empty,
                    // DisplayImage loads it in the background and the onLoadFin listener replaces
                    // the placeholder.
                    myNotificationManager.setItemImage(R.drawable.album_default_item);
                } else {
                    mLog.wtf(TAG, "curTrackInfoImpl itemView null!!!");
                }

                myNotificationManager.setTextInfo(controlTrackTittle, controlTrackCreater + " - " + controlTrackAlbum);
                // hasBeencontrol defaults to true when the sender omits it, so the pause form is
                // shown.
                if (hasBeencontrol) {
                    myNotificationManager.setPause();
                }
                myNotificationManager.reflesh();
                if (controlTrackAlbumArt != null && controlTrackAlbumArt.length() != 0) {
                    mImageLoader.DisplayImage(controlTrackAlbumArt, item, false);
                }
            } else {
                myNotificationManager.displayDefault();
                myNotificationManager.reflesh();
            }
        }
    }

    /**
     * With a local renderer, it sends volume, play mode, enabled actions and track info. With a
     * remote one, the control state and volume are always sent, but the rest only when
     * hasBeencontrol() is false. Both paths end by sending the now-playing list.
     */
    private void playMusicPageStartImpl() {
        if (MainActivity.UPNP_PROCESSOR.isCurrentDMRLocal()) {
            playerManager.GET_VOLUME();//send now volume to GUI
            playerManager.GET_PLAY_MODE();//send now play mode to GUI

            playerManager.SEND_ENABLE_ACTION();//send now enable actions to GUI
            sendCurTrackInfo();
        } else {

            dmrControlManager.getPlayerState().sendBroPlayerHasBeenControl();
            playerManager.GET_VOLUME();
            if (!dmrControlManager.getPlayerState().hasBeencontrol()) {
                playerManager.SEND_ENABLE_ACTION();//send now enable actions to GUI
                playerManager.GET_PLAY_MODE();
                sendCurTrackInfo();
            }
        }
        getNowPlayingListInfoImpl();
    }

    /**
     * Broadcasts the previous, current and next tracks, in that order, as a three-element array
     * under "CurrentTracks". Any of the three may be null, for example an empty current slot.
     */
    private void sendCurTrackInfo() {
        NowPlayingListInfo nowPlayingListInfo = playerManager.getNowPlayingListInfo();
        Intent sendi = new Intent();
        sendi.setAction("BRO_SEND_CUR_TRACKS_DISPLAY_INFO");
        Parcelable[] nowTracks3 = new Parcelable[]{
                nowPlayingListInfo.getPreviousTrack(),
                nowPlayingListInfo.getCurrentTrack(),
                nowPlayingListInfo.getNextTrack()
        };
        sendi.putExtra("CurrentTracks", nowTracks3);
        sendBroadcast(sendi);
    }

    /**
     * Refills musicTrackList from the database or the ShoutCast station list, then moves the
     * current position by offset (-1 back, 0 stay, 1 next) with shuffle and repeat applied. It
     * returns the new current track's ID. Any other server type returns null and leaves the list
     * untouched.
     */
    private String nowPlayingTrackLoad(int offset) {
        NowPlayingListInfo nowPlayingListInfo = playerManager.getNowPlayingListInfo();

        switch (SERVER_TYPE) {
            case "MediaServer":
                musicListDBLoader.getNowPlayingList(nowPlayingListInfo);
                break;
            case "Internet Radio":
                String listClickFilter = nowPlayingListInfo.getListClickFilter();
                shoutCastLoader.getStationList(listClickFilter);
                break;
            default:
                return null;
        }

        nowPlayingListInfo.loadPlayingTrack(musicTrackList, playerManager.GET_SHUFFLE(), playerManager.GET_REPEAT(), offset);

        LocalMusicTrack track = nowPlayingListInfo.getCurrentTrack();
        String songUrl;
        if (track != null) {
            songUrl = track.getID();
            // Each track reached here on a media server is written to the recently played list of
            // the current server's database.
            if (SERVER_TYPE.equals("MediaServer")) {
                PlayListDBHelper playListDBHelper = new PlayListDBHelper(myCon, MainActivity.UPNP_PROCESSOR.getCurrentDMSIdPlus());
                playListDBHelper.insertRecentlyPlay(track);//保存在播放历史播放列表中
                playListDBHelper.close();
            }

        } else {
            songUrl = null;
            // When no track is found, the position resets to zero and the track is loaded again at
            // offset 0, but null is still returned.
            nowPlayingListInfo.setToZero();
            nowPlayingListInfo.loadPlayingTrack(musicTrackList, playerManager.GET_SHUFFLE(), playerManager.GET_REPEAT(), 0);
        }
        // Emptied so the next lookup starts with a fresh list from its loader.
        musicTrackList.clear();
        return songUrl;
    }

    private void sendBRO(String action) {
        Intent i = new Intent();
        i.setAction(action);
        sendBroadcast(i);
    }

    /**
     * Delivery goes through mHandler, so the message is handled on the main thread, where the
     * handler was created.
     */
    public void sendMSG(int msgCode) {
        Message sendMessage = Message.obtain();
        sendMessage.what = msgCode;
        mHandler.sendMessage(sendMessage);
    }

    /**
     * Setting the field to null makes repeat calls do nothing, since a cancelled Timer cannot be
     * scheduled again.
     */
    private void closeRefleshDeviceInfoTimer() {
        if (refleshDeviceInfoTimer != null) {
            refleshDeviceInfoTimer.cancel();
            refleshDeviceInfoTimer = null;
        }
    }

    // Waits before reporting the current renderer as removed
    private void deviceRemoteTimer(final UDN udn) {
        // Only the most recent removal is timed. Each call cancels the previous timer and starts a
        // new one.
        if (deviceRemoteTimer != null) {
            deviceRemoteTimer.cancel();
            deviceRemoteTimer = null;
        }
        // Arms the check. If the renderer is re-added within the 6000 ms, onDeviceAdded sets this
        // to false and the task only logs. For example, a removal at 0 s followed by re-adding at
        // 4 s sends no message 302.
        isRealRemote = true;
        deviceRemoteTask = new TimerTask() {
            @Override
            public void run() {
                if (isRealRemote) {
                    mLog.w(TAG, "device remote is Real need Remote !!");
                    // Posts 302 through mHandler instead of acting here, so the renderer is
                    // cleared on the main thread and not on the timer's thread.
                    Message sendMessage = Message.obtain();
                    sendMessage.what = 302;
                    sendMessage.obj = udn;
                    mHandler.sendMessage(sendMessage);
                } else {
                    mLog.w("upnpListener", "device remote is add again !!");
                }
            }
        };
        deviceRemoteTimer = new Timer(true);
        deviceRemoteTimer.schedule(deviceRemoteTask, 6000);
    }

    /**
     * A local server needs no network load, so BRO_GO_ON_LOAD_ALL_LIST_FIN is broadcast at once,
     * and the same happens when there is no server. For a remote server, a refresh reloads it
     * fully, while a first request only moves its UDN's task up in the loader's queue.
     */
    public void initMusicList(Device currentServer, boolean isReflush) {

        if (MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal()) {
            sendBRO("BRO_GO_ON_LOAD_ALL_LIST_FIN");
        } else {
            if (currentServer != null) {
                if (isReflush) {
                    musicListLoader.reloadMusicService(currentServer);
                } else {
                    musicListLoader.raiseTaskOrder(currentServer.getIdentity().getUdn());
                }
            } else {
                sendBRO("BRO_GO_ON_LOAD_ALL_LIST_FIN");
            }

        }

    }

    /**
     * Static accessors, so the value is shared by every caller in the process, not by one service
     * instance.
     */
    public static String getServerType() {
        return SERVER_TYPE;
    }

    public static void setServerType(String serverType) {
        SERVER_TYPE = serverType;
    }

    /**
     * Reacts only to standard "schemas-upnp-org" device types. Media servers go to the list loader
     * and renderers go to the control manager. Removals become handler messages, and only the
     * current renderer's removal waits out the grace timer.
     */
    public UpnpProcessor.DevicesListener upnpListener = new UpnpProcessor.DevicesListener() {

        @Override
        public void onDeviceAdded(Device device) {
            if (device.getType().getNamespace().equals("schemas-upnp-org")) {
                if (device.getType().getType().equals("MediaServer")) {
                    mLog.d("upnpListener", "device MediaServer add  :  " + device.getDetails().getFriendlyName());
                    if (musicListLoader != null) {

                        musicListLoader.addMusicServiceToLoad(device);
                    }
                } else if (device.getType().getType().equals("MediaRenderer")) {
                    mLog.d("upnpListener", "device MediaRenderer add  :  " + device.getDisplayString());
                    // Seeing the current renderer again cancels any pending removal started by
                    // deviceRemoteTimer.
                    if (MainActivity.UPNP_PROCESSOR.getCurrentDMR() != null
                            && device.getIdentity().getUdn().equals(MainActivity.UPNP_PROCESSOR.getCurrentDMR().getIdentity().getUdn())) {
                        isRealRemote = false;
                    }
                    if (dmrControlManager != null) {

                        dmrControlManager.addDmr(device);
                    }
                }
            }
        }

        @Override
        public void onDeviceRemoved(Device device) {

            if (device.getType().getNamespace().equals("schemas-upnp-org")) {
                if (device.getType().getType().equals("MediaServer")) {
                    mLog.d("upnpListener", "device MediaServer remote  :  " + device.getDisplayString());
                    // Message 301 carries the server's UDN. The handler clears the current server
                    // only if that UDN still matches it.
                    Message sendMessage = Message.obtain();
                    sendMessage.what = 301;
                    sendMessage.obj = device.getIdentity().getUdn();
                    mHandler.sendMessage(sendMessage);
                } else if (device.getType().getType().equals("MediaRenderer")) {
                    mLog.d("upnpListener", "device MediaRenderer remote  :  " + device.getDisplayString());
                    UDN remoteDmrUdn = device.getIdentity().getUdn();
                    String remoteDmrUdnString = remoteDmrUdn.getIdentifierString();
                    UDN currentDmrUdn = null;
                    if (MainActivity.UPNP_PROCESSOR.getCurrentDMR() != null) {
                        currentDmrUdn = MainActivity.UPNP_PROCESSOR.getCurrentDMR().getIdentity().getUdn();
                    }
                    // The current renderer gets the six-second grace period. Any other renderer is
                    // reported at once, and the handler then compares it with whatever renderer is
                    // current when the message runs.
                    if (remoteDmrUdn != null &&
                            currentDmrUdn != null &&
                            remoteDmrUdn.equals(currentDmrUdn)) {
                        deviceRemoteTimer(remoteDmrUdn);
                    } else {
                        Message sendMessage = Message.obtain();
                        sendMessage.what = 302;
                        sendMessage.obj = remoteDmrUdn;
                        mHandler.sendMessage(sendMessage);
                    }
                }
            }
        }

        @Override
        public void onDMSChanged() {
        }

        @Override
        public void onDMRChanged() {
        }
    };


    /**
     * Created during construction on the main thread, so it is bound to the main looper. Messages
     * from the listener, the timer task and the components given mHandler all run here one at a
     * time.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_UPNP_START:
                    Intent sendi = new Intent();
                    sendi.setAction("SET_CUR_PROCESS");
                    // Reports a progress value of 1 to whatever page listens for
                    // "SET_CUR_PROCESS".
                    sendi.putExtra("progress_value", 1);
                    sendBroadcast(sendi);
                    break;

                case MSG_DEVICE_REFLESH_START:
                    deviceRefleshing = true;
                    // After this flag is set, removal messages 301 and 302 below return early
                    // while the device list is refreshed.
                    MainActivity.UPNP_PROCESSOR.refreshDevicesList();
                    break;

                case 301:
                    if (deviceRefleshing) {
                        return;
                    }
                    if (MainActivity.UPNP_PROCESSOR.getCurrentDMS() != null) {
                        UDN udn = MainActivity.UPNP_PROCESSOR.getCurrentDMS().getIdentity().getUdn();
                        // Clears the server only when the removed UDN is the current one. The
                        // BRO_DMS_HAS_REMOTE broadcast comes back to this receiver, which opens
                        // the server chooser, and the control manager's server is cleared too.
                        if (msg.obj.equals(udn)) {
                            MainActivity.UPNP_PROCESSOR.clrCurrentDMS();
                            sendBRO("BRO_DMS_HAS_REMOTE");
                            dmrControlManager.setDMS(null);
                        }
                    }
                    break;

                case 302:
                    if (deviceRefleshing) {
                        return;
                    }
                    if (MainActivity.UPNP_PROCESSOR.getCurrentDMR() != null) {
                        UDN udn = MainActivity.UPNP_PROCESSOR.getCurrentDMR().getIdentity().getUdn();
                        // Same check for the renderer. BRO_DMR_HAS_REMOTE comes back to this
                        // receiver, which opens the renderer chooser.
                        if (msg.obj.equals(udn)) {
                            MainActivity.UPNP_PROCESSOR.clrCurrentDMR();
                            sendBRO("BRO_DMR_HAS_REMOTE");
                        }
                    }
                    break;

                case 303:
                    // Advances by sending the same broadcast the UI uses, so the next track goes
                    // through the normal BRO_PLAY_MUSIC_NEXT branch.
                    sendBRO("BRO_PLAY_MUSIC_NEXT");
                    break;

                case 304:
                    // Stops playback through PlayerManager for whichever component posts code 304.
                    playerManager.STOP();
                    break;
            }
        }
    };
}
