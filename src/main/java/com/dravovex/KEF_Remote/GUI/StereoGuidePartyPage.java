/*
 * Shows the party-mode step of the stereo guide inside the base activity's blank_space container,
 * with a picture and four controls. Back, by button or hardware key, sets g_2.fromWhichPage to
 * "StereoPage" and finishes with the backward animation. Next opens IndexPage, and the stereo-mode
 * button sets g_2.fromWhichPage to "PartyPage" and opens StereoGuideChangeIndexPage. The help icon
 * shows one TroubleShootingDialog. A receiver registered on the application context in onCreate is
 * unregistered in onDestroy, which then releases the views and the picture.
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

public class StereoGuidePartyPage extends BaseActivity {
    private final String TAG = StereoGuidePartyPage.class.getSimpleName();
    private MyButton back_btn, next_btn, stereomode_btn;
    private ImageView troubleshooting, image_party;
    /**
     * Read by jumpActivity and the help dialog. onDestroy nulls the field itself, so those paths
     * must not run after destruction.
     */
    private WeakReference<Context> myCon;
    private LinearLayout blank;
    /**
     * Stays null until the first help tap, and every later tap shows the same dialog.
     */
    private TroubleShootingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        // findViewById below searches the activity's current content, so R.id.blank_space must
        // already be in it after super.onCreate.
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuidePartyPage.this);
        myCon = new WeakReference<Context>(this);

        blank = (LinearLayout) findViewById(R.id.blank_space);
        View view;
        // Inflated with blank as parent but not attached, so the root gets blank's layout params.
        // blank.addView attaches it afterwards.
        if (g_2.isTablet)
            view = getLayoutInflater().inflate(R.layout.stereo_guide_party, blank, false);
        else
            view = getLayoutInflater().inflate(R.layout.stereo_guide_party, blank, false);
        back_btn = (MyButton) view.findViewById(R.id.back_party_btn);
        next_btn = (MyButton) view.findViewById(R.id.next_party_btn);
        stereomode_btn = (MyButton) view.findViewById(R.id.stereomode_btn);
        troubleshooting = (ImageView) view.findViewById(R.id.troubleshooting_partymode);
        image_party = (ImageView) view.findViewById(R.id.image_party);
        blank.addView(view);
        image_party.setImageDrawable(MyBitmapControl.getBitmap(getResources(),
                R.drawable.stereo_partymode));
        initBtn();
        startImpl();
    }

    private void initBtn() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLastPage();
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(IndexPage.class);
            }
        });
        stereomode_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Written to the shared g_2 field before the jump, so it is already set when
                // StereoGuideChangeIndexPage starts. This page is not finished here.
                g_2.fromWhichPage = "PartyPage";
                jumpActivity(StereoGuideChangeIndexPage.class);
            }
        });
        troubleshooting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the return-to-single-speaker title and text, the same pair
                // StereoGuideStereoPage uses.
                if (dialog == null)
                    dialog = new TroubleShootingDialog(myCon.get(), null,
                            R.string.stereo_dialog_returnSingleSpeakerTitle,
                            R.string.stereo_dialog_returnSingleSpeakerText);
                dialog.show();
            }
        });
    }

    private void startImpl() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on the application context, so unregistering must use that context too, as
        // onDestroy does.
        getApplicationContext().registerReceiver(StereoGuidePartyBro, intentFilter);
    }

    private BroadcastReceiver StereoGuidePartyBro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Back from this page leaves "StereoPage" in g_2.fromWhichPage. That is the same value
     * StereoGuideStereoPage writes before opening the change page.
     */
    private void backLastPage() {
        g_2.fromWhichPage = "StereoPage";
        finishActivity();
    }

    private void sendBRO(String str) {
        Intent intent = new Intent();
        intent.setAction(str);
        sendBroadcast(intent);
    }

    /**
     * Opens cls with an explicit intent and plays the forward animation pair. This activity is not
     * finished.
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(myCon.get(), cls);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
                R.anim.activity_out);
    }

    /**
     * These seven overrides, through aboutImpl, only call BaseActivity's version.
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
        // The anonymous receiver refers to this activity, so leaving it registered would keep the
        // activity reachable from the application context.
        getApplicationContext().unregisterReceiver(StereoGuidePartyBro);
        blank.removeAllViews();
        image_party.setImageDrawable(null);
        blank = null;
        myCon = null;
        System.gc();
    }

    /**
     * Calling overridePendingTransition right after finish picks the backward animation pair for
     * this exit.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * The hardware back key follows the same path as the back button, including the fromWhichPage
     * write.
     */
    @Override
    public void onKeyUpBackImpl() {
        backLastPage();
    }
}
