/*
 * Shows one step of a stereo pairing guide that alternates between two instruction panels. The
 * text and image of the first panel depend on the shared g_2.fromWhichPage value, "StereoPage" or
 * "PartyPage". onStart starts a Timer whose background task flips displayFlag and posts message
 * 2701 to a Handler, which cross-fades the panels on the UI thread. onStop, onDestroy, Back and
 * Next cancel that timer. A receiver registered on the application context finishes the page when
 * BRO_FINISH_CHANGE_PAGE is broadcast, and onDestroy unregisters it.
 */
package com.dravovex.KEF_Remote.GUI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class StereoGuideChangePage extends BaseActivity {

    private final String TAG = StereoGuideChangePage.class.getSimpleName();

    private MyButton back_btn, next_btn;
    private LinearLayout blank;

    /**
     * Dereferenced by jumpActivity, so navigation must happen before onDestroy sets this field to
     * null.
     */
    private WeakReference<Context> myCon;

    private LinearLayout change_action_layout;
    private ImageView img_changemode_action;
    private TextView text_changemode_action;

    private LinearLayout change_press_layout;
    private ImageView img_changemode_press;
    private TextView text_changemode_press;

    /**
     * Flip period in milliseconds: 3 * 1000 = 3000, so each panel stays up three seconds before
     * the next cross-fade.
     */
    private final int aniDelay = 3 * 1000;
    /**
     * Each fade lasts 650 ms, well inside the 3000 ms period, so one cross-fade ends before the
     * next tick starts another.
     */
    private final int mShortAnimationDuration = 650;
    /**
     * Toggled by the timer task before it posts, so on each tick true selects the action panel and
     * false the press panel; startChangeModeImage resets it to false.
     */
    private boolean displayFlag = false;

    /**
     * Replaced in startChangeModeImage because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideChangePage.this);
        myCon = new WeakReference<Context>(this);
        // The content is inflated with attachToRoot false, so the lookups below search only the
        // new subtree; it is added to blank_space by hand afterwards.
        blank = (LinearLayout) findViewById(R.id.blank_space);
        LayoutInflater inflater = getLayoutInflater();
        View _blank_view = null;
        if (!g_2.isTablet) {
            _blank_view = inflater.inflate(R.layout.stereo_guide_change, blank, false);
        } else {
            _blank_view = inflater.inflate(R.layout.stereo_guide_change, blank, false);
        }
        back_btn        = (MyButton) _blank_view.findViewById(R.id.back_change_btn);
        next_btn        = (MyButton) _blank_view.findViewById(R.id.next_change_btn);
        change_action_layout = (LinearLayout) _blank_view.findViewById(R.id.change_action_layout);
        change_press_layout  = (LinearLayout) _blank_view.findViewById(R.id.change_press_layout);
        text_changemode_action  = (TextView) _blank_view.findViewById(R.id.text_changemode_action);
        text_changemode_press   = (TextView) _blank_view.findViewById(R.id.text_changemode_press);
        img_changemode_action   = (ImageView) _blank_view.findViewById(R.id.img_changemode_action);
        img_changemode_press    = (ImageView) _blank_view.findViewById(R.id.img_changemode_press);
        blank.addView(_blank_view);

        // Views must be bound before initView fills them and initBtn sets listeners; startImpl
        // then registers the receiver that onDestroy unregisters.
        initView();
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
        // Hardware Back takes the same path as the Back button, so the timer is cancelled before
        // the page closes.
        backLastPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLog.i(TAG, "fromWhichPage: " + g_2.fromWhichPage);
        // Restarts the cycle each time the page becomes visible, pairing with the cancel in
        // onStop.
        startChangeModeImage();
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
        stopChangeModeImage();
        mLog.i(TAG, TAG + " onStop ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopChangeModeImage();
        mLog.i(TAG, TAG + " onDestroy ");
        // Uses the application context because startImpl registered the receiver there.
        this.getApplicationContext().unregisterReceiver(StereoGuideChangeBro);
        blank.removeAllViews();
        // Drops the bitmaps and any pending animations so the image views stop holding the
        // drawables.
        img_changemode_action.setImageDrawable(null);
        img_changemode_action.clearAnimation();
        img_changemode_press.setImageDrawable(null);
        img_changemode_press.clearAnimation();
        blank = null;
        myCon = null;
        System.gc();
    }

    /**
     * From StereoPage the action panel explains switching to party mode, and from PartyPage
     * switching to stereo mode. Any other value leaves that panel as the layout defines it. The
     * press panel is the same in every case.
     */
    private void initView() {
        if (g_2.fromWhichPage.equals("StereoPage")) {
            text_changemode_action.setText(R.string.stereo_changePartyModeExplain);
            img_changemode_action.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_topartymode));
        } else if (g_2.fromWhichPage.equals("PartyPage")) {
            text_changemode_action.setText(R.string.stereo_changeStereoModeExplain);
            img_changemode_action.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_tostereomode));
        }
        text_changemode_press.setText(R.string.stereo_changeModeExplain);
        img_changemode_press.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_changemode));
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
                stopChangeModeImage();
                // Next leads to the opposite mode: StereoPage opens StereoGuidePartyPage and
                // PartyPage opens StereoGuideStereoPage. For any other value Next only stops the
                // animation. This page is not finished here.
                if (g_2.fromWhichPage.equals("StereoPage")) {
                    jumpActivity(StereoGuidePartyPage.class);
                } else if (g_2.fromWhichPage.equals("PartyPage")) {
                    jumpActivity(StereoGuideStereoPage.class);
                }
            }
        });
    }

    /**
     * Resets to the start state: action panel visible, press panel gone, flag false. It then
     * schedules a fresh timer. Exceptions are logged, not thrown, so onStart still completes.
     */
    private void startChangeModeImage() {
    	try {
	        if (timer != null) {
	            timer.cancel();
	        }
	
	        displayFlag = false;
	        change_action_layout.setVisibility(View.VISIBLE);
	        change_press_layout.setVisibility(View.GONE);
	        timer = new Timer();
	        startTimerTask();
    	} catch (Exception e) {
    		mLog.e(TAG, e.toString());
    	}
    }

    private void stopChangeModeImage() {
        // Leaves the Timer unusable, which is why startChangeModeImage builds a new one.
        // Timer.cancel may be called repeatedly, as Back followed by onStop does.
        timer.cancel();
    }

    private void startImpl() {
        IntentFilter filter = new IntentFilter();
        // Only this action is matched; any sender broadcasting it closes the page.
        filter.addAction("BRO_FINISH_CHANGE_PAGE");
        getApplicationContext().registerReceiver(StereoGuideChangeBro, filter);
    }

    private void backLastPage() {
        stopChangeModeImage();
        finishActivity();
    }

    /**
     * Fades the action panel in from alpha 0 while fading the press panel out, which becomes GONE
     * only when its fade ends. setListener(null) clears the hide-on-end listener that
     * displayPressChangeLayout left on this view's animator, which would otherwise hide the panel
     * again.
     */
    private void displayActionChangeLayout() {
        change_action_layout.setAlpha(0f);
        change_action_layout.setVisibility(View.VISIBLE);
        change_action_layout.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
        change_press_layout.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        change_press_layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Mirror of displayActionChangeLayout with the panels swapped, again clearing the old end
     * listener on the panel now fading in.
     */
    private void displayPressChangeLayout() {
        change_press_layout.setAlpha(0f);
        change_press_layout.setVisibility(View.VISIBLE);
        change_press_layout.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
        change_action_layout.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        change_action_layout.setVisibility(View.GONE);
                    }
                });
    }

    // Flips between the two guide layouts every aniDelay ms
    private void startTimerTask() {
        // A delay of 0 runs the first tick at once: the flag goes from false to true, so the
        // action panel fades in from alpha 0; at 3000 ms it turns false and the press panel fades
        // in. The task runs on the Timer thread, so it only posts a message.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                displayFlag = !displayFlag;
                sendMSG(2701);
            }
        }, 0, aniDelay);
    }

    private void sendBRO(String broString) {
        Intent intent = new Intent();
        intent.setAction(broString);
        sendBroadcast(intent);
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    private void jumpActivity(java.lang.Class activity) {
        Intent intent = new Intent(myCon.get(), activity);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    /**
     * Moves the tick from the Timer thread to myHandler, so view changes run on the main thread.
     */
    private void sendMSG(int MSG_type) {
        Message msg = new Message();
        msg.what = MSG_type;
        myHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main looper; any message other than 2701 is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2701: {
                    if (displayFlag) {
                        displayActionChangeLayout();
                    } else {
                        displayPressChangeLayout();
                    }
                    break;
                }
            }
        }
    };

    private BroadcastReceiver StereoGuideChangeBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                // Calls finish() directly, so finishActivity's custom transition is not applied; a
                // null action lands in the catch and is logged.
                if (action.equals("BRO_FINISH_CHANGE_PAGE")) {
                    finish();
                }
            } catch (Exception e) {
                mLog.e(TAG, "broadcastReceiverImpl error " + e + " " + intent.getAction());
            }
        }
    };
}
