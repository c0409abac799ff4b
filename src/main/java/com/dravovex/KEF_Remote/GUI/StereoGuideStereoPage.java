/*
 * Shows the stereo_guide_stereo step of the stereo guide inside blank_space, with its picture and
 * four controls. Next opens IndexPage, and the party-mode button stores "StereoPage" in
 * g_2.fromWhichPage and opens StereoGuideChangeIndexPage. The help icon shows a
 * TroubleShootingDialog built on the first tap. Back, by button or hardware key, goes through
 * backLastPage and only finishes with the backward animation, leaving g_2.fromWhichPage unchanged.
 * A receiver registered on the application context in onCreate is unregistered in onDestroy,
 * before the view is detached and the picture cleared.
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

public class StereoGuideStereoPage extends BaseActivity {
    private final String TAG = StereoGuideStereoPage.class.getSimpleName();
    private MyButton back_btn, next_btn, partymode_btn;
    private ImageView troubleshooting, image_stereo;
    /**
     * Weak handle read by jumpActivity and the dialog. onDestroy nulls the field, so those must
     * not run afterwards.
     */
    private WeakReference<Context> myCon;
    private LinearLayout blank;
    /**
     * Created lazily on the first help tap and reused after that.
     */
    private TroubleShootingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.i(TAG, TAG + " onCreate ");
        super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(StereoGuideStereoPage.this);
        myCon = new WeakReference<Context>(this);

        blank = (LinearLayout) findViewById(R.id.blank_space);
        View view;
        // Inflated with blank as parent to get layout params, but not attached. blank.addView
        // below attaches it.
        if (g_2.isTablet)
            view = getLayoutInflater().inflate(R.layout.stereo_guide_stereo, blank, false);
        else
            view = getLayoutInflater().inflate(R.layout.stereo_guide_stereo, blank, false);
        back_btn = (MyButton) view.findViewById(R.id.back_stereo_btn);
        next_btn = (MyButton) view.findViewById(R.id.next_stereo_btn);
        partymode_btn = (MyButton) view.findViewById(R.id.partymode_btn);
        troubleshooting = (ImageView) view.findViewById(R.id.troubleshooting_stereomode);
        image_stereo = (ImageView) view.findViewById(R.id.image_stereo);
        blank.addView(view);
        image_stereo.setImageDrawable(MyBitmapControl.getBitmap(getResources(),
                R.drawable.stereo_stereomode));
        // initBtn needs all the view fields above to be assigned. The registration in startImpl is
        // paired with the unregister in onDestroy.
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
        partymode_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Written before the jump so StereoGuideChangeIndexPage starts with it set.
                // StereoGuidePartyPage writes "PartyPage" on its matching button.
                g_2.fromWhichPage = "StereoPage";
                jumpActivity(StereoGuideChangeIndexPage.class);
            }
        });
        troubleshooting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same return-to-single-speaker strings as the help dialog in
                // StereoGuidePartyPage.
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
        // Bound to the application context, so it has to be unregistered there.
        getApplicationContext().registerReceiver(StereoGuideStereoBro, intentFilter);
    }

    private BroadcastReceiver StereoGuideStereoBro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Unlike the version in StereoGuidePartyPage, this back path writes nothing to
     * g_2.fromWhichPage before finishing.
     */
    private void backLastPage() {
        finishActivity();
    }

    private void sendBRO(String str) {
        Intent intent = new Intent();
        intent.setAction(str);
        sendBroadcast(intent);
    }

    /**
     * Starts cls with an explicit intent and the forward animation pair. This page stays
     * unfinished.
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(myCon.get(), cls);
        myCon.get().startActivity(intent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in,
                R.anim.activity_out);
    }

    /**
     * All seven menu overrides, through aboutImpl, simply call BaseActivity's implementation.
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
        // Keeping the anonymous receiver registered would let the application context keep this
        // activity reachable.
        getApplicationContext().unregisterReceiver(StereoGuideStereoBro);
        blank.removeAllViews();
        image_stereo.setImageDrawable(null);
        blank = null;
        myCon = null;
        System.gc();
    }

    /**
     * The transition chosen right after finish is the backward pair, the reverse of the one in
     * jumpActivity.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

    /**
     * The back key and the back button both go through backLastPage.
     */
    @Override
    public void onKeyUpBackImpl() {
        backLastPage();
    }
}
