/*
 * Activity that shows the music lists in a ViewPager inside the base page's blank area, and reacts
 * to Handler messages and broadcasts. onCreate builds a MusicListAssembly and then a
 * MusicListViewPagerManager, both sharing one Handler. Handler codes 201–207 refresh, add or
 * remove list entries, and drive the play-list dialog. Each onStart, and each switch back to radio
 * or my music, clears and resets the lists and broadcasts BRO_MUSIC_LIST_START. A receiver
 * registered on the application context tracks load progress and completion for the current media
 * server and the finished genre fetch. onDestroy releases all of this.
 */
package com.dravovex.KEF_Remote.GUI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.lang.ref.WeakReference;

import org.fourthline.cling.model.meta.Device;

@SuppressLint("HandlerLeak")
public class MusicListPage extends BaseActivity {

    private final String TAG = MusicListPage.class.getSimpleName();

    /**
     * Weak reference to this activity, handed to the assembly, pager manager and dialog; it is set
     * to null in onDestroy.
     */
    private WeakReference<Context> myCon;
    private LinearLayout blank;

    private HorizontalScrollView horizontalScrollView;
    private LinearLayout music_list_tab_group;
    private ImageView tab_page_inv;
    private ViewPager vPager;
    private MusicListViewPagerManager vPagerManager;
    private int pageNum;
    private MusicListAssembly musicListAssembly;

    private int MAX_ICON_SIZE = 16384;
    /**
     * Runs on the main thread and is shared with the assembly, pager manager and dialog, so they
     * post their updates here by message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201){
                if(musicListAssembly != null){
                    musicListAssembly.refleshList();
                }
            }else if (msg.what == 202){
                if(musicListAssembly != null){
                    String str = (String) msg.obj;
                    // Code 202 adds a list entry from the string in obj at the index in arg1; code
                    // 207 below adds the same kind of entry with a null string.
                    musicListAssembly.addList(str,msg.arg1);
                }
            }else if (msg.what == 203){
                if(musicListAssembly != null){
                    // After a removal, page 2 is reloaded so the open play list stops showing the
                    // deleted entry.
                    musicListAssembly.delList(msg.arg1);
                    // page 2 shows the play list
                    if(musicListAssembly.getCurrentPage() == 2)
                        musicListAssembly.reloadCurrentPage();

                }
            }else if (msg.what == 205){
                // Code 205 refreshes the dialog only if it has been shown once, and always reloads
                // page 2 when that page is current.
                if(showPlayListDialog != null){
                    showPlayListDialog.refleshPlayList();
                }
                if(musicListAssembly != null){
                    if(musicListAssembly.getCurrentPage() == 2)
                        musicListAssembly.reloadCurrentPage();
                }
            }else if (msg.what == 206){
                // The dialog is created on first use and reused afterwards; arg1 carries the
                // clicked position to preselect.
                if(showPlayListDialog == null) {
                    showPlayListDialog = new ShowPlayListDialog(myCon.get(), mHandler);
                }
                showPlayListDialog.setClickPos(msg.arg1);
                showPlayListDialog.show();
            }else if (msg.what == 207){
                if(musicListAssembly != null){
                    musicListAssembly.addList(null,msg.arg1);
                }
            }

        }
    };

    /**
     * Created lazily on message 206 and null until then, so every other use checks for null first.
     */
    private ShowPlayListDialog showPlayListDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");


        myCon = new WeakReference<>(this);
        blank = (LinearLayout) findViewById(R.id.blank_space);
        // The layout is inflated with the blank area as parent for layout params only
        // (attachToRoot false), then attached explicitly below.
        View view = getLayoutInflater().inflate(R.layout.music_list_page_layout, blank, false);
        music_list_tab_group = (LinearLayout) view.findViewById(R.id.music_list_tab_group);
        tab_page_inv = (ImageView) view.findViewById(R.id.tab_page_inv);
        vPager = (ViewPager) view.findViewById(R.id.vPager);
        blank.addView(view);

