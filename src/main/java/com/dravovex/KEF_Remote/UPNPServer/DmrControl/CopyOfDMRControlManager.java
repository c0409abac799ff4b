/*
 * Drives a UPnP media renderer: it finds a track on a content directory server, or builds an
 * internet-radio item, sends it to the renderer with SetAVTransportURI and Play, and keeps a
 * PlayerState mirror that it broadcasts to the rest of the app as Intents. Public commands such as
 * PLAY, SEEK or SET_VOLUME only queue a Runnable on a single-thread executor, so renderer commands
 * run one at a time, in the order they were queued. Inside those Runnables each UPnP action goes
 * through an ActionCallbackInfo, which sends it through the Cling control point and blocks until
 * the asynchronous callback marks it idle, retrying until it succeeds or three tries have failed.
 * A one-second scheduled task polls the play position while the position group is awake, and the
 * action callbacks write their results into PlayerState. No command is queued unless setDMS found
 * a ContentDirectory service and the master renderer reports itself accessible.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dravovex.KEF_Remote.Item.DeviceItem;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;
import com.dravovex.KEF_Remote.UPNPServer.Utility;
import com.dravovex.support.model.item.MusicTrack;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.DescMeta;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SeekMode;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class CopyOfDMRControlManager
{
	private final String TAG = CopyOfDMRControlManager.class.getSimpleName();
	
	private Context myCon;
	private UpnpService upnpService;
	private Handler mHandler;
	
	/**
	 * The one shared state mirror: the action callbacks write to it and the command Runnables read
	 * it to decide their next step.
	 */
	private PlayerState playerState;
	
	/**
	 * Renderers in the current party; rebuildParty makes index 0 the master and makes the others
	 * its slaves.
	 */
	private ArrayList<DmrDevice> dmrList=new ArrayList<DmrDevice>();
	/**
	 * Renderers listed by getDeviceItem; an entry whose device is also in dmrList is flagged as
	 * chosen.
	 */
	private ArrayList<DmrDevice> currentScanDmrList=new ArrayList<DmrDevice>();
	/**
	 * Renderer that every command goes to; addPool drops commands while it is null or reports
	 * itself not accessible.
	 */
	private DmrDevice masterDmr;
	private DmrGroup currentDmrGroup;
	private String localId;
	private String localServerName;
	private Device dms;
	/**
	 * ContentDirectory service of dms, used for Browse when a track is loaded; when it is null,
	 * dmsAccessable is false.
	 */
	private Service ContentDirectory;
	/**
	 * Description block added to every DIDL document this manager sends to the renderer, so that
	 * loadCurMetadata can tell tracks started here from those started by another controller.
	 */
	private DescMeta controlInfo;
	private boolean dmsAccessable=false;
	
	/**
	 * One bookkeeping object per UPnP action. setCallback swaps in the callback to send, and
	 * execute sends it and blocks until the callback reports success or failure.
	 */
	private ActionCallbackInfo stopMusic=new ActionCallbackInfo();
	private ActionCallbackInfo getVolume=new ActionCallbackInfo();
	private ActionCallbackInfo setAVTransportURI=new ActionCallbackInfo();
	private ActionCallbackInfo playMusic=new ActionCallbackInfo();
	private ActionCallbackInfo pauseMusic=new ActionCallbackInfo();  
	private ActionCallbackInfo currentTransportAction=new ActionCallbackInfo();
	private ActionCallbackInfo getTransportInfo=new ActionCallbackInfo();
	private ActionCallbackInfo currentPositionInfo=new ActionCallbackInfo();
	private ActionCallbackInfo seek=new ActionCallbackInfo();
	private ActionCallbackInfo setVolume=new ActionCallbackInfo();
	private ActionCallbackInfo getMediaInfo=new ActionCallbackInfo();
	
	
	private ActionCallbackInfo browse=new ActionCallbackInfo();
	
	private ArrayList<ActionCallbackInfo> dmrActionList=new ArrayList<ActionCallbackInfo>();
	private ArrayList<ActionCallbackInfo> dmsActionList=new ArrayList<ActionCallbackInfo>();
	
	private Runnable positionThreadRunnable;
	/**
	 * One worker thread, so queued commands never overlap; the blocking waits inside a command
	 * hold up everything queued behind it.
	 */
	private ExecutorService DmrCMDPool=Executors.newSingleThreadExecutor();
	/**
	 * Runs positionThreadRunnable once a second, starting after one second.
	 */
	private ScheduledExecutorService positionThreadPool=Executors.newScheduledThreadPool(1);
	
	private ScheduledExecutorService keepOnLineThreadPool=Executors.newScheduledThreadPool(1);
	private Runnable keepOnLineThreadRunnable;
	private String keepOnLineIP;
	/**
	 * While true, the ping task returns at once on every tick; it starts true and close sets it
	 * true again.
	 */
	private boolean disableKeepOnLineThread =true;
	
	/**
	 * Each group holds the Runnable for one kind of command. setTrack, setVolumeGroup and
	 * setSeekGroup get a new thread on every call, and the others are filled by initDMRAction.
	 * getPositionInfoGroup also carries the sleep and idle flags that gate position polling.
	 */
	private ActionGroup setTrack=new ActionGroup();
	private ActionGroup setPlay=new ActionGroup();
	private ActionGroup setPause=new ActionGroup();
	private ActionGroup getVolumeGroup=new ActionGroup();
	private ActionGroup setVolumeGroup=new ActionGroup();
	private ActionGroup setSeekGroup=new ActionGroup();
	private ActionGroup getDmrStateGroup=new ActionGroup();
	private ActionGroup getPositionInfoGroup=new ActionGroup();
	private ActionGroup muteGroup=new ActionGroup();
	private ActionGroup stopGroup=new ActionGroup();
	private ActionGroup shoutupGroup=new ActionGroup();
	
	/**
	 * Newest SET_VOLUME request that arrived while another was running. The running command queues
	 * it when it ends, so any requests in between are replaced and never sent.
	 */
	private Thread lastSetVolumeThread;
	/**
	 * Same coalescing as lastSetVolumeThread, applied to SEEK requests.
	 */
	private Thread lastSeekThread;
	
	/**
	 * Starts true, so the first wakeup takes effect and a sleep before any wakeup does nothing.
	 */
	private boolean isSleep=true;
	
	private SimpleDateFormat durationLongFormat = new SimpleDateFormat(
			"HH:mm:ss");
	private SimpleDateFormat durationShortFormat = new SimpleDateFormat(
			"mm:ss");
	/**
	 * Lookup used only when initDMRAction matched the renderer model: the index is the app volume
	 * (101 entries, so 0 to 100) and the value is what SetVolume sends. For example, app volume 10
	 * is sent as 24.
	 */
	private int[] volumeChangeValue=new int[]{0,3,6,9,12,14,16,18,20,22,
			24,26,28,30,32,34,36,38,40,
			42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60,
			61,62,63,64,65,66,67,68,68,69,69,70,70,71,71,72,72,73,73,
			74,74,75,75,76,76,77,77,78,78,79,79,80,80,81,81,82,82,83,
			83,84,84,85,85,86,86,87,87,88,88,89,89,90,90,91,91,92,92,
			93,93,94,94,95,95};
	private boolean isX300AWireless=false;
	/**
	 * Upper bound in milliseconds on the wait for a seek to leave TRANSITIONING.
	 */
	private final int failOutTime=10000;
	private ShoutCastLoader shoutCastLoader;
	
	/**
	 * The Handler receives message 303 when a track or a resume does not start in time.
	 * CreatMediaServer.LocalDeviceUDN must already be set, because creatControlMetadata reads it
	 * during construction.
	 */
	public CopyOfDMRControlManager(Context myCon, UpnpService upnpService,
			Handler mHandler)
	{
		this.myCon=myCon;
		this.upnpService=upnpService;
		this.mHandler=mHandler;
		
        playerState=new PlayerState();
        
        // The action objects are kept in lists, but the commands below use them through the named
        // fields.
        dmrActionList.add(stopMusic );
        dmrActionList.add(getVolume);
        dmrActionList.add(setAVTransportURI);
        dmrActionList.add(playMusic);
        dmrActionList.add(pauseMusic);
        dmrActionList.add(currentTransportAction);
        dmrActionList.add(getTransportInfo);
        dmrActionList.add(currentPositionInfo);
        dmrActionList.add(seek);
        dmrActionList.add(setVolume);
        dmrActionList.add(getMediaInfo);
        
        dmsActionList.add(browse);
        // Runs every second. It queues one position poll when the group is awake and idle; the
        // poll marks the group idle again when it ends.
        positionThreadRunnable=new Runnable() {
			
        	// Counts ticks that found the previous poll still marked busy; once it passes 5, the
        	// group is forced idle so that the next tick can queue a poll again.
        	private int count=0;
			@Override
			public void run()
			{
				if (masterDmr==null 
						|| !masterDmr.isDmrAccessable()) {
					return;
				}
				if (getPositionInfoGroup.isSleep()) {
					return;
				}
				if (getPositionInfoGroup.isIdle()) {
					getPositionInfoGroup.setIdle(false);
					addPool(getPositionInfoGroup.getThread());
				}else {
					count++;
					if (count>5) {
						getPositionInfoGroup.setIdle(true);
					}
				}
			}
		};
		// Polling starts asleep. wakeup, a finished track load, a resume and a completed seek wake
		// it.
		getPositionInfoGroup.setSleep();
		positionThreadPool.scheduleAtFixedRate(positionThreadRunnable,
				1, 1, TimeUnit.SECONDS);
		creatControlMetadata();
	}

	/**
	 * Each second, when the flag allows it and an address is set, runs one system ping with a 10 s
	 * deadline and only logs whether the address answered; any exception is ignored.
	 */
	private void initKeepOnLineThread() {
		keepOnLineThreadRunnable=new Runnable() {
			
			@Override
			public void run() {
				if (disableKeepOnLineThread ) {
					return;
				}
				try {
					if (keepOnLineIP==null
					||keepOnLineIP.length()==0) {
						return;
					}
					// waitFor blocks the scheduler thread until ping exits; exit value 0 means a
					// reply came back.
					int exitValue=Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 10 "+keepOnLineIP).waitFor();
					if (exitValue == 0) {
						mLog.wtf(TAG, "keepOnLineThreadRunnable    on Line!!!!!!!!");
					}else {
						mLog.wtf(TAG, "keepOnLineThreadRunnable    off Line!!!!!!!!  "+exitValue);
					}
				} catch (Exception e) {
				}
			}
		};
		keepOnLineThreadPool.scheduleAtFixedRate(keepOnLineThreadRunnable,
				1, 1, TimeUnit.SECONDS);
	}
	
	public void setShoutCastLoader(ShoutCastLoader shoutCastLoader) {
		this.shoutCastLoader=shoutCastLoader;
	}
	
	/**
	 * Does nothing if already asleep. Otherwise it stops polling, marks the track as not started
	 * here, sets NO_MEDIA_PRESENT and queues a plain Stop, without the broadcasts that STOP sends.
	 */
	public void sleep()
	{
		mLog.wtf(TAG, TAG+" sleep "+isSleep);
		if (isSleep) {
			return;
		}
		isSleep=true;
		getPositionInfoGroup.setSleep();
		playerState.resetHasBeencontrol();
		playerState.setState(TransportState.NO_MEDIA_PRESENT);
		addPool(shoutupGroup.getThread());
	}
	
	/**
	 * Only lets polling resume; it sends nothing to the renderer.
	 */
	public void wakeup()
	{
		mLog.wtf(TAG, TAG+" wakeup "+isSleep);
    	if (!isSleep) {
			return;
		}
    	isSleep=false;
    	getPositionInfoGroup.setWakeUp();
	}
	
	
	
	/**
	 * Called when no ContentDirectory is found. It stops polling, clears local control and
	 * broadcasts the emptied track info once.
	 */
	private void reset()
	{
		getPositionInfoGroup.setSleep();
		playerState.resetHasBeencontrol();
		playerState.setState(TransportState.NO_MEDIA_PRESENT);
		playerState.sendTrackInfo();
	}
	
	private ArrayList<DmrGroup> dmrGroupList=new ArrayList<DmrGroup>();
	
	/**
	 * A device already held by any group is ignored. A new device gets its own DmrDevice wrapped
	 * in a new group.
	 */
	public void addDmr(Device dmr) {
		if (checkDmrExist(dmr)) {
			return;
		}
		DmrDevice dmrDevice=new DmrDevice(dmr, upnpService, myCon);
		DmrGroup dmrGroup=new DmrGroup(dmrDevice, upnpService, myCon, mHandler);
		dmrGroupList.add(dmrGroup);
	}
	
	/**
	 * Scans every group and does not stop at the first match; the result is true if any group
	 * reports the device.
	 */
	private boolean checkDmrExist(Device dmr) {
		boolean exist=false;
		for (DmrGroup dmrGroup : dmrGroupList) {
			if (dmrGroup.checkDmrExist(dmr)) {
				exist=true;
			}
		}
		return exist;
	}
	
	/**
	 * Builds one DeviceItem per scanned renderer and carries over whether it can act as party
	 * master.
	 */
	public ArrayList<DeviceItem> getDeviceItem()
	{
		ArrayList<DeviceItem> items=new ArrayList<DeviceItem>();
		for (DmrDevice dmr : currentScanDmrList) {
			DeviceItem dItem=new DeviceItem(dmr.getDmr());
			dItem.setDmrMasterAccessable(dmr.isDmrMasterAccessable());
			for (DmrDevice dChoose : dmrList) {
				if (dChoose.isSameDmr(dmr.getDmr())) {
					dItem.setIsChoose(true);
				}
			}
			items.add(dItem);
		}
		return items;
	}
	
	/**
	 * Removes the first group whose ID equals the device UDN. The break also ends the for-each
	 * before it reads the list again after the removal, which would throw
	 * ConcurrentModificationException.
	 */
	private void delDmr(Device dmr)
	{
		if (dmr==null) {
			return;
		}
		String dmrId=dmr.getIdentity().getUdn().getIdentifierString();
		for (DmrGroup group : dmrGroupList) {
			if (dmrId.equals(group.getID())) {
				dmrGroupList.remove(group);
				break;
			}
		}
	}
	
	/**
	 * Returns the master of the group whose ID equals the device's UDN, or null when the device,
	 * its UDN or a matching group is missing.
	 */
	private DmrDevice getDmrDeviceFromGroup(Device dmr) {
		DmrDevice dmrDevice=null;
		if (dmr==null) {
			return null;
		}
		String dmrId=dmr.getIdentity().getUdn().getIdentifierString();
		if (dmrId==null) {
			return null;
		}
		for (DmrGroup group : dmrGroupList) {
			if (group.getID()!=null 
				&& dmrId.equals(group.getID())) {
				dmrDevice=group.getMasterDmr();
				break;
			}
		}
		return dmrDevice;
	}
	
	/**
	 * Offers the master of the device's own group to every group under masterOrSlaveID, then
	 * removes the device's own group. The lookup runs before the removal, so it still finds that
	 * group.
	 */
	public void setDMR(Device dmr, String masterOrSlaveID) 
	{
		for (DmrGroup group : dmrGroupList) {
			group.addDmr(getDmrDeviceFromGroup(dmr), masterOrSlaveID);
		}
		delDmr(dmr);
	}

	/**
	 * Each party member leaves only while the master can still act as master; the list and the
	 * master reference are cleared in every case.
	 */
	private void leaveAllParty() 
	{
		if (masterDmr!=null 
				&& masterDmr.isDmrMasterAccessable()) {
			for (DmrDevice dmrDevice : dmrList) {
				dmrDevice.leaveParty();
			}
		}
		dmrList.clear();
		masterDmr=null;
	}

	/**
	 * Drops the first device flagged as master (it leaves the party), promotes the new first entry
	 * to master and makes every later entry a slave of the new master's party id. With one device
	 * left, that device is master and there are no slaves; with none left, masterDmr stays null.
	 */
	private void rebuildParty() 
	{
		if (masterDmr==null 
				|| !masterDmr.isDmrMasterAccessable()) {
			return;
		}
		for (DmrDevice dmrDevice : dmrList) {
			if (dmrDevice.getMaster()) {
				dmrDevice.leaveParty();
				// Removing while iterating is safe here only because the loop breaks right after.
				dmrList.remove(dmrDevice);
				masterDmr=null;
				break;
			}
		}
		
		if (dmrList.size()==0) {
			return;
		}
		
		masterDmr=dmrList.get(0);
		if (masterDmr!=null 
				&& masterDmr.isDmrMasterAccessable()) {
			masterDmr.setMaster();
		}
		if (dmrList.size()>1) {
			for (int i=1;i<dmrList.size();i++) {
				dmrList.get(i).setSalve(masterDmr.getPartyId());
			}
		}
	}

	/**
	 * Matches by UDN; if several entries match, the last one wins. That device leaves the party
	 * and is dropped from dmrList.
	 */
	public void delSalveDmr(Device dmr)
	{
		if (dmr==null) {
			return;
		}
		DmrDevice dmrDevice=null;
		for (DmrDevice dDevice : dmrList) {
			if (dDevice.getDmr()!=null) {
				if (dDevice.getDmr().getIdentity().getUdn().getIdentifierString()
						.equals(dmr.getIdentity().getUdn().getIdentifierString())) {
					dmrDevice=dDevice;
				}
			}
		}
		if (dmrDevice!=null) {
			dmrDevice.leaveParty();
			dmrList.remove(dmrDevice);
		}
	}

	/**
	 * Must run before any command works: addPool and ActionCallbackInfo.execute both do nothing
	 * while no ContentDirectory is known.
	 */
	public void setDMS(Device dms)
	{
		this.dms=dms;
		getDMSService(dms);
		initDMSAction();
	}
	
	public Device getDMR()
	{
		return masterDmr!=null?masterDmr.getDmr():null;
	}
	
	public Device getDMS()
	{
		return dms;
	}
	
	public boolean isDMRAccessable()
	{
		return masterDmr!=null?masterDmr.isDmrAccessable():false;
	}

	public boolean isDMSAccessable()
	{
		return dmsAccessable;
	}
	
	/**
	 * A null server, or one without a ContentDirectory service, makes the server unusable and
	 * resets the player state.
	 */
	private void getDMSService(Device dms)
	{
		if (dms!=null) {
			ContentDirectory=dms.findService(new UDAServiceType("ContentDirectory"));
		}else {
			ContentDirectory=null;
		}
		if (ContentDirectory==null) {
			dmsAccessable=false;
			reset();
		}else {
			dmsAccessable=true;
		}
	}
	
	/**
	 * Binds the fixed action callbacks to the master's AVTransport and RenderingControl services
	 * and builds the Runnables that are reused. SetAVTransportURI, Seek and SetVolume need
	 * arguments for each call, so their callbacks stay null here and are built right before use.
	 */
	private void initDMRAction(DmrDevice masterDmr)
	{
		if (masterDmr==null 
			 ||!masterDmr.isDmrAccessable()) {
			return;
		}
		String modelName = masterDmr.getDmr().getDetails().getModelDetails()
				.getModelName();
		// The model-name match switches volume handling to the volumeChangeValue table in both
		// directions.
		if(modelName.contains("KEF X300A Wireless")){
			isX300AWireless=true;
		}
		stopMusic.setCallback(creatStopActionCallback(
				masterDmr.getAVTransportServer()));
        getVolume.setCallback(creatGetVolumeCallback(
        		masterDmr.getRenderingControl()));
        setAVTransportURI.setCallback(null);
        playMusic.setCallback(creatPlayActionCallback(
        		masterDmr.getAVTransportServer()));
        pauseMusic.setCallback(creatPauseActionCallback(
        		masterDmr.getAVTransportServer()));
        currentTransportAction.setCallback(creatGetCurrentTransportActionsCallback(
        		masterDmr.getAVTransportServer()));
        getTransportInfo.setCallback(creatGetTransportInfoActionCallback(
        		masterDmr.getAVTransportServer()));
        currentPositionInfo.setCallback(creatGetPositionInfoActionCallback(
        		masterDmr.getAVTransportServer()));
        seek.setCallback(null);
        setVolume.setCallback(null);
        getMediaInfo.setCallback(creatGetMediaInfoActionCallback(
        		masterDmr.getAVTransportServer()));
        
        creatPlay();
        creatPause();
        creatGetVolume();
        creatGetDmrState();
        creatGetPositionInfo();
        creatMute();
        creatStopGroup();
        creatShoutupGroup();
	}

	/**
	 * Browse needs a track id, so its callback is built per request in creatSetTrackThread.
	 */
	private void initDMSAction()
	{
		if (!dmsAccessable) {
			return;
		}
		browse.setCallback(null);
	}
	
	public void PLAY()
	{
		addPool(setPlay.getThread());
	}
	
	/**
	 * Pause only applies to the media-server source; internet radio is stopped instead, and any
	 * other server type does nothing.
	 */
	public void PAUSE()
	{
		if(UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")){
			addPool(setPause.getThread());
		}else if(UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")){
			STOP();
		}
	}
	
	public void STOP()
	{
		addPool(stopGroup .getThread());
	}
	
	/**
	 * A null id stops playback, a paused renderer is resumed without reloading, and any other
	 * state loads the given track from scratch.
	 */
	public void PLAY_CUR_SONG(String trackId)
	{
		if (trackId==null) {
			STOP();
		}else if (playerState.getState()==TransportState.PAUSED_PLAYBACK) {
			PLAY();
		}else {
			setMusicById(trackId);
		}
		
	}

	public void NEXT(String trackId)
	{
		setMusicById(trackId);
	}
	
	public void BACK(String trackId)
	{
		setMusicById(trackId);
	}
	
	public void REPEAT() {
		playerState.setRepeat();
	}
	
	public int GET_REPEAT() {
		return playerState.getRepeatMode();
	}
	
	public void SHUFFLE() {
		playerState.setModeShuffle();
	}
	
	public boolean GET_SHUFFLE() {
		return playerState.isModeShuffle();
	}
	
	/**
	 * If muted, queues a SetVolume back to the volume saved before muting; otherwise queues the
	 * mute Runnable, which saves the volume and sets it to 0.
	 */
	public void MUTE() {
		if (playerState.isMute()) {
			addPool(creatSetVolume(playerState.getTempVolume()).getThread());
		}else {
			addPool(muteGroup.getThread());
		}
	}
	
	public void GET_VOLUME() {
		addPool(getVolumeGroup.getThread());
	}
	
	/**
	 * When no seek is running, the group is marked busy only if the command will really be queued,
	 * so a dropped request cannot leave it busy forever. While a seek runs, the new target
	 * replaces any pending one.
	 */
	public void SEEK(int proccess) {
		if (setSeekGroup.isIdle()) {
			if (dmsAccessable && masterDmr!=null && masterDmr.isDmrAccessable()) {
				setSeekGroup.setIdle(false);
			}
			addPool(creatSeek(proccess).getThread());
		}else {
			lastSeekThread = creatSeek(proccess).getThread();
		}
	}
	
	public void SET_VOLUME(int volume) {
		if (setVolumeGroup.isIdle()) {
			if (dmsAccessable && masterDmr!=null && masterDmr.isDmrAccessable()) {
				setVolumeGroup.setIdle(false);
			}
			addPool(creatSetVolume(volume).getThread());
		}else {
			lastSetVolumeThread = creatSetVolume(volume).getThread();
		}
	}
	
	public void GET_PLAY_MODE() {
		playerState.sendPlayMode();
	}
	
	public void SEND_ENABLE_ACTION() {
		playerState.sendBroPlayerEnableAction();
	}
	
	/**
	 * Clearing the been-controlled flag first means the track about to load is treated as started
	 * here.
	 */
	private void setMusicById(String trackId)
	{
		if (trackId==null) {
			Toast.makeText(myCon, "Please select a song to play!", Toast.LENGTH_LONG).show();
			return;
		}
		playerState.setBeenControl(false);
		addPool(creatSetTrackThread(trackId).getThread());
	}
	
	/**
	 * Thread objects are used only as Runnables here: the executor calls their run method on its
	 * single worker thread, and their name and priority only appear in the log.
	 */
	private void addPool(Thread CMDThread)
	{
		if (!dmsAccessable) {
			return;
		}
		if (masterDmr==null 
				|| !masterDmr.isDmrAccessable()) {
			return;
		}
		if (CMDThread!=null) {
			mLog.wtf(TAG, "addPool "+CMDThread.getName()+" Priority "+CMDThread.getPriority());
			DmrCMDPool.execute(CMDThread);
		}
	}
	
	/**
	 * Every creat...Callback below follows one pattern: on success, first update PlayerState from
	 * the result, then mark the ActionCallbackInfo successful and idle; on failure, count a failed
	 * try and mark it idle, which releases the thread blocked in execute.
	 */
	private Stop creatStopActionCallback(Service AVTransportServer)
	{
        return new Stop(AVTransportServer){

			@Override
			public void success(ActionInvocation invocation) {
				StopActionCallbackImpl();
				ActionCallbackSuccessImpl(stopMusic , invocation);
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(stopMusic , invocation, operation, defaultMsg);
			}
        };
	}
	
	private GetVolume creatGetVolumeCallback(Service RenderingControl) {
		return new GetVolume(RenderingControl)
		{
			
			@Override
			public void received(ActionInvocation actionInvocation, int currentVolume)
			{
				GetVolumeCallbackImpl(currentVolume);
				ActionCallbackReceivedImpl(getVolume, actionInvocation);
			}

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg)
			{
				ActionCallbackFailureImpl(getVolume, invocation, operation, defaultMsg);
			}
            
        };
	}
	
	/**
	 * The URI and metadata are fixed into the callback, so a new one is built for each track.
	 */
	private SetAVTransportURI creatSetAVTransportURIActionCallback(Service AVTransportServer, String setUri, String setMetadata){
		return new SetAVTransportURI(AVTransportServer,setUri,setMetadata){
			  
			@Override
			public void success(ActionInvocation invocation) {
				SetAVTransportURICallbackImpl();
				ActionCallbackSuccessImpl(setAVTransportURI, invocation);
			}
	
			@Override
			public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(setAVTransportURI, invocation, operation, defaultMsg);							
			}

		};
	}

	private Play creatPlayActionCallback(Service AVTransportServer) 
	{
        return new Play(AVTransportServer){
			  
			@Override
			public void success(ActionInvocation invocation) {
				PlayCallbackImpl();
				ActionCallbackSuccessImpl(playMusic, invocation);
			}

			@Override
			public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(playMusic,invocation, operation, defaultMsg);			
			}

		};
		 
	}
	
	private Pause creatPauseActionCallback(Service AVTransportServer)
	{
        return new Pause(AVTransportServer){
            
			@Override
			public void success(ActionInvocation invocation) {
				PauseCallbackImpl();
				ActionCallbackSuccessImpl(pauseMusic, invocation);
			}

			@Override
			public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(pauseMusic, invocation, operation, defaultMsg);			
			}
            
        };
	}
	
	private GetCurrentTransportActions creatGetCurrentTransportActionsCallback(Service AVTransportServer) 
	{
		return new GetCurrentTransportActions(AVTransportServer)
		{ 
			@Override
			public void received(ActionInvocation invocation, 
					TransportAction[] actions) {
				GetCurrentTransportActionsCallbackImpl(actions);
				ActionCallbackReceivedImpl(currentTransportAction, invocation);
			}
			
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg)
			{
				ActionCallbackFailureImpl(currentTransportAction, invocation, operation, defaultMsg);	
			}
		};
	}
	
	private GetTransportInfo creatGetTransportInfoActionCallback(Service AVTransportServer) 
	{
		return new GetTransportInfo(AVTransportServer)
		{

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg)
			{
				ActionCallbackFailureImpl(getTransportInfo, invocation, operation, defaultMsg);	
			}

			@Override
			public void received(ActionInvocation invocation, TransportInfo info) {
				GetTransportInfoCallbackImpl(info);
				ActionCallbackReceivedImpl(getTransportInfo, invocation);
			}
		};
	}
	
	private GetPositionInfo creatGetPositionInfoActionCallback(Service AVTransportServer) 
	{
		return new GetPositionInfo(AVTransportServer)
		{
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(currentPositionInfo, invocation, operation, defaultMsg);	
			}

			@Override
			public void received(ActionInvocation invocation, PositionInfo info) {
				GetPositionInfoCallbackImpl(info);
				ActionCallbackReceivedImpl(currentPositionInfo, invocation);
			}
			
		};
	}
	
	private Seek creatSeekActionCallback(Service AVTransportServer,
			int proccess, long maxlong) {
		// The percentage becomes whole seconds. For example, a 240 s track at 50 gives "0:02:00", sent
		// as a REL_TIME target.
		long seektracNumber = maxlong * proccess / 100;
		String relTime = String.format(Locale.US, "%d:%02d:%02d", seektracNumber / 3600,
				(seektracNumber % 3600) / 60, seektracNumber % 60);
		return new Seek(AVTransportServer, SeekMode.REL_TIME, relTime) {

			public void success(ActionInvocation invocation) {
				SeekCallbackImpl();
				ActionCallbackSuccessImpl(seek, invocation);
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation,
					String defaultMsg) {
				ActionCallbackFailureImpl(seek, invocation, operation, defaultMsg);
			}
		};
	}
	
	/**
	 * The renderer gets the table value when the model matched, but PlayerState is updated with
	 * the caller's 0 to 100 value. For example, a request for 46 sends 68 and records 46.
	 */
	private SetVolume creatSetVolumeActionCallback(final Service RenderingControl,
			final long volumeChange)
	{
		int changeValue= (int) volumeChange;
		if(isX300AWireless){
			changeValue=volumeChangeValue[changeValue];
		};
		return new SetVolume(RenderingControl,changeValue)
		{   
			@Override
			public void success(ActionInvocation invocation) {
				SetVolumeCallbackImpl((int) volumeChange);
				ActionCallbackSuccessImpl(setVolume, invocation);
			}
			     
			@Override
			public void failure(ActionInvocation invocation, 
					UpnpResponse operation, String defaultMsg) {
				ActionCallbackFailureImpl(setVolume, invocation, operation, defaultMsg);
			}
		};
	}
    
    /**
     * Restricts Browse to these properties: title, album, creator, album art, the resource with
     * its duration and size, and the track number.
     */
    private static final String FILTER = "dc:title,upnp:album,dc:creator,"
			+ "upnp:albumArtURI,res@duration,res@size,res,"
			+ "upnp:originalTrackNumber";
    
	private Browse creatBrowseCallback(	Service contentDirectory, String currentId){
		// Asks for at most one result, starting at index 0, sorted by ascending title.
		return new Browse(contentDirectory,currentId,BrowseFlag.DIRECT_CHILDREN,FILTER,0,1L,SortCriterion.valueOf("+dc:title")){
				@Override
				public void received(ActionInvocation invocation, DIDLContent didl){
					BrowseCallbackImpl(didl);
					ActionCallbackReceivedImpl(browse, invocation);
				}

				@Override
				public void updateStatus(Status status){
					
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation,
						String defaultMsg){ 
					ActionCallbackFailureImpl(browse, invocation, operation, defaultMsg);
				}

		};
	}

	private GetMediaInfo creatGetMediaInfoActionCallback(Service AVTransportServer) 
	{
		return new GetMediaInfo(AVTransportServer){
			@Override
			public void received(ActionInvocation invocation, MediaInfo info) {
				GetMediaInfoCallbackImpl(info);
				ActionCallbackReceivedImpl(getMediaInfo, invocation);
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation,
					String defaultMsg){
				ActionCallbackFailureImpl(getMediaInfo, invocation, operation, defaultMsg);
			}

		};
	}
	
	/**
	 * Tracks one UPnP action across its asynchronous callback: isIdle is the hand-off flag between
	 * the sending thread and the callback, and retryCount limits how often execute resends.
	 */
	public class ActionCallbackInfo
	{
		private ActionCallback callback;
		private boolean isIdle=true;

		/**
		 * A new callback starts clean: idle, not timed out, not successful, and with no failed
		 * tries.
		 */
		public void setCallback(ActionCallback callback)
		{
			this.callback = callback;
			isIdle=true;
			isOutTime=false;
			isSuccess=false;
			retryCount=0;
		}
		public ActionCallback getCallback()
		{
			return callback;
		}
		public void setIdle(boolean isIdle) {
			this.isIdle = isIdle;
		}
		public boolean isIdle() {
			return isIdle;
		}
		
		private Thread thread=null;
		
		private boolean isOutTime=false;
		public boolean isOutTime() {
			return isOutTime;
		}
		public void setOutTime(boolean isOutTime) {
			this.isOutTime = isOutTime;
		}
		
		private boolean isSuccess=false;
		private int retryCount=0;
		/**
		 * Success resets the try counter and releases the waiter; failure only counts a try and
		 * logs it, and the caller sets idle afterwards.
		 */
		public void setSuccess(boolean isSuccess) 
		{
			if (isSuccess) {
				retryCount=0;
				this.isSuccess = true;
				setIdle(true);
			}else {
				retryCount++;
				this.isSuccess = false;
				mLog.w(TAG, "RETRY ACTION "+getCallback().getActionInvocation().getAction().getName()
						+" execute start ! "+" retryCount "+retryCount+" isSuccess "+isSuccess);
			}
		}
		public boolean isSuccess() {
			return isSuccess;
		}
		
		/**
		 * Three failed tries, counting timeouts, end the resend loop in execute.
		 */
		public boolean isOutRetry() {
			return retryCount>=3;
		}
		
		public static final int MAX_PRIORITY = 10;
		public static final int MIN_PRIORITY = 1;
		public static final int NORM_PRIORITY = 5;
		public static final int OutTime = 10000;
		public static final int waitTime = 100;
		/**
		 * @return isSuccess or fail
		 */
		public boolean execute(){
			if (!dmsAccessable) {
				return true;
			}
			do{
				setIdle(false);
				upnpService.getControlPoint().execute(getCallback());
				checkIdle();
			}while (!isOutRetry() && !isSuccess());
			
			return isSuccess();
		}
		/**
		 * Polls every 100 ms, up to 10000/100 = 100 times (about 10 s). On timeout it marks the
		 * action idle and out of time and counts it as a failed try.
		 */
		private void checkIdle() {
			int count = 0;
			while (!isIdle()) {
				waitFor();
				count++;
				if (count >= OutTime / waitTime) {
					setOutTime(true);
					setSuccess(false);
					setIdle(true);
				}
			}
		}
		private void waitFor() {
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used by actions that only confirm; setting idle lets the waiting checkIdle loop return.
	 */
	private void ActionCallbackSuccessImpl(ActionCallbackInfo actionInfo ,ActionInvocation actionInvocation)
	{
		actionInfo.setSuccess(true);
		actionInfo.setIdle(true);
		mLog.i(TAG, "Action Success "+actionInvocation.getAction().getName());
	}

	/**
	 * Setting idle after the failure count lets execute decide whether to resend.
	 */
	private void ActionCallbackFailureImpl(ActionCallbackInfo actionInfo ,ActionInvocation actionInvocation,
						UpnpResponse operation, String defaultMsg)
	{
		actionInfo.setSuccess(false);
		actionInfo.setIdle(true);
		mLog.e(TAG, "Action Failure "+actionInvocation.getAction().getName()
				+ defaultMsg);
	}
	
	/**
	 * Same as the success case, for actions that return data; the data has already been stored by
	 * the time this runs.
	 */
	private void ActionCallbackReceivedImpl(ActionCallbackInfo actionInfo ,ActionInvocation actionInvocation)
	{
		actionInfo.setSuccess(true);
		actionInfo.setIdle(true);
		mLog.i(TAG, "Action Received "+actionInvocation.getAction().getName());
	}
	
	//stopMusic.setCallback(...
	private void StopActionCallbackImpl()
	{
		playerState.setState(TransportState.STOPPED);
    }

	//getVolume.setCallback(...
	private void GetVolumeCallbackImpl(int currentVolume)
	{
		// Maps a device reading back to the app scale by scanning from index 100 down for the
		// first entry equal to the reading or one below it. A reading of 24 gives 10, and 68 gives
		// 46, the higher of the two indexes holding 68. Readings that match no entry are kept as
		// they are.
		if(isX300AWireless){
			if(currentVolume!=0){
				// map the device volume back to the 0-100 scale
				for (int i = 100; i >0; i--) {
					if(currentVolume ==volumeChangeValue[i] || currentVolume==volumeChangeValue[i]+1){
						currentVolume=i;
						break;
					}
				}
			}else{
				currentVolume=0;
			}
		}
		playerState.setCurVolume(currentVolume);
	}
	
	//setAVTransportURI.setCallback(...
	private void SetAVTransportURICallbackImpl()
	{

	}
	
	//playMusic.setCallback(...
	private void PlayCallbackImpl()
	{
		playerState.setState(TransportState.PLAYING);
	}
	
	//pauseMusic.setCallback(...
	private void PauseCallbackImpl()
	{
		playerState.setState(TransportState.PAUSED_PLAYBACK);
	}
	
	//currentTransportAction.setCallback(...
	private void GetCurrentTransportActionsCallbackImpl(TransportAction[] actions)
	{
		playerState.setPlayerAction(actions);
	}
	
	//getTransportInfo.setCallback(...
	private void GetTransportInfoCallbackImpl(TransportInfo info)
	{
		TransportState currentTransportState=info.getCurrentTransportState();
		playerState.setState(currentTransportState);
	}
	
	//currentPositionInfo.setCallback(...
	private void GetPositionInfoCallbackImpl(PositionInfo pi)
	{
		// A reply that arrives after polling was put to sleep, for example during a track load or
		// seek, is ignored, so it cannot overwrite the progress display.
		if (getPositionInfoGroup.isSleep()) {
			return;
		}
    	long current, maxlong;
    	int proccess;
    	String maxOnString, currentTime=null;
		
        // The remaining seconds are also what the position poll compares between polls to notice
        // that playback has stopped moving.
        current = pi.getTrackRemainingSeconds();
    	maxlong = pi.getTrackDurationSeconds();
    	proccess = pi.getElapsedPercent();

		Date maxOn = new Date(maxlong * 1000);
		// Tracks of an hour or more show hours in the duration; shorter tracks show minutes and
		// seconds only.
		if (maxlong >= 3600) {
			// x:x:x
			maxOnString = durationLongFormat.format(maxOn);
		} else {
			maxOnString = durationShortFormat.format(maxOn);
			try{
				// For short tracks the elapsed time is shortened the same way, for example
				// "0:03:25" becomes "03:25". If parsing fails, the raw relTime from the renderer
				// is kept.
				Date duTime = durationLongFormat.parse(pi.getRelTime());
				currentTime = durationShortFormat.format(duTime);
			}catch (Exception e) {}
		}
		
		if (currentTime==null) {
			currentTime = pi.getRelTime();
		}
    	playerState.setCurTrack(pi.getTrackURI(), pi.getTrackMetaData());
    	playerState.setPlayProcess(current, maxlong, proccess, maxOnString, currentTime);
	}
	
	private void SeekCallbackImpl()
	{
		
	}
	
	private void SetVolumeCallbackImpl(int currentVolume)
	{
		playerState.setCurVolume(currentVolume);
	}
	
	//browse.setCallback(...
	private void BrowseCallbackImpl(DIDLContent didl)
	{
		// The description block added here is what loadCurMetadata later matches against localId
		// to recognise this manager's own tracks.
		didl.addDescMetadata(controlInfo);
		String Metadata = null;
		try
		{
			Metadata = new DIDLParser().generate(didl);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// An empty result clears the pending track, which makes creatSetTrackThread stop before
		// touching the renderer.
		if (didl.getItems().size()==0) {
			playerState.setGonaSetTrack(null, null);
			mLog.e(TAG, "BrowseCallbackImpl getItems null!!");
			return;
		}
		// The cast assumes the first item is a music track.
		MusicTrack mt=(MusicTrack) didl.getItems().get(0);
		String temp=mt.getFirstResource().getValue();
		// When the first resource is a wav file, the second resource is used if there is one;
		// otherwise the wav URI is kept.
		if(temp!=null && temp.endsWith("wav")){
			try {
				temp=mt.getResources().get(1).getValue();
			} catch (Exception e) {}
		}
		playerState.setBeenControl(false);
		playerState.setGonaSetTrack(temp, Metadata);
	}
	
	//getMediaInfo.setCallback(...
	private void GetMediaInfoCallbackImpl(MediaInfo info)
	{
		playerState.setCurTrack(info.getCurrentURI(), info.getCurrentURIMetaData());
	}
	
	
	
	private void creatControlMetadata()
	{
		localId=CreatMediaServer.LocalDeviceUDN.getIdentifierString();
		localServerName=CreatMediaServer.LocalServerName;
		controlInfo=new DescMeta();
		controlInfo.setId(localId);
		controlInfo.setType(localServerName);
		controlInfo.setMetadata("");
		controlInfo.setNameSpace(URI.create("http://www.vendor.example"));
	}
	
	private ActionGroup creatSetTrackThread(final String TrackId)
	{
		// Loads and starts one track: it resolves the URI and metadata, stops the renderer if
		// allowed, sets the new URI and plays it, then waits for PLAYING. The busy flag shown in
		// progress broadcasts is true for the whole load and cleared after runImpl returns on
		// every path.
		Thread thread =new Thread(new Runnable()
		{
			
			public void run()
			{
				playerState.setIsBusy(true);
				runImpl();
				playerState.setIsBusy(false);
			}
			
			private void runImpl()
			{
				// Polling is paused so the old track's position cannot be shown while the new one
				// loads.
				getPositionInfoGroup.setSleep();
				mLog.wtf(TAG, "creatSetTrackThread "+ TrackId);
				if(UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")){
					browse.setCallback(creatBrowseCallback(ContentDirectory, TrackId));
					browse.execute();
				}else if(UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")){
					shoutCastLoaderImpl();
				}else {
					return;
				}
				
				// A failed browse or DIDL generation leaves nothing to send, so the renderer is
				// left as it is.
				if (playerState.getGonaSetUri()==null
					|| playerState.getGonaSetMetadata()==null) {
					return;
				}
				// The allowed actions are fetched first because Stop is sent only when the
				// renderer lists it.
				currentTransportAction.execute();
				if (playerState.isActionStopEnable()) {
					stopMusic.execute();
				}
				setAVTransportURI.setCallback(creatSetAVTransportURIActionCallback(masterDmr.getAVTransportServer(),
						playerState.getGonaSetUri(),
						playerState.getGonaSetMetadata()));
				setAndPlay();
				final int outTime=10000;
				long startTime=System.currentTimeMillis();
				// Polls transport state until PLAYING. Every pass after 10 s resends set and play,
				// and after 15 s message 303 is sent and the load is abandoned. Each
				// getTransportInfo call blocks until a reply or timeout, which paces the loop.
				while (true) {
					if (DmrCMDPool.isShutdown()) {
						return;
					}
					if (masterDmr==null 
							|| !masterDmr.isDmrAccessable()) {
						return;
					}
					long waittime=(System.currentTimeMillis()-startTime);
					if (waittime>(outTime)*1.5) {
						sendMSG(303);
						return;
					}else if(waittime>(outTime)){
						setAndPlay();
					}
					getTransportInfo.execute();
					if (playerState.getState()==TransportState.PLAYING) {
						break;
					}
				}
				// After playback starts, the allowed actions and volume are refreshed for the UI
				// and polling resumes.
				currentTransportAction.execute();
				playerState.sendBroPlayerEnableAction();
				if (getVolume.execute()) {
					playerState.sendBroPlayerVolume();
				}
				getPositionInfoGroup.setWakeUp();
			}

			private void setAndPlay()
			{
				setAVTransportURI.execute();
				playMusic.execute();
			}
			
			
			private void shoutCastLoaderImpl()
			{
				
				// The station playlist entry is turned into a one-item DIDL document so that the
				// radio stream goes through the same set-and-play path as a library track.
				ShoutCastTrack scTrack=shoutCastLoader.getStationPls(TrackId);
				DIDLContent didl=new DIDLContent();
				String stationBR=scTrack.getStationBR();
				long bitrates=0;
				try{
					// The station bitrate is multiplied by 1000, so "128" becomes 128000; a
					// missing or non-numeric value leaves 0.
					bitrates=Long.parseLong(stationBR)*1000;
				}catch (Exception e) {}
				String streamUri=Utility.createRadioLink(scTrack.getFile1(), "radio/shoutcast");
				// The resource carries the station's mime type, a zero size, a "0:00:00" duration
				// and the converted bitrate.
				MusicTrack musicTrack =new MusicTrack(scTrack.getStationID(),"0",scTrack.getStationName(), scTrack.getCreator(), scTrack.getAlbum(),null,
						new PersonWithRole(scTrack.getStationCT()),
						new Res(new ProtocolInfo("http-get:*:" + scTrack.getStationMT() 
							+ ":DLNA.ORG_PN=MP3;DLNA.ORG_OP=00;DLNA.ORG_FLAGS=01500000000000000000000000000000"),
							   (long)0,"0:00:00",bitrates,streamUri));
				didl.addItem(musicTrack);
				didl.addDescMetadata(controlInfo);
				String Metadata = null;
				try
				{
					Metadata = new DIDLParser().generate(didl);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				playerState.setGonaSetTrack(streamUri, Metadata);
			}
		});
		setTrack.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setTrack");
		return setTrack;
	}
	
	private void creatPlay()
	{
		// Resumes playback when the renderer lists Play, then waits up to 10 s for the state to
		// leave TRANSITIONING; a timeout sends message 303 to the Handler.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				playerState.setIsBusy(true);
				getPositionInfoGroup.setWakeUp();
				if (playerState.isActionPlayEnable()) {
					playMusic.execute();
				}
				
				final int outTime=10000;
				long startTime=System.currentTimeMillis();
				while (true) {
					if (DmrCMDPool.isShutdown()) {
						return;
					}
					if (!masterDmr.isDmrAccessable()) {
						return;
					}
					if ((System.currentTimeMillis()-startTime)>(outTime)) {
						sendMSG(303);
						return;
					}
					getTransportInfo.execute();
					if (playerState.getState()!=TransportState.TRANSITIONING) {
						break;
					}
				}
				currentTransportAction.execute();
				playerState.sendBroPlayerEnableAction();
				playerState.setIsBusy(false);
			}
		});
		setPlay.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setPlay");
	}
	
	private void creatPause()
	{
		// Same wait as the play Runnable, but a timeout just returns without a message.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				playerState.setIsBusy(true);
				if (playerState.isActionPauseEnable()) {
					pauseMusic.execute();
				}
				
				final int outTime=10000;
				long startTime=System.currentTimeMillis();
				while (true) {
					if (DmrCMDPool.isShutdown()) {
						return;
					}
					if (!masterDmr.isDmrAccessable()) {
						return;
					}
					if ((System.currentTimeMillis()-startTime)>(outTime)) {
						return;
					}
					getTransportInfo.execute();
					if (playerState.getState()!=TransportState.TRANSITIONING) {
						break;
					}
				}
				currentTransportAction.execute();
				playerState.sendBroPlayerEnableAction();
				playerState.setIsBusy(false);
			}
		});
		setPause.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setPause");
	}
	
	private void creatGetVolume()
	{
		// The volume is broadcast only when the read succeeded.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				if (!getVolume.execute()) {
					return;
				}
				playerState.sendBroPlayerVolume();
			}
		});
		getVolumeGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "getVolumeGroup");
	}

	private ActionGroup creatSetVolume(final int volume)
	{
		// Sends one volume value and broadcasts it. Then it either queues the newest pending
		// request or marks the group idle, so that SET_VOLUME can start directly again.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				setVolume.setCallback(creatSetVolumeActionCallback(
						masterDmr.getRenderingControl(), volume));
				setVolume.execute();
				playerState.sendBroPlayerVolume();
				if (lastSetVolumeThread!=null) {
					addPool(lastSetVolumeThread);
					lastSetVolumeThread=null;
				}else {
					setVolumeGroup.setIdle(true);
				}
			}
		});
		setVolumeGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setVolumeGroup");
		return setVolumeGroup;
	}
	
	private ActionGroup creatSeek(final int pro)
	{
		// Whatever runImpl returns, the pending seek is queued or the group is released, so a
		// failed seek does not block later ones.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				runImpl();
				if (lastSeekThread!=null) {
					addPool(lastSeekThread);
					lastSeekThread=null;
				}else {
					setSeekGroup.setIdle(true);
				}
			}

			private void runImpl()
			{
				// Seeks silently: it saves the current volume, sets it to 0, seeks, waits up to
				// failOutTime for TRANSITIONING to end, and then restores the saved volume.
				getPositionInfoGroup.setSleep();
				if (!getVolume.execute()) {
					return;
				}
				// The saved volume is what MUTE and the restore step below use; it comes from the
				// getVolume reply just received.
				playerState.setTempVolume();
				setVolume.setCallback(creatSetVolumeActionCallback(
						masterDmr.getRenderingControl(), 0));
				if (!setVolume.execute()) {
					return;
				}
				// The target is a percentage of the duration from the last position poll, so it
				// needs at least one poll of the current track.
				seek.setCallback(creatSeekActionCallback(masterDmr.getAVTransportServer(),
						pro, playerState.getCurTrackDurationSeconds()));
				seek.execute();
				
				long startTime=System.currentTimeMillis();
				while (true) {
					if (DmrCMDPool.isShutdown()) {
						return;
					}
					if (!masterDmr.isDmrAccessable()) {
						return;
					}
					if ((System.currentTimeMillis()-startTime)>(failOutTime)) {
						break;
					}
					getTransportInfo.execute();
					if (playerState.getState()!=TransportState.TRANSITIONING) {
						break;
					}
				}
				setVolume.setCallback(creatSetVolumeActionCallback(masterDmr.getRenderingControl(),
						playerState.getTempVolume()));
				if (!setVolume.execute()) {
					return;
				}
				// Polling stays asleep for a paused renderer, so a paused seek leaves the shown
				// position unchanged.
				if (playerState.getState()!=TransportState.PAUSED_PLAYBACK) {
					getPositionInfoGroup.setWakeUp();
				}
			}
		});
		setSeekGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setSeekGroup");
		return setSeekGroup;
	}
	
	private void creatGetDmrState() {
		// Refreshes the allowed actions, transport state and current media, in that order; each
		// callback writes its result into PlayerState.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				currentTransportAction.execute();
				getTransportInfo.execute();
				getMediaInfo.execute();
			}
		});
		getDmrStateGroup.addThread(thread, ActionCallbackInfo.MIN_PRIORITY, "getDmrStateGroup");
	}
	
	private void creatGetPositionInfo() {
		// One position poll. For a track started here, three polls in a row with the same
		// remaining time trigger a transport check, and STOPPED means the track ended. For a track
		// started by another controller, only the transport state is checked, on every sixth poll.
		Thread thread=new Thread(new Runnable()
		{
			private long curTrackRemainingSeconds;
			private int positionCount=0;
			// Starting at 5 means the first poll skips the check and the second one makes it (6 >
			// 5); after that, the count returns to 0 and the check repeats every sixth poll.
			private int transportInfoCount=5;
			@Override
			public void run() {
				currentPositionInfo.execute();
				if (!playerState.hasBeencontrol()) {
					if (curTrackRemainingSeconds==playerState.getCurTrackRemainingSeconds()) {
						positionCount++;
						if (positionCount>=3) {
							positionCount=0;
							getTransportInfo();
						}
					}else {
						positionCount=0;
					}
					curTrackRemainingSeconds=playerState.getCurTrackRemainingSeconds();
				}else {
					if (transportInfoCount>5) {
						getTransportInfo.execute();
						transportInfoCount=0;
					}
					transportInfoCount++;
				}
				// Marking idle lets the one-second tick queue the next poll.
				getPositionInfoGroup.setIdle(true);
			}

			private void getTransportInfo()
			{
				getTransportInfo.execute();
				// Polling is put to sleep before the broadcast so that the finished track is not
				// reported again while the app moves on.
				if (playerState.getState()==TransportState.STOPPED) {
					getPositionInfoGroup.setSleep();
					sendBRO("BRO_PLAY_MUSIC_NEXT", null);
				}
			}
		});
		// Marked idle before first use, so the first awake tick queues a poll.
		getPositionInfoGroup.setIdle(true);
		getPositionInfoGroup.addThread(thread, ActionCallbackInfo.MIN_PRIORITY, "getPositionInfoGroup");
	}
	
	private void creatMute()
	{
		// Mutes by saving the current volume and setting 0; the mute flag toggles only after both
		// steps succeed.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				if (!getVolume.execute()) {
					return;
				}
				playerState.setTempVolume();
				setVolume.setCallback(creatSetVolumeActionCallback(
						masterDmr.getRenderingControl() , 0));
				if (!setVolume.execute()) {
					return;
				}
				// setVolume's success path has just stored 0, which leaves mute unchanged, so this
				// toggle turns it from false to true.
				playerState.setMute();
				playerState.sendBroPlayerVolume();
			}
		});
		muteGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "muteGroup");
	}
	
	private void creatStopGroup()
	{
		// Stops the renderer, refreshes the allowed actions and track info, and then broadcasts
		// that stopping finished, whether or not Stop succeeded.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				stopImpl();
				sendBRO("BRO_STOP_MUSIC_FIN", null);
			}

			private void stopImpl()
			{
				 playerState.setIsBusy(true);
				getPositionInfoGroup.setSleep();
				if (!stopMusic.execute()) {
					return;
				}
				currentTransportAction.execute();
				playerState.sendBroPlayerEnableAction();
				playerState.sendTrackInfo();
				playerState.setIsBusy(false);
			}
		});
		stopGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "stopGroup");
	}
	
	private void creatShoutupGroup()
	{
		// Stops the renderer with polling asleep and sends no broadcast; sleep uses it.
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run() {
				stopImpl();
			}
			
			private void stopImpl()
			{
				
				getPositionInfoGroup.setSleep();
				if (!stopMusic.execute()) {
					return;
				}
			}
		});
		shoutupGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "shoutupGroup");
	}
	
	
	
	
	/**
	 * Mirror of the renderer and of the local play modes; every setter that changes something the
	 * UI shows also sends a broadcast.
	 */
	public class PlayerState
	{
		private TransportAction[] PlayerAction;
		public static final int REPEAT_OFF=0;
		public static final int REPEAT_ON=1;
		public static final int REPEAT_ONE=2;
		private int RepeatMode=REPEAT_ON;
		private boolean modeShuffle=false;
		private TransportState PlayerState=TransportState.NO_MEDIA_PRESENT;

		public PlayerState() 
		{
			RepeatMode=REPEAT_ON;
			modeShuffle=false;
		}

		public void setIsBusy(boolean isBusy) {
			this.isBusy = isBusy;
		}

		/**
		 * In repeat-one, shuffle is forced off; otherwise each call flips it.
		 */
		public void setModeShuffle() {
			if (RepeatMode==REPEAT_ONE) {
				disableModeShuffle();
			}else {
				if (isModeShuffle()) {
					disableModeShuffle();
				}else {
					enableModeShuffle();
				}
			}
			
			sendPlayMode();
		}

		public void enableModeShuffle() {
			this.modeShuffle = true;
		}

		public void disableModeShuffle() {
			this.modeShuffle = false;
		}

		/**
		 * Cycles off, on, one, off. Entering repeat-one also turns shuffle off, matching
		 * setModeShuffle.
		 */
		public void setRepeat() {
			if (RepeatMode==REPEAT_OFF) {
				RepeatMode=REPEAT_ON;
			}else if (RepeatMode==REPEAT_ON) {
				RepeatMode=REPEAT_ONE;
				disableModeShuffle();
			}else if (RepeatMode==REPEAT_ONE) {
				RepeatMode=REPEAT_OFF;
			}
			
			sendPlayMode();
		}

		public void setRepeatMode(int RepeatMode) {
			this.RepeatMode = RepeatMode;
		}
        
		public int getRepeatMode() {
			return RepeatMode;
		}

		public boolean isModeShuffle() {
			return modeShuffle;
		}
		
		public void setState(TransportState state)
		{
			PlayerState=state;
		}

		public TransportState getState()
		{
			return PlayerState;
		}


		private boolean enableActionPlay=false;
		private boolean enableActionStop=false;
		private boolean enableActionPause=false;
		private boolean enableActionSeek=false;
		private boolean enableActionNext=false;
		private boolean enableActionPrevious=false;
		private boolean enableActionRecord=false;

		public void resetPlayerAction()
		{
			enableActionPlay=false;
			enableActionStop=false;
			enableActionPause=false;
			enableActionSeek=false;
			enableActionNext=false;
			enableActionPrevious=false;
			enableActionRecord=false;
		}
		
		/**
		 * All flags are cleared first, so an action missing from the new list becomes disabled.
		 */
		public void setPlayerAction(TransportAction[] actions)
		{
			resetPlayerAction();
			String printActions="setPlayerAction ";
	        for(TransportAction ta:actions)
	        {
	        	printActions+=ta+", ";
	        }
	        mLog.i(TAG, printActions);
			for (TransportAction action:actions) {
				switch (action)
				{
				default:
					break;
				case Play://PlayMusic
					enableActionPlay=true;
					break;
				case Stop://StopMusic
					enableActionStop=true;
					break;
				case Pause://PauseMusic
					enableActionPause=true;
					break;
				case Seek://SeekMusic
					// Seek stays disabled for the internet-radio source even when the renderer
					// offers it.
					if (!UPNPPlayerServer.getServerType().equals("Internet Radio"))
					enableActionSeek=true;
					break;
				case Next:
					enableActionNext=true;
					break;
				case Previous:
					enableActionPrevious=true;
					break;
				case Record:
					enableActionRecord=true;
					break;
				}
			}
			
		}
		public boolean isActionStopEnable()
		{
			return enableActionStop;
		}
		public boolean isActionPlayEnable()
		{
			return enableActionPlay;
		}
		public boolean isActionPauseEnable()
		{
			return enableActionPause;
		}
		public boolean isActionSeekEnable()
		{
			return enableActionSeek;
		}

		private String controlBy;
		private String curUri=null;
		private String curMetadata=null;
		private String controlTrackAlbumArt;
		private String controlTrackTittle;
		private String controlTrackAlbum;
		private String controlTrackCreater;

		/**
		 * Called with what the renderer reports as playing; parsing the metadata also decides who
		 * controls the track before the info is broadcast.
		 */
		public void setCurTrack(String curUri, String curMetadata)
		{
			this.curUri=curUri;
			this.curMetadata=curMetadata;
			
			loadCurMetadata(this.curMetadata);
			
			sendTrackInfo();
		}

		/**
		 * A description block whose id equals localId means this manager set the track. Any other
		 * block, or none, means another controller did, and its type is kept as controlBy. Parse
		 * errors are logged and leave the earlier values unchanged.
		 */
		private void loadCurMetadata(String curMetadata)
		{
			if (curMetadata==null || curMetadata.length()==0) {
				return;
			}
			try
			{
				DIDLParser parser = new DIDLParser();
				DIDLContent dl = parser.parse(curMetadata);

				if (dl != null)
				{
					// Only the first item is read, cast to a music track.
					MusicTrack mediaTrack = (MusicTrack) dl.getItems().get(0);
					URI artuUri=mediaTrack
							.getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
					controlTrackAlbumArt = artuUri!=null?artuUri.toString():"";
					controlTrackTittle = mediaTrack.getTitle();
					controlTrackAlbum = mediaTrack.getAlbum();
					controlTrackCreater = mediaTrack.getCreator();
					if (dl.getDescMetadata()!=null && dl.getDescMetadata().size()!=0
							&& dl.getDescMetadata().get(0)!=null 
							&& dl.getDescMetadata().get(0).getId().equals(localId)) {
						controlBy=dl.getDescMetadata().get(0).getType();
						setBeenControl(false);
					}else {
						if (dl.getDescMetadata()!=null && dl.getDescMetadata().size()!=0
								&& dl.getDescMetadata().get(0)!=null) {
							controlBy=dl.getDescMetadata().get(0).getType();
						}else {
							controlBy=null;
						}
						setBeenControl(true);
					}
				}else {
					setBeenControl(true);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				mLog.i(TAG, "loadCurMetadata : " + curMetadata);
			}
		}

		public String getCurUri()
		{
			return curUri;
		}

		public String getCurMetadata()
		{
			return curMetadata;
		}

		private String gonaSetUri=null;
		private String gonaSetMetadata=null;

		/**
		 * Pending track for the next load: written by the browse callback or the radio builder,
		 * read by creatSetTrackThread. A null in either field cancels the load.
		 */
		private void setGonaSetTrack(String gonaSetUri,
				String gonaSetMetadata)
		{
			this.gonaSetUri = gonaSetUri;
			this.gonaSetMetadata = gonaSetMetadata;
		}

		public String getGonaSetUri()
		{
			return gonaSetUri;
		}

		public String getGonaSetMetadata()
		{
			return gonaSetMetadata;
		}

		private int curVolume=0;
		private boolean mute=false;
		private int tempVolume=0;

		public int getCurVolume()
		{
			return curVolume;
		}

		/**
		 * Any positive volume clears mute; a volume of 0 keeps the current mute flag.
		 */
		public void setCurVolume(int curVolume)
		{
			this.curVolume = curVolume;
			if (curVolume>0) {
				mute=false;
			}
		}
		
		private long curTrackRemainingSeconds=0;
		private long curTrackDurationSeconds=0;
		private String curTrackDuration="";
		private String playTime="";
		private int curPlayProcess;
		/**
		 * True means the current track was not started by this manager. It starts true and is set
		 * false when this manager loads a track or recognises its own metadata.
		 */
		private boolean hasBeencontrol=true;
		private boolean isBusy=true;

		/**
		 * Stores one position reply and broadcasts it together with the busy flag.
		 */
		private void setPlayProcess(final long cur,final long max,final int process,
				final String maxOnString,final String currentTime)
		{
			curTrackRemainingSeconds=cur;
			curTrackDurationSeconds=max;
			curPlayProcess=process;
			curTrackDuration=maxOnString;
			playTime=currentTime;
			
			sendPlayProcess();
		}

		public long getCurTrackRemainingSeconds()
		{
			return curTrackRemainingSeconds;
		}


		public long getCurTrackDurationSeconds()
		{
			return curTrackDurationSeconds;
		}

		/**
		 * Flips the flag; MUTE relies on setCurVolume to clear it when the volume is restored to a
		 * positive value.
		 */
		public void setMute() 
		{
			mute=!mute;
		}
        
		public boolean isMute() 
		{
			return mute;
		}
        
		public void setTempVolume()
		{
			tempVolume=curVolume;
		}


		public int getTempVolume()
		{
			return tempVolume;
		}
		
		public boolean hasBeencontrol() 
		{
			return hasBeencontrol;
		}
        
		/**
		 * Returns to the not-controlled-here state with an empty controller name.
		 */
		public void resetHasBeencontrol() 
		{
			hasBeencontrol=true;
			controlBy="";
		}
		
		private String controlByTemp;
		/**
		 * neverSend is true when the flag changes, or when the flag stays the same but controlBy
		 * differs from the last value checked; checkControlBychange is not consulted when the flag
		 * changes. The broadcast goes out only when control lies elsewhere.
		 */
		public void setBeenControl(boolean hasBeencontrol)
		{
			boolean neverSend = (this.hasBeencontrol!=hasBeencontrol)
					||checkControlBychange(controlBy);
			if (this.hasBeencontrol!=hasBeencontrol) {
				this.hasBeencontrol = hasBeencontrol;
			}
			if (hasBeencontrol) {
				sendBroPlayerHasBeenControl(neverSend);
			}
		}
		/**
		 * Remembers the last controller name; two nulls or equal strings count as unchanged, and
		 * any other pair updates the stored name and counts as a change.
		 */
		private boolean checkControlBychange(String controlBy)
		{
			boolean changed=false;
			if ((this.controlByTemp==null&&controlBy==null)
					||(this.controlByTemp!=null&&controlBy!=null&&this.controlByTemp.equals(controlBy))) {
				changed=false;
			}else {
				this.controlByTemp=controlBy;
				changed=true;
			}
			return changed;
		}
		
		/**
		 * Sent on every position reply while polling is awake, about once a second.
		 */
		private void sendPlayProcess()
		{
			Intent proccessIntent=new Intent();
			proccessIntent.putExtra("curTrackRemainingSeconds", curTrackRemainingSeconds);
			proccessIntent.putExtra("curTrackDurationSeconds", curTrackDurationSeconds);
			proccessIntent.putExtra("curPlayProcess", curPlayProcess);
			proccessIntent.putExtra("curTrackDuration", curTrackDuration);
			proccessIntent.putExtra("playTime", playTime);
			proccessIntent.putExtra("isBusy", isBusy);
			
			
			sendBRO("BRO_SEND_CUR_PROCESS_INFO", proccessIntent);
		}
		
		/**
		 * Full snapshot of track, controller, allowed actions and transport state for the UI.
		 */
		public void sendTrackInfo()
		{
			Intent infoIntent=new Intent();
			
			infoIntent.putExtra("isUseAble", true);
			infoIntent.putExtra("curUri", curUri);
			infoIntent.putExtra("hasBeencontrol", hasBeencontrol);
			infoIntent.putExtra("controlBy", controlBy);
			infoIntent.putExtra("controlTrackAlbumArt", controlTrackAlbumArt);
			infoIntent.putExtra("controlTrackTittle", controlTrackTittle);
			infoIntent.putExtra("controlTrackAlbum", controlTrackAlbum);
			infoIntent.putExtra("controlTrackCreater", controlTrackCreater);
			infoIntent.putExtra("isActionPauseEnable", isActionPauseEnable());
			infoIntent.putExtra("isActionPlayEnable", isActionPlayEnable());
			infoIntent.putExtra("isActionSeekEnable", isActionSeekEnable());
			infoIntent.putExtra("isActionStopEnable", isActionStopEnable());
			infoIntent.putExtra("PlayerState", getState().getValue());
			
			mLog.wtf(TAG, "sendTrackInfo hasBeencontrol "+hasBeencontrol);
			
			sendBRO("BRO_SEND_CUR_TRACK_INFO", infoIntent);
		}
		
		public void sendBroPlayerHasBeenControl(boolean neverSend)
		{
			Intent controlIntent=new Intent();
			
			controlIntent.putExtra("neverSend", neverSend);
			controlIntent.putExtra("hasBeencontrol", hasBeencontrol);
			controlIntent.putExtra("controlBy", controlBy);
			controlIntent.putExtra("controlTrackAlbumArt", controlTrackAlbumArt);
			controlIntent.putExtra("controlTrackTittle", controlTrackTittle);
			controlIntent.putExtra("controlTrackAlbum", controlTrackAlbum);
			controlIntent.putExtra("controlTrackCreater", controlTrackCreater);
			
			
			sendBRO("BRO_HAS_BEEN_CONTROL", controlIntent);
		}
		public void sendBroPlayerEnableAction()
		{
			Intent enableIntent=new Intent();
			
			enableIntent.putExtra("isActionPauseEnable", isActionPauseEnable());
			enableIntent.putExtra("isActionPlayEnable", isActionPlayEnable());
			enableIntent.putExtra("isActionSeekEnable", isActionSeekEnable());
			enableIntent.putExtra("isActionStopEnable", isActionStopEnable());
			
			sendBRO("BRO_PLAYER_ENABLE_ACTION", enableIntent);
		}
		
		public void sendBroPlayerVolume()
		{
			Intent volumeIntent=new Intent();
			
			volumeIntent.putExtra("curVolume", curVolume);
			volumeIntent.putExtra("mute", mute);
			
			sendBRO("BRO_SEND_PLAYER_VOLUME", volumeIntent);
		}
		public void sendPlayMode()
		{
			Intent playModeIntent=new Intent();
			
			playModeIntent.putExtra("isModeShuffle", isModeShuffle());
			playModeIntent.putExtra("RepeatMode", getRepeatMode());
			
			sendBRO("BRO_SEND_PLAY_MODE", playModeIntent);
		}
		
	}
	/**
	 * A null extra gets a fresh Intent, so every broadcast carries its action name.
	 */
	private void sendBRO(String Action,Intent Extra)
	{
		if (Extra==null) {
			Extra=new Intent();
		}
		Extra.setAction(Action);
		myCon.sendBroadcast(Extra);
	}
	
	/**
	 * Without a Handler the message is dropped.
	 */
	private void sendMSG(int what)
	{
		if (mHandler != null)
		{
			Message msg = Message.obtain();
			msg.what = what;
			mHandler.sendMessage(msg);
		}
	}

	public PlayerState getPlayerState()
	{
		return playerState;
	}
	

	/**
	 * Running commands see isShutdown in their wait loops and return. A command queued after this
	 * makes the shut-down executor throw RejectedExecutionException, so no command may follow
	 * close.
	 */
	public void close()
	{
		mLog.wtf(TAG, TAG+" close start!!");
		getPositionInfoGroup.setSleep();
		DmrCMDPool.shutdown();
		positionThreadPool.shutdown();
		disableKeepOnLineThread =true;
		keepOnLineThreadPool.shutdown();
		mLog.wtf(TAG, TAG+" close fin!!");
	}

	private DmrGroup creatDmrGroup() {
		return null;
	}

}
