/*
 * Activity screen that lists speaker groups in a sticky-header grid and opens group dialogs from
 * header taps. The list arrives by broadcast: a scheduled task posts message 1 to mHandler every 3
 * seconds, the handler broadcasts BRO_GET_DMR_LIST, and each BRO_SEND_DMR_LIST delivery feeds both
 * the grid adapter and the add-group dialog. The three dialogs are built with mHandler, whose
 * messages 2 and 3 carry a DmrGroupDisplayItem in obj and open the create and add dialogs.
 * onDestroy stops the poll, unregisters the receiver and drops pending messages before clearing
 * its references.
 */
package com.dravovex.KEF_Remote.GUI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.DeviceItem;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({"HandlerLeak", "WorldReadableFiles", "WorldWriteableFiles"})
public class ManagerDmrPage extends BaseActivity {
	
	private final String TAG = ManagerDmrPage.class.getSimpleName();
	private WeakReference<Context> myCon;
	private ArrayList<DeviceItem> deviceList=new ArrayList<DeviceItem>();
	private StickyGridHeadersGridView mGridView;
	private DmrDeviceListGridViewAdapter mGridAdapter;
	private LinearLayout blank;
	private ImageLoader mImageLoader;
	// 32*32*16 = 16384, passed to the ImageLoader as its size argument.
	private int MAX_ICON_SIZE=32*32*16; 
	private ImageView loading;
	// Single thread that drives the list poll; it is shut down in onDestroy.
	private ScheduledExecutorService scheduledThreadPool =Executors.newScheduledThreadPool(1);
	private DmrSetGroupDialog dmrSetGroupDialog;
	private DmrCreatGroupDialog dmrCreatGroupDialog;
	private DmrAddGroupDialog dmrAddGroupDialog;
	// Created during field initialisation on the activity's thread, so messages are handled there;
	// the poll task posts here rather than broadcasting from the pool thread.
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					// Request side of the poll; lists come back to this page through the
					// BRO_SEND_DMR_LIST action registered in startImpl.
					sendBRO("BRO_GET_DMR_LIST");
				}else if (msg.what == 2) {
					DmrGroupDisplayItem item = (DmrGroupDisplayItem) msg.obj;
					// Both flags are true here, while the long-press path passes a single false.
					dmrCreatGroupDialog.show(item,true,true);
				}else if (msg.what == 3) {
					DmrGroupDisplayItem item = (DmrGroupDisplayItem) msg.obj;
					dmrAddGroupDialog.show(item);
				}
			} catch (Exception e) {
			}
		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG+" onCreate ");
		// Weak reference to this activity; the dialogs, image loader and adapter all receive
		// myCon.get().
		myCon = new WeakReference<Context>(this);
		super.dismissSearchBtn();
		
		blank = (LinearLayout) findViewById(R.id.blank_space);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with blank only for layout params and not attached (false); it is added to
		// blank explicitly below.
		View convertView = inflater.inflate(R.layout.device_list_sticky_grid, blank, false);
		mGridView = (StickyGridHeadersGridView) convertView.findViewById(R.id.grid_device_list);
		loading=(ImageView) convertView.findViewById(R.id.loading);
		blank.addView(convertView);
		super.dismissSearchBtn();
		// Dialogs must exist before startImpl registers the receiver, because a BRO_SEND_DMR_LIST
		// delivery calls dmrAddGroupDialog.setGroupList.
		dmrSetGroupDialog=new DmrSetGroupDialog(myCon.get(),mHandler);
		dmrCreatGroupDialog=new DmrCreatGroupDialog(myCon.get(),mHandler);
		dmrAddGroupDialog=new DmrAddGroupDialog(myCon.get(),mHandler);
		initBtn();
		startImpl();
	}

	private void startImpl() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BRO_CLOSE_CHOOSE_SPEAKER");
		intentFilter.addAction("BRO_SEND_DMR_LIST");
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		getApplicationContext().registerReceiver(ManagerDmrPageBro, intentFilter);
		mImageLoader=new ImageLoader(myCon.get(), MAX_ICON_SIZE);
		mImageLoader.setNeedShowAni(false);
		mGridAdapter = new DmrDeviceListGridViewAdapter(myCon.get(), mImageLoader);
		mGridAdapter.setEnableHeader(true);
		// Column width is set to the full screen width in pixels.
		mGridView.setColumnWidth(g_2.screenWidthPixels);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnHeaderClickListener(new DeviceListItemClickListener());
		mGridView.setOnHeaderLongClickListener(new DeviceListItemLongClickListener());
    	// First tick after 500 ms, then every 3000 ms until the pool is shut down; each tick only
    	// posts message 1, leaving the broadcast to mHandler.
    	scheduledThreadPool.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run() {
            	sendMSG(1);
            }   
         }, 500, 3000, TimeUnit.MILLISECONDS);
    	// Starts a device search alongside the poll.
    	MainActivity.UPNP_PROCESSOR.searchDMR();
    	 setTitle();    	
	}
	 private void setTitle() {
			super.setTitleText("Manager Speaker");
	 }
	// Null lists are ignored; otherwise the adapter content is replaced wholesale and the loading
	// spinner hidden, so the spinner stays until the first list arrives.
	private void setToList(ArrayList<DmrGroupDisplayItem> dlist) {
		if (dlist != null) {
			mGridAdapter.clear();
			
			mGridAdapter.setListData(dlist);

			loading.setVisibility(View.GONE);
		}
	}
	
	private void sendMSG(int type) {
		// mHandler is null after onDestroy; a poll tick running then posts nothing.
		if (mHandler != null) {
			Message brdMsg = Message.obtain();
			brdMsg.what = type;
			mHandler.sendMessage(brdMsg);
		}
	}
	private void sendBRO(String key){
		Intent intent = new Intent();
		intent.setAction(key);
 		sendBroadcast(intent);
	}
	private void initBtn() {
		// Calls the base class implementation, not the override in this class.
		super.titleRefelshImpl();
	}
	
	// Refresh: searches again, polls at once instead of waiting for the next tick, and broadcasts
	// a group refresh request.
	@Override
	public void titleRefelshImpl() {
		MainActivity.UPNP_PROCESSOR.searchDMR();
		sendMSG(1);
		sendBRO("BRO_REFLESH_DMR_DEVICE_GROUP");
	}
    private class DeviceListItemClickListener implements StickyGridHeadersGridView.OnHeaderClickListener {

		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long id) {
			// The header id is used as an index into the adapter's list data, so header order must
			// match that list.
			DmrGroupDisplayItem item = mGridAdapter.getListData().get((int) id);
			if(item.isAddAble()){
				// Only an addable group with no speakers yet opens the set-group dialog; other
				// taps do nothing.
				if(item.getDmrListSize()==0){
			    	showDmrSetGroupDialog(item);
				}
			}

		}

	}
    private class DeviceListItemLongClickListener implements StickyGridHeadersGridView.OnHeaderLongClickListener {

		@Override
		public boolean onHeaderLongClick(AdapterView<?> parent, View view,
				long id) {
			DmrGroupDisplayItem item = mGridAdapter.getListData().get((int) id);
			if(item.isAddAble()){
				// Long press opens the create dialog only when the group is addable and
				// isX300AWireless is true for its master speaker.
				if(item.getMasterDmrItem().isX300AWireless()){
					dmrCreatGroupDialog.show(item,false);
				}
			}
			// The long press is consumed even when no dialog opens.
			return true;
		}
    }
	private void showDmrSetGroupDialog(DmrGroupDisplayItem item) {
		dmrSetGroupDialog.show(item);
	}
	
	@Override
	public void otherServerImpl() {
		// Each navigation override runs the base handling, then closes this page with the shared
		// exit animation.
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
	private void finishActivity(){
		finish();
		// Called after finish() to apply the custom exit transition.
		overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	
	/** Broadcast 事件 **/
	private BroadcastReceiver ManagerDmrPageBro = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added in startImpl are delivered here.
			if(intent.getAction().equals("BRO_CLOSE_CHOOSE_SPEAKER")){
				finishActivity();
			}else if(intent.getAction().equals("BRO_SEND_DMR_LIST")){
	        	// The DeviceItemList extra holds DmrGroupDisplayItem parcelables; a missing extra
	        	// yields null and is skipped.
	        	ArrayList<DmrGroupDisplayItem> dlist=intent.getParcelableArrayListExtra("DeviceItemList");
	            if(dlist!=null){
	            	dmrAddGroupDialog.setGroupList(dlist);
	            	setToList(dlist);
	            }
			}
			
		}
		
	};
	
	
	@Override
	protected void onStart() {
		super.onStart();
		mLog.i(TAG, TAG+" onStart ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLog.i(TAG, TAG+" onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLog.i(TAG, TAG+" onPause ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLog.i(TAG, TAG+" onStop ");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped first so no further ticks are scheduled while the rest is torn down.
		scheduledThreadPool.shutdown();
		getApplicationContext().unregisterReceiver(ManagerDmrPageBro);
		// Pending messages are removed before the field is nulled, so queued poll or dialog
		// messages are not handled after teardown.
		mHandler.removeCallbacksAndMessages(null);
        mHandler=null;
        blank.removeAllViews();
        blank=null; 
        myCon=null;
        if(mImageLoader!=null){
	        mImageLoader.stop();
	    }
	}
	
	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}



}
