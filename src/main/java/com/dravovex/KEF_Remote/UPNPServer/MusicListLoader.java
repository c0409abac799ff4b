/*
 * Keeps a list of media-server devices whose ContentDirectory service offers Search, and pages
 * their music tracks into a per-device database table, 200 items per request. start launches a
 * polling thread. Every second, when no request is outstanding, that thread picks an unfinished
 * device flagged needFirst, or else the one with the highest load order, and issues a Search from
 * its current position. The Search callbacks save the page, advance the position or mark the
 * device finished, set isTaskIdle back to true and broadcast progress. Completion state, server
 * host and a timestamp are kept per table in shared preferences. A device already loaded within 30
 * minutes from the same host is therefore marked finished without searching.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.DataBase.MusicListDBHelper;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.contentdirectory.callback.Search;
import org.fourthline.cling.support.model.DIDLContent;

/**
 * 后台分批搜索各媒体服务器(ContentDirectory)的音乐曲目并保存到数据库
 */

public class MusicListLoader {
	private final String TAG = MusicListLoader.class.getSimpleName();

	/**
	 * Track properties requested from the server for each item of a page.
	 */
	private static final String FILTER = "dc:title,upnp:album,dc:creator,upnp:albumArtURI,res@duration,res@size,res,upnp:originalTrackNumber";
	/**
	 * Matches items of class musicTrack or a subclass of it, and excludes items that carry a refID
	 * attribute.
	 */
	private static final String AllCriteria = "upnp:class derivedfrom \"object.item.audioItem.musicTrack\" and @refID exists false ";

	/**
	 * Page size, used both as the requested count of each Search and as the step of setNextPos.
	 */
	public static long MAX_ALL_LIST_DB_LOAD = 200;

	// 列表30分钟不刷新记录
	private long MusicListReloadTime = 30 * 60 * 1000;

	/**
	 * 主题框架变量
	 */
	public Context myCon;
	/**
	 * Holds the per-table keys "<name> isLoadFin", "<name> host" and "<name> time" read by
	 * readTableNeedReload.
	 */
	private SharedPreferences sp;

	/**
	 * 内部数据变量
	 */
	private UpnpService upnpService;

	private ArrayList<LoadDeviceInfo> loadDeviceInfoList = new ArrayList<LoadDeviceInfo>();
	/**
	 * Set false before each Search and back to true in both callbacks; the poller starts a request
	 * only while it is true, so requests go out one at a time.
	 */
	private boolean isTaskIdle = true;

	/**
	 * Counter behind setOrder; a higher order means the device was queued or raised more recently,
	 * and the poller prefers the highest.
	 */
	private int LoadTaskOrder = 0;

	private boolean enableLoadTread = true;

	private class LoadDeviceInfo {
		private Device device;
		private Service ContentDirectory;
		private String udnName;
		private String udnString;
		private String deviceName;

		private int loadOrder = 0;
		private int loadPos = 0;
		private boolean isLoadFin = false;
		private int loadFailureTimes = 0;
		private boolean loadFailure = false;
		private boolean needFirst = false;
		private boolean isDeviceCanBeLoad = false;

		public LoadDeviceInfo(Device device, Service service) {
			this.device = device;
			this.ContentDirectory = service;

			udnString = this.device.getIdentity().getUdn().getIdentifierString();
			// Table name is "T" plus the UDN without hyphens; for example, UDN "ab-12" gives
			// "Tab12".
			udnName = "T" + udnString.replace("-", "");
			isLoadFin = false;
			loadPos = 0;
			deviceName = this.device.getDetails().getFriendlyName();

			Action searchAction = ContentDirectory.getAction("Search");

			// Without a Search action the directory can't be paged, so the device is marked
			// finished at once and the poller skips it.
			if (searchAction == null) {
				isDeviceCanBeLoad = false;
				mLog.e(TAG, deviceName + " searchAction null !!!");
				setLoadFin();
				return;
			}

			isDeviceCanBeLoad = true;
		}

		public String getUDN() {
			return udnString;
		}

		public String getUdnName() {
			return udnName;
		}

		public Service getContentDirectory() {
			return ContentDirectory;
		}

		public boolean isDeviceCanBeLoad() {
			return isDeviceCanBeLoad;
		}

		private void setLoadOrder(int order) {
			loadOrder = order;
		}

		private int getLoadOrder() {
			return loadOrder;
		}

		/**
		 * Restarts from position 0 and recreates the table; setTableLoadFin(false) also wipes the
		 * preference entries of every table before recording this one as unfinished.
		 */
		public void reLoad() {
			loadPos = 0;
			isLoadFin = false;

			needFirst = true;

			MusicListDBHelper mMusicListDBHelper = new MusicListDBHelper(myCon, udnName);
			creatMusicListTable(mMusicListDBHelper);
			mMusicListDBHelper.close();

			setTableLoadFin(udnName, false);
		}

