/*
 * Entry activity that starts the app, waits for the player service to come up, gates startup on
 * storage permission and runs an orderly shutdown. onCreate records the start time, logs the
 * device build fields, shows the load page and queues message 901. That message starts a
 * background internet check and a log upload. It then uploads mobile info to the cloud, registers
 * the broadcast receiver and starts UPNPPlayerServer. When the service broadcasts
 * UPNP_PLAYER_SERVER_START, the permission check runs: a grant opens LoadPage and starts a music
 * scan, a denial shows a help dialog. SHUT_DOWN_ALL stops music, then unbinds the UPNP service
 * after the stop-music reply or a 3-second timeout.
 */
package com.dravovex.KEFMUO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.dravovex.KEF_Remote.Cloud.MyCloud;
import com.dravovex.KEF_Remote.CrashReport.CrashHandler;
import com.dravovex.KEF_Remote.CrashReport.MailSenderServer;
import com.dravovex.KEF_Remote.GUI.LoadPage;
import com.dravovex.KEF_Remote.Location.Location;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.ScanMusicImpl;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;
import com.dravovex.KEF_Remote.UPNPServer.UpnpProcessor;
import com.dravovex.KEF_Remote.UPNPServer.UpnpProcessorImpl;
import com.dravovex.KEF_Remote.utils.DialogUtil;
import com.dravovex.KEF_Remote.utils.PermissionHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  Defining Main Activity
 * */

public class MainActivity extends Activity implements PermissionHandler.Callback {

	private final String TAG = MainActivity.class.getSimpleName();
	private static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

	/**
	 * Passed to both checkPermissions and requestPermissions, so it holds the full set of
	 * permissions this activity gates on.
	 */
	public final static String[] PERMISSIONS = new String[]{ PERMISSION_READ_EXTERNAL_STORAGE };

	/**
	 * Set just before the app settings page opens; onResume clears it and re-runs the permission
	 * check once when the user comes back.
	 */
	private boolean wasGotoSettingPage = false;
	private static final String PACKAGE_URL_SCHEME = "package:";
	private AlertDialog mPermissionDialog;
	public static boolean firstTimeStart = true;

	private TimerTask ShutDownOutimeTask;
	/**
	 * Daemon timer, so it never keeps the process alive. A cancelled Timer cannot schedule again,
	 * so StartShutDownTimer replaces it with a new one.
	 */
	private Timer startShutDownTimer = new Timer(true);
	private TimerTask CheckWifiTimeTask;
	private Timer startCheckWifiTimer = new Timer(true);

	/**
	 * Assigned in startImpl just before the player service starts; the receiver and
	 * ShutDownOtherApp bind and unbind through it.
	 */
	public static UpnpProcessor UPNP_PROCESSOR = null;

	private Location location = null;
	private  static boolean hasSendStart = false;

	/**
	 * True from ShutDownAll until ShutDownOtherApp runs; a BRO_STOP_MUSIC_FIN arriving while it is
	 * false is ignored.
	 */
	private boolean isShutingDowm = false;
	/**
	 * Static copy of this activity, used from the internet-check thread and the delayed scan
	 * runnable.
	 */
	private static  Context myCon;
	public static ScanMusicImpl scanMusicImpl;
	private PermissionHandler permissionHandler;

	private MyCloud myCloud;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		myCon = this;
		mLog.i(TAG,TAG + " onCreate ");
		// Read back in onDestroy to log how many seconds the activity lived.
		g_2.StartTime = System.currentTimeMillis();
		String info = " BOARD : " + Build.BOARD + "\n\r"
				+ "BOOTLOADER : " + Build.BOOTLOADER + "\n\r"
				+ "BRAND : " + Build.BRAND + "\n\r"
				+ "CPU_ABI : " + Build.CPU_ABI + "\n\r"
				+ "CPU_ABI2 : " + Build.CPU_ABI2 + "\n\r"
				+ "DEVICE : " + Build.DEVICE + "\n\r"
				+ "DISPLAY : " + Build.DISPLAY + "\n\r"
				+ "FINGERPRINT : " + Build.FINGERPRINT + "\n\r"
				+ "HARDWARE : " + Build.HARDWARE + "\n\r"
				+ "HOST : " + Build.HOST + "\n\r"
				+ "ID : " + Build.ID + "\n\r"
				+ "MANUFACTURER : " + Build.MANUFACTURER + "\n\r"
				+ "MODEL : " + Build.MODEL + "\n\r"
				+ "PRODUCT : " + Build.PRODUCT + "\n\r"
				+ "RADIO : " + Build.RADIO + "\n\r"
				+ "SERIAL : " + Build.SERIAL + "\n\r"
				+ "TAGS : " + Build.TAGS + "\n\r"
				+ "TIME : " + Build.TIME + "\n\r"
				+ "TYPE" + Build.TYPE + "\n\r"
				+ "UNKNOWN : " + Build.UNKNOWN + "\n\r"
				+ "USER : " + Build.USER + "\n\r";
				mLog.wtf(TAG,TAG + info);

