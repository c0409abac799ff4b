/*
 * Shows live Wi-Fi details for the current connection: signal strength, link speed with the app's
 * own traffic rate, IP address, channel, scanned networks per 2.4 GHz channel, and channels with
 * none. onCreate inflates the page into the blank_space container, gets the WifiManager and
 * registers a receiver for scan results on the application context before starting a scan. Each
 * scan result refreshes the views and starts the next scan, so updates repeat until onDestroy
 * unregisters the receiver. The byte and time counters carry over between refreshes, so each rate
 * covers the time since the previous one. Navigation callbacks close the page with a custom
 * animation.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class WifiStatePage extends BaseActivity {

	private final String TAG = WifiStatePage.class.getSimpleName();
	
	private WeakReference<Context> myCon;

	private LinearLayout blank;
	
	private WifiManager wifi_service;
	
	private ToneAloneView signal_strength;
	
	private FilterGroupView mFilterGroupView;
	
	private TextView link_speed, other_info;
	
	// the index of a frequency is its 2.4 GHz channel number
	private final ArrayList<Integer> channelsFrequency = new ArrayList<Integer>(Arrays.asList(
            0,2412,2417,2422,2427,2432,
            2437,2442,2447,2452,2457,2462,2467,2472,2484));

	/**
	 * Running byte totals for this app's uid and their read times; the old values keep the
	 * previous refresh so getNetworkSpeed can take differences.
	 */
	private long newRx = 0;
	private long newTx = 0;
	private long oldRx = 0;
	private long oldTx = 0;
	private long newTime = 0;
	private long oldTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		myCon = new WeakReference<Context>(this);
		
		super.dismissSearchBtn();
		
		blank = (LinearLayout) findViewById(R.id.blank_space);
		
		LayoutInflater mInflater = getLayoutInflater();
		// Inflated against blank so its layout parameters apply, but not attached yet; it is added
		// explicitly once its child views are found.
		View view = mInflater.inflate(R.layout.wifi_state_layout, blank, false);
		
		signal_strength = (ToneAloneView) view.findViewById(R.id.signal_strength);
		
		link_speed = (TextView) view.findViewById(R.id.link_speed);
		
		mFilterGroupView = (FilterGroupView) view.findViewById(R.id.wifi_channel_group);
		
		other_info = (TextView) view.findViewById(R.id.other_info);
		
		blank.addView(view);
		
		// Taken from the application context so the service is not tied to this activity instance.
		wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		startImpl();
	}

	private void startImpl() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered before startScan so the first result is not missed; unregistered on the same
		// application context in onDestroy.
		getApplicationContext().registerReceiver(WifiStatePageBro, filter);
		wifi_service.startScan();
	}
	
	private BroadcastReceiver WifiStatePageBro = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				
				WifiInfo info = wifi_service.getConnectionInfo();
				// The scan entry of the connected access point, or null if none matches.
				ScanResult other_info_result = getScanResults();
				
				// getLevel turns the connection RSSI into a 0 to 99 value for the gauge.
				signal_strength.setToneValue(getLevel(info.getRssi()));
				link_speed.setText("Link speed : " + info.getLinkSpeed() + " Mbps" + getNetworkSpeed());

				StringBuffer sb = new StringBuffer();
				sb.append("Ip Address : " + intToIp(info.getIpAddress()) + "\n");
				
				// If the connected access point is missing from the scan results, only the IP line
				// is shown and the percentage text is cleared.
				if(other_info_result != null) {
					
					mFilterGroupView.setToneValue(getChannelUseArray(), getChannelFromFrequency(other_info_result.frequency));
					
		            sb.append("Your channel : " + getChannelFromFrequency(other_info_result.frequency) + " (" + other_info_result.frequency + " MHz)\n");
					sb.append(getSuggestChannel());

					// The percentage comes from the connection RSSI, while the dBm figure is the
					// level reported in the scan entry.
					signal_strength.getToneMidText().setText(getLevel(info.getRssi()) + "% (" + other_info_result.level + " dBm)");
				} else {
					signal_strength.getToneMidText().setText("");
				}
				
				
				other_info.setText(sb.toString());
				
				// keep scanning so the page stays up to date
				wifi_service.startScan();
			}
		}
	};
	
	private String getNetworkSpeed() {
		
		int uid;
		// If the app's own uid cannot be found, the rate part is empty and the link-speed text
		// shows only the link speed.
		try {
			uid = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES).uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}  
		
		newRx = TrafficStats.getUidRxBytes(uid);
		newTx = TrafficStats.getUidTxBytes(uid);
		newTime = System.currentTimeMillis();
		
		// Long division gives whole bytes per millisecond before the float conversion. Times 8,
		// bytes per millisecond equal kilobits per second: 50,000 bytes in 2,000 ms gives 25,
		// shown as 200 Kb/s.
		float speed_rx = (newRx - oldRx) / (newTime - oldTime);
		float speed_tx = (newTx - oldTx) / (newTime - oldTime);
		
		String net_speed = "     Up : " + speed_tx * 8 + "Kb/s" + "      Down : " + speed_rx * 8 + "Kb/s";
				
		// Keeps this reading so the next call measures only the interval since this refresh.
		oldRx = newRx;
		oldTx = newTx;
		oldTime = newTime;
		
		return net_speed;
	}
	
	private int getLevel(int level) {
		// calculateSignalLevel with 100 levels returns 0 to 99.
		return WifiManager.calculateSignalLevel(level, 100);
	}
	
	private int getChannelFromFrequency(int frequency) {
    	
        // The position in channelsFrequency is the channel number: 2437 MHz sits at index 6, so
        // channel 6. A frequency not in the list, such as a 5 GHz one, gives -1.
        return channelsFrequency.indexOf(frequency);
    }
	
	private ScanResult getScanResults() {
		
		ScanResult info = null;
		
		// Returns null if there are no scan results or no entry's BSSID equals the current
		// connection's BSSID; otherwise the first match.
		List<ScanResult> scan_info = wifi_service.getScanResults();

		if(scan_info == null) {
			return info;
		}
		
		ListIterator<ScanResult> iter = scan_info.listIterator();
		
		while(iter.hasNext()) {
			
			ScanResult tmp_info = iter.next();
			
			if(tmp_info.BSSID.equals(wifi_service.getConnectionInfo().getBSSID())) {
				return tmp_info;
			}
		}
		
		return info;
	}
	
	private String getChannelNum(int frequency) {
		
		List<ScanResult> scan_info = wifi_service.getScanResults();

		if(scan_info == null) {
			return null;
		}
		
		int num = 0;
		ListIterator<ScanResult> iter = scan_info.listIterator();
		
		while(iter.hasNext()) {
			
			ScanResult tmp_info = iter.next();
			
			if(tmp_info.frequency == frequency) {
				num ++;
			}
		}
		
		return num + "";
	}
	
	private String getChannelUse() {
		
		int [] channel = new int [15];
		List<ScanResult> scan_info = wifi_service.getScanResults();

		if(scan_info == null) {
			return null;
		}
		
		ListIterator<ScanResult> iter = scan_info.listIterator();
		
		while(iter.hasNext()) {
			ScanResult tmp_info = iter.next();
			int choose = getChannelFromFrequency(tmp_info.frequency);
			if(choose >= 0) {
				channel[choose] ++;
			}
		}
		
		StringBuffer channel_use = new StringBuffer();
		channel_use.append("");
		channel_use.append("\n\n");
		
		for(int i = 1; i < channel.length; ++ i) {
			channel_use.append("\n");
			channel_use.append("Channel " + i + " (" + channel[i] + " use)");
		}
		channel_use.append("\n");
		
		return channel_use.toString();
	}
	
	private int [] getChannelUseArray() {
		
		// One slot per index of channelsFrequency, so slots 1 to 14 are channels 1 to 14. Three
		// networks on 2412 MHz and one on 2437 MHz give slot 1 = 3 and slot 6 = 1.
		int [] channel = new int [15];
		List<ScanResult> scan_info = wifi_service.getScanResults();

		if(scan_info == null) {
			return null;
		}
		
		ListIterator<ScanResult> iter = scan_info.listIterator();
		
		while(iter.hasNext()) {
			ScanResult tmp_info = iter.next();
			int choose = getChannelFromFrequency(tmp_info.frequency);
			// Entries whose frequency is not a 2.4 GHz channel return -1 and are not counted.
			if(choose >= 0) {
				channel[choose] ++;
			}
		}
		
		return channel;
	}
	
	private String getSuggestChannel() {
		
		// Counts networks per channel the same way as getChannelUseArray, then lists the channels
		// whose count is zero.
		int [] channel = new int [15];
		List<ScanResult> scan_info = wifi_service.getScanResults();

		if(scan_info == null) {
			return null;
		}
		
		ListIterator<ScanResult> iter = scan_info.listIterator();
		
		while(iter.hasNext()) {
			ScanResult tmp_info = iter.next();
			int choose = getChannelFromFrequency(tmp_info.frequency);
			if(choose >= 0) {
				channel[choose] ++;
			}
		}
		
		StringBuffer channel_use = new StringBuffer();
		channel_use.append("");
		channel_use.append("Suggest channel : ");
		
		return channel_use.toString() + findZeroPos(channel);
	}
	
	private int findMinPos(int [] channel) {
		
		int i;
		int smallest = channel[1];
		int small_pos = 1;
		
		for(i = 1; i < channel.length; ++ i) {
			if(channel[i] < smallest) {
				smallest = channel[i];
				small_pos = i;
			}
		}
		
		return small_pos;
	}
	
	// comma separated list of the channels nobody uses
	private String findZeroPos(int [] channel) {
		
		String channel_list = "";
		// Starts at 1 because slot 0 is not a channel.
		for(int i = 1; i < channel.length; ++ i) {
			if(channel[i] == 0) {
				channel_list += i + ",";
			}
		}
		// The marker lets one replace drop the trailing comma: free channels 1 and 11 give
		// "1,11,aaaa", which becomes "1,11".
		channel_list += "aaaa";
		return channel_list.replace(",aaaa", "");
	}
	
	private String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return sdf.format(new Date());
	}
	
	private String intToIp(int i) {  
        // The address int holds the first octet in its lowest byte: 0x0101A8C0 gives 192.168.1.1.
        // The final mask removes sign bits that the arithmetic shift brings in.
        return  (i & 0xFF) + "." +       
        ((i >> 8 ) & 0xFF) + "." +
        ((i >> 16) & 0xFF) + "." +
        ( i >> 24 & 0xFF) ;
	}
	
	private String getWifiState() {
		
		String state = "";
		switch(wifi_service.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLING:
			state = "Wifi Disabling";
			break;
			
		case WifiManager.WIFI_STATE_DISABLED:
			state = "Wifi Disable";
			break;
			
		case WifiManager.WIFI_STATE_ENABLING:
			state = "Wifi Enabling";
			break;
			
		case WifiManager.WIFI_STATE_ENABLED:
			state = "Wifi Enabled";
			break;
			
		case WifiManager.WIFI_STATE_UNKNOWN:
			state = "Unknown";
			break;
		}
		
		return state;
	}
	
	/**
	 * Each navigation callback runs the base behaviour first, then closes this page.
	 */
	@Override
	public void aboutImpl() {
		super.aboutImpl();
		
		finishActivity();
	}
	
	@Override
	public void changeSpeakerImpl() {
		super.changeSpeakerImpl();
		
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
	
	@Override
	public void onKeyUpBackImpl() {
		// Back closes the page without running any base behaviour.
		finishActivity();
	}
	
	private void finishActivity() {
		
		// overridePendingTransition must come right after finish to replace the default exit
		// animation.
		this.finish();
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
		
		// Unregistering from the same application context used in startImpl stops the refresh
		// loop, since no later scan result reaches the receiver to start another scan.
		getApplicationContext().unregisterReceiver(WifiStatePageBro);
		
		blank.removeAllViews();
		
		// Drops references to views and services once the page is destroyed.
		blank = null;
		wifi_service = null;
	    myCon = null;
	}
}