		public boolean isLoadFin() {
			return isLoadFin;
		}

		public long getPos() {
			return loadPos;
		}

		public void setNextPos() {
			loadPos += MAX_ALL_LIST_DB_LOAD;
		}

		/**
		 * Persists the finished state for the table and broadcasts it when this device is the
		 * current media server.
		 */
		public void setLoadFin() {
			isLoadFin = true;

			MusicListDBHelper mMusicListDBHelper = new MusicListDBHelper(myCon, udnName);
			mMusicListDBHelper.close();

			setTableLoadFin(udnName, true);
			sendLoadFinMSG(udnString);
		}

		public String getDeviceName() {
			return deviceName;
		}

		public void addLoadFailureTimes() {
			loadFailureTimes++;
			// successful pages call clearLoadFailureTimes, so three failures in a row end the load
			// of this device as finished.
			if (loadFailureTimes >= 3) {
				loadFailure = true;
				setLoadFin();
			}
		}

		public void clearLoadFailureTimes() {
			loadFailureTimes = 0;
			loadFailure = false;
		}

		public boolean isLoadFailure() {
			return loadFailure;
		}

		public boolean needFirst() {
			return needFirst;
		}
	}

	public MusicListLoader(Context context) {
		myCon = context;
		upnpService = MainActivity.UPNP_PROCESSOR.get();
		sp = myCon.getSharedPreferences("Music List Creat Log", Context.MODE_PRIVATE);
	}

	public void start() {
		enableLoadTread = true;
		creatLoadTread();
	}

	public void stop() {
		enableLoadTread = false;
	}

	public boolean addMusicServiceToLoad(Device device) {
		return addToLoad(device, false);
	}

	public boolean reloadMusicService(Device device) {
		return addToLoad(device, true);
	}

	/**
	 * Returns false only when the device has no ContentDirectory. A known device is restarted with
	 * a new order only when reload is true. A new device gets the next order; it is marked
	 * finished if its table was loaded under 30 minutes ago from the same host, and otherwise its
	 * table is created for loading.
	 */
	private boolean addToLoad(Device device, boolean reload) {
		Service contentDirectory = device.findService(new UDAServiceType("ContentDirectory"));

		if (contentDirectory != null) {
			boolean deviceInloadList = false;

			String udnString = device.getIdentity().getUdn().getIdentifierString();

			for (LoadDeviceInfo loadDeviceInfo : loadDeviceInfoList) {
				if (loadDeviceInfo.getUDN().equals(udnString)) {
					if (reload) {
						loadDeviceInfo.reLoad();
						loadDeviceInfo.setLoadOrder(setOrder());
					}
					deviceInloadList = true;
				}
			}

			if (!deviceInloadList) {
				LoadDeviceInfo loadDeviceInfo = new LoadDeviceInfo(device, contentDirectory);
				loadDeviceInfo.setLoadOrder(setOrder());

				if (!readTableNeedReload(loadDeviceInfo.getUdnName())) {
					loadDeviceInfo.setLoadFin();
				} else {
					MusicListDBHelper mMusicListDBHelper = new MusicListDBHelper(myCon, loadDeviceInfo.getUdnName());
					creatMusicListTable(mMusicListDBHelper);
					mMusicListDBHelper.close();
				}

				loadDeviceInfoList.add(loadDeviceInfo);
			}
			return true;
		}

		return false;
	}

	/**
	 * Increments and returns the counter, so the first call gives 1 and every order is at least 1.
	 */
	private int setOrder() {
		LoadTaskOrder++;
		return LoadTaskOrder;
	}

	/**
	 * Raising an unfinished device gives it the highest order so the poller takes it next; a
	 * finished one just repeats its finished broadcast.
	 */
	public void raiseTaskOrder(UDN udn) {
		String udnString = udn.getIdentifierString();
		for (LoadDeviceInfo loadDeviceInfo : loadDeviceInfoList) {
			if (!loadDeviceInfo.getUDN().equals(udnString)) {
				continue;
			}

			if (loadDeviceInfo.isLoadFin()) {
				sendLoadFinMSG(udnString);
			} else {
				loadDeviceInfo.setLoadOrder(setOrder());
			}
			break;
		}
	}

