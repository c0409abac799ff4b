/*
 * One page of the stereo pairing guide. It inflates a picture page into the blank_space container,
 * where back closes the page and next opens StereoGuideRightPage. A broadcast receiver is
 * registered on the application context in onCreate and unregistered in onDestroy, so those two
 * calls must stay paired. The navigation overrides only defer to BaseActivity, and each lifecycle
 * step is logged.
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

public class StereoGuideAnotherPage extends BaseActivity{

private final String TAG = StereoGuideAnotherPage.class.getSimpleName();
	
	/**
	 * Points at this activity and is cleared in onDestroy, after which jumpActivity cannot be
	 * used.
	 */
	private WeakReference<Context> myCon;
	
	private LinearLayout blank;
	
	private ImageView image_another;
	
	private MyButton back_btn;
	
	private MyButton next_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG+" onCreate ");
		super.dismissSearchBtn();
        MyAppList.getInstance().addActivity(this);
        myCon = new WeakReference<Context>(this);
        
    	// This page sets no content view itself, so blank_space must come from the layout
    	// BaseActivity sets in super.onCreate.
    	blank = (LinearLayout)findViewById(R.id.blank_space);
    	
        View another;
        if(g_2.isTablet){
        	// Inflated with attachToRoot false so the parent's layout params apply. It is then
        	// added explicitly below.
        	another = getLayoutInflater().inflate(R.layout.stereo_guide_another, blank, false);
        }else{
        	another = getLayoutInflater().inflate(R.layout.stereo_guide_another, blank, false);
        }
        
        image_another = (ImageView)another.findViewById(R.id.image_another);
        back_btn = (MyButton)another.findViewById(R.id.back_another_btn);
        next_btn = (MyButton)another.findViewById(R.id.next_another_btn);
        blank.addView(another);
        image_another.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_guideanother));
        
        initBtn();
		startImpl();
	}
	
	private void initBtn(){
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpActivity(StereoGuideRightPage.class);
			}
		});
	}
	
	
	
	private void startImpl(){
        IntentFilter filter = new IntentFilter();
        // Registered on the application context, which outlives this activity, so the matching
        // unregister in onDestroy must use that same context.
        this.getApplicationContext().registerReceiver(StereoGuideAnotherBro, filter);
		
	}
	
	private BroadcastReceiver StereoGuideAnotherBro = new BroadcastReceiver() {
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
		// The forward transition uses activity_in and activity_out, while finishActivity uses the
		// second pair for going back.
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
		// Unregisters the receiver first, then drops the inflated views and the drawable so the
		// bitmap can be reclaimed.
		this.getApplicationContext().unregisterReceiver(StereoGuideAnotherBro);
    	blank.removeAllViews();
    	image_another.setImageDrawable(null);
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
		// The back key takes the same path as the back button.
		finishActivity();
	}
}
