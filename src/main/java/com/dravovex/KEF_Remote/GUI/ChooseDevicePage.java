/*
 * Lists UPnP devices so the user can pick either a speaker renderer (pageNum 0) or a music server
 * (pageNum 1), and applies the choice. onCreate inflates the grid into the blank area. startImpl
 * then registers a receiver, builds the adapter, starts a timer that posts message 1 to mHandler
 * every three seconds, and begins the matching UPnP search. On each tick, page 0 asks for the
 * renderer list by broadcast and gets it back through ChooseSpeakerBro, while page 1 reads the
 * server list from MainActivity.UPNP_PROCESSOR in loadDeviceInfo; both paths end in setToList. A
 * tap records the choice, and checkChoosenDevice picks the next page.
 */
package com.dravovex.KEF_Remote.GUI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.DeviceItem;
import com.dravovex.KEF_Remote.System.GlobalData;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;

/**
 * 本類同時服務于：選擇揚聲器(pageNum 0)、以及選擇音樂服務器(pageNum 1)兩大功能。
 * */
@SuppressLint({"HandlerLeak", "WorldReadableFiles", "WorldWriteableFiles"})
public class ChooseDevicePage extends BaseActivity {
	private final String TAG = ChooseDevicePage.class.getSimpleName();
	// Selects which device kind every switch below handles; a value other than 0 or 1 matches no
	// case, so no search, title or list load happens.
	private int pageNum = 0;	
	
	// Held weakly so the image loader, adapter and SharedPreferences reach this activity without a
	// strong field reference; set to null in onDestroy.
	private WeakReference<Context> myCon;
	
	private DeviceListGridViewAdapter mGridAdapter = null;
	private StickyGridHeadersGridView mGridView = null;
	
	// Refilled on each page 1 load. After the first setToList the adapter holds this same list
	// object, so the adapter's clear() at the top of loadDeviceInfo empties it before it is
	// refilled, and entries do not pile up across ticks.
	private ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
	//Icon圖標大小
	private int MAX_ICON_SIZE = 128 * 128;
	private ImageLoader mImageLoader;
	
	//runable管理器
	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
	//主區域組件
	private LinearLayout blank = null;
	//加載條
	private ImageView loading = null;
	
	// pageNum defaults to the music server page (1) when the intent has no pageNum extra. The grid
	// layout is inflated with attachToRoot false and added to blank by hand, and startImpl runs
	// last because it needs mGridView and loading.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		//設置當前上下文
		myCon = new WeakReference<Context>(this);
		
		//隐藏刷新按鈕		
		super.dismissSearchBtn();
		
		//獲取傳遞參數
		pageNum = this.getIntent().getIntExtra("pageNum", 1);
		
		//獲取blank組件，并把grid組件添加到當前的位置。
		blank = (LinearLayout) findViewById(R.id.blank_space);
		
		//獲取grid組件布局
		View blankView = getLayoutInflater().inflate(R.layout.device_list_sticky_grid, blank, false);
		//獲取grid組件
		mGridView = (StickyGridHeadersGridView) blankView.findViewById(R.id.grid_device_list);
		//獲取加載條
		loading = (ImageView) blankView.findViewById(R.id.loading);
		//添加grid組件
		blank.addView(blankView);
		//隐藏刷新按鈕
		super.dismissSearchBtn();
		//初始化按鈕
		initBtn();
		
