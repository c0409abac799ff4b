/*
 * One step of the stereo guide. It inflates an instruction page into the blank_space container and
 * picks its text from g_2.fromWhichPage. Back closes the page with the return animation, next
 * opens StereoGuideChangePage, and the troubleshooting image opens a help dialog. As on the other
 * guide page, a receiver registered on the application context in onCreate is unregistered in
 * onDestroy, and the navigation overrides only defer to BaseActivity.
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
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class StereoGuideChangeIndexPage extends BaseActivity{
	
	private final String TAG = StereoGuideChangeIndexPage.class.getSimpleName();
	
	/**
	 * Points at this activity and is cleared in onDestroy, after which jumpActivity and the
	 * troubleshooting handler cannot use it.
	 */
	private WeakReference<Context> myCon;
	
	private LinearLayout blank;
	
	private TextView text_changeindex;
	
	private MyButton back_btn;
	
	private MyButton next_btn;
	
	private ImageView troubleshooting;
	
	/**
	 * Built on the first tap and kept, so later taps show the same dialog again.
	 */
	private TroubleShootingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG+" onCreate ");
		super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(this);
        myCon = new WeakReference<Context>(this);
        
    	// No content view is set here, so blank_space must come from the layout BaseActivity sets
    	// in super.onCreate.
    	blank = (LinearLayout)findViewById(R.id.blank_space);
    	
        View changeindex;
        if(g_2.isTablet){
        	// Inflated with attachToRoot false so the parent's layout params apply. It is then
        	// added explicitly below.
        	changeindex = getLayoutInflater().inflate(R.layout.stereo_guide_changeindex, blank, false);
        }else{
        	changeindex = getLayoutInflater().inflate(R.layout.stereo_guide_changeindex, blank, false);
        }
        
        back_btn = (MyButton)changeindex.findViewById(R.id.back_index_btn);
        next_btn = (MyButton)changeindex.findViewById(R.id.next_index_btn);
        text_changeindex = (TextView)changeindex.findViewById(R.id.text_changeindex);
        troubleshooting = (ImageView)changeindex.findViewById(R.id.troubleshooting_stereochangeindex);
        blank.addView(changeindex);
        
    	// StereoPage selects the party-mode index text and PartyPage the stereo-mode one. Any
    	// other value keeps the text from the layout.
    	if(g_2.fromWhichPage.equals("StereoPage")){
    		text_changeindex.setText(R.string.stereo_changePartyModeIndex);
		}else if(g_2.fromWhichPage.equals("PartyPage")){
			text_changeindex.setText(R.string.stereo_changeStereoModeIndex);
		}
        
        initBtn();
		startImpl();
	}
	
	private void initBtn(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backLastPage();
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpActivity(StereoGuideChangePage.class);
			}
		});
		
		troubleshooting.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(dialog==null){
					// The second argument is null, and the title and body are passed as string
					// resource IDs.
					dialog = new TroubleShootingDialog(myCon.get(),null,R.string.stereo_dialog_whatIsStereoModeTitle,R.string.stereo_dialog_whatIsStereoModeText);
				}
				dialog.show();
			}
		});
	}
	
	
	private void startImpl(){
        IntentFilter filter = new IntentFilter();
        // Registered on the application context, so the unregister in onDestroy must use that same
        // context.
        this.getApplicationContext().registerReceiver(StereoGuideChangeIndexBro, filter);
		
	}
	
	/**
	 * The back button and the back key both route here, so changing the back behaviour in one
	 * place covers both.
	 */
	private void backLastPage(){
		finishActivity();
	}
	
	
	private BroadcastReceiver StereoGuideChangeIndexBro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        }
	};
	
	private void sendBRO(String action){
		Intent t = new Intent();
		t.setAction(action);
		this.sendBroadcast(t);
	}
	
	private void jumpActivity(Class<?> clz){
		// Uses the forward animation pair, whereas finishActivity uses the return pair.
		Intent intent = new Intent(myCon.get(),clz);
		myCon.get().startActivity(intent);
		((Activity)myCon.get()).overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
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
	protected void onStart() {
		super.onStart();
		mLog.i(TAG, TAG+" onStart ");	
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLog.i(TAG, TAG+" onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLog.i(TAG, TAG+" onPause ");

	}

	@Override
	protected void onStop() {
		super.onStop();
		mLog.i(TAG, TAG+" onStop ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG, TAG+" onDestroy ");
		// Must match the registration in startImpl. Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		this.getApplicationContext().unregisterReceiver(StereoGuideChangeIndexBro);
    	blank.removeAllViews();
    	blank = null;
    	myCon = null;
		System.gc();
	}
	
	private void finishActivity(){
    	// overridePendingTransition must follow finish() to replace the default exit animation.
    	this.finish();
    	this.overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
    }

	@Override
	public void onKeyUpBackImpl() {
		backLastPage();
	}
}