		if(Build.MANUFACTURER != null && Build.MANUFACTURER.contains("samsung")){
			mLog.wtf(TAG,"This is samsung!!!!!");
			g_2.isSamsung = true;

			g_2.isSamsung = false;
		}

		MyAppList.getInstance().addActivity(this);

		setContentView(R.layout.load_page);

		// sendMessage only queues 901 on the main looper, so the internet check starts after
		// onCreate returns.
		sendMSG(901);
		mLog.i(TAG,"startMyCloud ");
		startMyCloud(MainActivity.this);
		mLog.i(TAG,"startMyCloud fin ");
		startImpl();
	}

	/**
	 * Reuses an existing MyCloud, but the upload runs on every call.
	 */
	private  void startMyCloud(Context c){
		if(myCloud == null)
			myCloud = new MyCloud(c);

		 myCloud.upLoadMobileInfo();
	}

	/**
	 * The receiver is registered before the service starts, so the service's
	 * UPNP_PLAYER_SERVER_START broadcast finds it listening. Registering on the application
	 * context means exit or onDestroy must unregister it there too.
	 */
	private void startImpl() {
		permissionHandler = new PermissionHandler();
		permissionHandler.setCallback(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHUT_DOWN_ALL");
		filter.addAction("SHUT_DOWN_MUSIC_FIN");
		filter.addAction("BRO_LOAD_PAGE_START");
		filter.addAction("BRO_STOP_MUSIC_FIN");
		filter.addAction("BRO_UPNP_PLAYER_SERVER_DESTORY");
		filter.addAction("BRO_CREAT_MEDIA_SERVER_DESTORY");
		filter.addAction("BRO_START_UPNP_SERVER");
		filter.addAction("UPNP_PLAYER_SERVER_START");
		getApplicationContext().registerReceiver(MainActivityBro, filter);

		UPNP_PROCESSOR = new UpnpProcessorImpl(this);
		startService(new Intent(getApplication(), UPNPPlayerServer.class));

		checkWifiConnected();
	}

	/*
	* 检测网络连接
	* */
	private boolean checkInternet(){
		// Blocking HTTP call, so it must run off the main thread, which is why handler case 901
		// wraps it in a Thread. The result is true only for status 200. The second host is tried
		// only when the first request throws. For example, a 301 from the first host returns false
		// without trying the second.
		mLog.i(TAG,"checkInternet Start !!! ");
		boolean isConnect = false;
		String url1 = "http://www.baidu.com";
		try {
			HttpGet httpGet = new HttpGet(url1);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);

			int ret = httpResponse.getStatusLine().getStatusCode();
			if(ret==200) {
				isConnect = true;
			}
			mLog.i(TAG,"checkInternet url1 " + url1);
			mLog.i(TAG,"checkInternet statusCode " + ret);
			mLog.i(TAG,"checkInternet isConnect " + isConnect);
		} catch (Exception e) {
			mLog.e(TAG,"checkInternet error url1 " + url1);
			mLog.e(TAG,"checkInternet error " + e);

			String url2 = "http://www.google.com";
			try {
				HttpGet httpGet = new HttpGet(url2);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);

				int ret = httpResponse.getStatusLine().getStatusCode();
				if(ret==200) {
					isConnect = true;
				}
				mLog.i(TAG,"checkInternet url2 " + url2);
				mLog.i(TAG,"checkInternet statusCode " + ret);
				mLog.i(TAG,"checkInternet isConnect " + isConnect);
			} catch (Exception e2) {
				mLog.e(TAG,"checkInternet error ur2 " + url2);
				mLog.e(TAG,"checkInternet error " + e2);
			}
		}

		mLog.i(TAG,"checkInternet Fin !!! " + isConnect);
		return isConnect;
	}

	@Override
	public void onStart() {
		super.onStart();
		mLog.wtf(TAG,TAG + " onStart ");
	}

	/**
	 * True only when Wi-Fi is switched on and the Wi-Fi network info reports connected; enabled
	 * but not associated gives false.
	 */
	private boolean checkWifiConnected() {
		WifiManager wm = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		wm.isWifiEnabled();
		if (wm.isWifiEnabled()
				&& conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Dispatches on the intent action; SHUT_DOWN_MUSIC_FIN and BRO_LOAD_PAGE_START are registered
	 * but trigger nothing here.
	 */
	private BroadcastReceiver MainActivityBro = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			mLog.i(TAG, "MainActivityBro intent " + intent.getAction());
			if (intent.getAction().equals("SHUT_DOWN_ALL")) {

				g_2.shutDowmStartTime = System.currentTimeMillis();
				ShutDownAll();
				// Shutdown goes on after 3 s even if the stop-music reply never arrives.
				StartShutDownTimer();
			} else if (intent.getAction().equals("BRO_LOAD_PAGE_START")) {
			} else if (intent.getAction().equals("BRO_STOP_MUSIC_FIN")) {
				if (isShutingDowm) {
					ShutDownOtherApp();
				}
			} else if (intent.getAction().equals("BRO_UPNP_PLAYER_SERVER_DESTORY")) {
				exit();
			} else if (intent.getAction().equals("BRO_CREAT_MEDIA_SERVER_DESTORY")) {
				exit();
			} else if (intent.getAction().equals("BRO_START_UPNP_SERVER")) {
				UPNP_PROCESSOR.bindUpnpService();
			} else if (intent.getAction().equals("UPNP_PLAYER_SERVER_START")) {
				startCheckPermission();
			}
		}
	};

	/**
	 * The receiver field is nulled after unregistering, so onDestroy's null check skips a second
	 * unregisterReceiver, which would throw IllegalArgumentException.
	 */
	private void exit(){
		if (MainActivityBro != null) {
			getApplicationContext().unregisterReceiver(MainActivityBro);
			MainActivityBro = null;
		}
		MyAppList.getInstance().exit();
	}

	private void sendBRO(String s) {
		Intent mIntent = new Intent();
		mIntent.setAction(s);
		sendBroadcast(mIntent);
	}

	/**
	 * Nulling the field after cancel keeps a second call from cancelling an already-cancelled
	 * timer object.
	 */
	private void cancelShutDownTimer() {
		if (startShutDownTimer != null) {
			startShutDownTimer.cancel();
			startShutDownTimer = null;
		}
	}

	private void StartShutDownTimer() {
		cancelShutDownTimer();
		ShutDownOutimeTask = new TimerTask() {
			public void run() {
				mLog.wtf(TAG, "StartShutDownTimer time out!!");
				ShutDownOtherApp();
			}
		};
		startShutDownTimer = new Timer(true);
		startShutDownTimer.schedule(ShutDownOutimeTask, 3000);
	}

	public void ShutDownAll() {
		// The flag is set before the broadcast, so a BRO_STOP_MUSIC_FIN reply that comes back at
		// once already passes the check in the receiver.
		isShutingDowm = true;
		Intent mIntent = new Intent();
		mIntent.setAction("BRO_STOP_MUSIC");
		mIntent.putExtra("isShutingDowm", isShutingDowm);
		sendBroadcast(mIntent);
	}

	private void ShutDownOtherApp() {
		// Clearing the flag and cancelling the timer makes sure only the first of the stop-music
		// reply or the timeout gets to this point. If the timeout wins, a later reply sees the
		// flag false and is ignored.
		isShutingDowm = false;
		cancelShutDownTimer();
		if (UPNP_PROCESSOR != null)
			UPNP_PROCESSOR.unbindUpnpService();
		mLog.wtf(TAG, "ShutDownOtherApp unbindUpnpService!!!");
		MainActivityBro = null;
		sendBRO("BRO_STOP_UPNP_SERVER");
	}

	/**
	 * Runs on the main thread. Case 901 moves the network check to a new thread, which posts 902
	 * back here when it is online. 902 then sends BRO_INTERNET_CONNECT.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 901:
					new Thread() {
						public void run() {
							g_2.isConnectToInternet = checkInternet();
							if (g_2.isConnectToInternet) {
								sendMSG(902);
								// Logs are uploaded only when the check succeeded and mLog has
								// file bytes to send.
								if(mLog.getFileByte() != null) {
									Intent UpLoadLogIntent = new Intent(myCon, MailSenderServer.class);
									UpLoadLogIntent.putExtra("crashReport", "this is mlog");
									UpLoadLogIntent.putExtra("isConnectToInternet", g_2.isConnectToInternet);
									myCon.startService(UpLoadLogIntent);
								}
							}
						}
					}.start();
					break;
				case 902:

					sendBRO("BRO_INTERNET_CONNECT");
					break;
			}
		}
	};

	private void sendMSG(int what){
		// Message.obtain takes a pooled Message already targeted at mHandler.
		Message msg = Message.obtain(mHandler, what);
		mHandler.sendMessage(msg);
	}

	public void onResume() {
		mLog.i(TAG,TAG + "  onResume");
		super.onResume();
		// Only true after startAppSettings, so a normal resume does not re-request permission.
		if (wasGotoSettingPage) {
			wasGotoSettingPage = false;
			startCheckPermission();
		}
	}
	@Override
	protected void onPause(){
		mLog.i(TAG,TAG + "  onPause");
		super.onPause();
	}

	@Override
	public void onStop(){
		mLog.i(TAG,TAG + "  onStop");
		super.onStop();
	}

	@Override
	public void onDestroy(){
		mLog.i(TAG,TAG + "  onDestroy");
		super.onDestroy();
		if (MainActivityBro != null) {
			getApplicationContext().unregisterReceiver(MainActivityBro);
			MainActivityBro = null;
		}
		// Integer division truncates: 125400 ms alive logs 125.
		mLog.wtf(TAG,"Time_Alive " +(System.currentTimeMillis() - g_2.StartTime)/1000 + " 秒");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		// Results go to permissionHandler, which holds this activity as its Callback for onGranted
		// and onDenied.
		permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onGranted() {
		mLog.i(TAG, "MainActivity permission request callback: onGranted");
		if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
			mPermissionDialog.dismiss();
		}
		startActivity(new Intent(MainActivity.this.getApplication(), LoadPage.class));
		overridePendingTransition(R.anim.activity_display, R.anim.activity_dismiss);

		// Scheduled on a main-thread Handler 500 ms later, so the scan starts after LoadPage has
		// been launched.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				scanMusicImpl = new ScanMusicImpl(myCon);
				scanMusicImpl.scanMusic();
			}
		}, 500);
	}

	@Override
	public void onDenied() {
		mLog.i(TAG, "MainActivity permission request callback: onDenied");
		showMissingPermissionDialog();
	}

	private void startCheckPermission(){
		// Permission is requested only when checkPermissions returns false.
		if(!permissionHandler.checkPermissions(this, PERMISSIONS)) {
			permissionHandler.requestPermissions(this, PERMISSIONS);
		}
	}

	private void showMissingPermissionDialog() {
		// Built once and reused, so repeated denials show the same dialog instead of stacking new
		// ones.
		if (mPermissionDialog == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Help");
			alert.setMessage(R.string.string_help_text);
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						// 关闭按钮
						public void onClick(DialogInterface dialog, int which) {
							mPermissionDialog.dismiss();
							// Broadcasts SHUT_DOWN_ALL, which this activity's own receiver picks
							// up to start the shutdown sequence.
							sendBRO("SHUT_DOWN_ALL");
						}
					});

			alert.setPositiveButton("Setting",
					new DialogInterface.OnClickListener() {
						// 设置按钮
						public void onClick(DialogInterface dialog, int which) {
							startAppSettings();
						}
					});

			// Not cancelable, so the user must choose Cancel or Setting.
			alert.setCancelable(false);

			mPermissionDialog = alert.create();
		}
		if (!mPermissionDialog.isShowing()) {
			DialogUtil.show(this,mPermissionDialog);
		}
	}

	private void startAppSettings() {
		// The flag is set before leaving, so onResume re-checks permission on return.
		wasGotoSettingPage = true;
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI with this app's name opens this app's own details page in system
		// settings.
		intent.setData(Uri
				.parse(PACKAGE_URL_SCHEME + getPackageName()));
		startActivity(intent);
	}
}
