/*
 * Runs an Android service that hosts a UPnP stack, publishes a local media server and a local
 * media renderer on it, and hands the stack to bound clients through a binder. onCreate builds the
 * stack with a router hooked to a connectivity receiver. Only if that succeeds does it take a
 * Wi-Fi lock, record the Wi-Fi IP in shared host fields, start a one-second Wi-Fi poll and the
 * HTTP thread, and register both local devices. Network events go from the receiver to the
 * UpnpServiceListener a client set through the binder, and some are also sent out as broadcasts.
 * The binder also keeps the client's chosen current server and renderer, and onDestroy tears down
 * what onCreate built.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.CrashReport.CrashHandler;
import com.dravovex.KEF_Remote.Http.HTTPServerData;
import com.dravovex.KEF_Remote.Http.MainHttpProcessor;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.MyGENASubscriptionXmlParser;
import com.dravovex.KEF_Remote.UPNPServer.MediaRenderer.MyMediaPlayer;
import com.dravovex.KEF_Remote.UPNPServer.MediaRenderer.MyRendererControl;
import com.dravovex.KEF_Remote.UPNPServer.MediaRenderer.MyRendererNoMediaPresent;
import com.dravovex.KEF_Remote.UPNPServer.MediaRenderer.MyRendererStateMachine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.protocol.ProtocolFactory;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.support.avtransport.impl.AVTransportService;
import org.fourthline.cling.transport.Router;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs as a bound service; the state set up in onCreate lives until onDestroy, and the static
 * fields below are shared with other classes in the process.
 */
public class CreatMediaServer extends Service {
	private final String TAG = CreatMediaServer.class.getSimpleName();
	/**
	 * Service(MediaServer) start flag;
	 */
	private boolean isInitialized = false;
	/**
	 * A static instance of media renderer
	 */
	public static MyMediaPlayer myMediaPlayer;
	/**
	 * A static instance of server features
	 */
	public static MainHttpProcessor httpThread;
	public static URI IconURI;
	/**
	 * Set by startLocalDMS; because the UDN comes from a fixed seed plus host information, it
	 * stays the same across restarts on one device.
	 */
	public static UDN LocalDeviceUDN;
	public static String LocalMediaServerList = "LocalMediaServerList";
	/**
	 * Built in startLocalDMS as an optional account prefix followed by the device model.
	 */
	public static String LocalServerName;
	/**
	 * A broadcastReceiver to monitor the changes in network
	 */
	private NetworkStateReceiver networkReceiver;
	/**
	 * Context
	 */
	private Context myCon;
	/**
	 * Stays null if the constructor in onCreate threw, which is why most binder methods check it
	 * before use.
	 */
	private UpnpService upnpService;
	/**
	 * local DMS
	 */
	private LocalDevice localDevice;
	/**
	 * local DMR
	 */
	private LocalDevice localDMR;
	/**
	 * Current DMS
	 */
	private Device currentDMS;
	/**
	 * Current DMR
	 */
	private Device currentDMR;
	/**
	 * Set through MediaServerBinder.setProcessor; until then the router callbacks drop events and
	 * also skip their broadcasts, because both sit inside the null check.
	 */
	private UpnpServiceListener upnpServiceListener;
	/**
	 * Kept for reference only; the listener is also added directly to the registry.
	 */
	private RegistryListener registryListener;
	private WifiManager wifiManager;
	private ConnectivityManager connectivityManager;
	/**
	 * Created and acquired only after a successful start, so it may be null in onDestroy.
	 */
	private WifiManager.WifiLock wifiLock;
	public static boolean isSupportWifiP2p; // check wifi direct function