        Intent i = new Intent();
        Bundle bundle = new Bundle();
        i.putExtra("a", bundle);
        Runnable doBackground = new Runnable() {
            public void run() {
            }
        };
        new Thread(doBackground);

        // The assembly must exist before the pager manager, which takes it as a constructor
        // argument; it starts from the current media server id.
        musicListAssembly = new MusicListAssembly(myCon.get(), mHandler, MainActivity.UPNP_PROCESSOR.getCurrentDMSIdPlus(),getLayoutInflater());

        // The tab indicator image starts hidden.
        tab_page_inv.setVisibility(View.GONE);

        vPagerManager = new MusicListViewPagerManager
                (myCon.get(), mHandler, vPager, tab_page_inv, musicListAssembly,horizontalScrollView, music_list_tab_group);


        // The bottom bar reuses the assembly's image loader.
        super.enableBottomBar(musicListAssembly.getImageLoader());

        initBtn();
        startImpl();
    }

    private void initBtn(){
        // Triggers the first title refresh, which may clear the lists and request a reload.
        super.titleRefelshImpl();
    }

    @Override
    public void titleRefelshImpl(){
        // Only when the base call returns false are the lists cleared and BRO_REFLESH_MUSIC_LIST
        // broadcast.
        if(!super.titleRefleshAniStart()) {
            musicListAssembly.clear();
            sendBRO("BRO_REFLESH_MUSIC_LIST");
        }
    }

    private void startImpl(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BRO_GO_ON_LOAD_ALL_LIST_FIN");
        intentFilter.addAction("BRO_MUSIC_LIST_LOAD_PROCRESS");
        intentFilter.addAction("BRO_SHOUTCAST_GET_GENRE_FIN");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // from that same context.
        getApplicationContext().registerReceiver(MusicListBro, intentFilter);
    }

    private void initList(){
        mLog.wtf(TAG, "server type " + UPNPPlayerServer.getServerType());
        if(g_2.VERSION == 1)
            musicListAssembly.setNeedPlayList(false);
        else if(g_2.VERSION == 2)
            musicListAssembly.setNeedPlayList(false);
        else
            musicListAssembly.setNeedPlayList(false);

        // setNeedPlayList is passed false in all three branches above, so the play list is never
        // requested before this reset.
        musicListAssembly.resetList();

        // The pager is rebuilt only after resetList, so it picks up the new lists.
        vPagerManager.setViewPager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLog.i(TAG, TAG + " onStart ");
        // Clearing before initList means each return to the foreground reloads the lists from
        // scratch.
        musicListAssembly.clear();
        initList();
        sendBRO("BRO_MUSIC_LIST_START");
    }

    private void broadcastReceiverImpl(Context context, Intent intent){
        try {
            mLog.wtf(TAG, "broadcastReceiverImpl " + intent.getAction());
            if (intent.getAction().equals("BRO_GO_ON_LOAD_ALL_LIST_FIN")) {
                // Completion is ignored unless the active server type is exactly "MediaServer".
                if(!UPNPPlayerServer.getServerType().equals("MediaServer")){
                    return;
                }
                musicListAssembly.setTabUdn(MainActivity.UPNP_PROCESSOR.getCurrentDMSIdPlus());
                // Keeps the assembly's list position in step with the page the pager is showing.
                musicListAssembly.setCurrentListPos(vPagerManager.getPage());
                super.titleRefleshAniStop();
            } else if (intent.getAction().equals("BRO_MUSIC_LIST_LOAD_PROCRESS")){
                String DeviceName = intent.getStringExtra("DeviceName");
                long Position = intent.getLongExtra("Position", 0L);
                int LoadOrder = intent.getIntExtra("LoadOrder", 0);
                int NumberReturned = intent.getIntExtra("numberReturned", 0);
                int TotalMatches = intent.getIntExtra("totalMatches", 0);
                float Progress = intent.getFloatExtra("Progress", 0);
                String UDN = intent.getStringExtra("UDN");
                // If the sender omits isLoadFin, it defaults to true and the refresh animation is
                // stopped.
                boolean isLoadFin = intent.getBooleanExtra("isLoadFin", true);
                String currentUDN = null;
                // If the current device cannot be read, currentUDN stays null and the update is
                // dropped below.
                try{
                    Device dev = MainActivity.UPNP_PROCESSOR.getCurrentDMS();
                    if(dev != null)
                        currentUDN =  dev.getIdentity().getUdn().getIdentifierString();
                }catch (Exception e){
                    mLog.e(TAG, "BRO_MUSIC_LIST_LOAD_PROCRESS fail: " + e);
                }
                mLog.d(TAG,DeviceName + " Pos " + Position + " LoadOrder " + LoadOrder + " NumberReturned : " + NumberReturned + " TotalMatches : " + TotalMatches +
                        " Progress : " + Progress + "% UDN : " + UDN + " isLoadFin : " + isLoadFin);
                // only track progress of the currently selected media server
                if(UDN == null || currentUDN == null)
                    return;
                // For example, progress for UDN "a" while device "b" is selected returns here,
                // leaving the title animation untouched.
                if(!UDN.equals(currentUDN))
                    return;
                if(isLoadFin)
                    super.titleRefleshAniStop();
                else
                    super.titleRefleshAniStart();
                // The raw Progress float is passed on as is; the log line above prints it with a
                // percent sign.
                super.titleRefleshPro(Progress);
            }else if (intent.getAction().equals("BRO_SHOUTCAST_GET_GENRE_FIN")){
                getGenreFinImpl();
            }
        } catch (Exception e) {
            mLog.e(TAG, "broadcastReceiverImpl error " + e);
        }
    }

    private void getGenreFinImpl(){
        // Acts only in Internet Radio mode; it moves the pager to page 0 and syncs the list
        // position to it.
        if(!UPNPPlayerServer.getServerType().equals("Internet Radio")){
            return;
        }
        vPagerManager.setPage(0);
        musicListAssembly.setCurrentListPos(vPagerManager.getPage());
    }

    private void sendBRO(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    public void internetRadioImpl() {
        super.internetRadioImpl();
        // Returning to radio rebuilds the lists and hides search; myMusicImpl below does the same
        // but shows search.
        initList();
        sendBRO("BRO_MUSIC_LIST_START");
        super.dismissSearchBtn();
    }

    @Override
    public void myMusicImpl() {
        super.myMusicImpl();
        initList();
        sendBRO("BRO_MUSIC_LIST_START");
        super.displaySearchBtn();
    }

    @Override
    public void onlineMusicImpl() {
        super.onlineMusicImpl();
        super.dismissSearchBtn();
    }

    @Override
    public void onKeyUpBackImpl() {
        // Version 1 leaves back handling to the base class; any other version closes this activity
        // with a custom animation.
        if(g_2.VERSION == 1)
            super.onKeyUpBackImpl();
        else if(g_2.VERSION == 2)
            finishActivity();
        else
            finishActivity();
    }

    private void finishActivity(){
        finish();
        // Must follow finish() directly so the custom exit and enter animations replace the
        // default transition.
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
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
        // Pending messages are removed first; a queued 206 would otherwise reach myCon after it is
        // nulled below.
        mHandler.removeCallbacksAndMessages(null);
        musicListAssembly.close();
        musicListAssembly = null;
        vPagerManager.close();
        vPagerManager = null;
        myCon = null;
        // Matches the registration in startImpl; if this is skipped, the application context keeps
        // the receiver and this activity alive.
        getApplicationContext().unregisterReceiver(MusicListBro);
        System.gc();
    }

    private BroadcastReceiver MusicListBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastReceiverImpl(context, intent);
        }
    };
}
