/*
 * Shows a power-on picture as one step of a Bluetooth setup flow. Back closes the page, Next opens
 * BtUserPairPage, and a BRO_BT_CONNECTED broadcast jumps straight to IndexPage. The page's own
 * layout is inflated into the blank_space container found in the activity's view tree. The
 * receiver is registered on the application context in onCreate and must be unregistered in
 * onDestroy, because an application-context registration outlives the activity.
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

public class BluetoothPowerOnPage extends BaseActivity{
	private final String TAG = BluetoothPowerOnPage.class.getSimpleName();
	/**
	 * Holds this activity for jumpActivity; it is set in onCreate and nulled in onDestroy, so
	 * jumpActivity may only run between the two.
	 */
	private WeakReference<Context> myCon;

	private MyButton back_btn,next_btn;
	private LinearLayout blank;
	
	private ImageView image_poweron;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLog.i(TAG, TAG + " onCreate ");
		
		super.dismissSearchBtn();
		
		MyAppList.getInstance().addActivity(this);
		
		myCon = new WeakReference<Context>(this);
		
		blank = (LinearLayout)findViewById(R.id.blank_space);
		
		View view;
		if (g_2.isTablet) {
			view = getLayoutInflater().inflate(R.layout.bluetooth_poweron_page, blank, false);
		} else {
			view = getLayoutInflater().inflate(R.layout.bluetooth_poweron_page, blank, false);
		}
		image_poweron = (ImageView)view.findViewById(R.id.image_poweron);
		back_btn 	= (MyButton)view.findViewById(R.id.back_btn);
		next_btn 	= (MyButton)view.findViewById(R.id.next_btn);
		
		// The view was inflated with attachToRoot false, so the lookups above run on the detached
		// view before it is added here.
		blank.addView(view);
		
		image_poweron.setImageDrawable(MyBitmapControl.getBitmap(this.getResources(), R.drawable.bluetooth_poweron));
		
		initBtn();
		// The receiver is registered last, once the buttons are wired, so from here on a
		// BRO_BT_CONNECTED moves to IndexPage.
		startImpl();
	}
	
//====================================================================================================
//button section
	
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
				jumpActivity(BtUserPairPage.class);
			}
		});
		
	}
	
	
//====================================================================================================
//broadcast receiver section
	private BroadcastReceiver BluetoothPowerOnBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// A null action throws here and is caught below, so such a broadcast only logs an
				// error. This page is not finished before the jump, so it stays on the back stack
				// under IndexPage.
				if (intent.getAction().equals("BRO_BT_CONNECTED")){
					jumpActivity(IndexPage.class);
				}
			}catch(Exception e){
				mLog.e(TAG, "broadcastReceiverImpl error " + e+ " " + intent.getAction());
			}
        }
    };

    private void startImpl(){
    	IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BRO_BT_CONNECTED");

        getApplicationContext().registerReceiver(BluetoothPowerOnBro, mIntentFilter);
    }

//====================================================================================================
//other activity section

	private void jumpActivity(Class<?> name) {
        Intent mIntent = new Intent(myCon.get(), name);
        // Starts the target from the activity held in myCon and replaces the default transition
        // with the forward animation pair.
        myCon.get().startActivity(mIntent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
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
		 
		 // Pairs with the registerReceiver in startImpl; the same application context must be
		 // used, or unregisterReceiver throws IllegalArgumentException.
		 getApplicationContext().unregisterReceiver(BluetoothPowerOnBro);
		 blank.removeAllViews();
		 // Dropping the view tree and the drawable lets the bitmap loaded in onCreate be released
		 // together with the activity.
		 image_poweron.setImageDrawable(null);
		 
		 blank = null;
		 
		 myCon = null;
		 
		 System.gc();
	 }

//====================================================================================================
//send broadcast section
	@Override
	public void homeImpl() {
		// The cancel-search broadcast goes out before super.homeImpl handles the home action.
		sendBRO("BRO_BT_CANCEL_SEARCH");
		super.homeImpl();
	}
	private void sendBRO(String sData)
	{
		 Intent mIntent = new Intent();
    	 mIntent.setAction(sData);
    
    	 sendBroadcast(mIntent);
	 }
	
//====================================================================================================
//other section
	
	private void finishActivity(){
		this.finish();
		
		// Uses the reverse animation pair, as opposed to the activity_in/activity_out pair used
		// when moving forward.
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
	
//====================================================================================================
//bottombar overwrite section
	
	@Override
	public void onKeyUpBackImpl() {
		// The hardware back key behaves like the Back button: the page closes without sending any
		// broadcast.
		finishActivity();
	}
}