	private void creatLoadTread() {
		new Thread() {
			public void run() {
				// The loop ends after stop clears the flag; a Search already sent still completes
				// through its callbacks.
				while (enableLoadTread) {
					try {
						Thread.sleep(1000);

						if (isTaskIdle) {
							LoadDeviceInfo loadDeviceInfoLook = null;
							// Starting at 0 lets any order of 1 or more win; for example,
							// unfinished devices with orders 2, 5 and 3 give the one with 5.
							int astLoadOrder = 0;

							for (LoadDeviceInfo loadDeviceInfo : loadDeviceInfoList) {
								if (!enableLoadTread) {
									break;
								}
								if (loadDeviceInfo.isLoadFin()) {
									continue;
								}

								if (loadDeviceInfo.needFirst()) {
									loadDeviceInfoLook = loadDeviceInfo;
									break;
								}

								if (loadDeviceInfo.getLoadOrder() > astLoadOrder) {
									astLoadOrder = loadDeviceInfo.getLoadOrder();
									loadDeviceInfoLook = loadDeviceInfo;
								}
							}

							// isDeviceCanBeLoad is false only for devices already marked finished
							// in the constructor, so this check guards the Search call.
							if (loadDeviceInfoLook != null && loadDeviceInfoLook.isDeviceCanBeLoad()) {
								singleLoadThread(loadDeviceInfoLook);
							}
						}
					} catch (Exception mException) {
						mLog.e(TAG, "creatLoadTread Exception " + mException);
					}
				}
			};
		}.start();
	}

	private void singleLoadThread(final LoadDeviceInfo loadDeviceInfo) {
		isTaskIdle = false;

		Search searchSingle = new Search(loadDeviceInfo.getContentDirectory(), "0", AllCriteria, FILTER, loadDeviceInfo.getPos(),
				MAX_ALL_LIST_DB_LOAD) {

			@Override
			public void received(ActionInvocation actionInvocation, DIDLContent content) {
				// Both counts are read from the Search action outputs and parsed as int.
				int totalMatches = Integer.parseInt(actionInvocation.getOutput("TotalMatches").getValue().toString());
				int numberReturned = Integer.parseInt(actionInvocation.getOutput("NumberReturned").getValue().toString());

				// Fraction of matches covered after this page; for example, position 200, 200
				// returned and 500 total give 0.8, shown as 80.
				float Progress = (float) (loadDeviceInfo.getPos() + numberReturned) / totalMatches;

				if (Progress > 1) {
					Progress = 1;
				}

				Progress *= 100;

				mLog.d(TAG, loadDeviceInfo.getDeviceName() + " Pos " + loadDeviceInfo.getPos() + " LoadOrder " + loadDeviceInfo.getLoadOrder()
						+ " NumberReturned : " + numberReturned + " TotalMatches : " + totalMatches + " Progress : " + Progress + "%");

				// Saves the page and advances the position first, so the broadcast below reports
				// the start of the next page.
				singleLoadThreadReturnImpl(actionInvocation, content, loadDeviceInfo, totalMatches, numberReturned);

				// Set only after the position is updated, so the poller never repeats a request
				// from the old position.
				isTaskIdle = true;

				loadDeviceInfo.clearLoadFailureTimes();

				Intent LoadProcress = new Intent();
				LoadProcress.setAction("BRO_MUSIC_LIST_LOAD_PROCRESS");

				LoadProcress.putExtra("DeviceName", loadDeviceInfo.getDeviceName());
				LoadProcress.putExtra("Position", loadDeviceInfo.getPos());
				LoadProcress.putExtra("LoadOrder", loadDeviceInfo.getLoadOrder());
				LoadProcress.putExtra("numberReturned", numberReturned);
				LoadProcress.putExtra("totalMatches", totalMatches);
				LoadProcress.putExtra("Progress", Progress);
				LoadProcress.putExtra("UDN", loadDeviceInfo.getUDN());
				LoadProcress.putExtra("isLoadFin", loadDeviceInfo.isLoadFin());

				myCon.sendBroadcast(LoadProcress);
			}

			@Override
			public void updateStatus(Status status) {

			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				mLog.e(TAG, "searchSingle failure " + defaultMsg);
				// The position is not moved, so the next poll retries the same page.
				loadDeviceInfo.addLoadFailureTimes();
				isTaskIdle = true;
			}
		};
		upnpService.getControlPoint().execute(searchSingle);
		mLog.v(TAG, "loadDeviceInfo look " + loadDeviceInfo.getDeviceName());
	}

	private void singleLoadThreadReturnImpl(ActionInvocation actionInvocation, DIDLContent content, LoadDeviceInfo loadDeviceInfo,
			int totalMatches, int numberReturned) {
		String udnName = "T" + loadDeviceInfo.getUDN().replace("-", "");

		if (!content.getItems().isEmpty()) {
			saveAllListToDB(content, udnName);
			// A full page of 200 items, or a shorter page while matches remain, leads to another
			// request; otherwise the load ends.
			if (content.getItems().size() >= MAX_ALL_LIST_DB_LOAD
					|| (numberReturned > 0 && loadDeviceInfo.getPos() + numberReturned < totalMatches)) {
				// A short count advances by that count; for example, position 0, 150 returned and
				// 400 total give position 150. Otherwise the position moves by 200.
				if (numberReturned > 0 && numberReturned < MAX_ALL_LIST_DB_LOAD) {
					loadDeviceInfo.loadPos += numberReturned;
				} else {
					loadDeviceInfo.setNextPos();
				}
				sendGoOnLoadMSG(loadDeviceInfo.getUDN());
				return;
			}
		} else {
			// 若返回的列表为空 也算作加载完成
			mLog.wtf(TAG, "saveAllListToDB  start execute fin null ");
		}
		// Reached after an empty page or the last page.
		loadDeviceInfo.setLoadFin();
	}

