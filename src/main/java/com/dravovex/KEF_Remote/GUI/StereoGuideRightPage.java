/*
 * Shows the stereo_guide_right step of the stereo guide inside the base activity's blank_space
 * container, with one picture and two buttons. Next opens StereoGuideWaitPage without finishing
 * this page. Back, by button or hardware key, only finishes with the backward animation and writes
 * no shared state. A receiver registered on the application context in onCreate is unregistered in
 * onDestroy, which also detaches the inflated view and drops the picture.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class StereoGuideRightPage extends BaseActivity {
    private final String TAG = StereoGuideRightPage.class.getSimpleName();
    private ImageView image_right;
    private MyButton next_btn, back_btn;
    /**
     * Weak handle on this activity read by jumpActivity. onDestroy nulls the field, so
     * jumpActivity must not run after that.
     */
    private WeakReference<Context> myCon;
    private LinearLayout blank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideRightPage.this);
        myCon = new WeakReference<Context>(this);

        blank = (LinearLayout) findViewById(R.id.blank_space);
        // Inflated against blank to get its layout params, but left unattached until blank.addView
        // below.
        View view = getLayoutInflater().inflate(R.layout.stereo_guide_right, blank, false);
        image_right = (ImageView) view.findViewById(R.id.image_right);
        back_btn = (MyButton) view.findViewById(R.id.back_right_btn);
        next_btn = (MyButton) view.findViewById(R.id.next_right_btn);
        blank.addView(view);
        // Set once the view is attached, and onDestroy sets the drawable back to null.
        image_right.setImageDrawable(MyBitmapControl.getBitmap(getResources(),
                R.drawable.stereo_guideright));
        // Buttons are wired after all the view lookups. The receiver is registered last, matching
        // the unregister call in onDestroy.
        initBtn();
        startImpl();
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
                jumpActivity(StereoGuideWaitPage.class);
            }
        });
    }

    private void startImpl() {
        IntentFilter intentFilter = new IntentFilter();
        // Uses the application context, so onDestroy must unregister through that same context.
        getApplicationContext().registerReceiver(StereoGuideRightBro, intentFilter);
    }

    private BroadcastReceiver StereoGuideRightBro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void sendBRO(String str) {
        Intent intent = new Intent();
        intent.setAction(str);
        sendBroadcast(intent);
    }

    /**
     * Starts cls with an explicit intent and the forward animation pair, without finishing this
     * page.
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(myCon.get(), cls);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
                R.anim.activity_out);
    }

    /**
     * The seven menu overrides, down to aboutImpl, only defer to BaseActivity.
     */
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
        // Leaving the anonymous receiver registered would keep this activity reachable from the
        // application context.
        getApplicationContext().unregisterReceiver(StereoGuideRightBro);
        blank.removeAllViews();
        image_right.setImageDrawable(null);
        blank = null;
        myCon = null;
        // A collection request that the runtime is free to ignore.
        System.gc();
    }

    /**
     * The transition set right after finish gives the backward pair, mirroring the forward pair in
     * jumpActivity.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * The hardware back key behaves exactly like the back button.
     */
    @Override
    public void onKeyUpBackImpl() {
        finishActivity();
    }
}
