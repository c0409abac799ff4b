package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.Bluetooth.BluetoothControl.BtSearchThread;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyButton;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

/**
 * Start of pairing: runs the service's speaker search (when light pair is enabled) and shows its
 * progress, opens BtConnectingPage when a speaker answers, and offers manual pairing
 * (BluetoothPowerOnPage) and the "do not see the speaker" dialog. BRO_BT_CONNECTED leads home.
 */
public class BluetoothPairPage extends BaseActivity{
	private final String TAG = BluetoothPairPage.class.getSimpleName();
	private WeakReference<Context> myCon;

	private MyButton manual_btn, not_see_btn;
	private LinearLayout blank;
	private TextView search_text;

	private DonotSeeBT50Dialog donotSeeDialog;

	// opened by LoadPage at start-up, which finishes: there is no page to go back to
	private boolean isPowerOn = false;
	/**
	 * Set only when this page asked for the search, so onDestroy cancels only a search it started.
	 */
	private boolean isSearchStarted = false;
	/**
	 * A connection that arrives while the page is not in front is remembered here, and onResume
	 * goes home.
	 */
	private boolean isA2dpConnect = false;
	private boolean isResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myCon = new WeakReference<Context>(this);

		mLog.i(TAG, TAG + " onCreate ");

		super.dismissSearchBtn();

		isPowerOn = getIntent().getBooleanExtra("ISPOWERON", false);

		blank = (LinearLayout)findViewById(R.id.blank_space);
		// attachToRoot is false because addView attaches it below.
		View view = getLayoutInflater().inflate(R.layout.bluetooth_pair_page, blank, false);

		search_text = (TextView)view.findViewById(R.id.pair_search_text);
		manual_btn 	= (MyButton)view.findViewById(R.id.pair_manual_btn);
		not_see_btn = (MyButton)view.findViewById(R.id.pair_not_see_btn);

		blank.addView(view);

		initBtn();
		// Runs after the views and buttons are ready, since the first broadcast may already update
		// search_text.
		startImpl();
	}

//====================================================================================================
//button section

	private void initBtn(){
		manual_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActivity(BluetoothPowerOnPage.class);
			}
		});

		not_see_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created once and reused. onDestroy releases it.
				if (donotSeeDialog == null)
					donotSeeDialog = new DonotSeeBT50Dialog(myCon.get(), null);
				donotSeeDialog.show();
			}
		});
	}

//====================================================================================================
//broadcast receiver section

	private BroadcastReceiver BluetoothPairPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
        }
    };

    private void startImpl(){
    	IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BRO_BT_SEARCH_STATE");
        mIntentFilter.addAction("BRO_BT_SEARCH_DEVICE");
        mIntentFilter.addAction("BRO_BT_START_CONNECT");
        mIntentFilter.addAction("BRO_BT_CONNECTED");

        // Registered on the application context, so it outlives the page unless onDestroy
        // unregisters it.
        getApplicationContext().registerReceiver(BluetoothPairPageBro, mIntentFilter);

        // Registered first, so the first search state is not missed.
        if (getEnableLightPair()){
        	isSearchStarted = true;
        	search_text.setText(R.string.pair_searching);
        	search_text.setVisibility(View.VISIBLE);
        	sendBRO("BRO_BT_START_SEARCH");
        }
    }

	private void broadcastReceiverImpl(Context context, Intent intent){
		try{
			if (intent.getAction().equals("BRO_BT_SEARCH_STATE")){
				// DeviceNum comes only with the end of a search.
				if (intent.getBooleanExtra(BtSearchThread.IsSearchingKey, false)){
					search_text.setText(R.string.pair_searching);
				}else{
					setFoundText(intent.getIntExtra(BtSearchThread.DeviceNumKey, 0));
				}
			}else if (intent.getAction().equals("BRO_BT_SEARCH_DEVICE")){
				setFoundText(intent.getIntExtra(BtSearchThread.DeviceNumKey, 0));
			}else if (intent.getAction().equals("BRO_BT_START_CONNECT")){
				// A speaker answered: BtConnectingPage follows the connection, and its Retry
				// opens this page again.
				finishActivity();
				jumpActivity(BtConnectingPage.class);
			}else if (intent.getAction().equals("BRO_BT_CONNECTED")){
				// Left for the power-on page or the system settings, this page goes home only
				// when it is shown again.
				isA2dpConnect = true;
				if (isResume){
					goIndexPage();
				}
			}
		}catch(Exception e){
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}

	private void setFoundText(int deviceNum){
		// 0 is also the default when the extra is missing, so a missing count reads as none found.
		if (deviceNum == 0){
			search_text.setText(R.string.pair_notFound);
		}else{
			// Text then count, for example the pair_found text followed by " 2".
			search_text.setText(getResources().getString(R.string.pair_found) + " " + deviceNum);
		}
	}

	private boolean getEnableLightPair() {
		SharedPreferences sharedPreferences = getSharedPreferences("Bluetooth Setting", Context.MODE_PRIVATE);
		// Light pair is on unless it has been turned off.
		return sharedPreferences.getBoolean("Bluetooth_Enable_Light_Pair", true);
	}

//====================================================================================================
//other activity section

	private void jumpActivity(Class<?> name) {
        // myCon is null after onDestroy, so this must not run later.
        Intent mIntent = new Intent(myCon.get(), name);
        myCon.get().startActivity(mIntent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

	private void goIndexPage(){
		// Finished first, so this page is not left below the home page.
		finishActivity();
		jumpActivity(IndexPage.class);
	}

//====================================================================================================
//send broadcast section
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

		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

//====================================================================================================
//bottombar overwrite section

	@Override
	public void onKeyUpBackImpl() {
		// When opened at start-up, back is left to the base class. Otherwise back only closes this
		// page.
		if (isPowerOn){
			super.onKeyUpBackImpl();
		}else{
			finishActivity();
		}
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
		 // Set before the check below, so a broadcast that arrives after this goes home at once.
		 isResume = true;

		 // A connection that came while paused leads home now.
		 if (isA2dpConnect){
			 goIndexPage();
		 }
	 }

	@Override
	protected void onPause() {
		 super.onPause();
		 mLog.i(TAG, TAG + " onPause ");
		 isResume = false;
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

		 // Unregistered from the same application context it was registered on.
		 getApplicationContext().unregisterReceiver(BluetoothPairPageBro);
		 // the search belongs to this page
		 if (isSearchStarted){
			 // Tells the service to stop the search that this page started.
			 sendBRO("BRO_BT_CANCEL_SEARCH");
		 }
		 if (donotSeeDialog != null){
			 donotSeeDialog.destoryDialog();
		 }
		 blank.removeAllViews();

		 blank = null;

		 myCon = null;
	 }
}