		//開始執行搜索
		startImpl();
	}	
	
	/**
	 * 開始執行搜索
	 * */
	private void startImpl() {
		
		//注冊廣播
		IntentFilter filter=new IntentFilter();
		// Both actions share one receiver registered on the application context, which is why
		// onDestroy unregisters it on that same context.
		filter.addAction("BRO_CLOSE_CHOOSE_SPEAKER");
		filter.addAction("BRO_SEND_DMR_LIST");		
		getApplicationContext().registerReceiver(ChooseSpeakerBro, filter);		
		
		//創建圖標加載器
		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);
		//設置不顯示圖片加載動畫
		mImageLoader.setNeedShowAni(false);
		//创建Grid适配器
		mGridAdapter = new DeviceListGridViewAdapter(myCon.get(), mImageLoader);
		//设置页码
		mGridAdapter.setPageNum(pageNum);
		//设置不显示头部
		mGridAdapter.setEnableHeader(false);
		
		//设置宽度为全屏
		mGridView.setColumnWidth(GlobalData.screenWidthPixels);
		//设置适配器
		mGridView.setAdapter(mGridAdapter);
		//设置点击事件
		mGridView.setOnItemClickListener(new DeviceListItemClickListener());		
		
		//设置搜索定时器
		scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread, first after 500 ms and then every 3000 ms; sendMSG
				// hands the work to mHandler so views are touched only on the handler's thread.
				sendMSG(1);
			}
		}, 500, 3000, TimeUnit.MILLISECONDS);	
		
		//執行搜索
		switch (pageNum) {
			case 0:
				// The search only starts discovery; results reach the grid on later timer ticks.
				MainActivity.UPNP_PROCESSOR.searchDMR();
				break;
			case 1:
				MainActivity.UPNP_PROCESSOR.searchDMS();
				break;
		}
		
		//设置一级页title
		setTitle();
	}
	
	/**
	 * 設置一級頁名稱
	 * */
	private void setTitle() {
		switch (pageNum) {
			case 0:
				super.setTitleText("Speaker");
				break;
			case 1:
				super.setTitleText("Music Server");
				break;
		}
	}	
	
	/**
	 * 處理當前設備信息
	 * */
	private void loadDeviceInfo() {
		
		//顯示加載條
		loading.setVisibility(View.VISIBLE);
		
		//當前設備列表清空
		mGridAdapter.clear();
		
		//當前選中設備
		Device myDevisce = null;
		
		//獲取所有設備
		Collection<Device> devices = null;
		
		//獲取設備信息
		switch (pageNum) {
			case 0:				
				devices = MainActivity.UPNP_PROCESSOR.getDMRList();
				myDevisce = MainActivity.UPNP_PROCESSOR.getCurrentDMR();
				break;
			case 1:				
				devices = MainActivity.UPNP_PROCESSOR.getDMSList();
				myDevisce = MainActivity.UPNP_PROCESSOR.getCurrentDMS();
				break;
		}			
		
		// When the processor returns null, the loading bar stays visible and the grid stays empty,
		// because the adapter was already cleared above.
		if(devices != null) {
			for (Device device: devices)
			{
				// Each device is handled inside its own try, so an exception from one device is
				// swallowed and the loop goes on with the rest.
				try {					
					
					//判断是否为远程设备
					if(device instanceof RemoteDevice) {
						//生成device对象
						DeviceItem deviceItem = new DeviceItem(device); 
						
							
						// Marks the row whose UDN matches the current device: if the current
						// server's identifier string equals this item's getUDN(), its checkbox is
						// drawn ticked. With no current device, no row is marked.
						if(myDevisce != null) {
							//獲取UDN
							String myUdn = myDevisce.getIdentity().getUdn().getIdentifierString();
							if (myUdn != null && deviceItem.getUDN() != null 
									&& myUdn.equals(deviceItem.getUDN())) {
								deviceItem.setIsChoose(true);
								
							}
						}
						
						//添加到list
						deviceList.add(deviceItem);
					}
					
				} catch (Exception e) {
				} 
			}
			
			//設置到適配器
			setToList(deviceList);
		}
	}
	
	/**
	 * 設置List數據
	 * */
	private void setToList(ArrayList<DeviceItem> list) {		
		// Empties the adapter's present list in place before swapping in the new one; a null list
		// leaves the grid and loading bar untouched.
		if(list != null) {
			//清除舊的圖標信息
			mGridAdapter.clear();
			//設置圖標列表
			mGridAdapter.setListData(list);
			
			//隐藏加載條
			loading.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * 發送消息號
	 */
	private void sendMSG(int key) {
		// mHandler is null after onDestroy, so ticks that arrive from the pool after teardown are
		// dropped here.
		if (mHandler != null) {
			Message msg = Message.obtain(); 
			msg.what = key;
			mHandler.sendMessage(msg);
		}	
	}
	
	/**
	 * 发送广播
	 * @param action
	 */
	private void sendBRO(String action) {
		Intent mIntent = new Intent();
		mIntent.setAction(action);
		sendBroadcast(mIntent);
	}	
	
	
	/**
	 * 主要调度器：定时刷新设备列表
	 */
	public Handler mHandler = new Handler() {
		// The handler is created while the activity is constructed, so it is bound to the main
		// thread's looper and handleMessage runs there.
		public void handleMessage(android.os.Message msg) {
			
			try {				
				
				//獲取節點
				if (msg.what == 1) {
					
					//加载设备信息
					switch (pageNum) {
						case 0:
							//1、請求DMR设备列表
							sendBRO("BRO_GET_DMR_LIST");
							break;
						case 1:
							//2、加载设备信息
							loadDeviceInfo();						
							break;
					}					
				}				
			} catch (Exception e) {
			}
		};
	};
	
	/**
	 * GridView的点击事件Listener
	 * 
	 * */
	private class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			//获取图标信息
			DeviceItem item = mGridAdapter.getListData().get(position);			
			//设置当前设备
			setChooseDevice(item.getUDN());
			//保存当前设备到本地
			saveChooseDevice(item);
			
			//檢測當前選擇裝置
			checkChoosenDevice();
		}
	}
	
	/**
	 * 設置當前選中設備
	 * @param udn 設備UDN
	 * */
	private void setChooseDevice(String udn) {
		//設置選中設備
		
		switch(pageNum) {
			case 0:
				//設置當前選中的DMR設備
				MainActivity.UPNP_PROCESSOR.setCurrentDMR(UDN.valueOf(udn));
				break;
			case 1:
				//設置當前選中的DMS設備
				MainActivity.UPNP_PROCESSOR.setCurrentDMS(UDN.valueOf(udn));				
				//設置服務類型
				UPNPPlayerServer.setServerType("MediaServer");
				//發送廣播：服務類型變動
				sendBRO("BRO_SERVER_TYPE_CHANGE");
				break;
		}
		
		//更新選擇設備狀態
		sendMSG(1);
	}
	
	/**
	 * 選中設備后，保存到本地SharedPreferences
	 */
	private void saveChooseDevice(DeviceItem chooseDevice) {

		SharedPreferences sharedPreferences = myCon.get().getSharedPreferences("SaveChooseDevice", Context.MODE_PRIVATE); //私有数据模式
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器

		// The key is the device type and the value its UDN, so one UDN is kept per type and a
		// later choice of the same type overwrites it; commit writes synchronously.
		editor.putString(chooseDevice.getType(), chooseDevice.getUDN());
		editor.commit();// 存入数据

	}	
	
	/**
	 * 檢測當前選擇裝置
	 * */
	private void checkChoosenDevice() {

		//檢測當前選中的設備
		switch (pageNum) {
			// Only a server choice navigates; choosing a speaker on page 0 keeps this page open
			// with the new tick.
			case 1:
				
				// A source counts as set when a server is selected or the server type is one of
				// the two built-in services; the next page then depends on whether a speaker is
				// already chosen.
				if(MainActivity.UPNP_PROCESSOR.getCurrentDMS() != null                          //服务器选中
						|| UPNPPlayerServer.getServerType().equals("Internet Radio")//设置：本地无线电台服务
						|| UPNPPlayerServer.getServerType().equals("Online Music")) {//设置：本地在线音乐服务
					if(MainActivity.UPNP_PROCESSOR.getCurrentDMR() != null) {					
						//直接显示主界面
						Intent intent = new Intent(getApplication() , MusicListPage.class);         
						startActivity(intent);  
						overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
						
						//关闭当前页面
						finishActivity();
					} else {
						//关闭当前页面
						finishActivity();
						
						// With no speaker chosen yet, this page closes and reopens in speaker mode
						// (pageNum 0), so the user picks one before reaching the music list.
						Intent intent = new Intent(getApplication() , ChooseDevicePage.class);						
						intent.putExtra("pageNum", 0);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
					}										
				} else {
					//关闭当前页面
					finishActivity();
				}
					
				break;
		}
	}	
	
	/**
	 * 初始化按鈕
	 * */
	private void initBtn() {
		// Calls the base class refresh, not the override below, so no search or tick starts from
		// here.
		super.titleRefelshImpl();
	}
	
	/**
	 * 刷新按鈕事件：重新搜索設備
	 * */
	@Override
	public void titleRefelshImpl() {
		// Restarts discovery for the current mode and asks for an immediate list load instead of
		// waiting for the next tick.
		switch (pageNum) {
			case 0:
				MainActivity.UPNP_PROCESSOR.searchDMR();
				break;
			case 1:
				MainActivity.UPNP_PROCESSOR.searchDMS();
				break;
		}
		sendMSG(1);
	}
	
	// #################################################################################################
	// 手机菜单栏部分 开始
	// #################################################################################################
	
	
	/**
	 * 更改播放設備
	 * */
	@Override
	public void changeSpeakerImpl() {
		// On the speaker page only the side menu closes; from the server page the base action runs
		// and this page is closed.
		if(pageNum == 0) {
			super.closeLeftMenu();
		} else {
			super.changeSpeakerImpl();
			finishActivity();
		}		
	}

	/**
	 * 转由其他服务器播放歌曲
	 */
	@Override
	public void otherServerImpl() {
		// Mirrors changeSpeakerImpl, with the server page as the one that only closes the menu.
		if(pageNum == 1) {
			super.closeLeftMenu();
		} else {
			super.otherServerImpl();
			finishActivity();
		}		
	}
	
	/**
	 * 启动网络电台播放功能
	 */
	@Override
	public void internetRadioImpl() {
		super.internetRadioImpl();
		finishActivity();
	}

	/**
	 * 启动线上歌曲控制功能
	 * */
	@Override
	public void onlineMusicImpl() {
		super.onlineMusicImpl();
		finishActivity();
	}
		
	/**
	 * MY MUSIC按钮事件
	 */
	@Override
	public void myMusicImpl() {
		super.myMusicImpl();
		finishActivity();
	}
	
	// #################################################################################################
	// 手机菜单栏部分 结束
	// #################################################################################################
	
	
	/**
	 * 关闭当前页面
	 * */
	private void finishActivity() {
		
		//关闭当前页面
		finish();
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}
	
	/**
	 * 接收关闭页面及DMR设备列表的广播
	 */
	private BroadcastReceiver ChooseSpeakerBro = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only intents matching the two registered actions arrive here.
			if (intent.getAction().equals("BRO_CLOSE_CHOOSE_SPEAKER")) {
				
				//关闭页面
				finishActivity();
				
			} else if(intent.getAction().equals("BRO_SEND_DMR_LIST")) {
				//获取DMR设备信息
				ArrayList<DeviceItem> deviceList = intent.getParcelableArrayListExtra("DeviceItem");
				
				//设置到列表
				if(deviceList != null) {
					// The renderer list from the broadcast replaces the grid contents; an intent
					// without the DeviceItem extra is ignored.
					setToList(deviceList);
				}
			} 
			
		}
	};
	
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
		
		//关闭设备搜索定时器
		scheduledThreadPool.shutdown();
		
		switch (pageNum) {
			case 0:
				mLog.i(TAG, TAG + " onDestroy ChooseSpeakerPage");
				break;
			case 1:
				mLog.i(TAG, TAG + " onDestroy ChooseServerPage");
				break;
		}		
		
		//关闭广播
		getApplicationContext().unregisterReceiver(ChooseSpeakerBro);
		
		// Drops queued ticks and nulls the handler; because sendMSG checks for null, a tick
		// already running on the pool thread posts nothing.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		
		// Detaches the inflated grid from the activity layout.
		blank.removeAllViews();
		blank = null;
		
		myCon = null;
		
		if (mImageLoader != null)
			mImageLoader.stop();
	}

	/**返回键事件*/
	@Override
	public void onKeyUpBackImpl() {
		
		//关闭当前页面
		finishActivity();
	}
	
}
