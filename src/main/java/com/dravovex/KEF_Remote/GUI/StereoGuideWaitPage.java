/*
 * Shows one step of a stereo-pairing guide. onCreate inflates a single-image page into the base
 * activity's blank area and loads the wait picture. Its back button finishes the page with a
 * reverse animation, and its next button opens StereoGuideStereoPage. A receiver is registered on
 * the application context at creation and unregistered in onDestroy, which also releases the views
 * and the image. The top-bar handlers only pass through to BaseActivity.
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

public class StereoGuideWaitPage extends BaseActivity{
	private final String TAG = StereoGuideWaitPage.class.getSimpleName();
	/**
	 * Weak reference to this activity, used by jumpActivity to start the next page; onDestroy sets
	 * it to null, so jumpActivity must not run after that.
	 */
	private WeakReference<Context> myCon;
	
	//UI
	private LinearLayout blank;
	private ImageView image_wait;
	private MyButton back_btn;
	private MyButton next_btn;
	
	
	//listener
	private BroadcastReceiver StereoGuideWaitBro = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
        	
        }
    };
    
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG,TAG+" onCreate ");
		super.dismissSearchBtn();
		
		MyAppList.getInstance().addActivity(this);
		myCon = new WeakReference<Context>(this);
		
		
		blank = (LinearLayout) findViewById(R.id.blank_space);
		// With attachToRoot false, inflate returns the page root itself, so its controls are
		// looked up on ToSet and it is attached by addView below; the tablet and phone branches
		// inflate the same layout.
		View ToSet;
	//初始化全部控件，分开平板与手机，LayoutInflater.inflate
		if(g_2.isTablet)
			ToSet = getLayoutInflater().inflate(
				R.layout.stereo_guide_wait, blank, false);
		else
			ToSet = getLayoutInflater().inflate(
				R.layout.stereo_guide_wait, blank, false);
		
		image_wait = (ImageView) ToSet.findViewById(R.id.image_wait);
		back_btn = (MyButton) ToSet.findViewById(R.id.back_wait_btn);
		next_btn = (MyButton) ToSet.findViewById(R.id.next_wait_btn);
		blank.addView(ToSet);
		
		image_wait.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.stereo_guidewait));
		
		initBtn();
		
		startImpl();
	}
	
	//初始化按钮
	private void initBtn() {
	
		//后退
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});
		//下一页
		next_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				jumpActivity(StereoGuideStereoPage.class);
			}
			
		});
		
	}
	
	
	//开启BroadcastReceiver
	private void startImpl() {
		IntentFilter intentFilter = new IntentFilter();
    	// The receiver is registered on the application context rather than the activity, so it
    	// outlives this page unless onDestroy unregisters it on that same context; no actions are
    	// added to the filter.
    	getApplicationContext().registerReceiver(StereoGuideWaitBro, intentFilter);
	}
	
	//发送BroadcastReceiver
	private void sendBRO(String intentStr) {
    	Intent intent = new Intent();
    	intent.setAction(intentStr);
    	sendBroadcast(intent);
	}
	
	
	//跳转页面
    private void jumpActivity(Class<?> TargetActivity){
		Intent i = new Intent(myCon.get(),TargetActivity);
		// Starts the target from this activity, and the transition call right after replaces the
		// default opening animation with the push animation.
		myCon.get().startActivity(i);
		((Activity)myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
    
    //顶部按钮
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
		mLog.i(TAG,TAG+" onStart ");
	}
	@Override
	protected void onResume() {
		super.onResume();
		mLog.i(TAG,TAG+" onResume ");
	}
	@Override
	protected void onPause() {
		super.onPause();
		mLog.i(TAG,TAG+" onPause ");
	}
	@Override
	protected void onStop() {
		super.onStop();
		mLog.i(TAG,TAG+" onStop ");
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLog.i(TAG,TAG+" onDestroy ");
		//注销监听
		getApplicationContext().unregisterReceiver(StereoGuideWaitBro);
		blank.removeAllViews();
		//销毁控件
		image_wait.setImageDrawable(null);
		blank = null;
		myCon = null;
		
		System.gc();
	}
	
	private void finishActivity(){
		// overridePendingTransition must follow finish() directly to replace the default closing
		// animation.
		finish();
//      动画
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
	
	@Override
	public void onKeyUpBackImpl() {
		// The hardware back key closes the page the same way as the on-screen back button.
		finishActivity();
	}
}