	/**
	 * Broadcasts only when the device is the current media server; sendLoadFinMSG sends the same
	 * action under the same condition.
	 */
	private void sendGoOnLoadMSG(String udnString) {
		Device currentDMS = MainActivity.UPNP_PROCESSOR.getCurrentDMS();
		if (currentDMS != null && currentDMS.getIdentity().getUdn().getIdentifierString().equals(udnString)) {
			sendBRO("BRO_GO_ON_LOAD_ALL_LIST_FIN");
		}
	}

	private void sendLoadFinMSG(String udnString) {
		Device currentDMS = MainActivity.UPNP_PROCESSOR.getCurrentDMS();
		if (currentDMS != null && currentDMS.getIdentity().getUdn().getIdentifierString().equals(udnString)) {
			sendBRO("BRO_GO_ON_LOAD_ALL_LIST_FIN");
		}
	}

	private void sendBRO(String string) {
		Intent mIntent = new Intent();
		mIntent.setAction(string);
		myCon.sendBroadcast(mIntent);
	}

	private void saveAllListToDB(DIDLContent didl, String name) {
		if (didl == null || didl.getItems().size() == 0) {
			return;
		}
		MusicListDBHelper allListDBHelper = new MusicListDBHelper(myCon, name);
		int browseItemSize = didl.getItems().size();
		int browseContainerSize = didl.getContainers().size();
		mLog.v(TAG, "saveAllListToDB  start insertAllListItem  browseItemSize " + browseItemSize + " browseContainerSize " + browseContainerSize);
		// Items are inserted only when the page holds no containers.
		if (browseContainerSize == 0 && browseItemSize != 0) {
			allListDBHelper.insertAllListItem(didl);
		}
		allListDBHelper.close();
	}

	/**
	 * 创建表
	 * 
	 */
	private void creatMusicListTable(MusicListDBHelper mMusicListDBHelper) {
		mMusicListDBHelper.initDataBase();
	}

	/**
	 * Writing false first clears the whole preferences file, dropping the entries of all tables;
	 * writing true keeps them. Both record the current host and time.
	 */
	private void setTableLoadFin(String udnName, boolean isTableLoadFin) {
		if (!isTableLoadFin) {
			clearTableCreatLog();
		}
		SharedPreferences.Editor mEditor = getSharedPreferences().edit();
		String name = udnName.replace("-", "");
		mEditor.putBoolean(name + " isLoadFin", isTableLoadFin);
		mEditor.putString(name + " host", g_2.HOST);
		mEditor.putLong(name + " time", System.currentTimeMillis());
		mEditor.commit();
		mLog.wtf(TAG, "readTableNeedReload setTableLoadFin : " + isTableLoadFin + " " + udnName);
	}

	private boolean readTableNeedReload(String udnName) {
		String name = udnName.replace("-", "");
		boolean isTableLoadFin = getSharedPreferences().getBoolean(name + " isLoadFin", false);
		String hostLog = getSharedPreferences().getString(name + " host", null);
		// A table with no stored time reads 0, so its age is the whole current epoch time and it
		// is reloaded.
		long timeLake = System.currentTimeMillis() - getSharedPreferences().getLong(name + " time", 0);

		boolean needReload = false;

		// Reload when the age is negative or over 30 minutes, the table is unfinished, or the host
		// is missing or different; for example, finished 10 minutes ago from the same host gives
		// false.
		if (timeLake < 0 || timeLake > MusicListReloadTime) {
			needReload = true;
		}

		if (!isTableLoadFin) {
			needReload = true;
		}

		if (hostLog == null || !hostLog.equals(g_2.HOST)) {
			needReload = true;
		}

		mLog.wtf(TAG, "readTableNeedReload key : " + name);
		mLog.wtf(TAG, "readTableNeedReload needReload : " + needReload + " isLoadFin : " + isTableLoadFin + " host : " + hostLog + " subTime : "
				+ timeLake);
		return needReload;
	}

	private void clearTableCreatLog() {
		SharedPreferences.Editor mEditor = getSharedPreferences().edit();
		mEditor.clear();
		mEditor.commit();
	}

	private SharedPreferences getSharedPreferences() {
		return sp;
	}
}
