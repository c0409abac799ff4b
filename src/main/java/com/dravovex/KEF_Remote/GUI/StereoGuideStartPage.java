/*
 * Shows the stereo_guide_start step of the stereo guide inside blank_space, with back, next and a
 * help icon. Next opens StereoGuideConnectPage without finishing this page. Back, by button or
 * hardware key, just finishes with the backward animation. The help icon shows a
 * TroubleShootingDialog that is built on the first tap and then reused. A receiver registered on
 * the application context in onCreate is unregistered in onDestroy before the inflated view is
 * detached.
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
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class StereoGuideStartPage extends BaseActivity {
    private final String TAG = StereoGuideStartPage.class.getSimpleName();
    private MyButton next_btn, back_btn;
    private ImageView troubleshooting;
    /**
     * Read by jumpActivity and the help dialog. onDestroy nulls it, so neither may run after
     * destruction.
     */
    private WeakReference<Context> myCon;
    private LinearLayout blank;
    /**
     * Null until the first help tap, and later taps reuse the same instance.
     */
    private TroubleShootingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideStartPage.this);
        myCon = new WeakReference<Context>(this);

        blank = (LinearLayout) findViewById(R.id.blank_space);
        View view;
        // Inflated with blank as parent only to get layout params. blank.addView attaches it
        // below.
        if (g_2.isTablet)
            view = getLayoutInflater().inflate(R.layout.stereo_guide_start, blank, false);
        else
            view = getLayoutInflater().inflate(R.layout.stereo_guide_start, blank, false);
        back_btn = (MyButton) view.findViewById(R.id.back_start_btn);
        next_btn = (MyButton) view.findViewById(R.id.next_start_btn);
        troubleshooting = (ImageView) view.findViewById(R.id.troubleshooting_stereostart);
        // Unlike the other guide pages here, this one loads no picture, so onDestroy has no
        // drawable to clear.
        blank.addView(view);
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
                jumpActivity(StereoGuideConnectPage.class);
            }
        });
        troubleshooting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog gets the stereo_dialog_whatIsStereoMode title and text strings, with
                // null as its second argument.
                if (dialog == null)
                    dialog = new TroubleShootingDialog(myCon.get(), null,
                            R.string.stereo_dialog_whatIsStereoModeTitle,
                            R.string.stereo_dialog_whatIsStereoModeText);
                dialog.show();
            }
        });
    }

    private void startImpl() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on the application context, so onDestroy must unregister on the same one.
        getApplicationContext().registerReceiver(StereoGuideStartBro, intentFilter);
    }

    private BroadcastReceiver StereoGuideStartBro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void sendBRO(String str) {
        Intent intent = new Intent();
        intent.setAction(str);
        sendBroadcast(intent);
    }

    private void jumpActivity(Class<?> cls) {
        // Opens cls and plays the forward animation pair. The current page is not finished.
        Intent intent = new Intent(myCon.get(), cls);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
                R.anim.activity_out);
    }

    /**
     * These menu overrides, through aboutImpl, add nothing to BaseActivity's behaviour.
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
        // The anonymous receiver refers to this activity, so skipping this call would keep the
        // activity reachable.
        getApplicationContext().unregisterReceiver(StereoGuideStartBro);
        blank.removeAllViews();
        blank = null;
        myCon = null;
        // Only asks the runtime to collect garbage.
        System.gc();
    }

    /**
     * Setting the transition right after finish makes this exit use the backward animation pair.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * The back key and the back button share this path.
     */
    @Override
    public void onKeyUpBackImpl() {
        finishActivity();
    }
}
