/*
 * Guides the user through connecting by Bluetooth or by NFC, with the mode taken from
 * g_2.isConnectWithNFC. initLayoutAndTextView fills in the title, picture and step lines for that
 * mode. The settings button opens the matching system settings screen, and the troubleshooting
 * icon opens a TroubleShootingDialog with that mode's title and text. startImpl registers a
 * receiver and sends BRO_BT_START_CHECK_A2DP. A BRO_BT_CONNECTED broadcast only sets
 * isA2dpConnect, and onResume acts on that flag by replacing this page with IndexPage, so a
 * connection made while the settings screen was in front takes effect when the user returns.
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

public class BtUserPairPage extends BaseActivity{
	private final String TAG = BtUserPairPage.class.getSimpleName();
	/**
	 * The context used to start settings screens, dialogs and other pages; it is cleared in
	 * onDestroy.
	 */
	private WeakReference<Context> myCon;
	
	private MyButton back_btn,setting_btn;
	private LinearLayout blank;
	
	private TextView text_connect1,text_connect2;
	private TextView tv_nfc_connect_1_2,tv_nfc_connect_2_2;
	private TextView tv_bt_connect_1_2,tv_bt_connect_2_2,tv_bt_connect_3_2;

	private ImageView image_connect,troubleshooting;
	private LinearLayout ll_bt_connect_explain,ll_nfc_connect_explain,
												ll_button_2line,ll_button_3line;
	/**
	 * Each dialog is created on the first tap and reused for later taps, with one dialog per
	 * connection mode.
	 */
	private TroubleShootingDialog dialog_nfc;
	private TroubleShootingDialog dialog_bt;
	
	/**
	 * Set by the receiver and read in onResume; onCreate resets it to false, so a new page starts
	 * unconnected.
	 */
	private boolean isA2dpConnect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myCon = new WeakReference<Context>(this);
		
		mLog.i(TAG, TAG + " onCreate ");
		
		super.dismissSearchBtn();
		
		MyAppList.getInstance().addActivity(this);
		
		if (g_2.isMultiLanAble && !g_2.isConnectWithNFC)
		{
			String lang = this.getResources().getConfiguration().locale.getLanguage();
			if (lang.equals("ko")) {}
		}

		
		blank = (LinearLayout)findViewById(R.id.blank_space);
		View view = getLayoutInflater().inflate(R.layout.bluetooth_user_pair_page, blank, false);

		back_btn 	= (MyButton)view.findViewById(R.id.back_btn);
		setting_btn = (MyButton)view.findViewById(R.id.setting_btn);
		
		text_connect1 = (TextView)view.findViewById(R.id.text_connect1);
		text_connect2 = (TextView)view.findViewById(R.id.text_connect2);
		
		tv_bt_connect_1_2 = (TextView)view.findViewById(R.id.tv_bt_connect_1_2);
		tv_bt_connect_2_2 = (TextView)view.findViewById(R.id.tv_bt_connect_2_2);
		tv_bt_connect_3_2 = (TextView)view.findViewById(R.id.tv_bt_connect_3_2);

		tv_nfc_connect_1_2 = (TextView)view.findViewById(R.id.tv_nfc_connect_1_2);
		tv_nfc_connect_2_2 = (TextView)view.findViewById(R.id.tv_nfc_connect_2_2);
		
		image_connect = (ImageView)view.findViewById(R.id.image_connect);
		
		troubleshooting = (ImageView)view.findViewById(R.id.troubleshooting);
		
		// Only one of the two explain groups is shown, chosen in initLayoutAndTextView.
		ll_bt_connect_explain = (LinearLayout)view.findViewById(R.id.ll_bt_connect_explain);
		ll_nfc_connect_explain = (LinearLayout)view.findViewById(R.id.ll_nfc_connect_explain);
		ll_button_2line = (LinearLayout)view.findViewById(R.id.ll_button_2line);
		ll_button_3line = (LinearLayout)view.findViewById(R.id.ll_button_3line);
		
		blank.addView(view);
		
		// The mode is read once here for the text and picture. The settings button and the
		// troubleshooting icon read the flag again on each tap.
		initLayoutAndTextView(g_2.isConnectWithNFC);
		isA2dpConnect = false;
		
		initBtn();
		startImpl();
	}
	
