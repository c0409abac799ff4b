/*
 * Controls one UPnP media renderer, the master, and any renderers grouped with it, turning UI
 * requests into AVTransport actions and keeping a PlayerState in step with the device. Commands
 * run as threads held in ActionGroups and are handed to an injected executor by addPool, which
 * drops them unless setDMS has supplied a ContentDirectory service, the master is accessible and
 * setDmrCMDPool has supplied the executor. A track change browses the media server or loads a
 * radio station, sends SetAVTransportURI and Play, then polls GetTransportInfo until the renderer
 * reports PLAYING. A one-second scheduled task submits GetPositionInfo while polling is awake and
 * asks for the next track after a stop, and a GENA subscription on the master's AVTransport
 * service feeds LastChange values into the same PlayerState. wakeup and sleep switch the group
 * between chosen and idle, and close ends the subscription and the polling.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.widget.Toast;

import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;
import com.dravovex.KEF_Remote.UPNPServer.Utility;
import com.dravovex.support.avtransport.callback.SetNextAVTransportURI;
import com.dravovex.support.model.item.MusicTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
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
import org.xmlpull.v1.XmlPullParser;

public class DmrGroup extends DmrGroupDisplayItem {
    private final String TAG = DmrGroup.class.getSimpleName();
    /**
     * Property filter passed to the ContentDirectory Browse in creatBrowseCallback, so the
     * returned DIDL holds only these fields.
     */
    private static final String FILTER = "dc:title,upnp:album,dc:creator,upnp:albumArtURI,res@duration,res@size,res,upnp:originalTrackNumber";
    private UpnpService upnpService;
    private Context myCon;
    private Handler mHandler;

    private DmrDevice masterDmr;
    /**
     * Set by close(); the subscription's ended() reads it and does not resubscribe once it is
     * true.
     */
    private boolean isClose;
    /**
     * Starts true and is flipped by wakeup, sleep and the set-track thread; while it is true,
     * eventReceived drops GENA events instead of updating PlayerState.
     */
    private boolean isSleep;
    /**
     * Only setGroupName uses this, and it creates a new request object on each call.
     */
    private HttpPost httpPost;
    private DMRControlManager.ControlMetadata controlMetadata;
    private ShoutCastLoader shoutCastLoader;

    private ArrayList<DmrDevice> dmrList = new ArrayList<DmrDevice>();
    private NowPlayingListInfo nowPlayingListInfo;

    /**
     * Supplied by setDMS; a null value also clears dmsAccessable, which blocks every command in
     * addPool.
     */
    private Service ContentDirectory;
    /**
     * Executor injected by setDmrCMDPool; addPool runs every command on it, so it must be set
     * before the first command, and each wait loop below ends once it is shut down.
     */
    private ExecutorService DmrCMDPool;
    /**
     * Gates addPool and the polling tick's position request; setDMS and setDmsAccessable change
     * it.
     */
    private boolean dmsAccessable;

    private PlayerState playerState;
    /**
     * Holds only the newest seek asked for while another seek is running; the running seek submits
     * it when finished, so seek positions in between are skipped.
     */
    private Thread lastSeekThread;

    // Uncontinuous Action
    private ActionCallbackInfo stopMusic;
    /**
     * Each holder wraps one AVTransport action. SetAVTransportURI, SetNextAVTransportURI and Seek
     * get a fresh callback per request because their arguments change; the others are built once
     * in initDMRAction against the master's AVTransport service.
     */
    private ActionCallbackInfo setAVTransportURI;
    private ActionCallbackInfo setNextAVTransportURI;
    private ActionCallbackInfo playMusic;
    private ActionCallbackInfo pauseMusic;
    private ActionCallbackInfo currentTransportAction;
    private ActionCallbackInfo getTransportInfo;
    private ActionCallbackInfo currentPositionInfo;
    private ActionCallbackInfo seek;
    private ActionCallbackInfo getMediaInfo;
    private ActionCallbackInfo browse;
    /**
     * Holds the GENA subscription to the master's AVTransport service; ended() replaces it with a
     * new one unless the group is closed.
     */
    private ActionCallbackInfo receivedSubscription;

    // continuous Action
    private ActionGroup setTrack = new ActionGroup();
    /**
     * Each group carries one thread. play, pause, state, position, stop, shoutup and lock threads
     * are built once in initDMRAction and resubmitted; setTrack and seek get a new thread per
     * request.
     */
    private ActionGroup setPlay = new ActionGroup();
    private ActionGroup setPause = new ActionGroup();
    private ActionGroup setSeekGroup = new ActionGroup();
    private ActionGroup getDmrStateGroup = new ActionGroup();
    private ActionGroup getPositionInfoGroup = new ActionGroup();
    private ActionGroup stopGroup = new ActionGroup();
    private ActionGroup shoutupGroup = new ActionGroup();
    private ActionGroup setLockGroup = new ActionGroup();

    /**
     * Both formatters are switched to UTC in the constructor because durations are turned into
     * Dates from epoch millis; in a local time zone the offset would be added to the shown time.
     */
    private SimpleDateFormat durationLongFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat durationShortFormat = new SimpleDateFormat("mm:ss");

    private Runnable positionThreadRunnable;
    /**
     * Timeout in milliseconds for the wait loops; the set-track loop resends after 10000 ms and
     * gives up after 15000 ms.
     */
    private final int failOutTime = 10000;

    /**
     * Single thread that runs positionThreadRunnable once a second; close() shuts it down only
     * when the track was not set from here.
     */
    private ScheduledExecutorService positionThreadPool = Executors.newScheduledThreadPool(1);

    // construct and initialization
    public DmrGroup(DmrDevice masterDmr, UpnpService upnpService, Context myCon, Handler mHandler) {
        // The group starts asleep, so GENA events are ignored until wakeup() is called.
        isSleep=true;
        isClose=false;

        this.myCon = myCon;
        this.mHandler=mHandler;
        this.upnpService=upnpService;
        durationLongFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationShortFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Callback holders start without callbacks; initDMRAction and the per-request builders
        // attach them later.
        playerState = new PlayerState(myCon);
        stopMusic = new ActionCallbackInfo(upnpService);
        setAVTransportURI = new ActionCallbackInfo(upnpService);
        setNextAVTransportURI = new ActionCallbackInfo(upnpService);
        playMusic = new ActionCallbackInfo(upnpService);
        pauseMusic = new ActionCallbackInfo(upnpService);
        currentTransportAction = new ActionCallbackInfo(upnpService);
        getTransportInfo = new ActionCallbackInfo(upnpService);
        currentPositionInfo = new ActionCallbackInfo(upnpService);
        seek = new ActionCallbackInfo(upnpService);
        getMediaInfo = new ActionCallbackInfo(upnpService);
        browse = new ActionCallbackInfo(upnpService);
        receivedSubscription = new ActionCallbackInfo(upnpService);

        // Once a second: submits a position request when polling is awake, watches for the
        // renderer stopping on its own, counts play time and rebroadcasts track info. Its counters
        // persist across ticks because the same Runnable instance is rescheduled.
        positionThreadRunnable = new Runnable() {
            private int count = 0;
            private int stopSingleCount = 0;
            private int broPlayerInfoCount = 0;

            @Override
            public void run() {
                // Without an accessible master the tick does nothing, not even the track-info
                // broadcast.
                if(DmrGroup.this.masterDmr == null || !DmrGroup.this.masterDmr.isDmrAccessable()) {
                    return;
                }

                // Polling is put to sleep during track changes, seeks, stop and sleep(); those
                // ticks return here so no stale position overwrites the new state.
                if(getPositionInfoGroup.isSleep()) {
                    return;
                }

                // Marking the group busy before submitting keeps one position request in flight;
                // the position thread sets it idle again at the end of its run.
                if (dmsAccessable && getPositionInfoGroup.isIdle()) {
                    getPositionInfoGroup.setIdle(false);
                    addPool(getPositionInfoGroup.getThread());
                }

                // When hasBeencontrol is false (setMusicById clears it), a STOPPED state seen on
                // five ticks in a row counts as the end of the track: ticks one to four raise
                // stopSingleCount from 0 to 4, and on the fifth, 4 > 3 sends BRO_PLAY_MUSIC_NEXT
                // and sleeps polling.
                if (!playerState.hasBeencontrol()) {
                    if (playerState.getState() == TransportState.STOPPED) {
                        mLog.i(TAG, "playerState STOPPED ");
                        if (stopSingleCount > 3) {
                            stopSingleCount = 0;
                            getPositionInfoGroup.setSleep();
                            sendBRO("BRO_PLAY_MUSIC_NEXT", null);
                        }
                        // Any state other than STOPPED resets the run, so a short STOPPED between
                        // tracks does not trigger the next-track request.
                        stopSingleCount++;
                    } else {
                        stopSingleCount = 0;
                    }
                }

                // Advances the play-time estimate between position replies while the renderer
                // plays.
                if (playerState.getState() == TransportState.PLAYING) {
                    playerState.countPlayProcess();
                }

                // Broadcasts track info every third tick, about every three seconds.
                broPlayerInfoCount++;
                if (broPlayerInfoCount >= 3) {
                    broPlayerInfoCount = 0;
                    playerState.sendTrackInfo();
                }
            }
        };
        // Polling begins asleep; the first tick runs after one second and then every second.
        getPositionInfoGroup.setSleep();
        positionThreadPool.scheduleAtFixedRate(positionThreadRunnable, 1, 1, TimeUnit.SECONDS);

        nowPlayingListInfo = new NowPlayingListInfo();
        // setMasterDmr must come before initDMRAction, whose subscription reads this.masterDmr.
        setMasterDmr(masterDmr);
        initDMRAction(this.masterDmr);

        // The group's id, addability and name are taken from the master device.
        super.setID(masterDmr.getID());
        super.setAddAble(masterDmr.isDmrMasterAccessable());
        super.setGroupName(this.masterDmr.getDmrDeviceName());
    }

    public void setDmrCMDPool(ExecutorService DmrCMDPool) {
        this.DmrCMDPool = DmrCMDPool;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setShoutCastLoader(ShoutCastLoader shoutCastLoader) {
        this.shoutCastLoader=shoutCastLoader;
    }

    // group manager
    public void addDmr(DmrDevice dmr, String groupid) {
        // Three guards: the master must be usable, groupid must equal the master's id, and the new
        // device must be usable; otherwise the call does nothing.
        if (this.masterDmr==null || !this.masterDmr.isDmrMasterAccessable()) {
            return;
        }
        if (groupid == null || !groupid.equals(this.masterDmr.getID())) {
            return;
        }
        if (dmr == null || !dmr.isDmrMasterAccessable()) {
            return;
        }

        // The first addition turns the master into a party master and puts it at index 0 of
        // dmrList, so a grouped list holds the master first; rebuildParty relies on that order.
        if (!this.masterDmr.getMaster()) {
            this.masterDmr.setMaster();
            this.dmrList.add(this.masterDmr);
            super.refleshDmrItemList(this.dmrList);
        }

        // Duplicates are found by UPnP device identity; a duplicate is not added again but still
        // receives setSalve below.
        boolean exist = false;
        for (DmrDevice nowDmr : this.dmrList) {
            if (nowDmr.getDmr().getIdentity().equals(dmr.getDmr().getIdentity())) {
                exist = true;
            }
        }
        if (!exist) {
            this.dmrList.add(dmr);
            super.refleshDmrItemList(this.dmrList);
        }
        // Joins the device to the master's party id even if it was already listed.
        dmr.setSalve(this.masterDmr.getPartyId());
    }

    /**
     * Ignored unless the master is usable and groupid matches its id. Every listed device, the
     * master included, leaves the party, the list is emptied and the UI list refreshed, then the
     * master leaves again and the group name is reset to the device name.
     */
    public void leaveAllParty(String groupid) {
        if (this.masterDmr == null || !this.masterDmr.isDmrMasterAccessable()) {
            return;
        }
        if (groupid == null || !groupid.equals(this.masterDmr.getID())) {
            return;
        }

        for (DmrDevice dmr : this.dmrList) {
            dmr.leaveParty();
        }
        this.dmrList.clear();
        super.refleshDmrItemList(this.dmrList);
        this.masterDmr.leaveParty();
        this.setGroupName(this.masterDmr.getDmrDeviceName());
    }

    /**
     * Returns false when either device is unusable or dmr matches neither a member nor the master;
     * otherwise removes the matching member, makes dmr leave the party and returns true.
     */
    public boolean delDmr(DmrDevice dmr) {
        if (this.masterDmr==null || !this.masterDmr.isDmrMasterAccessable()) {
            return false;
        }
        if(dmr==null || !dmr.isDmrMasterAccessable()) {
            return false;
        }

        if(!checkDmrExist(dmr)) {
            return false;
        }

        for (DmrDevice nowDmr : this.dmrList) {
            if (nowDmr.isSameDmr(dmr)) {
                // The break right after remove keeps the for-each loop from advancing over the
                // changed list.
                this.dmrList.remove(nowDmr);
                break;
            }
        }

        dmr.leaveParty();

        // When the last member is gone, the master also leaves and the group falls back to the
        // master's own name.
        if (dmrList.size() == 0) {
            this.masterDmr.leaveParty();
            this.setGroupName(this.masterDmr.getDmrDeviceName());
        }

        super.refleshDmrItemList(this.dmrList);
        return true;
    }

    /**
     * Rebuilds the group as the master alone, then renames it through setGroupName.
     */
    public void creatGroup(String groupName) {
        if(this.masterDmr!=null) {
            this.masterDmr.setMaster();
            this.dmrList.clear();
            this.dmrList.add(this.masterDmr);
            super.refleshDmrItemList(this.dmrList);
        }
        setGroupName(groupName);
    }

    /**
     * When a master exists and getMaster() is false, updates the display name and the device name,
     * then POSTs the name as the DMPName form field to the master's goform endpoint on the calling
     * thread, which can block up to the timeouts. Errors are swallowed. Otherwise only the display
     * name changes.
     */
    @Override
    public void setGroupName(String groupName) {
        if(this.masterDmr!=null && !this.masterDmr.getMaster()) {
            super.setGroupName(groupName);
            this.masterDmr.setDmrDeviceName(groupName);
            super.setMasterDmr(this.masterDmr);
            try {
                String url = "http://" + this.masterDmr.getHostIp() + "/goform/aformHandlerConfigureDMPName";
                httpPost = new HttpPost(url);
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                paramList.add(new BasicNameValuePair("DMPName", groupName));
                UrlEncodedFormEntity entitiy = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
                httpPost.setEntity(entitiy);
                HttpClient httpClient = new DefaultHttpClient();
                // 30 * 1000 gives 30000 ms for both connect and socket read.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    mLog.wtf(TAG, "post success " + url);
                }
                // The request is aborted and the client shut down whatever the status, releasing
                // the connection; a 200 status only adds a log line.
                httpPost.abort();
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                ;
            }
        } else {
            super.setGroupName(groupName);
        }
    }

    /**
     * True when the device matches any member or the master; the whole list is scanned with no
     * early exit. masterDmr must not be null.
     */
    public boolean checkDmrExist(Device device) {
        boolean exist = false;

        for (DmrDevice dmr : this.dmrList) {
            if (dmr.isSameDmr(device)) {
                exist = true;
            }
        }

        if (this.masterDmr.isSameDmr(device)) {
            exist = true;
        }

        return exist;
    }

    /**
     * Same check as the Device overload, for a DmrDevice.
     */
    public boolean checkDmrExist(DmrDevice dmr) {
        boolean exist = false;

        for (DmrDevice thisDmr : this.dmrList) {
            if (thisDmr.isSameDmr(dmr)) {
                exist = true;
            }
        }

        if (this.masterDmr.isSameDmr(dmr)) {
            exist = true;
        }

        return exist;
    }

    // route impl
    public void wakeup() {
        // Marks the group chosen, clears isSleep, enables polling, submits the one-shot state
        // query (transport actions, transport info, media info), rebroadcasts the previous,
        // current and next tracks, and re-executes the subscription when one exists.
        mLog.w(TAG, this.masterDmr.getDmrDeviceName() + " wakeup");

        super.setChoose(true);
        playerState.setChoose(true);
        setSleep(false);
        getPositionInfoGroup.setWakeUp();

        addPool(getDmrStateGroup.getThread());
        sendCurTrackInfo();

        if(receivedSubscription.getCallback()!=null) {
            receivedSubscription.execute();
        }
    }

    /**
     * Sends the three tracks from nowPlayingListInfo as one Parcelable array under CurrentTracks,
     * in the order previous, current, next.
     */
    private void sendCurTrackInfo() {
        Intent intent = new Intent();
        intent.setAction("BRO_SEND_CUR_TRACKS_DISPLAY_INFO");
        intent.putExtra("CurrentTracks"
                , new Parcelable[] { nowPlayingListInfo.getPreviousTrack()
                                   , nowPlayingListInfo.getCurrentTrack()
                                   , nowPlayingListInfo.getNextTrack() });
        myCon.sendBroadcast(intent);
    }

    /**
     * Reverse of wakeup: unchooses the group, sets isSleep, sleeps polling and ends the
     * subscription; events that still arrive are dropped by eventReceived while isSleep is true.
     */
    public void sleep() {
        mLog.w(TAG, this.masterDmr.getDmrDeviceName() + " sleep");

        super.setChoose(false);
        playerState.setChoose(false);
        setSleep(true);
        getPositionInfoGroup.setSleep();

        if(receivedSubscription.getCallback()!=null) {
            receivedSubscription.getCallback().end();
        }
    }


    /**
     * Logs the device name and flag on each call; eventReceived calls it for every event.
     */
    public boolean isSleep() {
        mLog.w(TAG, this.masterDmr.getDmrDeviceName() + isSleep);
        return isSleep;
    }

    private void setSleep(boolean isSleep) {
        this.isSleep = isSleep;
        mLog.w(TAG, this.masterDmr.getDmrDeviceName() + " setSleep " + this.isSleep);
    }

    // close impl
    public void close() {
        // isClose is set before ending the subscription so that ended() sees it and does not
        // subscribe again.
        setClose(true);

        if(receivedSubscription.getCallback()!=null) {
            receivedSubscription.getCallback().end();
        }

        // Polling sleeps in every case, but the scheduler is shut down only when hasBeencontrol is
        // false; otherwise ticks keep firing and return early.
        getPositionInfoGroup.setSleep();
        if(!playerState.hasBeencontrol()) {
            positionThreadPool.shutdown();
        }
    }
    
    // content directory Service and initialization
    public void setDMS(Service ContentDirectory) {
        // A null service means no media server: dmsAccessable goes false, which blocks addPool,
        // and reset() sleeps polling and broadcasts NO_MEDIA_PRESENT.
        this.ContentDirectory=ContentDirectory;

        if(this.ContentDirectory==null) {
            dmsAccessable=false;
            reset();
        }else{
            dmsAccessable=true;
        }
        mLog.w(TAG, "setDMS dmsAccessable " + dmsAccessable);
        initDMSAction();
    }

    public boolean isDMSAccessable() {
        return dmsAccessable;
    }

    /**
     * Only readies the browse holder; the Browse callback with a track id is built per request in
     * the set-track thread.
     */
    private void initDMSAction() {
        if(dmsAccessable) {
            browse.setCallback();
        }
    }

    /**
     * Sleeps polling, clears the control flag, sets NO_MEDIA_PRESENT and broadcasts it so the UI
     * shows no track.
     */
    private void reset() {
        getPositionInfoGroup.setSleep();
        this.playerState.resetHasBeencontrol();

        this.playerState.setState(TransportState.NO_MEDIA_PRESENT);
        this.playerState.sendTrackInfo();
    }

    // renderer Service and initialization
    private void initDMRAction(DmrDevice dmr) {
        // An unusable master leaves every callback unset and no thread groups or subscription are
        // built.
        if(dmr == null || !dmr.isDmrAccessable()) {
            return;
        }

        // Creator methods return null when the AVTransport service lacks the action, so a holder
        // can end up with a null callback.
        this.stopMusic.setCallback(creatStopActionCallback(dmr.getAVTransportServer()));
        // No-argument setCallback for the actions whose callbacks are rebuilt with new arguments
        // on each request.
        this.setAVTransportURI.setCallback();
        this.setNextAVTransportURI.setCallback();
        this.playMusic.setCallback(creatPlayActionCallback(dmr.getAVTransportServer()));
        this.pauseMusic.setCallback(creatPauseActionCallback(dmr.getAVTransportServer()));
        this.currentTransportAction.setCallback(creatGetCurrentTransportActionsCallback(dmr.getAVTransportServer()));
        this.getTransportInfo.setCallback(creatGetTransportInfoActionCallback(dmr.getAVTransportServer()));
        this.currentPositionInfo.setCallback(creatGetPositionInfoActionCallback(dmr.getAVTransportServer()));
        this.seek.setCallback();
        this.getMediaInfo.setCallback(creatGetMediaInfoActionCallback(dmr.getAVTransportServer()));

        // Thread groups are built after the callbacks they execute; each reads the holder fields
        // when it runs.
        creatPlay();
        creatPause();
        creatGetDmrState();
        creatGetPositionInfo();
        creatStopGroup();
        creatShoutupGroup();
        creatSetLockGroup();

        // Subscribes to the master's AVTransport events; eventReceived routes LastChange values
        // into PlayerState.
        this.receivedSubscription.setCallback(creatSubscriptionCallback(masterDmr.getAVTransportServer()));
        this.receivedSubscription.execute();
    }

    /**
     * Drops the first member that reports getMaster(), makes it leave, then promotes index 0 to
     * master and joins the rest to its party. Example: [A master, B, C] becomes [B, C], B set as
     * master, C setSalve with B's party id. An emptied list leaves masterDmr null.
     */
    private void rebuildParty() {
        if(this.masterDmr == null || !this.masterDmr.isDmrMasterAccessable()) {
            return;
        }
        for (DmrDevice dmr : this.dmrList) {
            if (dmr.getMaster()) {
                dmr.leaveParty();
                // Removing and breaking at once keeps the for-each loop from running on the
                // changed list.
                this.dmrList.remove(dmr);
                this.masterDmr = null;
                break;
            }
        }

        if (this.dmrList.size() == 0) {
            return;
        }

        this.masterDmr = this.dmrList.get(0);
        if (this.masterDmr != null && this.masterDmr.isDmrMasterAccessable()) {
            this.masterDmr.setMaster();
        }

        // With one member left there is no one to join to the new party.
        if (dmrList.size() <= 1) {
            return;
        }

        for (int i = 1; i < this.dmrList.size(); i++) {
            dmrList.get(i).setSalve(this.masterDmr.getPartyId());
        }
    }

    @Override
    public int getDmrListSize() {
        if (dmrList!=null) {
            return dmrList.size();
        }else{
            return 0;
        }
    }

    public ArrayList<DmrDevice> getDmrList() {
        return dmrList;
    }

    /**
     * Stores the caller's list itself; later changes through either reference affect both.
     */
    public void setDmrList(ArrayList<DmrDevice> dmrList) {
        this.dmrList=dmrList;
    }

    public DmrDevice getMasterDmr() {
        return masterDmr;
    }

    /**
     * Updates the display item and this field only; the fixed callbacks made by initDMRAction are
     * not rebuilt here.
     */
    @Override
    public void setMasterDmr(DmrDevice masterDmr) {
        super.setMasterDmr(masterDmr);
        this.masterDmr=masterDmr;
    }

    // player control
    public void PLAY() {
        // Submits the play thread built once in initDMRAction.
        addPool(setPlay.getThread());
    }

    public void PAUSE() {
        // Branches on the global server type: a media server track pauses, an internet radio
        // stream is stopped instead, and any other type does nothing.
        if(UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")) {
            addPool(setPause.getThread());
        }else if(UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")) {
            STOP();
            return;
        }else{
            return;
        }
    }

    public void STOP() {
        addPool(stopGroup.getThread());
    }

    /**
     * NEXT and BACK both load the given id; which track comes next or before is chosen by the
     * caller.
     */
    public void NEXT(String trackId) {
        setMusicById(trackId);
    }

    public void BACK(String trackId) {
        setMusicById(trackId);
    }

    public void PLAY_CUR_SONG(String trackId) {
        // A null id stops playback; a locked group set from elsewhere only shows a Toast, so this
        // must run on a thread with a Looper; a paused renderer resumes with PLAY instead of
        // reloading the track.
        if (trackId == null) {
            STOP();
        }else{
            if (playerState.hasBeencontrol() && playerState.isLock()) {
                Toast.makeText(myCon, this.masterDmr.getDmrDeviceName() + " is Lock !", Toast.LENGTH_LONG).show();
            } else {
                if (playerState.getState() == TransportState.PAUSED_PLAYBACK) {
                    PLAY();
                } else {
                    setMusicById(trackId);
                }
            }
        }
    }

    public void REPEAT() {
        this.playerState.setRepeat();
    }

    public int GET_REPEAT() {
        return this.playerState.getRepeatMode();
    }

    public void SHUFFLE() {
        this.playerState.setModeShuffle();
    }

    public boolean GET_SHUFFLE() {
        return this.playerState.isModeShuffle();
    }

    public void MUTE() {
        this.masterDmr.MUTE();
    }

    public void GET_VOLUME() {
        // An ungrouped master is asked alone; in a group every member is asked, and the master is
        // among them at index 0.
        if (this.dmrList.size() == 0) {
            this.masterDmr.GET_VOLUME();
        } else {
            for (DmrDevice dmr : this.dmrList) {
                dmr.GET_VOLUME();
            }
        }
    }

    public void SEEK(int progress) {
        // When no seek is running, the seek group is marked busy only when addPool will really
        // submit, under the same conditions addPool checks, since otherwise no thread would set it
        // idle again. Example: drags to 30, 50 and 70 during a seek send 30, keep 50 then replace
        // it by 70, and send 70 when 30 finishes.
        if (setSeekGroup.isIdle()) {
            if (dmsAccessable && masterDmr != null && masterDmr.isDmrAccessable()) {
                setSeekGroup.setIdle(false);
            }
            addPool(creatSeek(progress).getThread());
        } else {
            lastSeekThread = creatSeek(progress).getThread();
        }
    }

    /**
     * With a display item, sets volume only on the member whose id matches and does nothing when
     * none matches; with null, sets the master's volume.
     */
    public void SET_VOLUME(int volume, DmrDisplayItem dmrDisplayItem) {
        if (dmrDisplayItem != null) {
            for (DmrDevice dmr : this.dmrList) {
                if (dmrDisplayItem.getId().equals(dmr.getID())) {
                    dmr.SET_VOLUME(volume);
                    return;
                }
            }
            return;
        }
        this.masterDmr.SET_VOLUME(volume);
    }

    public void GET_PLAY_MODE() {
        this.playerState.sendPlayMode();
    }

    public void SEND_ENABLE_ACTION() {
        this.playerState.sendBroPlayerEnableAction();
    }

    // local control impl
    private void setMusicById(String TrackId) {
        // A null id only shows a Toast, so callers must be on a thread with a Looper.
        if (TrackId == null) {
            Toast.makeText(myCon, "Please select a song to play!", Toast.LENGTH_LONG).show();
            return;
        }

        // Clearing the control flag before submitting makes the stop detection in polling treat
        // this track's end as the cue for the next track.
        this.playerState.setBeenControl(false);
        addPool(creatSetTrackThread(TrackId).getThread());
    }

    public void SET_LOCK() {
        addPool(this.setLockGroup.getThread());
    }

    // action call back creater

    private Stop creatStopActionCallback(Service avtransportService) {
        // Unlike the other creators, this one builds the callback without checking that the
        // service offers the action.
        return new Stop(avtransportService) {
            @Override
            public void success(ActionInvocation invocation) {
                StopActionCallbackImpl();
                ActionCallbackSuccessImpl(stopMusic, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                ActionCallbackFailureImpl(stopMusic, invocation, operation, defaultMsg);
            }
        };
    }

    /**
     * Returns null when the service lacks the action. On success the renderer-specific hook runs
     * before the holder is marked successful and idle.
     */
    private SetAVTransportURI creatSetAVTransportURIActionCallback(Service avtransportService, String CurrentURI, String CurrentURIMetaData) {
        if (avtransportService.getAction("SetAVTransportURI") == null) {
            return null;
        } else {
            return new SetAVTransportURI(avtransportService, CurrentURI, CurrentURIMetaData) {
                @Override
                public void success(ActionInvocation invocation) {
                    SetAVTransportURICallbackImpl();
                    ActionCallbackSuccessImpl(setAVTransportURI, invocation);
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(setAVTransportURI, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * Same shape as the SetAVTransportURI creator; the set-track and lock threads supply the URI
     * and metadata.
     */
    private SetNextAVTransportURI creatSetNextAVTransportURIActionCallback(Service avtransportService, String NextURI, String NextURIMetaData) {
        if (avtransportService.getAction("SetNextAVTransportURI") == null) {
            return null;
        } else {
            return new SetNextAVTransportURI(avtransportService, NextURI, NextURIMetaData) {
                @Override
                public void success(ActionInvocation invocation) {
                    SetNextAVTransportURICallbackImpl();
                    ActionCallbackSuccessImpl(setNextAVTransportURI, invocation);
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(setNextAVTransportURI, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * Returns null when the service lacks Play; success records PLAYING in PlayerState before the
     * holder is marked done.
     */
    private Play creatPlayActionCallback(Service avtransportService) {
        if (avtransportService.getAction("Play") == null) {
            return null;
        } else {
            return new Play(avtransportService) {
                @Override
                public void success(ActionInvocation invocation) {
                    PlayCallbackImpl();
                    ActionCallbackSuccessImpl(playMusic, invocation);
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(playMusic, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * Returns null when the service lacks Pause; success records PAUSED_PLAYBACK.
     */
    private Pause creatPauseActionCallback(Service avtransportService) {
        if (avtransportService.getAction("Pause") == null) {
            return null;
        } else {
            return new Pause(avtransportService) {
                @Override
                public void success(ActionInvocation invocation) {
                    PauseCallbackImpl();
                    ActionCallbackSuccessImpl(pauseMusic, invocation);
                }
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(pauseMusic, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * The received action list becomes PlayerState's allowed actions, which the set-track, play
     * and pause threads check before sending Stop, Play or Pause.
     */
    private GetCurrentTransportActions creatGetCurrentTransportActionsCallback(Service avtransportService) {
        if (avtransportService.getAction("GetCurrentTransportActions") == null) {
            return null;
        } else {
            return new GetCurrentTransportActions(avtransportService) {
                @Override
                public void received(ActionInvocation invocation, TransportAction[] actions) {
                    GetCurrentTransportActionsCallbackImpl(actions);
                    ActionCallbackReceivedImpl(currentTransportAction, invocation);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(currentTransportAction, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * The reported transport state is copied into PlayerState; the wait loops poll it through this
     * callback.
     */
    private GetTransportInfo creatGetTransportInfoActionCallback(Service avtransportService) {
        if (avtransportService.getAction("GetTransportInfo") == null) {
            return null;
        } else {
            return new GetTransportInfo(avtransportService) {
                @Override
                public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                    GetTransportInfoCallbackImpl(transportInfo);
                    ActionCallbackReceivedImpl(getTransportInfo, invocation);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(getTransportInfo, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * Position replies go through GetPositionInfoCallbackImpl, which ignores them while polling
     * sleeps.
     */
    private GetPositionInfo creatGetPositionInfoActionCallback(Service avtransportService) {
        if (avtransportService.getAction("GetPositionInfo") == null) {
            return null;
        } else {
            return new GetPositionInfo(avtransportService) {
                @Override
                public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                    GetPositionInfoCallbackImpl(positionInfo);
                    ActionCallbackReceivedImpl(currentPositionInfo, invocation);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(currentPositionInfo, invocation, operation, defaultMsg);
                }
            };
        }
    }

    private Seek creatSeekActionCallback(Service avtransportService, int seekPercent, long totleInSeond) {
        if (avtransportService.getAction("Seek") == null) {
            return null;
        } else {
            // Seek target is H:MM:SS computed from a percent, e.g. a 240 s track at 25
            // gives "0:01:00"; the multiply comes before the divide so the percent is not truncated to
            // zero.
            long targetSeconds = totleInSeond * seekPercent / 100;
            // Locale.US keeps the digits ASCII whatever the device locale, e.g. 3725 s at 50 gives
            // 1862 s and "0:31:02".
            String target = String.format(Locale.US, "%d:%02d:%02d", targetSeconds / 3600, (targetSeconds % 3600) / 60, targetSeconds % 60);
            // REL_TIME seeks to a position measured from the start of the current track.
            return new Seek(avtransportService, SeekMode.REL_TIME, target) {
                @Override
                public void success(ActionInvocation invocation) {
                    SeekCallbackImpl();
                    ActionCallbackSuccessImpl(seek, invocation);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(seek, invocation, operation, defaultMsg);
                }
            };
        }
    }

    /**
     * Media info gives the current URI and its metadata, used on wakeup to learn what the renderer
     * is already playing.
     */
    private GetMediaInfo creatGetMediaInfoActionCallback(Service avtransportService) {
        if (avtransportService.getAction("GetMediaInfo") == null) {
            return null;
        } else {
            return new GetMediaInfo(avtransportService) {
                @Override
                public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                    GetMediaInfoCallbackImpl(mediaInfo);
                    ActionCallbackReceivedImpl(getMediaInfo, invocation);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    ActionCallbackFailureImpl(getMediaInfo, invocation, operation, defaultMsg);
                }
            };
        }
    }

    // action call back impl for ActionCallbackInfo
    private void ActionCallbackSuccessImpl(ActionCallbackInfo info, ActionInvocation invocation) {
        // The three bookkeeping helpers all set idle, so a holder counts as finished whether the
        // call succeeded, returned data or failed; only failure sets success false.
        info.setSuccess(true);
        info.setIdle(true);
        mLog.i(TAG, "Action Success " + invocation.getAction().getName());
    }
    private void ActionCallbackFailureImpl(ActionCallbackInfo info, ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        info.setSuccess(false);
        info.setIdle(true);
        mLog.e(TAG, "Action Failure " + invocation.getAction().getName() + defaultMsg);
    }
    private void ActionCallbackReceivedImpl(ActionCallbackInfo info, ActionInvocation invocation) {
        info.setSuccess(true);
        info.setIdle(true);
        mLog.i(TAG, "Action Received " + invocation.getAction().getName());
    }

    // action call back impl for ActionCallback
    private void SeekCallbackImpl() {

    }
    private void SetAVTransportURICallbackImpl(){

    }
    private void SetNextAVTransportURICallbackImpl(){

    }
    private void StopActionCallbackImpl() {
        // The state is recorded as soon as Stop succeeds, before any transport-info reply confirms
        // it.
        playerState.setState(TransportState.STOPPED);
    }
    private void PlayCallbackImpl() {
        playerState.setState(TransportState.PLAYING);
    }
    private void PauseCallbackImpl() {
        playerState.setState(TransportState.PAUSED_PLAYBACK);
    }
    private void GetCurrentTransportActionsCallbackImpl(TransportAction[] actions) {
        playerState.setPlayerAction(actions);
    }
    private void GetTransportInfoCallbackImpl(TransportInfo transportInfo) {
        TransportState state = transportInfo.getCurrentTransportState();
        playerState.setState(state);
    }
    private void GetPositionInfoCallbackImpl(PositionInfo positionInfo) {
        // A reply that arrives after a track change or seek has put polling to sleep is discarded
        // so it cannot overwrite the new track.
        if (getPositionInfoGroup.isSleep()) {
            return;
        }
        long curTrackRemainingSeconds = positionInfo.getTrackRemainingSeconds();
        long curTrackDurationSeconds = positionInfo.getTrackDurationSeconds();
        int playProgress = positionInfo.getElapsedPercent();

        String playedTimes = positionInfo.getRelTime();
        Date totleDur = null;
        String totleTimes = null;
        // The duration in seconds is turned into a Date from epoch millis and formatted in UTC as
        // a time of day, e.g. 245 s prints as "04:05".
        totleDur = new Date(curTrackDurationSeconds * 1000);
        // Durations of an hour or more use HH:mm:ss, shorter ones mm:ss, e.g. 245 s gives "04:05".
        // The Date is built from epoch millis, so the formatters work in UTC.
        if (curTrackDurationSeconds >= 60 * 60) {
            totleTimes = durationLongFormat.format(totleDur);
        } else {
            totleTimes = durationShortFormat.format(totleDur);
            // For tracks under an hour the elapsed time is reparsed and shortened, e.g. "00:02:05"
            // becomes "02:05"; if parsing fails the raw relative time stays.
            try {
                Date d = durationLongFormat.parse(positionInfo.getRelTime());
                playedTimes = durationShortFormat.format(d);
            } catch (Exception ex) {
            }
        }

        // Track URI and metadata are stored along with the progress figures on every reply.
        playerState.setCurTrack(positionInfo.getTrackURI(), positionInfo.getTrackMetaData());
        playerState.setPlayProcess(curTrackRemainingSeconds, curTrackDurationSeconds, playProgress, totleTimes, playedTimes);
    }
    private void GetMediaInfoCallbackImpl(MediaInfo mediaInfo) {
        playerState.setCurTrack(mediaInfo.getCurrentURI(), mediaInfo.getCurrentURIMetaData());
    }

    // action thread creator
    public void setControlMetadata(DMRControlManager.ControlMetadata controlMetadata) {
        this.controlMetadata=controlMetadata;
    }

    /**
     * Builds a new thread per request and stores it in the setTrack group at MAX_PRIORITY; the
     * caller submits the group's thread. The busy flag spans the whole run and is cleared on every
     * return path of runImpl.
     */
    private ActionGroup creatSetTrackThread(final String TrackId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playerState.setIsBusy(true);
                runImpl();
                playerState.setIsBusy(false);
            }

            private void runImpl() {
                // The group counts as awake while a track is loaded, and polling sleeps so replies
                // about the old track are dropped.
                setSleep(false);
                getPositionInfoGroup.setSleep();
                mLog.wtf(TAG, "creatSetTrackThread " + TrackId);
                // Clearing the pending track first means a failed lookup leaves nulls and the
                // check below ends the thread without touching the renderer.
                playerState.setGonaSetTrack(null, null);

                // The media server path fills the pending URI and metadata through
                // BrowseCallbackImpl, the radio path through shoutCastLoaderImpl; an unknown
                // server type ends the thread.
                if(UPNPPlayerServer.SERVER_TYPE.equals("MediaServer")) {
                    browse.setCallback(creatBrowseCallback(ContentDirectory, TrackId));
                    browse.execute();
                }else if(UPNPPlayerServer.SERVER_TYPE.equals("Internet Radio")) {
                    shoutCastLoaderImpl();
                }else{
                    return;
                }

                if (playerState.getGonaSetUri() == null
                        || playerState.getGonaSetMetadata() == null) {
                    return;
                }

                // Refreshes the allowed actions so Stop is sent only when the renderer currently
                // allows it.
                currentTransportAction.execute();
                if (playerState.isActionStopEnable()) {
                    stopMusic.execute();
                }

                // New callbacks carry the pending track as the current URI, and the next-URI slot
                // carries PlayerState.creatControlCmd for the lock state with an empty DIDL rather
                // than a following track.
                setAVTransportURI.setCallback(creatSetAVTransportURIActionCallback(masterDmr.getAVTransportServer(), playerState.getGonaSetUri(), playerState.getGonaSetMetadata()));
                setNextAVTransportURI.setCallback(creatSetNextAVTransportURIActionCallback(masterDmr.getAVTransportServer(), PlayerState.creatControlCmd(playerState.isLock()), PlayerState.creatNullDidl()));

                setAndPlay();

                // Waits for PLAYING, ending early when the executor is shut down or the master
                // becomes unusable. After 10000 ms each pass resends URI and Play; after 15000 ms
                // message 303 goes to the handler. Example: still not PLAYING at 11 s means a
                // resend, at 15.1 s the loop stops.
                long cmdTime = System.currentTimeMillis();
                while (true) {
                    if (DmrCMDPool.isShutdown()) {
                        break;
                    }

                    if (masterDmr == null || !masterDmr.isDmrAccessable()) {
                        break;
                    }

                    // retry after failOutTime, give up after 1.5 * failOutTime
                    if (System.currentTimeMillis() - cmdTime > failOutTime * 1.5) {
                        sendMSG(303);
                        break;
                    } else if (System.currentTimeMillis() - cmdTime > failOutTime) {
                        setAndPlay();
                    }

                    getTransportInfo.execute();
                    // Once playing, the next-URI command is sent, allowed actions refreshed and
                    // broadcast, and polling resumed.
                    if (playerState.getState() == TransportState.PLAYING) {
                        setNextAVTransportURI.execute();
                        currentTransportAction.execute();
                        playerState.sendBroPlayerEnableAction();
                        getPositionInfoGroup.setWakeUp();
                        break;
                    }
                }
            }

            private void setAndPlay() {
                setAVTransportURI.execute();
                playMusic.execute();
            }

            // Loads the station's playlist for the id, builds a one-item DIDL whose resource
            // points at the stream link from Utility.createRadioLink, adds the control descriptor
            // and stores URL plus generated DIDL as the pending track.
            private void shoutCastLoaderImpl() {
                ShoutCastTrack track = shoutCastLoader.getStationPls(TrackId);

                DIDLContent content = new DIDLContent();

                String metaData= null;

                // A missing or non-numeric station bitrate falls back to 0; the value is
                // multiplied by 1000 when placed in the resource.
                long RateBR=0;
                try {
                    RateBR = Long.parseLong(track.getStationBR());
                }catch (Exception ex){
                    RateBR=0;
                }

                String flag="01500000000000000000000000000000";
                String url=Utility.createRadioLink(track.getFile1(), "radio/shoutcast");
                // The resource has size 0 and duration "0:00:00", and its protocol info takes the
                // station's MIME type.
                MusicTrack musicTrack=new MusicTrack(
                        track.getStationID(),
                        "0",
                        track.getStationName(),
                        track.getCreator(),
                        track.getAlbum(),
                        null,
                        new PersonWithRole(track.getStationCT()),
                        new Res(new ProtocolInfo("http-get:*:"+track.getStationMT()+":DLNA.ORG_PN=MP3;DLNA.ORG_OP=00;DLNA.ORG_FLAGS="+flag),
                                0L, "0:00:00",RateBR*1000,url));
                content.addItem(musicTrack);
                content.addDescMetadata(controlMetadata.getControlInfo());

                try {
                    DIDLParser didlParser = new DIDLParser();
                    // If DIDL generation fails, metaData stays null and runImpl stops at its null
                    // check instead of sending a URI without metadata.
                    metaData = didlParser.generate(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                playerState.setGonaSetTrack(url, metaData);
            }
        });
        setTrack.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setTrack");
        return setTrack;
    }

    /**
     * Built once and resubmitted for each PLAY. Wakes polling, sends Play only when allowed, then
     * polls transport info until the state leaves TRANSITIONING; after 10000 ms it sends message
     * 303 and returns.
     */
    private void creatPlay() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playerState.setIsBusy(true);
                getPositionInfoGroup.setWakeUp();
                if (playerState.isActionPlayEnable()) {
                    playMusic.execute();
                }

                long cmdTime = System.currentTimeMillis();
                while (true) {
                    if (DmrCMDPool.isShutdown()) {
                        return;
                    }
                    if (!masterDmr.isDmrAccessable()) {
                        return;
                    }
                    if (System.currentTimeMillis() - cmdTime > failOutTime) {
                        sendMSG(303);
                        return;
                    }

                    getTransportInfo.execute();
                    // Any state other than TRANSITIONING ends the wait, so a renderer already in a
                    // settled state returns at once.
                    if (playerState.getState() != TransportState.TRANSITIONING) {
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

    /**
     * Same wait as the play thread but without waking polling, and a timeout returns with no
     * message to the handler.
     */
    private void creatPause() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playerState.setIsBusy(true);
                if (playerState.isActionPauseEnable()) {
                    pauseMusic.execute();
                }
                long cmdTime = System.currentTimeMillis();
                while (true) {
                    if (DmrCMDPool.isShutdown()) {
                        return;
                    }
                    if (!masterDmr.isDmrAccessable()) {
                        return;
                    }
                    if (System.currentTimeMillis() - cmdTime > failOutTime) {
                        return;
                    }
                    getTransportInfo.execute();
                    if (playerState.getState() != TransportState.TRANSITIONING) {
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

    /**
     * Each request builds a new thread in the seek group. After its own work the thread submits
     * the pending lastSeekThread if there is one, so the group stays busy through a chain of
     * seeks; otherwise it marks the group idle.
     */
    private ActionGroup creatSeek(final int pro) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runImpl();

                if (lastSeekThread != null) {
                    addPool(lastSeekThread);
                    lastSeekThread = null;
                } else {
                    setSeekGroup.setIdle(true);
                }
            }

            // Sleeps polling, seeks to the percent of the stored track duration, then waits up to
            // 10000 ms for the state to leave TRANSITIONING.
            private void runImpl() {
                getPositionInfoGroup.setSleep();
                seek.setCallback(creatSeekActionCallback(masterDmr.getAVTransportServer(), pro, playerState.getCurTrackDurationSeconds()));
                seek.execute();

                long cmdTime = System.currentTimeMillis();
                while (true) {
                    if (DmrCMDPool.isShutdown()) {
                        return;
                    }
                    if (!masterDmr.isDmrAccessable()) {
                        return;
                    }
                    if (System.currentTimeMillis() - cmdTime > failOutTime) {
                        return;
                    }

                    getTransportInfo.execute();
                    if (playerState.getState() != TransportState.TRANSITIONING) {
                        break;
                    }
                }

                // Progress is set locally at once; polling resumes only when not paused, since a
                // paused position does not move.
                playerState.setSeekProcess(pro);

                if (playerState.getState() != TransportState.PAUSED_PLAYBACK) {
                    getPositionInfoGroup.setWakeUp();
                }
            }
        });
        setSeekGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setSeekGroup");
        return setSeekGroup;
    }

    /**
     * One-shot query submitted by wakeup at MIN_PRIORITY: allowed actions, transport state, then
     * current media.
     */
    private void creatGetDmrState() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                currentTransportAction.execute();
                getTransportInfo.execute();
                getMediaInfo.execute();
            }
        });
        getDmrStateGroup.addThread(thread, ActionCallbackInfo.MIN_PRIORITY, "getDmrStateGroup");
    }

    /**
     * The same Runnable is resubmitted on each tick, so its fields keep the last remaining time
     * and the counters between runs.
     */
    private void creatGetPositionInfo() {
        Thread thread = new Thread(new Runnable() {
            private long curTrackRemainingSeconds;
            private int positionCount = 0;
            // Starting at 5 makes the controlled case query transport info on the second run (6 >
            // 5) and then on every sixth run after the reset to 0.
            private int transportInfoCount = 5;

            @Override
            public void run() {
                currentPositionInfo.execute();

                // When the track was set from here, a remaining time unchanged on three runs in a
                // row prompts a transport-info check; the first comparison is against the initial
                // 0.
                if (!playerState.hasBeencontrol()) {
                    if (curTrackRemainingSeconds == playerState.getCurTrackRemainingSeconds()) {
                        positionCount++;
                        if (positionCount >= 3) {
                            positionCount = 0;
                            getTransportInfo();
                        }
                    } else {
                        positionCount = 0;
                    }
                    curTrackRemainingSeconds = playerState.getCurTrackRemainingSeconds();
                } else {
                    if (transportInfoCount > 5) {
                        getTransportInfo.execute();
                        transportInfoCount = 0;
                    }
                    transportInfoCount++;
                }

                // Marks the group idle so the next tick can submit another position request.
                getPositionInfoGroup.setIdle(true);
            }

            // A STOPPED reply after the position stalled sleeps polling and asks for the next
            // track.
            private void getTransportInfo() {
                getTransportInfo.execute();
                if (playerState.getState() == TransportState.STOPPED) {
                    getPositionInfoGroup.setSleep();
                    sendBRO("BRO_PLAY_MUSIC_NEXT", null);
                }
            }
        });
        getPositionInfoGroup.setIdle(true);
        getPositionInfoGroup.addThread(thread, ActionCallbackInfo.MIN_PRIORITY, "getPositionInfoGroup");
    }

    /**
     * Sleeps polling and sends Stop; track info is broadcast only when Stop succeeds, while
     * BRO_STOP_MUSIC_FIN is broadcast after every attempt.
     */
    private void creatStopGroup() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopImpl();
                sendBRO("BRO_STOP_MUSIC_FIN", null);
            }

            private void stopImpl() {
                playerState.setIsBusy(true);
                getPositionInfoGroup.setSleep();
                if (!stopMusic.execute()) {
                    return;
                }
                playerState.sendTrackInfo();
                playerState.setIsBusy(false);
            }
        });
        stopGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "stopGroup");
    }

    /**
     * Sends Stop with polling asleep but without busy flag or broadcasts.
     */
    private void creatShoutupGroup() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                stopImpl();
            }

            private void stopImpl() {
                getPositionInfoGroup.setSleep();
                if (!stopMusic.execute()) {
                    return;
                }
            }
        });
        shoutupGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "shoutupGroup");
    }

    /**
     * Asks the renderer to flip the lock by sending, through the next-URI slot, the control
     * command for the opposite of the current lock state; the local lock flag is not changed here.
     */
    private void creatSetLockGroup() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setNextAVTransportURI.setCallback(creatSetNextAVTransportURIActionCallback(masterDmr.getAVTransportServer(), PlayerState.creatControlCmd(!playerState.isLock()), PlayerState.creatNullDidl()));
                setNextAVTransportURI.execute();
            }
        });
        setLockGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "creatSetLockGroup");
    }

    // browse callback creater
    private Browse creatBrowseCallback(Service contentDirectory, String curTrackId) {
        // Browses direct children of the given id from index 0 with at most one result, sorted by
        // ascending title, so only the first child is used.
        return new Browse(contentDirectory, curTrackId, BrowseFlag.DIRECT_CHILDREN, FILTER, 0, 1l, SortCriterion.valueOf("+dc:title")) {

            @Override
            public void updateStatus(Status status) {

            }

            @Override
            public void received(ActionInvocation invocation, DIDLContent didl) {
                BrowseCallbackImpl( didl);
                ActionCallbackReceivedImpl(browse, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                ActionCallbackFailureImpl(browse, invocation, operation, defaultMsg);
            }
        };
    }

    // browse callback impl
    private void BrowseCallbackImpl(DIDLContent didl) {
        // The control descriptor is added before serializing so the DIDL sent with
        // SetAVTransportURI carries it.
        String didlString = null;
        didl.addDescMetadata(this.controlMetadata.getControlInfo());

        try {
            DIDLParser didlParser = new DIDLParser();
            didlString = didlParser.generate(didl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty result clears the pending track, which makes the set-track thread stop before
        // contacting the renderer.
        if(didl.getItems().size()==0) {
            playerState.setGonaSetTrack(null, null);
            mLog.e(TAG, "BrowseCallbackImpl getItems null!!");
            return;
        }

        // The first item is expected to be a MusicTrack.
        MusicTrack musicTrack = (MusicTrack) didl.getItems().get(0);

        Res res = musicTrack.getFirstResource();
        String uri = res.getValue();
        // A URI ending in "wav" is swapped for the second resource when one exists, e.g. [a.wav,
        // a.mp3] gives a.mp3; with one resource get(1) throws, the error is swallowed and the wav
        // is kept.
        if (uri != null && uri.endsWith("wav")) {
            List<Res> resList = musicTrack.getResources();
            try {
                res = resList.get(1);
                uri = res.getValue();
            } catch (Exception ex) {

            }
        }

        playerState.setBeenControl(false);
        playerState.setGonaSetTrack(uri, didlString);
    }

    // SubscriptionCallback creater
    private SubscriptionCallback creatSubscriptionCallback(Service service) {
        // Failure, establishment and missed events are only logged; ended() may resubscribe and
        // eventReceived applies state changes.
        return new SubscriptionCallback(service) {
            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
                String log = "creatSubscriptionCallback failed  :::::::::    " + deviceName + "\n\r"
                        + responseStatus + "\n\r" + defaultMsg + "\n\r" + exception;
                mLog.e(TAG, log);
            }

            @Override
            protected void established(GENASubscription subscription) {
                String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
                String log = "creatSubscriptionCallback established  :::::::::    " + deviceName + " "
                        + subscription.getRequestedDurationSeconds() + " " + subscription.getActualDurationSeconds();
                mLog.w(TAG, log);
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
                String log = "creatSubscriptionCallback ended  :::::::::    " + reason + " "
                        + deviceName + " isClose " + isClose;
                mLog.wtf(TAG, log);
                // Resubscribes with a fresh callback unless the device was removed, unsubscribing
                // failed, or close() has set isClose.
                if ( reason != CancelReason.DEVICE_WAS_REMOVED && reason != CancelReason.UNSUBSCRIBE_FAILED) {
                    if(!isClose) {
                        receivedSubscription.setCallback(creatSubscriptionCallback(masterDmr.getAVTransportServer()));
                        receivedSubscription.execute();
                    }
                }
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                // Events are dropped while the group sleeps, so an unchosen group does not update
                // PlayerState.
                if (isSleep()) {
                    String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
                    String log = "creatSubscriptionCallback eventReceived  :::::::::  (sleep)  " + deviceName
                            + "  " + isSleep();
                    mLog.w(TAG, log);
                    return;
                }
                eventReceivedImpl(subscription);
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
                String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
                String log = "creatSubscriptionCallback eventsMissed  :::::::::    " + deviceName;
                mLog.w(TAG, log);
            }
        };
    }

    // SubscriptionCallback
    private void eventReceivedImpl(GENASubscription subscription) {
        // Without a LastChange value, every current value is logged and nothing changes; otherwise
        // the LastChange XML is parsed and valuePrase handles each element by name.
        final String deviceName = subscription.getService().getDevice().getDetails().getFriendlyName();
        Map<String, StateVariableValue> values = subscription.getCurrentValues();
        if (values == null || values.get("LastChange") == null) {
            if (values != null) {
                Iterator<String> iter = values.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    StateVariableValue val = values.get(key);
                    try {
                        String log = val != null ? val.toString() : "";
                        mLog.w(TAG, log);
                    } catch (Exception ex) {

                    }
                }
            }
            return;
        }

        StateVariableValue svv = values.get("LastChange");
        new MyGENASubscriptionXmlParser(deviceName, svv.toString(), this.TAG) {
            @Override
            public void valuePrase(XmlPullParser parser) {
                // Six element names update PlayerState, the listed AVTransport names are ignored,
                // and any other name is logged with its val attribute.
                if (parser.getName().equals("TransportState")) {
                    transportStateChangeProcessor(parser);
                } else if (parser.getName().equals("NextAVTransportURI")) {
                    nextAVTransportURIChangeProcessor(parser);
                } else if (parser.getName().equals("CurrentTransportActions")) {
                    currentTransportActionsChangeProcessor(parser);
                } else if (parser.getName().equals("CurrentTrackDuration")) {
                    currentTrackDurationChangeProcessor(parser);
                } else if (parser.getName().equals("AVTransportURI")) {
                    avTransportURIChangeProcessor(parser);
                } else if (parser.getName().equals("AVTransportURIMetaData")) {
                    currentTrackMetaDataChangeProcessor(parser);
                } else if (parser.getName().equals("CurrentTrack")) {
                    return;
                } else if (parser.getName().equals("TransportStatus")) {
                    return;
                } else if (parser.getName().equals("PlaybackStorageMedium")) {
                    return;
                } else if (parser.getName().equals("RecordStorageMedium")) {
                    return;
                } else if (parser.getName().equals("PossiblePlaybackStorageMedia")) {
                    return;
                } else if (parser.getName().equals("PossibleRecordStorageMedia")) {
                    return;
                } else if (parser.getName().equals("CurrentPlayMode")) {
                    return;
                } else if (parser.getName().equals("TransportPlaySpeed")) {
                    return;
                } else if (parser.getName().equals("RecordMediumWriteStatus")) {
                    return;
                } else if (parser.getName().equals("CurrentRecordQualityMode")) {
                    return;
                } else if (parser.getName().equals("PossibleRecordQualityModes")) {
                    return;
                } else if (parser.getName().equals("NumberOfTracks")) {
                    return;
                } else if (parser.getName().equals("CurrentMediaDuration")) {
                    return;
                } else if (parser.getName().equals("CurrentTrackMetaData")) {
                    return;
                } else if (parser.getName().equals("CurrentTrackURI")) {
                    return;
                } else if (parser.getName().equals("CurrentTrackMetaData")) {
                    return;
                } else if (parser.getName().equals("NextAVTransportURIMetaData")) {
                    return;
                } else if (parser.getName().equals("Event")) {
                    return;
                } else if (parser.getName().equals("InstanceID")) {
                    return;
                } else {
                    mLog.wtf(TAG, "hei is new !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!  " + parser.getName() + " = " + parser.getAttributeValue(null, "val"));
                }
            }

            private void transportStateChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                // valueOrCustomOf maps a nonstandard state string to a custom state instead of
                // failing the parse.
                TransportState state = TransportState.valueOrCustomOf(val);
                playerState.setState(state);
            }

            private void currentTransportActionsChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                // The comma-separated action list becomes the allowed-action array used before
                // Play, Pause and Stop are sent.
                TransportAction[] actions = TransportAction.valueOfCommaSeparatedList(val);
                playerState.setPlayerAction(actions);
            }

            private void nextAVTransportURIChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                // The renderer's next-URI value is handed to loadCurCMD, the counterpart of the
                // control command sent through SetNextAVTransportURI.
                playerState.loadCurCMD(val);
            }

            private void currentTrackDurationChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                playerState.loadTrackDuration(val);
            }

            private void avTransportURIChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                playerState.setCurTrackURI(val);
            }

            private void currentTrackMetaDataChangeProcessor(XmlPullParser parser) {
                String val = parser.getAttributeValue(null, "val");
                playerState.setCurMetadata(val);
            }

            @Override
            public void end() {

            }
        };
    }

    // other methods
    private void addPool(Thread newThread) {
        // Drops the request without notice when no media server is set, the master is missing or
        // unusable, or the thread is null, so commands sent before setDMS do nothing.
        if (!dmsAccessable || masterDmr == null || !masterDmr.isDmrAccessable() || newThread==null) {
            return;
        }

        mLog.wtf(TAG, "addPool " + newThread.getName() + " "
                + "Priority " + newThread.getPriority());
        // The Thread is used only as a Runnable: the executor calls its run() on a pool thread, so
        // its name and priority matter only for the log line.
        DmrCMDPool.execute(newThread);
    }

    public void setDmsAccessable(boolean dmsAccessable) {
        this.dmsAccessable = dmsAccessable;
    }

    private void sendBRO(String action, Intent intent) {
        // A null intent gets a new one; a given intent keeps its extras but its action is
        // overwritten.
        if(intent==null) {
            intent = new Intent();
        }
        intent.setAction(action);
        myCon.sendBroadcast(intent);
    }

    private void sendMSG(int msg) {
        // Without a handler the message is dropped; Message.obtain reuses pooled messages.
        if (mHandler != null) {
            Message mess = Message.obtain();
            mess.what = msg;
            mHandler.sendMessage(mess);
        }
    }

    /**
     * Replaces the list reference that sendCurTrackInfo reads on wakeup.
     */
    public void loadNowPlayingListInfo(NowPlayingListInfo nowPlayingListInfo) {
        this.nowPlayingListInfo = nowPlayingListInfo;
    }

    public NowPlayingListInfo getNowPlayingListInfo() {
        return nowPlayingListInfo;
    }

    public boolean isClose() {
        return this.isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public void delGroup() {

    }
}