	/**
	 * One binder instance is returned to every client that binds, so all clients share the same
	 * current server and renderer selection.
	 */
	private MediaServerBinder binder = new MediaServerBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so the anonymous router factory below can reach this service as a Context.
		myCon = this;
		CrashHandler.getInstance().init(this);
		isInitialized = false;
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (wifiManager == null) {
			mLog.e(TAG, "getSystemService wifiManager null !!!!!!!!!!!!!");
		}
		try {

			// The stack's constructor calls createRouter while building itself, so the receiver
			// exists and is registered before this assignment completes.
			upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {

				// Override createRouter to add a network listener
				@Override
				protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
					// Delegates to the overridable factory method createRouter so subclasses can
					// supply a different router.
					AndroidRouter router = CreatMediaServer.this.createRouter(getConfiguration(), protocolFactory, myCon);
					networkReceiver = new NetworkStateReceiver(router, new NetworkStateReceiver.RouterStateListener() {

						@Override
						public void onRouterError(String msg) {
							// Router errors are passed on with a fixed message, not the message
							// received from the router.
							if (upnpServiceListener != null) {
								upnpServiceListener.onRouterError("No network found");
								sendBRO("BRO_NO_NETWORK_FOUND");
							}

						}

						@Override
						public void onNetworkChanged(NetworkInterface networkInterface) {
							if (upnpServiceListener != null) {
								upnpServiceListener.onNetworkChanged(networkInterface);
								sendBRO("BRO_NO_NETWORK_FOUND");
							}

						}

						@Override
						public void onRouterEnabled() {
							if (upnpServiceListener != null) {
								upnpServiceListener.onRouterEnabled();
							}

						}

						@Override
						public void onRouterDisabled() {
							if (upnpServiceListener != null) {
								upnpServiceListener.onRouterDisabled();
								sendBRO("BRO_NO_NETWORK_FOUND");

							}
						}

					});
					// The receiver is not registered on an emulator; the later unregister in
					// onDestroy then throws and is swallowed.
					if (!ModelUtil.ANDROID_EMULATOR) {
						IntentFilter f = new IntentFilter();
						f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						getApplicationContext().registerReceiver(networkReceiver, f);
					}
					return router;
				}

			};
			isInitialized = true;
		} catch (Exception ex) {
			sendBRO("BRO_NO_NETWORK_FOUND");
			mLog.i(TAG, "Exception  :  " + ex);
			isInitialized = false;
		}
		if (isInitialized) {
			//set Wifi wake on
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "UpnpWifiLock");
			// A high-performance lock keeps the Wi-Fi radio fully awake while the service runs;
			// onDestroy releases it.
			wifiLock.acquire();
			
			// The host is set only when Wi-Fi is both enabled and connected; otherwise it is
			// cleared to null so the one-second poll retries.
			if (wifiManager.isWifiEnabled() && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				// The DHCP address arrives as a packed int and is turned into a dotted string for
				// the HTTP server to advertise.
				HTTPServerData.HOST = Utility.intToIp(wifiManager.getDhcpInfo().ipAddress);
				g_2.HOST = HTTPServerData.HOST;
			} else {
				HTTPServerData.HOST = null;
				g_2.HOST = null;
			}
			mLog.i(TAG, "HTTPServerData.HOST  :  " + HTTPServerData.HOST);
			// Starts the poll before the HTTP thread, so a missing host is picked up within about
			// a second.
			this.checkWifi();
			/**
			 * Create http thread to handle http requests 
			 */
			httpThread = new MainHttpProcessor(this);
			// The HTTP thread starts before the devices are registered.
			httpThread.start();
			startLocalDMS();
			startLocalDMR();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering throws if the receiver was never registered (emulator or failed start), so
		// the exception is ignored to let the teardown continue.
		try {
			this.getApplicationContext().unregisterReceiver(networkReceiver);
		} catch (Exception e) {

		}
		// The shutdown order is HTTP thread, then the UPnP stack, then the player, then the timer,
		// then the Wi-Fi lock.
		// Each step is null-guarded because onCreate may have failed before creating it.
		if (httpThread != null)
			httpThread.stopHttpThread();
		if (upnpService != null)
			upnpService.shutdown();
		if (myMediaPlayer != null)
			myMediaPlayer.exit();
		closeCheckWifiTimer();
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
		// Tells other components the service is gone, even if it never started.
		sendBRO("BRO_CREAT_MEDIA_SERVER_DESTORY");
	}

	/**
	 * Sends an implicit broadcast that carries only an action string and no extras.
	 */
	private void sendBRO(String msg) {
		Intent intent = new Intent();
		intent.setAction(msg);
		sendBroadcast(intent);
	}

	private TimerTask checkWifi;
	/**
	 * The timer created here is cancelled and replaced on the first checkWifi call.
	 */
	private Timer checkWifiTimer = new Timer(true);

	/**
	 * Cancelling any existing timer first means repeated calls leave exactly one poll running; the
	 * timer thread is a daemon, so it does not keep the process alive.
	 */
	private void checkWifi() {
		if (checkWifiTimer != null) {
			checkWifiTimer.cancel();
			checkWifiTimer = null;
		}
		checkWifi = new TimerTask() {
			@Override
			public void run() {
				checkWifiImpl();
			}
		};
		checkWifiTimer = new Timer(true);
		// First run after 1000 ms, then every 1000 ms until closeCheckWifiTimer cancels it.
		checkWifiTimer.schedule(checkWifi, 1000, 1000);

	}

	private void closeCheckWifiTimer() {
		if (checkWifiTimer != null) {
			checkWifiTimer.cancel();
			checkWifiTimer = null;
		}

	}

	/**
	 * Runs on the timer thread. Once the host is set it is never re-read here, so a later address
	 * change is not picked up by this method.
	 */
	private void checkWifiImpl() {
		if (HTTPServerData.HOST == null || HTTPServerData.HOST.isEmpty()) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (wifiManager.isWifiEnabled() && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				HTTPServerData.HOST = Utility.intToIp(wifiManager.getDhcpInfo().ipAddress);
				// The MAC address is read only when the shared value is non-null and empty; a null
				// value is left as it is.
				if (g_2.MAC_ADDR != null && g_2.MAC_ADDR.isEmpty()) {
					WifiInfo wInfo = wifiManager.getConnectionInfo();
					g_2.MAC_ADDR = wInfo.getMacAddress();
				}
			} else {
				HTTPServerData.HOST = null;
			}
		}
		// Logs memory use on every tick, once a second.
		getThisProcessMemeryInfo();

		// While no host is known, the no-network broadcast repeats every second.
		if (HTTPServerData.HOST == null)
			sendBRO("BRO_NO_NETWORK_FOUND");
	}

	/**
	 * getTotalPrivateDirty reports kilobytes, so dividing by 1024 gives megabytes; for example
	 * 20480 kB becomes 20.0. The message also carries the internet flag and is stored in
	 * g_2.ramUse.
	 */
	public void getThisProcessMemeryInfo() {
		// 获得当前的PID
		int pid = android.os.Process.myPid();
		// 获得ActivityManager的实例
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// 获得内存信息
		android.os.Debug.MemoryInfo mi = am.getProcessMemoryInfo(new int[] { pid })[0];
		// 返回值单位：MB
		String mem = "本应用当前使用了 " + (float) mi.getTotalPrivateDirty() / 1024 + " mb的内存 " + g_2.isConnectToInternet;
		mLog.d(TAG, mem);
		g_2.ramUse = mem;
	}

	/**
	 * The exclusive types limit which remote services the control point fetches and keeps: the
	 * four standard media services and three vendor-specific ones.
	 */
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wManager) {
		return new AndroidUpnpServiceConfiguration() {

			@Override
			public ServiceType[] getExclusiveServiceTypes() {
				return new ServiceType[] {
						// Add this types so the ControlPoint can find them
						new UDAServiceType("AVTransport"),
						new UDAServiceType("ContentDirectory"),
						new UDAServiceType("RenderingControl"),
						new UDAServiceType("ConnectionManager"),
						new ServiceType("schemas-smsc-com", "X_WholeHomeAudio", 1),
						new ServiceType("microsoft.com", "X_MS_MediaReceiverRegistrar", 1),
						new ServiceType("schemas-tencent-com", "QPlay", 1) };
			}

			@Override
			public int getAliveIntervalMillis() {
				// Local devices re-announce themselves every 5000 ms.
				return 5000;
			}
		};

	}

	/**
	 * A plain Android router; the anonymous stack in onCreate wraps it with the network receiver.
	 */
	protected AndroidRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
		return new AndroidRouter(configuration, protocolFactory, context);
	}

	/**
	 * MediaServer
	 */
	public LocalService[] readService() throws Exception {
		// local DMS
		AnnotationLocalServiceBinder binder1 = new AnnotationLocalServiceBinder();
		// Each service is read from its annotations, and its DefaultServiceManager creates the
		// implementation instance from the given class.
		LocalService<ContentDirectory> directoryService = binder1.read(ContentDirectory.class);
		directoryService.setManager(new DefaultServiceManager<ContentDirectory>(directoryService, ContentDirectory.class));
		AnnotationLocalServiceBinder binder2 = new AnnotationLocalServiceBinder();
		LocalService<ConnectionManager> connectionService = binder2.read(ConnectionManager.class);
		connectionService.setManager(new DefaultServiceManager<ConnectionManager>(connectionService, ConnectionManager.class));
		AnnotationLocalServiceBinder binder3 = new AnnotationLocalServiceBinder();
		LocalService<ControlPointManager> controlPointService = binder3.read(ControlPointManager.class);
		controlPointService.setManager(new DefaultServiceManager<ControlPointManager>(controlPointService, ControlPointManager.class));
		// The array order is the order the services appear in the device description.
		return new LocalService[] { directoryService, connectionService, controlPointService };

	}

	/**
	 * All three icons reuse the same re-encoded drawable; the sizes are only declared, the bytes
	 * are not scaled. The resource is decoded three times.
	 */
	protected Icon[] createDefaultDeviceIcon() throws Resources.NotFoundException, IOException {
		return new Icon[] {
				new Icon("image/png", 52, 52, 32, "icon52.png", resourceToBytes(R.drawable.server_icon)),
				new Icon("image/png", 64, 64, 32, "icon64.png", resourceToBytes(R.drawable.server_icon)),
				new Icon("image/png", 120, 120, 32, "icon120.png", resourceToBytes(R.drawable.server_icon)) };
	}

	/**
	 * Returns null if the resource cannot be decoded; the quality value has no effect for lossless
	 * PNG.
	 */
	private byte[] resourceToBytes(int resourceId) {
		final Resources r = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(r, resourceId);
		if (bitmap == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	/**
	 * 
	 * Start local DMR
	 * 
	 */
	private void startLocalDMR() {
		// Any failure is only printed, leaving localDMR null and the renderer unpublished while
		// the server may still be running.
		try {
			// Initialize MediaPlayer
			myMediaPlayer = new MyMediaPlayer(this, new MediaPlayer());
			// A fixed seed gives the renderer a UDN that is stable on this device and distinct
			// from the server's.
			UDN udn = UDN.uniqueSystemIdentifier("KEF Media Renderer");
			String localDmrName =  getAccoutnName() + " " + Build.MODEL;
			UDADeviceType deviceType = new UDADeviceType("MediaRenderer", 1);
			DeviceDetails details = new DeviceDetails(localDmrName, new ManufacturerDetails("GP"), new ModelDetails("KEF Media Renderer", "KEF Media Renderer", "v1"));
			localDMR = new LocalDevice(new DeviceIdentity(udn), deviceType, details, createDefaultDeviceIcon(),
					readDmrService());
			// Adding the device to the registry is what publishes it on the network.
			upnpService.getRegistry().addDevice(localDMR);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 
	 * Renderer
	 * 
	 */
	private LocalService[] readDmrService() throws Exception {

		// AVTransport needs a custom manager because its implementation must be constructed with
		// the renderer state machine classes. The manager gets a null class because
		// createServiceInstance is overridden.
		AnnotationLocalServiceBinder binder1 = new AnnotationLocalServiceBinder();
		LocalService<AVTransportService> avtransportService = binder1.read(AVTransportService.class);
		avtransportService.setManager(new DefaultServiceManager<AVTransportService>(avtransportService, null) {

			@Override
			protected AVTransportService createServiceInstance() throws Exception {
				return new AVTransportService(MyRendererStateMachine.class,
						MyRendererNoMediaPresent.class);
			}

		});
		AnnotationLocalServiceBinder binder2 = new AnnotationLocalServiceBinder();
		LocalService<MyRendererControl> myRendererControl = binder2.read(MyRendererControl.class);
		myRendererControl.setManager(new DefaultServiceManager<MyRendererControl>(myRendererControl, MyRendererControl.class));
		AnnotationLocalServiceBinder binder3 = new AnnotationLocalServiceBinder();
		LocalService<ConnectionManager> connectionManager = binder3.read(ConnectionManager.class);
		connectionManager.setManager(new DefaultServiceManager<ConnectionManager>(connectionManager, ConnectionManager.class));
		// The renderer publishes its control service first, then AVTransport, then
		// ConnectionManager.
		return new LocalService[] { myRendererControl, avtransportService, connectionManager };

	}

	/**
	 * Failures are logged and leave localDevice null; getLocalDMS then returns null.
	 */
	private void startLocalDMS() {

		try {

			LocalDeviceUDN = UDN.uniqueSystemIdentifier("KEF Media Server");
			String account = getAccoutnName();
			// The account name and a space are prefixed only when non-empty; for example account
			// "abc" and model "X" give "abc X", and an empty account gives "X".
			LocalServerName = (account != null && account.length() != 0)? account + " " : "";
			LocalServerName += Build.MODEL;
			UDADeviceType deviceType = new UDADeviceType("MediaServer", 1);
			DeviceDetails details = new DeviceDetails(LocalServerName, new ManufacturerDetails("GP"), new ModelDetails("KEF Media Server", "KEF Media Server", "v1"));
			localDevice = new LocalDevice(new DeviceIdentity(LocalDeviceUDN), deviceType, details, createDefaultDeviceIcon(), readService());
			upnpService.getRegistry().addDevice(localDevice);

		} catch (Exception ex) {
			mLog.e(TAG,"startLocalDMS error " +ex);
		}
	}

	/**
	 * Subscribes through GENA to this device's own ControlPointManager service; it needs
	 * startLocalDMS to have succeeded, since it reads localDevice.
	 */
	private void controlPointLisstenerTest() {
		controlPointManager = localDevice.findService(new UDAServiceType("ControlPointManager"));
		SubscriptionCallback creatSubscriptionCallback = new SubscriptionCallback(controlPointManager) {

			@Override
			protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
				mLog.e(TAG, "creatSubscriptionCallback failed  :::::::::    " + subscription.getService().getDevice().getDetails().getFriendlyName());
			}

			@Override
			protected void established(GENASubscription subscription) {
				mLog.w(TAG, "creatSubscriptionCallback established  :::::::::    " + subscription.getService().getDevice().getDetails().getFriendlyName());
			}

			@Override
			protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
				mLog.w(TAG, "creatSubscriptionCallback ended  :::::::::    " + subscription.getService().getDevice().getDetails().getFriendlyName());
			}

			@Override
			protected void eventReceived(GENASubscription subscription) {
				eventReceivedImpl(subscription);
			}

			@Override
			protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
				mLog.w(TAG, "creatSubscriptionCallback eventsMissed  :::::::::    " + subscription.getService().getDevice().getDetails().getFriendlyName());
			}
		};
		// Subscription results and events arrive through the callback methods above, not through a
		// return value.
		upnpService.getControlPoint().execute(creatSubscriptionCallback);
	}

	/**
	 * Only the LastChange variable is examined. The device's friendly name is passed as the first
	 * argument to the parser.
	 */
	private void eventReceivedImpl(GENASubscription subscription) {
		String ip = subscription.getService().getDevice().getDetails().getFriendlyName();
		Map values = subscription.getCurrentValues();
		if (values != null && values.get("LastChange") != null) {
			StateVariableValue cv = (StateVariableValue) values.get("LastChange");
			new MyGENASubscriptionXmlParser(ip, cv.toString(), TAG) {

				@Override
				public void valuePrase(XmlPullParser pParser) {
					// Only SpeakerControlInfo elements are handled; their val attribute is parsed,
					// and an unrecognised value (null result) is ignored.
					if (pParser.getName().equals("SpeakerControlInfo")) {
						ControlState controlState = ControlState.parseString(pParser.getAttributeValue(null, "val"));
						if (controlState != null) {
							mLog.w(TAG, "received ControlState " + controlState.toString());
						}
					}
				}

				@Override
				public void end() {
				}
			};
		} else {
			mLog.w(TAG, "LastChange null ");
		}
	}

	/**
	 * Filled by controlPointLisstenerTest from the local server's services.
	 */
	private LocalService controlPointManager;

	/**
	 * 
	 * Get account name
	 * 
	 */
	private String getAccoutnName() {
		// Also rebuilds g_2.accountsString as a side effect, with one "name / type" entry per
		// account in order.
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccounts();
		String accoutnName = "";
		if (accounts != null && accounts.length > 0) {
			g_2.accountsString = new String[accounts.length];
			int i = 0;
			for (Account a : accounts) {
				mLog.wtf(TAG, "getAccoutnName " + a.name + " type " + a.type);
				g_2.accountsString[i] = a.name + "\n type = " + a.type;
				i++;
				if (a.type != null && a.type.equals("com.google"))
					accoutnName = a.name.replace("@gmail.com", "");
			}
		}
		// Returns an empty string when there are no accounts or none match.
		return accoutnName;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Create a binder
	 * 
	 * 
	 */
	public class MediaServerBinder extends Binder {
		/**
		 * Is it start
		 * 
		 */
		public boolean isInitialized() {
			// False after a failed onCreate, so a client should check this before using the other
			// methods.
			return isInitialized;
		}

		/**
		 * set processor listener
		 * 
		 * @param processor
		 */
		public void setProcessor(UpnpServiceListener processor) {
			// Replaces any earlier listener; only one is kept at a time.
			upnpServiceListener = processor;
		}

		/**
		 * Get ControlPoint
		 * 
		 */
		public ControlPoint getControlPoint() {
			return upnpService != null ? upnpService.getControlPoint() : null;
		}

		/**
		 * Get Registry
		 * 
		 * @return Registry
		 */
		public Registry getRegistry() {
			return upnpService != null ? upnpService.getRegistry() : null;
		}

		/**
		 * set addRegistryListener
		 * 
		 * @param registryListener
		 *            :RegistryListener
		 */
		public void addRegistryListener(RegistryListener registryListener) {
			CreatMediaServer.this.registryListener = registryListener;
			// Unlike the getters, this does not check upnpService, so it needs a successful start.
			CreatMediaServer.this.upnpService.getRegistry().addListener(registryListener);
		}

		/**
		 * Get service
		 * 
		 * @return service
		 */
		public UpnpService get() {
			return upnpService;
		}

		/**
		 * Obtain the server which is in working status
		 * 
		 * @return Device
		 */
		public Device getCurrentDMS() {
			return CreatMediaServer.this.currentDMS;
		}

		/**
		 * Obtain the DLNA specification renderer which is in working status
		 * 
		 */
		public Device getCurrentDMR() {
			return CreatMediaServer.this.currentDMR;
		}

		/**
		 * Only clears the selection; the device stays in the registry.
		 */
		public void clrCurrentDMS() {

			currentDMS = null;
		}

		public void clrCurrentDMR() {
			currentDMR = null;
		}

		/**
		 * Obtain the local server information
		 * 
		 */
		public Device getLocalDMS() {
			return CreatMediaServer.this.localDevice;
		}

		/**
		 * Obtain the information of the local renderer
		 * 
		 */
		public Device getLocalDMR() {
			return CreatMediaServer.this.localDMR;
		}

		/**
		 * @param uDNOftheSelectedDevice
		 *            Set UDN server
		 */
		public void setCurrentDMS(UDN uDNOftheSelectedDevice) {
			// Looks up root devices only. An unknown UDN, or no stack, leaves the selection null.
			currentDMS = upnpService != null ? upnpService.getRegistry().getDevice(uDNOftheSelectedDevice, true) : null;
		}

		/**
		 * @param uDNOftheSelectedDevice
		 *            Set UDN renderer
		 */
		public void setCurrentDMR(UDN uDNOftheSelectedDevice) {
			// Same lookup as setCurrentDMS, stored as the current renderer.
			currentDMR = upnpService != null ? upnpService.getRegistry().getDevice(uDNOftheSelectedDevice, true) : null;
		}

	}

	/**
	 * 
	 * <li>onRouterError<br>
	 * <li>onNetworkChanged<br>
	 * <li>onRouterEnabled<br>
	 * <li>onRouterDisabled<br>
	 */
	public interface UpnpServiceListener {

		/**
		 * Receives a fixed "No network found" message rather than the router's own.
		 */
		void onRouterError(String msg);

		/**
		 * Also triggers a no-network broadcast from the router callback.
		 */
		void onNetworkChanged(NetworkInterface networkInterface);

		void onRouterEnabled();

		/**
		 * Also triggers a no-network broadcast.
		 */
		void onRouterDisabled();
	}
}
