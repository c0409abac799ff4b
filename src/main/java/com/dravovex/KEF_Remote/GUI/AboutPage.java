/*
 * Builds an about screen inside the base activity's blank_space container. It shows a logo and
 * this app's version name, hides the license button, and wires the remaining buttons to open a
 * privacy-policy web page, open the Wi-Fi state page or start Wi-Fi debugging. A receiver
 * registered on the application context lets other code close the page by broadcasting
 * "BRO_CLOSE_ABOUT_PAGE", and onDestroy unregisters it. The back key, that broadcast and the Wi-Fi
 * state button all leave through finishActivity, which pairs finish with the closing transition
 * animation. The other lifecycle callbacks only log.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.EnableWifiDebug;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

/*
 * AboutPage
 */
public class AboutPage extends BaseActivity{
	private final String TAG = AboutPage.class.getSimpleName();
	/**
	 * Weak reference to this activity, read once for the package lookup in onCreate and cleared in
	 * onDestroy.
	 */
	private WeakReference<Context> myCon;
	
	/*
	 * UI
	 */
	private LinearLayout blank;
	private ImageView image_logo;
	private TextView about_dialog_text3;
	private Button privacyPolicy;
	private Button license;
	private Button check_wifi;
	private Button wifi_debug;
	
	private EnableWifiDebug enableWifiDebug;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
        myCon = new WeakReference<Context>(this);
		super.dismissSearchBtn();
		
		blank = (LinearLayout)findViewById(R.id.blank_space);
		// Inflating with attachToRoot false returns the about layout itself rather than blank, so
		// the findViewById calls below search it; it is attached with addView afterwards.
		View layout = getLayoutInflater().inflate(R.layout.about_layout, blank, false);
		
		image_logo = (ImageView)layout.findViewById(R.id.image_logo);
		privacyPolicy = (Button)layout.findViewById(R.id.about_dialog_privacy_btn);
		license = (Button)layout.findViewById(R.id.about_dialog_licenses_btn);
		about_dialog_text3 = (TextView)layout.findViewById(R.id.about_dialog_text3);
		check_wifi = (Button)layout.findViewById(R.id.check_wifi);
		wifi_debug = (Button)layout.findViewById(R.id.wifi_debug);
		blank.addView(layout);
		
		image_logo.setImageDrawable(MyBitmapControl.getBitmap(getResources(), R.drawable.kef_logo_big));
		
		// getPackageInfo falls back to an empty PackageInfo, so info is not null here even when
		// the lookup fails.
		PackageInfo info = getPackageInfo(myCon.get());
		String versionTxtStr = "Version " + info.versionName;
		about_dialog_text3.setText(versionTxtStr);
		license.setVisibility(View.GONE);
		
		initBtn();
		
		startImpl();
	}
	
	private void startImpl(){

    	IntentFilter filter = new IntentFilter();
    	filter.addAction("BRO_CLOSE_ABOUT_PAGE");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context; an unmatched unregister throws IllegalArgumentException.
        getApplicationContext().registerReceiver(AboutPageBro, filter);
    	
	}
	
	private BroadcastReceiver AboutPageBro = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("BRO_CLOSE_ABOUT_PAGE")){
				finishActivity();
			}
		}
	};
	
	/**
	 * Looks up this app's own package with no flags; a NameNotFoundException is swallowed and a
	 * new empty PackageInfo is returned in place of null.
	 */
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
		    PackageManager pm = context.getPackageManager();
	    	pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
	    
		return pi == null ? new PackageInfo() : pi;
	}

	private void initBtn(){
		/*
		 * set under line
		 */
		privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("https://vendor.example/pages/privacy-policy"));
                startActivity(intent);
			}
		});
		license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		license.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), LicensePage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		
		ButtonChanged.setButtonFocusChanged(check_wifi, 1);
		check_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), WifiStatePage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				// The page closes itself after starting WifiStatePage, so back from that page does
				// not return here.
				finishActivity();
			}
		});

		wifi_debug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EnableWifiDebug is created on the first tap and kept, so later taps call start
				// again on the same instance.
				if (enableWifiDebug == null)
					enableWifiDebug = new EnableWifiDebug();
				enableWifiDebug.start();
			}
		});
    }

    private void finishActivity(){
    	finish();
        // Called right after finish, this sets the activity_in2/activity_out2 animation for the
        // closing transition.
        overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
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
		
		// Pairs with the registration in startImpl; the receiver stays live until here, so a close
		// broadcast can arrive while the page is paused.
		getApplicationContext().unregisterReceiver(AboutPageBro);
		
		// Detaches the inflated views and the logo drawable and drops the container and context
		// references once the page is gone.
		blank.removeAllViews();
		image_logo.setImageDrawable(null);
		blank = null;
		
		myCon = null;
	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}

	@Override
	public void aboutImpl() {
		
	}
}
