/*
 * Shows one step of the stereo pairing guide: a single connect illustration with Back and Next
 * buttons. Back, and hardware Back, close the page with the activity_in2/activity_out2 transition.
 * Next opens StereoGuideLeftPage on top of it. onCreate inflates the content into the base
 * activity's blank_space container, loads the image, wires the buttons and registers a receiver on
 * the application context. onDestroy unregisters it and releases the image. The receiver's
 * onReceive is empty.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class StereoGuideConnectPage extends BaseActivity {

    private final String TAG = StereoGuideConnectPage.class.getSimpleName();

    private MyButton back_btn, next_btn;
    private LinearLayout blank;

    /**
     * Dereferenced by jumpActivity; onDestroy sets it to null, so navigation has to happen while
     * the page is alive.
     */
    private WeakReference<Context> myCon;
    private ImageView image_connect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideConnectPage.this);
        myCon = new WeakReference<Context>(this);
        // The content is inflated with attachToRoot false, so findViewById searches only the new
        // subtree, then added to this container by hand.
        blank = (LinearLayout) findViewById(R.id.blank_space);
        LayoutInflater inflater = getLayoutInflater();
        View _blank_view = null;
        if (!g_2.isTablet) {
            _blank_view = inflater.inflate(R.layout.stereo_guide_connect, blank, false);
        } else {
            _blank_view = inflater.inflate(R.layout.stereo_guide_connect, blank, false);
        }
        image_connect = (ImageView) _blank_view.findViewById(R.id.image_connect);
        back_btn = (MyButton) _blank_view.findViewById(R.id.back_connect_btn);
        next_btn = (MyButton) _blank_view.findViewById(R.id.next_connect_btn);
        blank.addView(_blank_view);

        // The bitmap comes from MyBitmapControl and is released again in onDestroy.
        image_connect.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_guideconnect));

        initBtn();
        startImpl();
    }

    @Override
    public void homeImpl() { super.homeImpl(); }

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
        // Hardware Back behaves exactly like the Back button.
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
        // Unregisters on the application context because startImpl registered there. Clearing the
        // drawable lets the bitmap go with the page.
        this.getApplicationContext().unregisterReceiver(StereoGuideConnectBro);
        blank.removeAllViews();
        image_connect.setImageDrawable(null);
        blank = null;
        myCon = null;
        System.gc();
    }

    private void initBtn() {

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(StereoGuideLeftPage.class);
            }
        });
    }

    /**
     * The receiver is registered on the application context, which outlives this activity, so
     * onDestroy has to unregister it.
     */
    private void startImpl() {
        IntentFilter filter = new IntentFilter();
        this.getApplicationContext().registerReceiver(StereoGuideConnectBro, filter);
    }

    /**
     * Sends a broadcast carrying only the given action.
     */
    private void sendBRO(String broString) {
        Intent intent = new Intent();
        intent.setAction(broString);
        sendBroadcast(intent);
    }

    /**
     * Closes with the activity_in2/activity_out2 pair, not the pair jumpActivity uses.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * Starts the given page on top of this one, which stays in the back stack, and applies the
     * activity_in/activity_out transition; the cast holds because myCon wraps this activity.
     */
    private void jumpActivity(java.lang.Class activity) {
        Intent intent = new Intent(myCon.get(), activity);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private BroadcastReceiver StereoGuideConnectBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
