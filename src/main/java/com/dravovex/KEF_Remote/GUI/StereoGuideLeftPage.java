/*
 * Shows the step of the stereo pairing guide that follows StereoGuideConnectPage: one illustration
 * with Back and Next buttons. Back, and hardware Back, close the page with the
 * activity_in2/activity_out2 transition. Next opens StereoGuideAnotherPage on top of it. onCreate
 * inflates the content into the base activity's blank_space container, loads the image, wires the
 * buttons and registers a receiver on the application context. onDestroy unregisters it and
 * releases the image. The receiver's onReceive is empty.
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
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class StereoGuideLeftPage extends BaseActivity {

    private final String TAG = StereoGuideLeftPage.class.getSimpleName();

    private MyButton back_btn, next_btn;
    private LinearLayout blank;

    /**
     * Dereferenced by jumpActivity; onDestroy sets it to null, so navigation has to happen before
     * the page is destroyed.
     */
    private WeakReference<Context> myCon;
    private ImageView image_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideLeftPage.this);
        myCon = new WeakReference<Context>(this);
        blank = (LinearLayout) findViewById(R.id.blank_space);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with attachToRoot false so the lookups below search only this subtree; it is
        // added to blank_space afterwards.
        View _blank_view = inflater.inflate(R.layout.stereo_guide_left, blank, false);
        image_left = (ImageView) _blank_view.findViewById(R.id.image_left);
        back_btn = (MyButton) _blank_view.findViewById(R.id.back_left_btn);
        next_btn = (MyButton) _blank_view.findViewById(R.id.next_left_btn);
        blank.addView(_blank_view);

        // The bitmap is loaded through MyBitmapControl and released again in onDestroy.
        image_left.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_guideleft));

        initBtn();
        startImpl();
    }

    @Override
    public void homeImpl() {
        super.homeImpl();
    }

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
        // Unregisters on the application context, where startImpl registered the receiver.
        // Clearing the drawable lets the bitmap go with the page.
        this.getApplicationContext().unregisterReceiver(StereoGuideLeftBro);
        blank.removeAllViews();
        image_left.setImageDrawable(null);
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
                jumpActivity(StereoGuideAnotherPage.class);
            }
        });
    }

    private void startImpl() {
        IntentFilter filter = new IntentFilter();
        // Registered on the application context, which outlives this activity, so onDestroy has to
        // unregister it.
        this.getApplicationContext().registerReceiver(StereoGuideLeftBro, filter);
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
     * Closes with the activity_in2/activity_out2 pair rather than the pair jumpActivity uses.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * Opens the given page on top of this one, which stays in the back stack; the cast holds
     * because myCon wraps this activity.
     */
    private void jumpActivity(java.lang.Class activity) {
        Intent intent = new Intent(myCon.get(), activity);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private BroadcastReceiver StereoGuideLeftBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
