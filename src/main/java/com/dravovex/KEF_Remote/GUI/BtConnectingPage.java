/*
 * Shows the progress of a Bluetooth pairing and connection, driven by broadcasts from another
 * component. startImpl registers a receiver for state, connected and cannot-open broadcasts, then
 * requests the current state. Each BRO_BT_CONNECTION_STATE reply updates the progress text: state
 * 7 reveals Retry, and state 8 or BRO_BT_CONNECTED closes the page. Every close goes through
 * finishActivity, which sends BRO_BT_CONNECTING_PAGE_FIN before finishing, and the receiver stays
 * on the application context until onDestroy unregisters it.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class BtConnectingPage extends BaseActivity{
	private final String TAG = BtConnectingPage.class.getSimpleName();
	/**
	 * Used by jumpActivity and nulled in onDestroy, so any navigation must happen before that
	 * point.
	 */
	private WeakReference<Context> myCon;	
	
	private MyButton retry,cancel;
	private LinearLayout blank;
	
	private ImageView process;
	private TextView processText;
	private ProgressBar waiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myCon = new WeakReference<Context>(this);
		
		mLog.i(TAG, TAG + " onCreate ");

		super.dismissSearchBtn();
		
		blank = (LinearLayout)findViewById(R.id.blank_space);
		View view;
		// Phones get bluetooth_connecting_page and tablets get the _land variant; both must define
		// retry, cancel, processText and process.
		if (!g_2.isTablet)
			view = getLayoutInflater().inflate(R.layout.bluetooth_connecting_page, blank, false);
		else
			view = getLayoutInflater().inflate(R.layout.bluetooth_connecting_page_land, blank, false);
		
		retry 	= (MyButton)view.findViewById(R.id.retry);
		cancel 	= (MyButton)view.findViewById(R.id.cancel);
		processText = (TextView)view.findViewById(R.id.processText);
		process = (ImageView)view.findViewById(R.id.process);
		
		// The process image's background must be an AnimationDrawable: the cast throws for any
		// other drawable type, while a missing background is simply skipped.
		AnimationDrawable mAnimation = (AnimationDrawable) process.getBackground();
		if (mAnimation!=null){
			mAnimation.start();
		}
		
		// Cancel starts hidden and state 7 hides it again; no path on this page makes it visible.
		cancel.setVisibility(View.GONE);

		blank.addView(view);
		
		initBtn();
		startImpl();
		
	}
	
//====================================================================================================
//broadcast receiver section
	
	
	private BroadcastReceiver BluetoothPairingPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
        }
    };

    private void startImpl(){
    	IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BRO_BT_CONNECTION_STATE");
        mIntentFilter.addAction("BRO_BT_CONNECTED");
        mIntentFilter.addAction("BRO_CANOT_OPEN_BT");
        
        getApplicationContext().registerReceiver(BluetoothPairingPageBro, mIntentFilter);
        
		// The state is requested only after registerReceiver, so the reply cannot arrive before
		// the receiver is listening.
		sendBRO("BRO_GET_BT_CONNECTION_STATE");
    }
    
	private void broadcastReceiverImpl(Context context, Intent intent){
		try{
			if (intent.getAction().equals("BRO_BT_CONNECTION_STATE")){
				// A missing extra defaults to 0, which shows Connecting.
				int state = intent.getIntExtra("state", 0);
				setProgressText(state);
				
				// State 7 asks the user to turn the speaker off, so Retry is offered, which
				// reopens BluetoothPairPage.
				if (state == 7){
					cancel.setVisibility(View.GONE);
					retry.setVisibility(View.VISIBLE);
				}
				
			}else if (intent.getAction().equals("BRO_BT_CONNECTED")){
				// Finishing first and then jumping puts IndexPage in place of this page. finish
				// only schedules the close, so myCon is still set when jumpActivity runs.
				finishActivity();								
				jumpActivity(IndexPage.class);
			}else if (intent.getAction().equals("BRO_CANOT_OPEN_BT")){
			}
		}catch(Exception e){
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}
	
	/**
	 * Maps states 0 through 8 to fixed English text, and any other value leaves the text
	 * unchanged. State 8 also closes the page without opening another, unlike BRO_BT_CONNECTED.
	 */
	private void setProgressText(int state){
		if (processText != null){
			if (state == 0){
				processText.setText("Connecting");
			}else if (state == 1){
				processText.setText("Pairing...");
			}else if (state == 2){
				processText.setText("Pair fail...Retry...");
			}else if (state == 3){
				processText.setText("Pairing fail !");
			}else if (state == 4){
				processText.setText("Pair!");
			}else if (state == 5){
				processText.setText("Connecting...");
			}else if (state == 6){
				processText.setText("Connect fail...Retry...");
			}else if (state == 7){
				processText.setText("Please turn off the speaker and try again.");
			}else if (state == 8){
				processText.setText("Connect!");
				
				finishActivity();
			}
		}
	}
	
//====================================================================================================
//button section


	private void initBtn(){
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry replaces this page with BluetoothPairPage so the pairing flow starts
				// again.
				finishActivity();
				jumpActivity(BluetoothPairPage.class);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
				jumpActivity(IndexPage.class);
			}
		});
	}
	
	
//====================================================================================================
//other activity section

	private void jumpActivity(Class<?> name) {
        Intent mIntent = new Intent(myCon.get(), name);
        myCon.get().startActivity(mIntent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
	
//====================================================================================================
//other section	
	private void sendBRO(String sData)
	{
		 Intent mIntent = new Intent();
    	 mIntent.setAction(sData);
    
    	 sendBroadcast(mIntent);
	 }
	
//====================================================================================================
//bottombar overwrite section

	@Override
	public void aboutImpl() {
		// the about page is not opened from this page
	}

	@Override
	public void changeSpeakerImpl() {
		super.changeSpeakerImpl();
		// Each bottom-bar action runs the base behaviour first and then closes this page, so the
		// page does not stay on the back stack behind the new screen.
		finishActivity();
	}

	@Override
	public void otherServerImpl() {
		super.otherServerImpl();
		finishActivity();
	}

	@Override
	public void internetRadioImpl() {
		super.internetRadioImpl();
		finishActivity();
	}

	@Override
	public void onlineMusicImpl() {
		super.onlineMusicImpl();
		finishActivity();
	}

	@Override
	public void myMusicImpl() {
		super.myMusicImpl();
		finishActivity();
	}

//==================================================================================================
//Override section
	
	@Override
	public void onKeyUpBackImpl() {
		// Back does not return to the previous screen; it closes this page and opens IndexPage.
		finishActivity();
		
		jumpActivity(IndexPage.class);
	}
//====================================================================================================
//life circle section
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
		 
		 // Must match the application-context registration in startImpl.
		 getApplicationContext().unregisterReceiver(BluetoothPairingPageBro);
		 blank.removeAllViews();
		 
		 blank = null;
		 
		 myCon = null;
	 }
	
//====================================================================================================
//other section
	private void finishActivity(){
		// Sent before finish so any listener learns this page is closing, whichever path closed
		// it.
		sendBRO("BRO_BT_CONNECTING_PAGE_FIN");
		this.finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
}
