/*
 * Drives the phone through finding, pairing and A2DP-connecting a nearby Bluetooth speaker, and
 * exchanges settings with it over an RFCOMM serial socket. The constructor binds the system A2DP
 * and headset services and registers a receiver whose discovery events feed BtSearchThread, which
 * fills searchDeviceList, keyed by MAC address. When a search ends, searchFinImpl either schedules
 * another search or sorts the found devices by signal strength and queues one BtBondThread per
 * device. Each finished bond job calls btBondFinImpl, which hands a device flagged as chosen to
 * BtConnectThread. Four single-thread executors keep searches, bond jobs, connects and settings
 * traffic each in submission order, and progress leaves as app-defined broadcast actions and
 * Handler messages.
 */
package com.dravovex.Bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.IBluetooth;
import android.bluetooth.IBluetoothA2dp;
import android.bluetooth.IBluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class BluetoothControl 
{ 
	/**
	 * Connection-policy levels compared against the A2DP service's value in connectToBtService:
	 * any device below PRIORITY_ON is raised to it before connecting.
	 */
	public static final int PRIORITY_UNDEFINED = -1;
	public static final int PRIORITY_OFF = 0;
	public static final int PRIORITY_ON = 100;
	/**
	 * The standard Serial Port Profile service UUID, used to open the RFCOMM sockets that carry
	 * settings commands.
	 */
	public static final String BlueToothSPPuuid="00001101-0000-1000-8000-00805F9B34FB";
	private final  String  TAG=BluetoothControl.class.getSimpleName();

	private Context myCon;
	private Handler mHandler;
	private BluetoothAdapter bluetoothAdapter;
	private IBluetooth iBluetooth;
	/**
	 * Filled either by mBtA2dpServiceConnection or by the reflection fallback in
	 * initIBluetoothService, and nulled on disconnect. Every A2DP query reads it, and
	 * checkA2dpConnect reports false while it is null.
	 */
	private IBluetoothA2dp btA2dpService;
    private IBluetoothHeadset btHeadsetService;
	/**
	 * SPP socket used by the settings, shut-down and disconnect paths; each attempt in the outer
	 * connectBluetoothSPP replaces it, and closeSocket closes it under the object lock.
	 */
	private BluetoothSocket btClientSocket;
	private BluetoothServerSocket btServerSocket;
	/**
	 * Loop condition for the outer receive thread; close() clears it.
	 */
	private boolean enableThread=false;
	/**
	 * Set by the outer receive thread once it starts reading; runBtReceiveThread spins on it
	 * before returning to its caller.
	 */
	private boolean btSocketReady=false;
	/**
	 * Parser for the outer socket, replaced each time runBtReceiveThread starts a reader.
	 */
	private ReceiveDataImpl  receiveDataImpl;
	
	/**
	 * Each pool has one worker, so tasks given to the same pool run one at a time in submission
	 * order; bond jobs for the sorted devices therefore run strongest signal first.
	 */
	private ScheduledExecutorService searchThreadPool;
	private ScheduledExecutorService boneThreadPool;
	private ScheduledExecutorService connectThreadPool;
	private ScheduledExecutorService btSettingThreadPool;
	/**
	 * Watcher started by startCheckA2dp; closeCheckA2dpThread interrupts it and drops the
	 * reference.
	 */
	private Thread checkA2dpConnectThread;
	private BtSearchThread btSearchThread;
	/**
	 * Target for ACTION_BOND_STATE_CHANGED events; each bond job repoints it at itself when it
	 * starts, so pairing events reach the job that is running.
	 */
	private BtBondThread btBondThreadTemp;
	/**
	 * Keyed by the device's MAC string; entries survive across searches until their aliveNum runs
	 * out in runBondThread.
	 */
	private HashMap<String, BtDeviceInfo> searchDeviceList;
	/**
	 * One connect object reused for every connect; its chosen device is also what the settings
	 * threads open SPP to.
	 */
	private BtConnectThread btConnectThread;
	private Thread btReceiveThread;
	private boolean enableNameConnectTo=true;
	private boolean isBtenableAtStart=false;
	/**
	 * Only ever set to true, so BRO_CANOT_OPEN_BT goes out at most once for the life of this
	 * object.
	 */
	private boolean isCannotConnectDialogOpenAlready=false;
	/**
	 * The helper objects and pools exist before myCon is set; initIBluetoothService and
	 * setBroadcast need the context, so they run after it. A binding's onServiceConnected arrives
	 * later, so the check at the end may still find btA2dpService null, and then it stores false.
	 */
	@SuppressLint("NewApi")
	public BluetoothControl(Context context,Handler handler) 
    { 
		this.searchThreadPool=Executors.newSingleThreadScheduledExecutor();
		this.boneThreadPool=Executors.newSingleThreadScheduledExecutor();
		this.connectThreadPool=Executors.newSingleThreadScheduledExecutor();
		this.btSettingThreadPool=Executors.newSingleThreadScheduledExecutor();
		this.btSearchThread=new BtSearchThread();
		this.btBondThreadTemp=new BtBondThread();
		this.searchDeviceList=new HashMap<String, BtDeviceInfo>();
		this.btConnectThread=new BtConnectThread();
		this.myCon=context;
		this.mHandler=handler;
	    this.bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	    
	    // Records whether the adapter was on when this object was built.
	    this.isBtenableAtStart= bluetoothAdapter.isEnabled();
	    
	    this.initIBluetoothService();
	    this.setBroadcast();
	    g_2.isA2dpConnect= this.checkA2dpConnect();
    }
    
    /**
     * First tries up to five explicit bindService calls for the A2DP service. If none succeeds, it
     * tries up to five reflective lookups of the raw binder by name and wraps it with asInterface.
     * The headset service is bound last, and the outer catch logs any exception from these steps
     * and ends the method.
     */
    private void initIBluetoothService() 
    {
    	try 
    	{
	    	boolean connect;
	    	// The do-while with a pre-decrement runs the body at most five times: the counter goes
	    	// 5, 4, 3, 2, 1 and the loop stops when it reaches 0.
	    	int initConnectTimes = 5;
	        do 
	        {
	            Intent a2dpIntent = getExplicitIntent(myCon,new Intent(IBluetoothA2dp.class.getName()));
	            // A null intent from getExplicitIntent counts as a failed attempt without calling
	            // bindService.
	            connect = a2dpIntent != null && myCon.bindService(a2dpIntent,
	                                            mBtA2dpServiceConnection,Context.BIND_AUTO_CREATE);
	            if (connect) break;
	            Log.e(TAG, "Could not bind to Bluetooth A2dp Service");
	        } 
	        while (--initConnectTimes > 0);
	        if (!connect) 
	        {
	        	// fall back to the hidden ServiceManager lookup via reflection
	        	int connectIBTA2dpServiceTimes = 5;
	            do 
	            {
	                try 
	                {
	                    Class<?> c2 = Class.forName("android.os.ServiceManager");
	                    Method m2 = c2.getDeclaredMethod("getService", String.class);
	                    IBinder b = (IBinder) m2.invoke(null, "bluetooth_a2dp");
	                    Class<?> c3 = Class.forName("android.bluetooth.IBluetoothA2dp");
	                    Class<?>[] s2 = c3.getDeclaredClasses();
	                    // Takes the first nested class of the interface as the one whose static
	                    // asInterface turns the binder into the service proxy.
	                    Class<?> c = s2[0];
	                    Method m = c.getDeclaredMethod("asInterface", IBinder.class);
	                    m.setAccessible(true);
	                    this.btA2dpService = (IBluetoothA2dp) m.invoke(null, b);
	                    if (this.btA2dpService != null)
	                    {
	                    	mLog.w(TAG, "connect to Bluetooth A2dp Service success!!");
	                    	break;
	                    }
	                } 
	                catch (Exception e) 
	                {
	                    Log.e(TAG, "Could not connect to Bluetooth A2dp Service");
	                }
	            } 
	            while (--connectIBTA2dpServiceTimes > 0);
	        }
	        
	        // Flag 0 omits BIND_AUTO_CREATE, so this binding only connects while the headset
	        // service is already running.
	        connect = myCon.bindService(getExplicitIntent(myCon,new Intent(IBluetoothHeadset.class.getName())),
                    mBtHeadsetServiceConnection, 0);
	        if (!connect) 
	        {
	            Log.e(TAG, "Could not bind to Bluetooth Headset Service");
	        }
        }
        catch (Exception e) 
        {
        	  mLog.e(TAG, "Error!!! "+e);
        }
    }
    
    /**
     * bindService needs an explicit component on current Android, so the implicit action is
     * resolved against installed services. It returns null unless exactly one service matches:
     * zero or two matches both give null, and one match gives a copy of the intent with that
     * package and class set.
     */
    public Intent getExplicitIntent(Context context, Intent implicitIntent) 
    {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) 
        {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
    
    /**
     * Replaces whatever the reflection fallback stored; after a disconnect, every A2DP check
     * reports no connection until the service binds again.
     */
    private ServiceConnection mBtA2dpServiceConnection = new ServiceConnection() 
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
		{		
			mLog.d(TAG, "mBtA2dpServiceConnection onServiceConnected");
        	btA2dpService = IBluetoothA2dp.Stub.asInterface(binder);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mLog.d(TAG, "mBtA2dpServiceConnection onServiceDisconnected");
			btA2dpService = null;
		}
	};
	
	 /**
	  * Only keeps the headset proxy; nothing else in this class reads it.
	  */
	 private ServiceConnection mBtHeadsetServiceConnection = new ServiceConnection() 
	 {

	        @Override
	        public void onServiceConnected(ComponentName componentName, IBinder service) 
	        {
	        	mLog.d(TAG, "mBtHeadsetServiceConnection onServiceConnected");
	        	btHeadsetService = IBluetoothHeadset.Stub.asInterface(service);
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName componentName) 
	        {
	        	btHeadsetService = null;
	        }
	 };
	 
    private ServiceConnection mBtServiceConnection = new ServiceConnection() 
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) 
		{
			mLog.d(TAG, "mBtServiceConnection onServiceConnected");
			iBluetooth = IBluetooth.Stub.asInterface(binder);
		}
				
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			iBluetooth = null;
		}
	};
	  
    /**
     * Registers the receiver for discovery, adapter state, bond, UUID and ACL events. Without a
     * Handler argument its callbacks run on the main thread, and unregisterReceiver undoes this
     * registration in close().
     */
    private void setBroadcast()
    {
	    IntentFilter BluetoothIntentFilter = new IntentFilter();
	    BluetoothIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
	    BluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	    BluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	    BluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    BluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    BluetoothIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	    BluetoothIntentFilter.addAction(BluetoothDevice.ACTION_UUID);
	    BluetoothIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	    myCon.registerReceiver(BluetoothControlBro,BluetoothIntentFilter);
    }
    
    /**
     * Sends a broadcast carrying only an action string; the rest of the app tells events apart by
     * these action names.
     */
    private void sendBRO(String action)
    {
    	Intent intent=new Intent();
	    intent.setAction(action);
	    myCon.sendBroadcast(intent);
    }
    
    /**
     * Dispatches on the action. Most branches only forward to the search or bond helpers, and any
     * exception raised by a branch is logged here instead of escaping the receiver.
     */
    @SuppressLint("NewApi")
	private void broadcastReceiverImpl(Context context, Intent intent)
    {
    	try
    	{
    	mLog.i(TAG, "get action : " + intent.getAction()+"");
		if (intent.getAction().equals(BluetoothAdapter.ACTION_REQUEST_ENABLE))
		{ 
			return; 
		}
		else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) 
		{
			// Only logs the adapter state; nothing in the class reacts to it.
			switch (bluetoothAdapter.getState()) 
			{
				case BluetoothAdapter.STATE_DISCONNECTED:mLog.i(TAG, "BluetoothAdapter.STATE_DISCONNECTED");break;
				case BluetoothAdapter.STATE_CONNECTING:mLog.i(TAG, "BluetoothAdapter.STATE_CONNECTING");break;
				case BluetoothAdapter.STATE_CONNECTED:mLog.i(TAG, "BluetoothAdapter.STATE_CONNECTED");break;
				case BluetoothAdapter.STATE_DISCONNECTING:mLog.i(TAG, "BluetoothAdapter.STATE_DISCONNECTING");break;
				case BluetoothAdapter.STATE_OFF:mLog.i(TAG, "BluetoothAdapter.STATE_OFF");break;
				case BluetoothAdapter.STATE_TURNING_ON:mLog.i(TAG, "BluetoothAdapter.STATE_TURNING_ON");break;
				case BluetoothAdapter.STATE_ON:mLog.i(TAG, "BluetoothAdapter.STATE_ON");break;
				case BluetoothAdapter.STATE_TURNING_OFF:mLog.i(TAG, "BluetoothAdapter.STATE_TURNING_OFF");break;
			}
		}
		else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
		{
			// searchStart ignores the event unless a search run of this class is active, so
			// discoveries started elsewhere are not reported.
			btSearchThread.searchStart();
			mLog.w(TAG, " ScanMode  "+bluetoothAdapter.getScanMode());
		}
		else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) 
		{
			BluetoothDevice device=(BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// The RSSI extra is a short; Bundle.getShort returns 0 when it is missing, and 0
			// passes the RSSI filter in searchFound.
			int rssi=intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
			btSearchThread.searchFound(device,rssi);
			return;
		}
		else if (intent.getAction().equals(BluetoothDevice.ACTION_UUID)) 
		{
			BluetoothDevice device=(BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
			btSearchThread.updateUUID(device);
			
			return;
		}
		else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
		{
			// searchEnd sets isEnded, which releases the wait loop in the search thread.
			btSearchThread.searchEnd();
		}
		else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
		{
			BluetoothDevice device=(BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Routes the event to whichever bond job last registered itself.
			if(btBondThreadTemp!=null)
			{
				btBondThreadTemp.bondStateChange();
			}
			return;
		}
		else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
		{
			mLog.i(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED");
			// The Handler binds to the receiving thread's looper and checks A2DP 20 ms later. If
			// no A2DP device is connected by then, it broadcasts BRO_A2DP_DISCONNECT and sends
			// message 304 to mHandler.
			new Handler().postDelayed(new Runnable()
        	{// delay  check a2dp
        		public void run() 
        		{
        			g_2.isA2dpConnect= checkA2dpConnect();
        			if(!checkA2dpConnect())
            		{
            			sendBRO("BRO_A2DP_DISCONNECT");
        	    		sendMSG(304);
            		}
        		}
        	}, 20);
			
			return;
    	}
    	}
    	catch(Exception e)
    	{
    		mLog.e(TAG, "broadcastReceiverImpl error "+e);
    	}
    }
    private void sendMSG(int msg)
    {
    	 this.sendMSG(msg, null,0, 0);
    }
    /**
     * Does nothing when no Handler was given. Message.obtain takes a message from the system pool,
     * and the arguments fill what, obj, arg1 and arg2.
     */
    private void sendMSG(int msg,Object obj, int arg1, int arg2)
    {
    	if(mHandler==null) return;
		Message message = Message.obtain();
    	message.what = msg;
    	message.obj = obj;
    	message.arg1 = arg1;
    	message.arg2 = arg2;
        mHandler.sendMessage(message);
    }

    private BroadcastReceiver BluetoothControlBro =new BroadcastReceiver() 
    {
        public void onReceive(Context context, Intent intent) 
        {
        	broadcastReceiverImpl( context,  intent);
        }
    };
   
    /**
     * Replaces any earlier watcher. The new thread turns the adapter on if needed and then polls
     * once a second. When an A2DP device connects, it broadcasts BRO_BT_CONNECTED, stops the
     * search and clears itself. An interrupt during the sleep throws, and the empty catch ends the
     * thread.
     */
    public void startCheckA2dp()
    {
    	this.closeCheckA2dpThread();
		this.checkA2dpConnectThread=new Thread()
		{
			public void run()
			{
				try
				{
					if(!bluetoothAdapter.isEnabled())
					{
						 bluetoothAdapter.enable();
					}
					while(true)
					{
						Thread.sleep(1000);
						if(checkA2dpConnect())
						{
							sendBRO("BRO_BT_CONNECTED");
							cancelSearch();
							// Called from the watcher itself, this interrupts its own thread and
							// drops the field; the break below ends the loop either way.
							closeCheckA2dpThread();
							break;
						}
					}
				}
				catch(Exception e)
				{}
			}
		};
		this.checkA2dpConnectThread.start();
    }
    /**
     * Setting needContinueSearch makes a search that finds nothing schedule another one. The pool
     * calls the wrapped Thread's run() directly and never starts it, so the same object can be
     * executed for every later search. A run is queued only while no run is active.
     */
    public void startSearch()
    {
    	if(this.btSearchThread==null)
    	{
    		this.btSearchThread=new BtSearchThread();
    	}
    	this.btSearchThread.needContinueSearch=true;
    	if(!this.btSearchThread.isSearchAlive())
		{
			this.searchThreadPool.execute(this.btSearchThread.get());
		}
    	// Each search also restarts the A2DP watcher, which ends the search as soon as any A2DP
    	// device connects.
    	this.startCheckA2dp();
    }

    private void closeCheckA2dpThread()
    {
    	try
		{
			if(this.checkA2dpConnectThread!=null)
			{
				this.checkA2dpConnectThread.interrupt();
				this.checkA2dpConnectThread=null;
			}
		}
		catch(Exception e)
		{}
    }

    /**
     * Clearing needContinueSearch first stops further searches from being queued. The method then
     * stops discovery and spins until the current run() of the search thread has returned.
     */
    public void cancelSearch()
    {
    	mLog.wtf(TAG, "cancelSearch");
		this.btSearchThread.needContinueSearch=false;
		if(this.btSearchThread!=null)
		{
			this.btSearchThread.cancelSearch();
	    	while(this.btSearchThread.isSearchAlive())
			{
				
			}
		}
	}
    /**
     * Runs on the search pool at the end of each search run. An empty list leads to another
     * search, but only while needContinueSearch is set; otherwise bond jobs are queued for the
     * collected devices.
     */
    private  void searchFinImpl()
    {
    	this.closeCheckA2dpThread();
    	if(this.searchDeviceList.isEmpty())
    	{
    		this.btSearchThread.continueSearch();
    	}
    	else 
    	{
    		this.runBondThread();
    	}
    }
    /**
     * The two logging loops only print RSSI before and after sorting. The map from info to RSSI is
     * sorted into a list in descending RSSI order before bond jobs are created.
     */
    private void runBondThread()
    {
    	Iterator<String> iterator= this.searchDeviceList.keySet().iterator();
    	BtDeviceInfo deviceTemp;
    	mLog.wtf(TAG, "排序前！！！ ");
    	while(iterator.hasNext())
    	{
    		deviceTemp= this.searchDeviceList.get(iterator.next());
    		mLog.w(TAG, "rssi "+deviceTemp.getRssi());
    	}
    	Map<BtDeviceInfo,Integer> deviceRssiTemp= new HashMap<BtDeviceInfo, Integer>();
    	iterator= this.searchDeviceList.keySet().iterator();
    	while(iterator.hasNext())
    	{
    		deviceTemp=this.searchDeviceList.get(iterator.next());
    		deviceRssiTemp.put( deviceTemp,   deviceTemp.getRssi());
    	}
    	// strongest signal first
    	List<Map.Entry<BtDeviceInfo, Integer>> deviceList= new ArrayList<Map.Entry<BtDeviceInfo,Integer>>(deviceRssiTemp.entrySet());
    	Collections.sort(deviceList, new Comparator<Map.Entry<BtDeviceInfo, Integer>>() 
    	{
    	    public int compare(Map.Entry<BtDeviceInfo, Integer> mapping1, Map.Entry<BtDeviceInfo, Integer> mapping2) 
    	    {
    	        // Subtracting the first value from the second orders larger RSSI first: for -40
    	        // and -70, the result is -70 - (-40) = -30, which is negative, so the -40 device
    	        // comes first.
    	        return mapping2.getValue().intValue()-mapping1.getValue().intValue();
    	    }
		});
    	ArrayList<BtDeviceInfo> deviceListTemp= new ArrayList<BtDeviceInfo>();
    	for(int i=0;i<deviceList.size();i++)
    	{
    		deviceListTemp.add(deviceList.get(i).getKey());
    	}
    	mLog.wtf(TAG, "排序后！！！ ");
    	for(BtDeviceInfo btDeviceInfo:deviceListTemp)
    	{
    		mLog.w(TAG, "rssi "+btDeviceInfo.getRssi());
    	}
    	// Each device gets a fresh bond job, stored on its info together with the Future, so
    	// btBondFinImpl can cancel queued jobs. Removing entries here touches only the map, not
    	// the list being looped over.
    	for (int i = 0; i < deviceListTemp.size(); 
        		i++)
    	{
    		BtBondThread btBondThreadTemp=new BtBondThread();
        	deviceTemp=deviceListTemp.get(i);
    		btBondThreadTemp.boneTo(deviceTemp);
    		deviceTemp.setBtBondThread(btBondThreadTemp);
    		deviceTemp.setFuture(this.boneThreadPool.submit(btBondThreadTemp.get()));
    		// Every round costs an entry one life. An entry not found again in three rounds is
    		// dropped: aliveNum goes 3, 2, 1, 0, and it is removed at 0. Finding the device again
    		// resets it to 3.
    		if(deviceTemp.cutAliveNumAndIsDead())
        	{
        		searchDeviceList.remove(deviceTemp.getDevice().getAddress());
        	}
    	}
    }
    /**
     * Runs on the bond pool at the end of each bond job. If any entry carries the chosen flag, the
     * last such entry in map order wins: its flag is cleared, every bond Future is cancelled, and
     * the A2DP connect is queued. Otherwise it counts entries whose Future is not done.
     */
    private void btBondFinImpl()
    {
    	int nodoneNum=0;
		Iterator<String> iterator= this.searchDeviceList.keySet().iterator();
		BtDeviceInfo deviceTemp;
		BtDeviceInfo getLightDevice=null;
		while(iterator.hasNext())
    	{
			deviceTemp=this.searchDeviceList.get(iterator.next());
			if(deviceTemp.hasGetLight())
			{
				mLog.w(TAG, "btBondFinImpl get light  "+deviceTemp.getDevice().getName());
				deviceTemp.setGetLight(false);
				getLightDevice=deviceTemp;
			}
			// The job running this code is still inside its own Future, so it counts as not done.
			// An entry found after the round began has no Future and also counts.
			if(!deviceTemp.isDone())
			{
				nodoneNum++;
			}
    	}
		if(getLightDevice!=null)
		{
			iterator= this.searchDeviceList.keySet().iterator();
			while(iterator.hasNext())
	    	{
				deviceTemp=this.searchDeviceList.get(iterator.next());
				// cancel(false) keeps queued bond jobs from starting but does not interrupt the
				// job that is running.
				deviceTemp.cancelTask();
	    	}
			this.btConnectThread.connectTo(getLightDevice.getDevice());
			this.connectThreadPool.execute(this.btConnectThread.get());
		}
		else 
		{
			mLog.wtf(TAG, "btBondFinImpl noDoneNum "+nodoneNum);							
			// A count of 1 means only the calling job is unfinished, so the round is over without
			// a chosen device: with three jobs, after the third finishes the first two are done
			// and the count is 1.
			if(nodoneNum==1)
    		{
				this.btSearchThread.continueSearch();
    		}
		}
    }

    /**
     * Wraps one reusable Thread whose run() the search pool executes. The flags track one run at a
     * time, and the broadcast handlers check isAlive so that events outside a run are ignored.
     */
    public class BtSearchThread 
	{
    	public static final String 
    	DeviceNumKey="DeviceNum",
    	IsSearchingKey="IsSearching";
    	
    	private Thread localThread;
    	private Thread searchLimit;
    	private Thread continueSearch;
    	private boolean isAlive=false;
    	private boolean isStarted=false;
    	/**
    	 * Volatile because the receiver, the limit thread and cancelSearch set it while the search
    	 * thread spins on it.
    	 */
    	private volatile boolean isEnded=false;
    	/**
    	 * Discovery is stopped at most 6000 ms after it starts, and a follow-up search waits 1000
    	 * ms before calling startSearch.
    	 */
    	private int searchLimitTime=6000;
    	private int continueDelayTime=1000;
    	
    	/**
    	 * Set by the outer startSearch and cleared by the outer cancelSearch; continueSearch only
    	 * schedules a new search while it is set.
    	 */
    	private boolean needContinueSearch=false;
		
		public BtSearchThread()
		{
			localThread = new Thread() 
			{
				 public void run() 
				 {
					 // The flags are reset at the start of every run because the same object is
					 // executed again for later searches.
					 isAlive=true;
					 isStarted=false;
					 isEnded=false;
					 if(!bluetoothAdapter.isEnabled())
					 {
						 bluetoothAdapter.enable();
					 }
					 int retry=0;
					 // Waits for the adapter to come on, checking every 100 ms. retry reaches 51
					 // after 50 sleeps, which is about 5000 ms, and then the failure branch runs.
					 while(!bluetoothAdapter.isEnabled())
					 {
						 retry++;
						 if(retry>50)
						 {
							//失败
							 mLog.e(TAG, "BRO_CANOT_OPEN_BT !!!!!!!!!!!!!!");
							if(!isCannotConnectDialogOpenAlready)
							{
								isCannotConnectDialogOpenAlready=true;
								sendBRO("BRO_CANOT_OPEN_BT");
							}
							 // Inside this anonymous thread, the name resolves to
							 // BtSearchThread.cancelSearch. That call stops discovery and sets
							 // isEnded, so the wait loop further down exits at once.
							 cancelSearch();
							 break;
						 }
						 try
						 {
							 Thread.sleep(100);
						 }
						 catch(Exception e){}
					 }
					 // Any discovery already running is cancelled so that startDiscovery begins a
					 // fresh scan.
					 if(bluetoothAdapter.isDiscovering())
					 {
						 bluetoothAdapter.cancelDiscovery();
					 }
					 boolean result  =bluetoothAdapter.startDiscovery();
					 mLog.e(TAG, "bluetoothAdapter.startDiscovery "+result+" ScanMode "+bluetoothAdapter.getScanMode());
					 // Limit thread: after searchLimitTime it stops discovery if it is still
					 // running and sets isEnded. If the search ends first, the interrupt below
					 // breaks its sleep, and the empty catch leaves isEnded untouched.
					 searchLimit=new Thread()
					 {
						public void run()
						{
							 searchLimitImpl();
						}	
						private void searchLimitImpl()
						{
							 try 
							 {						
								 Thread.sleep(searchLimitTime);
								 if(bluetoothAdapter.isDiscovering())
								 {
									 cancelSearch();
								 }
								 isEnded=true;
							} 
							 catch (Exception e){}
						}
					 };
					 searchLimit.start();
					 // Spins until searchEnd, cancelSearch or the limit thread sets isEnded.
					 while(!isEnded)
					{
						try
						{
						}
						catch(Exception e)
						{}
					}
					searchLimit.interrupt();
					// searchFinImpl runs while isAlive is still true, so the outer cancelSearch,
					// which spins on isAlive, also waits for it.
					searchFinImpl();
					isAlive=false;
				}
			};	
		}
		public Thread get() 
		{
			return this.localThread;
		}
		public boolean isSearchAlive()
		{
			return this.isAlive;
		}
		/**
		 * Stops discovery only while the adapter is on. Interrupting a pending continueSearch
		 * thread breaks its delay, and its catch then skips the startSearch call.
		 */
		public void cancelSearch()
		{
			if(bluetoothAdapter.isEnabled())
			{
				bluetoothAdapter.cancelDiscovery();
			}
			this.isEnded=true;
			if(continueSearch!=null&&!continueSearch.isInterrupted())
			{
				continueSearch.interrupt();
				continueSearch=null;
			}
		}
		/**
		 * Starts a short-lived thread that waits continueDelayTime and then calls the outer
		 * startSearch, which also restarts the A2DP watcher.
		 */
		public void continueSearch()
		{
			if(this.needContinueSearch)
			{
				this.continueSearch=new Thread()
				{
					@Override
					public void run() 
					{
						try
						{
							Thread.sleep(BtSearchThread.this.continueDelayTime);
							startSearch();
						}
						catch(Exception e){}
					}
					
				};
				this.continueSearch.start();
				
			}
		}
		/**
		 * Reports through BRO_BT_SEARCH_STATE whether the adapter is discovering, and marks the
		 * run as started.
		 */
		public void searchStart( )
		{
			if(!this.isSearchAlive())return;
			Intent intent=new Intent();
	        intent.setAction("BRO_BT_SEARCH_STATE");
	        intent.putExtra(IsSearchingKey, bluetoothAdapter.isDiscovering()); 
	        myCon.sendBroadcast(intent);
	        this.isStarted=true;
		}

		public void searchFound( BluetoothDevice device,int rssi)
		{
			if(!this.isSearchAlive())return;
			mLog.d(TAG, "searchFound " + device.getName() + " : " + device.getAddress()+" rssi : "+rssi);
			// A device is kept only if its address lies in an accepted range, it is already in the
			// adapter's bonded set, and its RSSI is above -95: -94 passes, -95 is rejected.
			if(checkDeviceMac(device)&&checkIsBonded(device)&&rssi>-95)
			{
				// Devices without a name are never added to the list.
				if(device.getName()==null)
				{
					return;
				}
				ParcelUuid[] uuids=device.getUuids();
				if(uuids!=null)
				{
					for (ParcelUuid parcelUuid : device.getUuids())
					{
						if(parcelUuid.getUuid().toString()!=null&&parcelUuid.getUuid().toString().equals(BlueToothSPPuuid))
						{
							return;
						}
					}
				}
				uuids=device.getUuids();
				if (uuids != null)
				{
					for (ParcelUuid parcelUuid : uuids)
					{
						if(parcelUuid.getUuid().toString()!=null&&parcelUuid.getUuid().toString().equals(BlueToothSPPuuid))
						{
							mLog.i(TAG, "searchFound a device with SPP uuid ! ");
							getTheDevice(device,rssi);
							return;
						}
					}
				}
				mLog.i(TAG, "searchFound a device without uuid ! ");
				getTheDevice(device,rssi);
			}
		}
		/**
		 * Broadcasts the current list size and discovery state, then sets isEnded to release the
		 * run loop.
		 */
		public void searchEnd()
		{
			if(!this.isSearchAlive())return;
			Intent intent=new Intent();
	        intent.setAction("BRO_BT_SEARCH_STATE");
	        intent.putExtra(DeviceNumKey, getGP50SpkNum());
	        intent.putExtra(IsSearchingKey, bluetoothAdapter.isDiscovering()); 
	        myCon.sendBroadcast(intent);
	        this.isEnded=true;
		}
		public void updateUUID( BluetoothDevice device)
		{
		}
		// accept only devices whose MAC lies in one of the known speaker ranges
		private boolean checkDeviceMac(BluetoothDevice device)
		{
			if(device==null)
			{
				return false;
			}
			// Names containing Soundbar are rejected before the address is looked at.
			if(device.getName()!=null&&device.getName().contains("Soundbar"))
    		{
    			return false;
    		}
			if(device.getAddress()!=null&&device.getAddress().startsWith("40:EF:4C"))
			{
				// Removing the colons and adding 0x lets Long.decode read the address as a 48-bit
				// hex number: 01:02:03:04:05:06 becomes 0x010203040506 = 1108152157446.
				long macInt=Long.decode("0x"+device.getAddress().replace(":", ""));
				// Each range is inclusive at both ends, and an address matching any one of the
				// seven ranges is accepted.
				if(macInt>=71396529619696L&&macInt<=71396529621295L)
				{
					return true;
				}
				if(macInt>=71396516429856L&&macInt<=71396516429872L)
				{
					return true;
				}
				if(macInt>=71396522722689L&&macInt<=71396522743188L)
				{
					return true;
				}
				if(macInt>=71396522804986L&&macInt<=71396522807985L)
				{
					return true;
				}
				if(macInt>=71396524345990L&&macInt<=71396524363989L)
				{
					return true;
				}
				if(macInt>=71396524381364L&&macInt<=71396524381413L)
				{
					return true;
				}
				if(macInt>=71396532851826L&&macInt<=71396532851875L)
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Matches by address string against the adapter's bonded set. Because searchFound requires
		 * this, devices reach bond jobs only if they were paired when found, and createBond then
		 * takes its already-bonded branch unless the pairing was removed in between.
		 */
		private boolean checkIsBonded(BluetoothDevice device)
		{
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			for(BluetoothDevice pair:pairedDevices)
			{
				if(device.getAddress().equals(pair.getAddress()))
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Returns the size of searchDeviceList, which also counts entries kept from earlier
		 * searches; 0 when the list is empty.
		 */
		private int getGP50SpkNum()
		{
			int temp=0;
			if(!searchDeviceList.isEmpty())
			{
				temp=searchDeviceList.size();
				return temp;
			}
			return temp;
		}
		/**
		 * Each accepted sighting is broadcast with the device and the current list size.
		 */
		private void sendSearchDevice(BluetoothDevice foundDevice)
		{
			Intent intent=new Intent();
	        intent.setAction("BRO_BT_SEARCH_DEVICE");	     
	        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, foundDevice); 
	        intent.putExtra(DeviceNumKey, getGP50SpkNum());
	        myCon.sendBroadcast(intent);
		}
		/**
		 * A known address gets its device object refreshed and its lives reset to 3. A new address
		 * gets an entry holding the RSSI of this sighting.
		 */
		private void getTheDevice(BluetoothDevice device,int rssi)
		{
			if(searchDeviceList.get(device.getAddress())!=null)
	    	{
				
				(searchDeviceList.get(device.getAddress())).setDevice(device);
				(searchDeviceList.get(device.getAddress())).resetAliveNum();
	    	}
			else 
			{
				BtDeviceInfo deviceInfo=new BtDeviceInfo(device);
				deviceInfo.setRssi(rssi);
				searchDeviceList.put(device.getAddress(), deviceInfo);
			}
			sendSearchDevice(device);
		}
	}
	/**
	 * One job per device per bond round, run through its Thread's run() on the bond pool. Its
	 * states go out under the same action and key as BtConnectThread's states, and its values 1 to
	 * 4 do not overlap the connect values 5 to 8.
	 */
	public class BtBondThread 
	{
    	public static final int
    	BT_IDLE=0,
    	BT_BONDING=1,
    	BT_BONDING_RETRY=2,
    	BT_BOND_FAIL=3,
    	BT_BONDED=4;
    	
    	public static final String 
    	StateKey="state";
    	
    	private Thread localThread;
    	private Thread bondRetryThread;
    	private boolean isAlive=false;
    	private BtDeviceInfo deviceInfo;
    	private int state=BT_IDLE;
    	/**
    	 * A pending pairing is cancelled and retried after 8000 ms. BondRetryTimes caps the number
    	 * of pairing attempts at five.
    	 */
    	private final int BondFailLimitTime=8000;
    	private final int BondRetryTimes=5;
    	private int bondRetry=0;
    	private boolean enableRecThread=false;
    	private boolean sppReady=false;
    	private boolean sppError=false;
    	private BluetoothSocket btCSocket;
    	private ReceiveDataImpl reDataImpl;
		
		public BtBondThread()
		{
			localThread = new Thread() 
			{
				 public void run() 
				 {
					 mLog.d(TAG, "BtBondThread start! ");
					 isAlive=true;
					 runImpl();
					 // btBondFinImpl runs whenever runImpl returns, including its early returns,
					 // so every finished job takes part in picking a device or ending the round.
					 btBondFinImpl();
					 isAlive=false;
					 mLog.d(TAG, "BtBondThread end! ");
				 }
				 private void runImpl()
				 {
					 // Turns the adapter on if it is off and spins until isEnabled reports true.
					 if(!bluetoothAdapter.isEnabled())
					 {
						 bluetoothAdapter.enable();
					 }
					 while(!bluetoothAdapter.isEnabled())
					 {
					 }
					  					
					 // A job whose boneTo got null has no device; it returns at once, and
					 // btBondFinImpl still runs.
					 if(deviceInfo==null)
					 {
						 return;
					 }

					 mLog.d(TAG, "BtBondThread  "+deviceInfo.toString());
					 // runBondThread stored this same job in the entry for its address, so this
					 // repoints btBondThreadTemp at the running job.
					 btBondThreadTemp=searchDeviceList.get(deviceInfo.getDevice().getAddress()).getBtBondThread();
					 setBondState(BT_IDLE);
					 bondRetry=0;
					 // Resetting state and the retry count before each pairing lets
					 // bondStateChange and the watchdog drive a clean cycle.
					 createBond(deviceInfo.getDevice());
					
					 // Spins until bondStateChange, the watchdog or createBond sets a final state.
					 while(getBondState()!=BT_BOND_FAIL&&getBondState()!=BT_BONDED)
					 {
						try
						{
							
						}
						catch(Exception e){}
					 }
					 // A failed pairing ends the job without the chosen flag.
					 if(getBondState()==BT_BOND_FAIL)
					 {//失败
						 mLog.w(TAG, "BtBondThread BT_BOND_FAIL");
						 return;
					 }
					 //pair ok
					 if(!checkFasterBt())
					 {
						 boolean result=connectBluetoothSPP(deviceInfo.getDevice());
						 deviceInfo.setIsSppEnable(result);
						 if(!deviceInfo.isSppEnable())
							{//不支持SPP的
							 bluetoothAdapter.disable();
								return;
							}
						 mLog.wtf(TAG, deviceInfo.toString()+" SPP function work!!!");
						 runBtReceiveThread(btCSocket); 
						 while(true)
						 {
							if(sppReady)
							{
								mLog.i(TAG, "reDataImpl.sendGetSetting start");
								reDataImpl.sendGetSetting();
								while(true)
								{
									if(reDataImpl.isEnd())
									{
										KEFBt50Setting kefBt50Setting=	reDataImpl.getKEFBt50Setting();
										if(kefBt50Setting.getRecLight()==1)
										{
											mLog.i(TAG, "reDataImpl.sendGetSetting getRecLight!!!!!!!!");
											sendBRO("BRO_BT_START_CONNECT");
											deviceInfo.setGetLight(true);
											kefBt50Setting.setRecLight(0);
											reDataImpl.sendResetRecLight();
											try
			                   			  	 {
												Thread.sleep(1000);
			                   					
			                   			     }
			                   		         catch(Exception e){}
										}
										else
										{
											deviceInfo.setGetLight(false);
											mLog.w(TAG, "no the speaker choose! "+reDataImpl.getKEFBt50Setting().toString());
										}
										break;
									}
									if(sppError)
									{
										return;
									}
								}
							break;
							}
							if(sppError)
							{
								return;
							}
						 }
					 }
					 else
					 {
						 // Marks this device as chosen and announces BRO_BT_START_CONNECT;
						 // btBondFinImpl then sees the flag and queues the A2DP connect.
						 sendBRO("BRO_BT_START_CONNECT");
						 deviceInfo.setGetLight(true);
					 }
					mLog.i(TAG, "finish spp check rec light !!!");
					try
					{
						// Clearing the flag stops a bond-side reader, and close() does nothing
						// when no socket is connected.
						enableRecThread=false;
						close();
					}
					catch(Exception e){}
				}
			};	
		}
		public Thread get() 
		{
			return this.localThread;
		}
		public boolean isConnectAlive()
		{
			return this.isAlive;
		}
		/**
		 * A null argument is ignored and the earlier device is kept.
		 */
		public void boneTo( BtDeviceInfo device)
		{
			if(device==null) 
			{
				
				return;
			}
			this.deviceInfo=device;
		}
		public BluetoothDevice getChooseDevice()
		{
			return this.deviceInfo.getDevice();
		}
		/**
		 * Every change, including the reset to BT_IDLE, is broadcast as BRO_BT_CONNECTION_STATE
		 * with the value under StateKey.
		 */
		private void setBondState(int conState)
		{
			this.state=conState;
			Intent intent=new Intent();
	        intent.setAction("BRO_BT_CONNECTION_STATE");
	        intent.putExtra(StateKey, conState); 
	        myCon.sendBroadcast(intent);
		}
		private int getBondState()
		{
			return this.state;
		}
		/**
		 * An unbonded device moves to BT_BONDING, is handed to ClsUtils.createBond, and gets a
		 * watchdog thread. A bonded device is marked BT_BONDED at once, which ends the wait in
		 * runImpl. Any exception counts as a failed attempt.
		 */
		private void createBond( BluetoothDevice device)
		{
			if(device==null) return;
			try 
			{
				if(device.getBondState()!=BluetoothDevice.BOND_BONDED)
				{
					this.setBondState(this.BT_BONDING);
					ClsUtils.createBond(device.getClass(), device);
					// retry pairing if it has not finished within the time limit
					this.bondRetryThread=new Thread()
					{
						public void run()
						{
							try
					         {						
					        	// After BondFailLimitTime the watchdog cancels the pending pairing
					        	// through ClsUtils. If the device is still not bonded, it starts
					        	// the next attempt.
					        	Thread.sleep(BondFailLimitTime);
					        	mLog.wtf(TAG, "bondRetryThread  wakeup !!!!");
					        	ClsUtils.cancelBondProcess(device.getClass(), device);
					        	if(device.getBondState()!=BluetoothDevice.BOND_BONDED)
			    	         	{
			    	         		retryBondImpl(device);
			    	         	}
					         }
					         catch (Exception e) {}
						}
					};
					this.bondRetryThread.start();
				} 
				else  
				{
					this.setBondState(this.BT_BONDED);
				}          		
       		} 
			catch (Exception e) 
       		{
				retryBondImpl(device);
			}
		}
		/**
		 * Stops the current watchdog, then counts the failure. Attempts continue while the count
		 * is below five: failures 1 to 4 lead to another createBond, and the fifth sets
		 * BT_BOND_FAIL, which ends the wait in runImpl.
		 */
		private void retryBondImpl( BluetoothDevice device)
		{
			mLog.d(TAG, "retryBondImpl ");
			cancelBondRetryThread();
			bondRetry++;
			if(bondRetry<this.BondRetryTimes)
			{
				try
				{
					this.setBondState(this.BT_BONDING_RETRY);
	            	this.createBond( device);
				} 
				catch (Exception e) 
	       		{
					
	       		}
			}
			else
			{
				this.setBondState(this.BT_BOND_FAIL);
			}
		}
		private void cancelBondRetryThread()
		{
			if(this.bondRetryThread!=null)
			{
				this.bondRetryThread.interrupt();
			}
		}
		/**
		 * Runs on the receiver thread. BOND_NONE counts as a failed attempt, BOND_BONDING only
		 * updates the state, and BOND_BONDED stops the watchdog and sets BT_BONDED.
		 */
		public void bondStateChange()
		{
			switch (deviceInfo.getDevice().getBondState())
			{
				case BluetoothDevice.BOND_NONE:
				{
					this.retryBondImpl(this.deviceInfo.getDevice());
					mLog.w(TAG, "bondStateChange BOND_NONE");
				}break;
				case BluetoothDevice.BOND_BONDING:
				{
					this.setBondState(this.BT_BONDING);
					mLog.w(TAG, "bondStateChange BT_BONDING");
				}break;
				case BluetoothDevice.BOND_BONDED:
				{
					cancelBondRetryThread();
					this.setBondState(this.BT_BONDED);
					mLog.w(TAG, "bondStateChange BOND_BONDED");
				}break;
			}
		}
		
		/**
		 * Waits 3000 ms, then makes up to six insecure RFCOMM attempts. Each attempt has a helper
		 * thread that closes the socket if it is still unconnected after 3000 ms, which makes a
		 * blocked connect() throw. A failed attempt closes the socket and the helper is
		 * interrupted.
		 */
		private boolean connectBluetoothSPP( BluetoothDevice device)
		{	
			boolean result =false; 
			int retryTimes=6;
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			Thread localThread=null;
			do
			{
				try
				{
					// abort the connect attempt if it takes too long
					localThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try 
							{				
								Thread.sleep(3000);
								mLog.i(TAG, "Connect btClientSocket outtime, abrot !!! ");
								if(btCSocket!=null&&!btCSocket.isConnected())
		                 		{
									btCSocket.close();
		                 		}
							} 
							catch (Exception e) {}
						}
					});
					localThread.start();
					this.btCSocket =device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					mLog.i(TAG, "Start Connect btClientSocket.... "+bluetoothAdapter.isDiscovering());
					this.btCSocket.connect();
					localThread.interrupt();
					result = true;
					break;
				}
				catch(Exception e)
				{
					mLog.e(TAG, "btSPP connect error "+e);
					this.close();
					localThread.interrupt();
				}
				
			}
			while (--retryTimes > 0);
			return result;
		}

		
		/**
		 * Gives the socket a fresh parser. The reader thread sets sppReady once it reads and
		 * pushes each byte into the parser. Its finally block closes the socket and sets sppError,
		 * so the waiting loops in runImpl stop.
		 */
		private void runBtReceiveThread(final BluetoothSocket socket)
		{	
			reDataImpl=new ReceiveDataImpl(myCon);
			reDataImpl.setBluetoothSocket(socket);
			sppReady=false;
			sppError=false;
			enableRecThread=true;
			Thread localThread = new Thread() 
			{
				InputStream in=null;
				public void run() 
				{
					try 
					{
						in = socket.getInputStream();
						mLog.w(TAG, "runBtReceiveThread before socket isConnected "+socket.isConnected());
						while(enableRecThread)
				     	{
				            if (socket!=null&&socket.isConnected()&&in!=null)
				     		{
				            	sppReady=true;
					     		int data=in.read();
					     		reDataImpl.PUSH(data);
				     		}
					     	else
					     	{
					     		if(socket==null)
					     		{
					     			mLog.wtf(TAG, "runBtReceiveThread break socket null");
					     		}
					     		if(socket!=null)
					     		{
					     			mLog.wtf(TAG, "runBtReceiveThread break socket connect "+socket.isConnected());
					     		}
					     		if(in==null)
					     		{
					     			mLog.wtf(TAG, "runBtReceiveThread break in null");
					     		}
					     		mLog.wtf(TAG, "runBtReceiveThread break ");
					     		break;
					     	}
				     	}
			     		
	                }
	           		catch (Exception e) 
	           		{
	           			close();
	           			mLog.e(TAG, "runBtReceiveThread socket.close(); "+e);
					}
					finally
					{
						close();
						sppError=true;
					}
			     	
				}
			};
			localThread.start();
		}
		/**
		 * Synchronized so the reader's finally block and runImpl do not close the socket at the
		 * same time. The streams are closed before the socket, and only while it is connected.
		 */
		private void close()
		{
			synchronized(this)
            {
		   		try
		   		{
		   			mLog.w(TAG, "BtBondThread Socket close start");
		   			if(btCSocket!=null&&btCSocket.isConnected())
		   			{
		   				btCSocket.getInputStream().close();
		   				btCSocket.getOutputStream().close();
		   				btCSocket.close();
			   			mLog.w(TAG, "BtBondThread Socket close ");
		   			}
		   		}
		   		catch (IOException e){}
            }
		}
	}
	/**
	 * One reusable connect job, executed through its Thread's run() on the connect pool;
	 * btBondFinImpl sets its device first with connectTo.
	 */
	public class BtConnectThread 
	{
    	public static final int
    	BT_IDLE=0,
    	BT_CONNECTING=5,
    	BT_CONNECTING_RETRY=6,
    	BT_CONNEC_FAIL=7,
    	BT_CONNECED=8;
    	
    	public static final String 
    	StateKey="state";
    	
    	private int state=BT_IDLE;
    	private final int ConnectA2DPRetryTimes=6;
    	private int connectA2DPRetry=0;
    	private boolean isAlive=false;
    	private BluetoothDevice chooseDevice;
    	private Thread localThread;
    	
		public BtConnectThread()
		{
			localThread = new Thread() 
			{
				 public void run() 
				 {
					 mLog.wtf(TAG, "BtConnectThread start! ");
					 isAlive=true;
					 runImpl();
					 isAlive=false;
					 mLog.wtf(TAG, "BtConnectThread end! ");
				 }
				 // creatConnect runs on this thread. The loop then waits for a final state and
				 // broadcasts BRO_BT_CONNECTED only on success.
				 private void runImpl()
				 {
					 if(!bluetoothAdapter.isEnabled())
					 {
						 bluetoothAdapter.enable();
					 }
					 while(!bluetoothAdapter.isEnabled())
					 {
					 }
					 setCTState(BT_IDLE);
					 creatConnect(chooseDevice);
					 while(true)
					 {
						 if(getCTState()==BT_CONNEC_FAIL)
						 {//失败
							 break;
						 }
						 
						 if(getCTState()==BT_CONNECED)
						 {
							 sendBRO("BRO_BT_CONNECTED");
							 break;
						 }
					 }
					
				}
			};	
		}
		public Thread get() 
		{
			return this.localThread;
		}
		public boolean isConnectAlive()
		{
			return this.isAlive;
		}
		/**
		 * A null device is ignored and the previous choice stays.
		 */
		public void connectTo( BluetoothDevice device)
		{
			if(device==null) 
			{
				return;
			}
			this.chooseDevice=device;
		}
		public BluetoothDevice getChooseDevice()
		{
			return this.chooseDevice;
		}
		private void setCTState(int conState)
		{
			this.state=conState;
			Intent intent=new Intent();
	        intent.setAction("BRO_BT_CONNECTION_STATE");
	        intent.putExtra(StateKey, conState); 
	        myCon.sendBroadcast(intent);
		}
		private int getCTState()
		{
			return this.state;
		}
		/**
		 * A null device fails at once. Any A2DP connection that already exists, to this device or
		 * another, counts as success.
		 */
		private void creatConnect( BluetoothDevice device)
		{
			if(device==null) 
			{
				setCTState(BT_CONNEC_FAIL);
				return;
			}
			if(checkA2dpConnect())
			{
				setCTState(BT_CONNECED);
				return;
			}
			this.setCTState(this.BT_CONNECTING);
			mLog.i(TAG, "bt speaker start connect a2dp !!!");
			 boolean result=this.connectToBtService(device);
			 if(!result)
			 {
				 this.retryConnectA2dpImpl(device);
			 }
			if(result)
			{
				try
				{
				
				int i=0;
				// Polls every 500 ms. i reaches 11 on the eleventh check, so the device gets about
				// 5500 ms to appear before a retry, and each poll broadcasts BT_CONNECTING again.
				while(true)
				{
					Thread.sleep(500);
					i++;
					mLog.i(TAG, "wait bt speaker connect......");
					setCTState(this.BT_CONNECTING);
					if(checkA2dpConnect())
					{
						setCTState(BT_CONNECED);
						return;
					}
					if(i>10)
					{
						break;
					}
				}
				mLog.i(TAG, "bt speaker connect out time !!");
				this.retryConnectA2dpImpl(device);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Counts failures and gives up on the sixth: the first attempt plus five retries, each
		 * retry calling creatConnect again.
		 */
		private void retryConnectA2dpImpl(BluetoothDevice device)
		{
			this.connectA2DPRetry++;
			if(this.connectA2DPRetry>=ConnectA2DPRetryTimes)
			{
				setCTState(BT_CONNEC_FAIL);
			}
			else 
			{
				setCTState(this.BT_CONNECTING_RETRY);
				this.creatConnect( device);
			}
		}
		/**
		 * Up to ten tries. When the service is present, a policy below PRIORITY_ON is raised, and
		 * connect() is called. A false result waits 300 ms and still counts as success if an A2DP
		 * device has connected. While the service is null, all ten tries pass without waiting and
		 * the result is false.
		 */
		private boolean connectToBtService(BluetoothDevice device)
		{
			int times;
			boolean result=false;
			times=10;
             do
             {
            	 try
            	 {
            		 if (btA2dpService!=null)
            		 {
            			 if(btA2dpService.getConnectionPolicy(device, myCon.getAttributionSource())<PRIORITY_ON)
            			 {
            				 try
                 			 {
	            				 mLog.w(TAG, "btA2dpService.setPriority PRIORITY_ON");
	            				 // 设置A2DP设备的优先级   
	            		            // 允许连接，即优先级大于PRIORITY_ON  
	            		            btA2dpService.setConnectionPolicy(device, BluetoothControl.PRIORITY_ON, myCon.getAttributionSource());    
                 			 }
                 			 catch(Exception e)
                 			 {
                 				mLog.e(TAG, "btA2dpService setPriority Exception "+e);
                 			 }
            			 }
                		 result=btA2dpService.connect(device, myCon.getAttributionSource());
	                	 if(result)
	                	 {
	                		 mLog.w(TAG, "a2dpResult success");
	                		 break;
	                	 }	
	                	 else 
	                	 {
	                		 Thread.sleep(300);
		                	 mLog.w(TAG, "a2dpResult fail");		                		
	                		 if(checkA2dpConnect())
	                		 {
	                			 result=true;
	                			 this.setCTState(this.BT_CONNECED);
	                			 break;
	                		 }
	                	 }
            		 }
            	 }
            	 catch(Exception e)
            	 {
            		 mLog.e(TAG, "btA2dpService connect error "+e);
            	 }
             } 
             while (--times > 0);
             mLog.w(TAG, "Result Connect IBluetoothA2dp "+result);
             return result;
		}

	}
	private void connectFinImpl()
	{
	}
	private void disableAndEnableBT()
    {
    	 bluetoothAdapter.disable();
    	 while(true)
		 {
			 if(!bluetoothAdapter.isEnabled())
			 {
				 break;
			 }
		}
    	 
    	 bluetoothAdapter.enable();
    	 while(true)
		 {
			 if(bluetoothAdapter.isEnabled())
			 {
				 break;
			 }
		}
    }
	/**
	 * True only when the A2DP service lists at least one connected device, whichever device it is.
	 * A null service, a null or empty list, or an exception all give false.
	 */
	public boolean checkA2dpConnect() 
	{
		try 
    	{  	
    		if(btA2dpService!=null)
        	{
        		List<BluetoothDevice> list =btA2dpService.getConnectedDevices(myCon.getAttributionSource());
        		if (list != null&&list.size()!=0) 
        		{
        			   return true;
        		} 
        	}  	
    	} 
    	catch (Exception e)
    	{
    	      e.printStackTrace();
    	}
		return false;
	}

	
	private void printDevice(BluetoothDevice device,Intent intent)
	{
		mLog.i(TAG, "Search Result find device : " + device.getName() + " : " + device.getAddress()+" RSSI : "+intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI)+" db");
		if(device.getUuids()!=null)
		{
			for (ParcelUuid uuid : device.getUuids()) 
			{
				mLog.i(TAG, "Search Result BluetoothDevice uuids : "+uuid.toString());
			}
		}
		else 
		{
			mLog.i(TAG, "Search Result BluetoothDevice no uuids !!!!!");
		}
	}
	private boolean isNameConnectTo(BluetoothDevice device)
	{
		boolean result=false;
		if(!this.enableNameConnectTo)
		{
			return false;
		}
		if(device!=null&&device.getName()!=null)
		{
			SharedPreferences speakerSettingSP=myCon.getSharedPreferences("Bluetooth Setting", 0);
			if((speakerSettingSP.getString("Bluetooth_Connect_To", "")).equals(device.getName()))
			{
				return true;
			}
			return result;
		}
		return result;
	}
	/**
	 * Reports the last state of the shared connect object; it is BT_IDLE until a connect has run.
	 */
	public int getConnectState()
	{
		return this.btConnectThread.getCTState();
	}
   
	/**
	 * The receiver field is never null, so this always unregisters. A second call throws
	 * IllegalArgumentException because the receiver is no longer registered.
	 */
	private void unregisterReceiver() 
	{
		if(BluetoothControlBro!=null)
    	{
    		myCon.unregisterReceiver(BluetoothControlBro);
    	}
    }  
	/**
	 * Closing the socket makes the reader's blocked read fail, so the outer receive thread ends
	 * and broadcasts BRO_SCOKET_DISCONNECT.
	 */
	public void clearAndCloseSPP()
	{
		mLog.i(TAG, "sendSetting btClientSocket close start !!!");
		this.closeSocket();
		mLog.i(TAG, "sendSetting btClientSocket close !!!");
	}
	
	/**
	 * The same task object is submitted every time. It runs after any setting or shut-down tasks
	 * already queued on that pool.
	 */
	public void getSpeakerSetting()
	{
		this.btSettingThreadPool.submit(this.getSettingThread);
	}

	/**
	 * Needs an A2DP connection. It reuses a connected SPP socket or opens one to the connect job's
	 * device; with no device, connectBluetoothSPP falls back to the first connected A2DP device.
	 */
	private Thread getSettingThread=new Thread()
	{
		@Override
		public void run() 
		{
			mLog.d(TAG, "getSettingThread start! ");
			this.runImpl();
			mLog.d(TAG, "getSettingThread end! ");
		}
		private void runImpl()
		{
			if(!checkA2dpConnect())
			{
				return;
			}
			if(btClientSocket!=null&&btClientSocket.isConnected())
			{
				sendSetting();
			}
			else 
			{
				if(connectBluetoothSPP(btConnectThread.getChooseDevice()))
				{
					sendSetting();
				}
			}
			
			
		}
		// Sends the request, then spins until the parser reports a complete reply or the socket
		// drops. A reply with RecLight 1 is answered with a reset command.
		private void sendSetting()
		{
			try
			{ 
				receiveDataImpl.sendGetSetting();
			}
			catch(Exception e)
			{
				mLog.e(TAG, "getSpeakerSetting sendGetSetting error "+e);
			}
			while(true)
			{
				if(receiveDataImpl.isEnd())
				{
					if(receiveDataImpl.getKEFBt50Setting().getRecLight()==1)
					{
						receiveDataImpl.sendResetRecLight();
					}
					break;
				}
				if(btClientSocket==null||!btClientSocket.isConnected())
				{
					break;
				}
			}
		}
	};
	/**
	 * Pushes one settings object to the speaker, opening SPP first when needed. It does not wait
	 * for a reply.
	 */
	private class SendSettingThread extends Thread
	{
		private KEFBt50Setting kefBt50Setting;
		public SendSettingThread(KEFBt50Setting kefBt50Setting) 
		{
			this.kefBt50Setting=kefBt50Setting;
		}
		@Override
		public void run() 
		{
			mLog.d(TAG, "sendSettingThread start! ");
			this.runImpl();
			mLog.d(TAG, "sendSettingThread end! ");
		}
		private void runImpl()
		{
			if(!checkA2dpConnect())
			{
				return;
			}
			if(btClientSocket!=null&&btClientSocket.isConnected())
			{
				try
				{
					receiveDataImpl.sendSetSetting(this.kefBt50Setting);
				}
				catch(Exception e)
				{
					mLog.e(TAG, "getSpeakerSetting sendGetSetting error "+e);
				}
			}
			else 
			{
				if(connectBluetoothSPP(btConnectThread.getChooseDevice()))
				{
					try
					{
						receiveDataImpl.sendSetSetting(this.kefBt50Setting);
					}
					catch(Exception e)
					{
						mLog.e(TAG, "getSpeakerSetting sendGetSetting error "+e);
					}
				}
			}
		}
	}
	/**
	 * With no device given, uses the first connected A2DP device, and returns false if there is
	 * none. It then makes up to ten secure RFCOMM attempts, each with a watchdog thread that is
	 * interrupted as soon as the attempt ends.
	 */
	private boolean connectBluetoothSPP( BluetoothDevice device)
	{	
		boolean result =false; 
		if(device==null)
		{
			try
			{
				if(this.checkA2dpConnect())
				{
					device=this.btA2dpService.getConnectedDevices(myCon.getAttributionSource()).get(0);
				}
			}
			catch(Exception e){}
		}
		
		if(device==null)
		{
			return false;
		}
		int retryTimes=10;
		Thread localThread=null;
		do
		{
			try
			{
				localThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try 
						{				
							Thread.sleep(10000);
							if(btClientSocket!=null&&btClientSocket.isConnected())
		                 	{
								btClientSocket.close();
		                 	}
						} 
						catch (Exception e) {}
					}
				});
				localThread.start();
				this.btClientSocket =device.createRfcommSocketToServiceRecord(UUID.fromString(BlueToothSPPuuid));
				mLog.i(TAG, "Start Connect btClientSocket....");
				this.btClientSocket.connect();
				mLog.i(TAG, "btClientSocket start connect success !!");
				
				// The receive thread is started before true is returned, and runBtReceiveThread
				// waits until it reads, so callers can send commands right away.
				this.runBtReceiveThread(this.btClientSocket);
				
				result= true;
				localThread.interrupt();
				break;
			}
			catch(Exception e)
			{
				mLog.e(TAG, "btSPP connect error "+e);
				localThread.interrupt();
				try
    			{
					if(this.btClientSocket!=null&&this.btClientSocket.isConnected())
					{
						this.btClientSocket.close();
					}
    			}
    			catch(Exception e1){}
			}
			
		}
		while (--retryTimes > 0);
		return result;
	}
	
	private void printSPPCMD()
	{
		mLog.wtf(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		mLog.wtf(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		KEFBt50Setting kefBt50Setting=new KEFBt50Setting();
		kefBt50Setting.setName1("HAHAHA");
		kefBt50Setting.setName2("");
		kefBt50Setting.setBattery(25);
		kefBt50Setting.setEQ(1);
		kefBt50Setting.setMode(2);
		kefBt50Setting.setVersion("1.1");
		kefBt50Setting.setVersionNum(2);
		mLog.wtf(TAG, "Speaker To Phone  kefBt50Setting "+kefBt50Setting.toString());
		mLog.wtf(TAG, "Speaker To Phone ACK 0xfc pkg1 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setSppReOkCMD((byte)0xfc, (byte) 0),true));
		mLog.wtf(TAG, "Speaker To Phone CMD 0x02 pkg1 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setSppCMDByte((byte)0x02, (byte) 1, kefBt50Setting.getPKG1()),true));
		mLog.wtf(TAG, "Speaker To Phone CMD 0x02 pkg2 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setSppCMDByte((byte)0x02, (byte) 2, kefBt50Setting.getPKG2()),true));
		mLog.wtf(TAG, "Speaker To Phone CMD 0x02 pkg3 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setSppCMDByte((byte)0x02, (byte) 3, kefBt50Setting.getPKG3()),true));
		
		mLog.wtf(TAG, "Speaker To Phone ACK 0xfd pkg1 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setMCUSppCMDByteAck((byte)0xfd, (byte) 1, (byte) 1),true));
		mLog.wtf(TAG, "Speaker To Phone ACK 0xfd pkg2 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setMCUSppCMDByteAck((byte)0xfd, (byte) 2, (byte) 1),true));
		mLog.wtf(TAG, "Speaker To Phone ACK 0xfd pkg3 "+SPPDataFormat.bytesToHexString(SPPDataFormat.setMCUSppCMDByteAck((byte)0xfd, (byte) 3, (byte) 1),true));
		
		kefBt50Setting.getPKG1();
		mLog.wtf(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
		mLog.wtf(TAG, "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
	}
	/**
	 * Gives the socket a fresh parser and starts a reader that pushes one byte at a time into it.
	 * When reading ends or fails, the reader clears btSocketReady, closes the socket and
	 * broadcasts BRO_SCOKET_DISCONNECT. The caller waits as noted below.
	 */
	private void runBtReceiveThread(final BluetoothSocket socket)
	{	
		this.receiveDataImpl=new ReceiveDataImpl(myCon);
		this.receiveDataImpl.setBluetoothSocket(socket);
		this.enableThread=true;
		this.btReceiveThread = new Thread() 
		{
			 public void run() 
			 {
				 try 
				 {
					 
	                	if(socket!=null&&socket.isConnected())
	                	{
				     		InputStream in=socket.getInputStream();
				        	 while(enableThread)
						     {
						            if (socket!=null&&socket.isConnected()&&in!=null)
						     		{
						            	btSocketReady=true;
						     			int data=in.read();
						     			receiveDataImpl.PUSH(data);
						     		}
						     		else
						     		{
						     			btSocketReady=false;
						     			mLog.wtf(TAG, "runBtReceiveThread break ");
						     			break;
						     		}
						     }
	                	}
	                	else 
	                	{
	                		mLog.d(TAG, "runBtReceiveThread socket no connect");
						}
               		
	                 } 
	           		catch (Exception e) 
	           		{
	           			mLog.e(TAG, "runBtReceiveThread socket.close(); "+e);
	           			btSocketReady=false;
	           			closeSocket();
	           			sendBRO("BRO_SCOKET_DISCONNECT");
	           		}
	           		finally
	           		{
	           			mLog.d(TAG, "runBtReceiveThread socket.close() finally ");
	           			btSocketReady=false;
	           			closeSocket();
	           			sendBRO("BRO_SCOKET_DISCONNECT");
	           		}
	                  
			}
		};
		this.btReceiveThread.start();
		// wait until the receive thread is reading from the socket
		while(socket.isConnected())
		{
			// The wait also ends if the socket disconnects before the reader gets going.
			if(this.btSocketReady)
			{
				break;
			}
		}
	}
	/**
	 * Synchronized on this object so the reader's cleanup and callers do not close the socket at
	 * once. The field still points at the closed socket afterwards.
	 */
	private void closeSocket()
	{
		synchronized(this)
        {
	   		try
	   		{
	   			if(this.btClientSocket!=null&&this.btClientSocket.isConnected())
	   			{
	   				this.btClientSocket.close();
	   			}
	   		}
	   		catch (IOException e){}
        }
	}
	public void setSettingToSpeaker(KEFBt50Setting kefBt50Setting)
	{
		if(kefBt50Setting!=null)
		{
			// The caller's object is modified: RecLight is always sent as 0.
			kefBt50Setting.setRecLight(0);
			this.btSettingThreadPool.submit(new SendSettingThread(kefBt50Setting));
		}
	}
	/**
	 * Disconnects every A2DP device in a connected, connecting or disconnecting state, then closes
	 * the SPP socket.
	 */
	public void disconnectSpeaker()
	{	
		if(checkA2dpConnect())
		{
			this.disconnectOtherA2dpDevice();
		}
		closeSocket();
	}
	
	private void disconnectOtherA2dpDevice()
	{
		try
  		{
			mLog.i(TAG, "disconnectOtherA2dpDevice start ");
	        // An exception at any point stops the loop and is logged, so later devices stay
	        // connected.
	        List<BluetoothDevice> deviceList = this.btA2dpService.getDevicesMatchingConnectionStates(new int[]{BluetoothA2dp.STATE_CONNECTED,BluetoothA2dp.STATE_CONNECTING,BluetoothA2dp.STATE_DISCONNECTING}, myCon.getAttributionSource());
	        if (deviceList != null)
	        {
		        for(BluetoothDevice device: deviceList)
		        {
		        	this.btA2dpService.disconnect(device, myCon.getAttributionSource());
		        }
	        }
	        else 
	        {
	        	mLog.i(TAG, "disconnectOtherA2dpDevice null ");
	        }
  		}
  		catch(Exception e)
  		{
  			mLog.e(TAG, "disconnectOtherDevice btA2dpService error "+e);
  		}
	}
	
	
	public void shutDownSpeaker()
	{
		KEFBt50Setting setting=new KEFBt50Setting();
		setting.setShutDown(KEFBt50Setting.SHUT_DOWN_YES);
		// Blocks the caller in a spin until the task finishes. The task waits behind anything
		// queued on the settings pool and may include up to ten SPP attempts plus the 800 ms pause
		// after sending.
		Future<?> result =  this.btSettingThreadPool.submit(this.shutDownSpeakerThread);
		while(!result.isDone())
		{
			
		}
	}	
	private Thread shutDownSpeakerThread= new Thread()
	{
		@Override
		public void run() 
		{
			mLog.d(TAG, "shutDownSpeakerThread start! ");
			this.runImpl();
			mLog.d(TAG, "shutDownSpeakerThread end! ");
		}
		// Same socket handling as the settings task: it needs A2DP, then reuses or opens the SPP
		// socket before sending.
		private void runImpl()
		{
			if(!checkA2dpConnect())
			{
				return;
			}
			if(btClientSocket!=null&&btClientSocket.isConnected())
			{
				this.shutDown();
			}
			else 
			{
				if(connectBluetoothSPP(btConnectThread.getChooseDevice()))
				{
					this.shutDown();
				}
			}
			
		}
		private void shutDown()
		{
			try
    		{
    			receiveDataImpl.sendShutDowm();
    			// The 800 ms pause keeps the task, and so shutDownSpeaker's wait, running after
    			// the command has been written.
    			Thread.sleep(800);
    		}
    		catch(Exception e)
    		{
    			mLog.e(TAG, "shutDown  error "+e);
    		} 
		}
	};
	
	/**
	 * Runs only when the preference checked by checkShutDown allows it; that preference defaults
	 * to true.
	 */
	public void shutDownSpk()
	{
		if(this.checkShutDown())
		{
			shutDownSpeaker();
		}
	}
	/**
	 * The receiver is unregistered first, so no broadcasts reach the helpers while they are torn
	 * down. The optional speaker shut-down must come before btSettingThreadPool.shutdown(),
	 * because a submit after shutdown is rejected. shutdown() lets running tasks finish, and the
	 * bound services are released at the end.
	 */
	public void close() 
    {
		this.unregisterReceiver();
		this.btSearchThread.cancelSearch();
		if(this.checkShutDown())
		{
			this.shutDownSpeaker();
			bluetoothAdapter.disable();
		}
		this.btSearchThread.get().interrupt();
		this.btBondThreadTemp.get().interrupt();
		this.btConnectThread.get().interrupt();
		
		this.searchThreadPool.shutdown();
		this.boneThreadPool.shutdown();
		this.connectThreadPool.shutdown();
		this.btSettingThreadPool.shutdown();
		this.myCon.unbindService(this.mBtHeadsetServiceConnection);
		this.myCon.unbindService(this.mBtA2dpServiceConnection);
    	enableThread=false;
    }
	 
	/**
	 * Per-address record shared by the search, bond and connect steps: the device, the chosen
	 * flag, the SPP result, the bond job and its Future, a life counter and the RSSI from its
	 * first sighting.
	 */
	public class BtDeviceInfo
	{
		private BluetoothDevice device=null;
		private boolean hasGetLight=false;
		private boolean isSppEnable=true;
		private Future<?> f=null;
		private int aliveNum=3;
		private BtBondThread btBondThread;
		/**
		 * Stays -1000 until setRssi is called; getTheDevice always sets it for new entries.
		 */
		private int rssi=-1000;
		public BtDeviceInfo(BluetoothDevice device) 
		{
			this.device=device;
		}
		public void setDevice(BluetoothDevice device)
		{
			this.device=device;
		}
		public BluetoothDevice getDevice()
		{
			return this.device;
		}
		public void setGetLight(boolean hasGetLight)
		{
			this.hasGetLight=hasGetLight;
		}
		public boolean hasGetLight()
		{
			return this.hasGetLight;
		}
		public void setIsSppEnable(boolean isSppEnable) 
		{
			this.isSppEnable=isSppEnable;
		}
		public boolean isSppEnable()
		{
			return this.isSppEnable;
		}
		public void setFuture(Future<?> f) 
		{
			this.f=f;
		}
		/**
		 * An entry without a Future reports not done, so btBondFinImpl counts it as pending.
		 */
		public boolean isDone()
		{
			if(this.f==null) return false;
			return this.f.isDone();
		}
		/**
		 * Does nothing without a Future; otherwise a queued job is skipped and a running one is
		 * left to finish.
		 */
		public void cancelTask()
		{
			if(this.f==null) return ;
			this.f.cancel(false);
		}
		public void setBtBondThread(BtBondThread btBondThread)
		{
			this.btBondThread=btBondThread;
		}
		public BtBondThread getBtBondThread()
		{
			return this.btBondThread;
		}
		@Override
		public String toString() 
		{
			if(this.device!=null)
			{
				return this.device.getName()+" "+this.device.getAddress();
			}
			else{
				return "";
			}
		}
		public void resetAliveNum()
		{
			this.aliveNum=3;
		}
		/**
		 * Decrements first, then tests: 3 to 2 false, 2 to 1 false, 1 to 0 true.
		 */
		public boolean cutAliveNumAndIsDead()
		{
			this.aliveNum--;
			return this.aliveNum<=0;
		}
		public void setRssi(int rssi)
		{
			this.rssi=rssi;
		}
		public int getRssi()
		{
			return this.rssi;
		}
	}
	/**
	 * Reads the shut-down preference from the Bluetooth Setting store; a missing key counts as
	 * true.
	 */
	private boolean checkShutDown()
	{
		SharedPreferences speakerSettingSP=myCon.getSharedPreferences("Bluetooth Setting", 0);
		return speakerSettingSP.getBoolean("Bluetooth_Shutdown_GP50", true);
	}
	private boolean checkRestoreBt()
	{
		SharedPreferences speakerSettingSP=myCon.getSharedPreferences("Bluetooth Setting", 0);
		return speakerSettingSP.getBoolean("Bluetooth_Restore_BT", false);
	}
	/**
	 * Returns a constant, so runImpl in the bond job takes the branch that marks the device chosen
	 * without opening SPP.
	 */
	private boolean checkFasterBt()
	{
		return true;
	}
}