//====================================================================================================
//layout section

	private void initLayoutAndTextView(boolean flag){
		// Each optional step line is shown only when its string resource is non-empty, so a
		// language can drop a step by giving an empty string. Lines not made visible here keep the
		// visibility set in the layout.
		String title1 = "";
		String str_tmp = "";
		if (flag){
			title1 = this.getResources().getString(R.string.index_howToConnectWithNFC_title1);
			
			setting_btn.setText(R.string.index_turnOnNFCButton);
			text_connect2.setText(R.string.index_howToConnectWithNFC_title2);
			image_connect.setImageDrawable(MyBitmapControl.getBitmap(this.getResources(), R.drawable.bluetooth_nfc_setting));
			
			ll_bt_connect_explain.setVisibility(View.GONE);

			ll_nfc_connect_explain.setVisibility(View.VISIBLE);
			
			str_tmp = this.getResources().getString(R.string.index_howToConnectWithNFC_1_2);
			if (str_tmp != null && !str_tmp.isEmpty()){
				tv_nfc_connect_1_2.setVisibility(View.VISIBLE);
			}
			
			str_tmp = this.getResources().getString(R.string.index_howToConnectWithNFC_2_2);
			if (str_tmp != null && !str_tmp.isEmpty()){
				tv_nfc_connect_2_2.setVisibility(View.VISIBLE);
			}
		}else{
			
			title1 = this.getResources().getString(R.string.index_howToConnectWithBT_title1);
			
			setting_btn.setText(R.string.index_turnOnBTButton);
			text_connect2.setText(R.string.index_howToConnectWithBT_title2);
			image_connect.setImageDrawable(MyBitmapControl.getBitmap(this.getResources(), R.drawable.bluetooth_bt_setting));
			
			ll_bt_connect_explain.setVisibility(View.VISIBLE);

			ll_nfc_connect_explain.setVisibility(View.GONE);
			
			str_tmp = this.getResources().getString(R.string.index_howToConnectWithBT_1_2);
			if (str_tmp != null && !str_tmp.isEmpty()){
				tv_bt_connect_1_2.setVisibility(View.VISIBLE);
			}
			
			str_tmp = this.getResources().getString(R.string.index_howToConnectWithBT_2_2);
			if (str_tmp != null && !str_tmp.isEmpty()){
				tv_bt_connect_2_2.setVisibility(View.VISIBLE);
			}
			
			str_tmp = this.getResources().getString(R.string.index_howToConnectWithBT_3_2);
			if (str_tmp != null && !str_tmp.isEmpty()){
				tv_bt_connect_3_2.setVisibility(View.VISIBLE);
			}
		}
		// When the mode's title1 string is empty, text_connect1 keeps the text and visibility it
		// has in the layout.
		if (title1 != null && !title1.isEmpty()){
			text_connect1.setText(title1);
			text_connect1.setVisibility(View.VISIBLE);
		}
		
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
		
		setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system NFC or Bluetooth settings screen. When the user comes back,
				// onResume checks whether a connection arrived in the meantime.
				if (g_2.isConnectWithNFC){
					Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
					myCon.get().startActivity(intent);
				}else{
					Intent intent = new Intent(
				    		android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				    
				    myCon.get().startActivity(intent);
				}
			}
		});
		
		troubleshooting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (g_2.isConnectWithNFC){
					// Built lazily with this mode's title and text resources, then kept so
					// repeated taps show the same dialog.
					if (dialog_nfc == null)
						dialog_nfc = new TroubleShootingDialog(
								myCon.get(), null, R.string.index_dialog_canNotConnectTitle, R.string.index_dialog_canNotConnectText);
					
					dialog_nfc.show();
				}else{
					if (dialog_bt == null)
						dialog_bt = new TroubleShootingDialog(
								myCon.get(), null, R.string.index_dialog_canNotSeeTitle, R.string.index_dialog_canNotSeeText);
					dialog_bt.show();
				}
			}
		});
	}
	
//====================================================================================================
//other section
	
	private void finishActivity(){
		// Closes without sending any broadcast, returning to the previous page on the back stack.
		this.finish();
		
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

//====================================================================================================
//broadcast receiver section
	
	private BroadcastReceiver BtUserPairPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
        }
    };

    private void startImpl(){
    	IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BRO_BT_CONNECTED");
        mIntentFilter.addAction("BRO_BT_CONNECTED");
        mIntentFilter.addAction("BRO_BT_START_CONNECT");
        
        getApplicationContext().registerReceiver(BtUserPairPageBro, mIntentFilter);
        
        // Sent after registering, so any BRO_BT_CONNECTED sent in response cannot arrive before
        // the receiver is listening.
        sendBRO("BRO_BT_START_CHECK_A2DP");
    }
    
	private void broadcastReceiverImpl(Context context, Intent intent){
		try{
			// Here BRO_BT_CONNECTED only records the connection, and navigation waits for
			// onResume. A null action throws and is only logged.
			if (intent.getAction().equals("BRO_BT_CONNECTED")){
					
				isA2dpConnect = true;
							
			}else if (intent.getAction().equals("BRO_BT_CONNECTED")){
				jumpActivity(IndexPage.class);
			}else if (intent.getAction().equals("BRO_BT_START_CONNECT")){
			}
		}catch(Exception e){
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}
//====================================================================================================
//life resume section
	@Override
	protected void onStart() {
		 super.onStart();
		 mLog.i(TAG, TAG + " onStart ");
	 }

	@Override
	protected void onResume() {
		 super.onResume();
		 mLog.i(TAG, TAG + " onResume ");
			
		 // Finishing and then jumping replaces this page with IndexPage. finish does not destroy
		 // the activity at once, so myCon is still valid for jumpActivity.
		 if (isA2dpConnect){
			finishActivity();
			jumpActivity(IndexPage.class);				
		 }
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
		 // Must use the same application context as the registration in startImpl, or
		 // unregisterReceiver throws IllegalArgumentException.
		 getApplicationContext().unregisterReceiver(BtUserPairPageBro);
		 
		 blank.removeAllViews();
		 // Releases the picture loaded in initLayoutAndTextView along with the view tree.
		 image_connect.setImageDrawable(null);
		 
		 blank = null;
		 
		 myCon = null;
	 }

//====================================================================================================
//send broadcast section
	@Override
	public void homeImpl() {
		// Announced before super.homeImpl handles the home action.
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
//other activity section
	private void jumpActivity(Class<?> name) {
        Intent mIntent = new Intent(myCon.get(), name);
        // Relies on myCon still holding this activity, which is true until onDestroy clears it.
        myCon.get().startActivity(mIntent);
        ((Activity) myCon.get()).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
	
//====================================================================================================
//bottombar overwrite section
	
	@Override
	public void onKeyUpBackImpl() {
		// The hardware back key acts like the Back button and closes this page.
		finishActivity();
	}
}
