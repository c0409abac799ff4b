/*
 * Wraps one discovered UPnP media renderer, sends it volume, mute and party-grouping commands, and
 * reports volume and party changes as Android broadcasts. The constructor looks up the device's
 * services, sets the two access flags, builds the action callbacks and the reusable command
 * threads, and subscribes to RenderingControl events. Commands are queued by passing Thread
 * objects to the executor given to setDmrCMDPool, so that executor must be set before any command
 * runs. Callbacks write results back into shared state: the volume cache, the mute flag, the party
 * and status fields, and the success and idle flags of each ActionCallbackInfo.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.content.Context;
import android.content.Intent;

import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.support.X_WholeHomeAudio.callback.CreateParty;
import com.dravovex.support.X_WholeHomeAudio.callback.GetDeviceStatusInfo;
import com.dravovex.support.X_WholeHomeAudio.callback.JoinParty;
import com.dravovex.support.X_WholeHomeAudio.callback.LeaveParty;
import com.dravovex.support.model.ActionStatus;
import com.dravovex.support.model.DeviceStatus;
import com.dravovex.support.model.DeviceStatusInfo;
import com.dravovex.support.model.PlayState;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;
import org.xmlpull.v1.XmlPullParser;

public class DmrDevice {
    private final String TAG = DmrDevice.class.getSimpleName();

    /**
     * May be null; then ID stays "", no services are found and addPool drops every command.
     */
    private Device dmr;
    /**
     * Filled by getDMRService and null when the device does not offer that service.
     */
    private Service AVTransportServer;
    private Service RenderingControl;
    private Service X_WholeHomeAudio;
    private Service QPlay;
    /**
     * True only when both AVTransport and RenderingControl were found; addPool, SET_VOLUME,
     * setMaster, setSalve and the rendering-control setup all check it.
     */
    private boolean dmrAccessable = false;
    /**
     * True when X_WholeHomeAudio was found; it only decides whether the party callbacks and
     * threads are built.
     */
    private boolean dmrMasterAccessable = false;
    private boolean isMaster = false;
    private Context myCon;
    /**
     * Stays null until setDmrCMDPool is called, and addPool uses it without a null check.
     */
    private ExecutorService DmrCMDPool;
    /**
     * UDN identifier string of the device, or "" when constructed with null; isSameDmr(DmrDevice)
     * compares it and both broadcasts carry it.
     */
    private String ID = "";
    /**
     * Each group holds the command threads of one kind that addPool submits; the mute, create,
     * leave and status threads are built once and reused.
     */
    private ActionGroup getVolumeGroup = new ActionGroup();
    private ActionGroup setVolumeGroup = new ActionGroup();
    private ActionGroup muteGroup = new ActionGroup();

    /**
     * Copied from the last GetDeviceStatusInfo response, except that the party id is also written
     * by setMaster, setSalve(null) and the CreateParty reply.
     */
    private String currentFriendlyName = "";
    private DeviceStatus currentDeviceStatus = DeviceStatus.WHA_DISABLE;
    private String currentPartyId = "";
    private PlayState currentPlayState = PlayState.STOPPED;
    private ActionStatus currentActionStatus = ActionStatus.SUCCESS;
    private String dmrDeviceName = "";

    private ActionGroup creatPartyGroup = new ActionGroup();
    private ActionGroup joinPartyGroup = new ActionGroup();
    private ActionGroup leavePartyGroup = new ActionGroup();
    private ActionGroup getDeviceStatusInfoGroup = new ActionGroup();

    /**
     * One ActionCallbackInfo per action holds its callback and its success and idle flags; the
     * set-volume and join callbacks are replaced for each request because their values are
     * constructor arguments.
     */
    private ActionCallbackInfo leaveParty, creatParty, joinParty, getDeviceStatusInfo;
    private ActionCallbackInfo getVolume, setMute, setVolume, subscription;

    /**
     * Cached renderer volume; mute is derived from it in setCurVolume.
     */
    private int curVolume = 0;
    private boolean mute = false;
    /**
     * Volume saved by the mute thread before it sets 0, which MUTE restores; it stays 0 until the
     * first mute.
     */
    private int tempVolume = 0;

    private String iconUri = null;
    private String hostIp = "";

    /**
     * Set only when the model name contains a specific substring, in which case hostIp also holds
     * the presentation URI's host.
     */
    private boolean isX300AWireless = false;

    public DmrDevice(Device _dmr, UpnpService upnpService, Context context) {
        dmr = _dmr;
        myCon = context;
        leaveParty = new ActionCallbackInfo(upnpService);
        creatParty = new ActionCallbackInfo(upnpService);
        joinParty = new ActionCallbackInfo(upnpService);

        getDeviceStatusInfo = new ActionCallbackInfo(upnpService);

        setVolume = new ActionCallbackInfo(upnpService);
        getVolume = new ActionCallbackInfo(upnpService);
        setMute = new ActionCallbackInfo(upnpService);
        subscription = new ActionCallbackInfo(upnpService);

        // With a null device the ID, icon, name and host keep their defaults.
        if (_dmr != null) {
            setID(_dmr.getIdentity().getUdn().getIdentifierString());
            setIconUri(getDviceImageURI(_dmr));
            setDmrDeviceName(_dmr.getDetails().getFriendlyName());
            if (_dmr.getDetails().getModelDetails().getModelName().contains("KEF X300A Wireless")) {
                setX300AWireless(true);
                setHostIp(_dmr.getDetails().getPresentationURI().getHost());
            }
        }

        // Must run before the two init methods, because they check the flags this call sets.
        getDMRService(dmr);

        initX_WholeHomeAudioAction();
        initRenderingControlAction();
    }

    // Picks the largest PNG icon of the device and returns its absolute URI.
    private String getDviceImageURI(Device dmr) {
        // A sizes array keeps each PNG's area and leaves 0 for other types, so a non-PNG never
        // wins. For example, icons [jpeg 120x120, png 48x48, png 120x120] give sizes [0, 2304,
        // 14400] and iconIndex 2.
        Icon[] icons = dmr.getIcons();
        if (icons == null) {
            return null;
        }
        boolean isOK = false;
        int[] sizes = new int[icons.length];
        int iconIndex = 0;
        if (icons.length != 0) {
            for (int i = 0; i < icons.length; i++) {
                if (icons[i].getMimeType().getSubtype().equals("png")) {
                    isOK = true;
                    sizes[i] = icons[i].getHeight() * icons[i].getWidth();
                }
                if (i > 0) {
                    if (sizes[i] > sizes[iconIndex]) {
                        iconIndex = i;
                    }
                }
            }
        }
        // Only a RemoteDevice can resolve the icon path against its own address; local devices and
        // URI syntax errors both yield null.
        if (isOK) {
            if (dmr instanceof RemoteDevice) {
                RemoteDevice remoteDevice = (RemoteDevice) dmr;
                URL imgUrl = remoteDevice.normalizeURI(icons[iconIndex].getUri());
                try {
                    return imgUrl.toURI().toString();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Toggles mute using the cached volume. At volume 35 the mute thread saves 35 and sets 0; the
     * next call sees mute true and sets 35 again. If the volume reached 0 by other means, this
     * call restores whatever tempVolume last held.
     */
    public void MUTE() {
        if (isMute()) {
            addPool(creatSetVolume(getTempVolume()).getThread());
        } else {
            addPool(muteGroup.getThread());
        }
    }

    /**
     * Sends no request to the device; it only broadcasts the cached volume, which subscription
     * events and successful sets keep up to date.
     */
    public void GET_VOLUME() {
        sendBroPlayerVolume();
    }

    // While a set-volume action is running, only the latest request is kept and run afterwards.
    public void SET_VOLUME(int volume) {
        // Uses the same monitor as the hand-off in creatSetVolume, so checking for an idle group
        // and storing a pending request cannot interleave with a finishing request.
        synchronized (this) {
            if (setVolumeGroup.isIdle()) {
                // The group is marked busy only when addPool will really run the thread; otherwise
                // the flag would never be reset.
                if (dmr != null && isDmrAccessable()) {
                    setVolumeGroup.setIdle(false);
                }
                addPool(creatSetVolume(volume).getThread());
            } else {
                // Only the newest pending request is kept. If requests for 10, 20 and 30 arrive
                // while 10 is running, 30 replaces 20 and runs once 10 finishes.
                lastSetVolumeThread = creatSetVolume(volume).getThread();
            }
        }
    }

    /**
     * Pending set-volume thread; guarded by this object's monitor and taken by the running
     * set-volume thread when it finishes.
     */
    private Thread lastSetVolumeThread;

    public boolean isX300AWireless() {
        return isX300AWireless;
    }

    public void setX300AWireless(boolean x300AWireless) {
        isX300AWireless = x300AWireless;
    }

    public String getHostIp() {
        return hostIp;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Setting the pool also sends LeaveParty right away, so the device starts outside any party.
     */
    public void setDmrCMDPool(ExecutorService dmrCMDPool) {
        DmrCMDPool = dmrCMDPool;
        leaveParty();
    }

    /**
     * Two devices match when their UDNs are equal; a null on either side gives false.
     */
    public boolean isSameDmr(Device toCompare) {
        if (dmr != null && toCompare != null) {
            return dmr.getIdentity().getUdn().equals(toCompare.getIdentity().getUdn());
        } else {
            return false;
        }
    }

    /**
     * Compares the cached ID strings, so it still works for a wrapper whose device has been
     * replaced, but a wrapper around a null device never matches.
     */
    public boolean isSameDmr(DmrDevice toCompare) {
        if (dmr != null && toCompare != null && getID().equals(toCompare.getID())) {
            return true;
        } else {
            return false;
        }
    }

    private void getDMRService(Device mediaRenderer) {
        if (mediaRenderer != null) {
            // AVTransport and RenderingControl are standard UDA types; the other two are looked up
            // by vendor namespace, type name and version 1.
            AVTransportServer = mediaRenderer.findService(new UDAServiceType("AVTransport"));
            RenderingControl = mediaRenderer.findService(new UDAServiceType("RenderingControl"));
            X_WholeHomeAudio = mediaRenderer.findService(new ServiceType("schemas-smsc-com", "X_WholeHomeAudio", 1));
            QPlay = mediaRenderer.findService(new ServiceType("schemas-tencent-com", "QPlay", 1));
        } else {
            AVTransportServer = null;
            RenderingControl = null;
            X_WholeHomeAudio = null;
        }

        // Both standard services are required; X_WholeHomeAudio alone sets only the master flag.
        if (AVTransportServer == null || RenderingControl == null) {
            dmrAccessable = false;
        } else {
            dmrAccessable = true;
        }

        if (X_WholeHomeAudio != null) {
            dmrMasterAccessable = true;
        } else {
            dmrMasterAccessable = false;
        }
    }

    private void initX_WholeHomeAudioAction() {
        if (isDmrMasterAccessable()) {
            leaveParty.setCallback(creatLeavePartyActionCallback(getX_WholeHomeAudio()));
            creatParty.setCallback(creatCreatPartyActionCallback(getX_WholeHomeAudio()));
            // The real join callback is set inside each join thread, because the party id is
            // passed to the JoinParty constructor.
            joinParty.setCallback();

            getDeviceStatusInfo.setCallback(creatGetDeviceStatusInfoActionCallback(getX_WholeHomeAudio()));

            // These threads are built once and reused by setMaster, setSalve(null) and
            // getPartyInfo.
            creatCreatParty();
            creatLeaveParty();
            creatGetDeviceStatusInfo();
        }
    }

    private void initRenderingControlAction() {
        if (dmrAccessable) {
            getVolume.setCallback(creatGetVolumeCallback(getRenderingControl()));
            // Set-volume and set-mute callbacks are rebuilt for each request with the value to
            // send.
            setVolume.setCallback();
            setMute.setCallback();
            subscription.setCallback(creatSubscriptionCallback(getRenderingControl()));
            // The event subscription starts here, so volume changes made elsewhere reach
            // eventReceivedImpl without polling.
            subscription.execute();

            // Builds the mute thread once; MUTE reuses it.
            creatMute();
        }
    }

    public Device getDmr() {
        return dmr;
    }

    public boolean isDmrAccessable() {
        return dmrAccessable;
    }

    public boolean isDmrMasterAccessable() {
        return dmrMasterAccessable;
    }

    public Service getAVTransportServer() {
        return AVTransportServer;
    }

    public Service getRenderingControl() {
        return RenderingControl;
    }

    public Service getX_WholeHomeAudio() {
        return X_WholeHomeAudio;
    }

    public String getPartyId() {
        return currentPartyId;
    }

    public String getFriendlyName() {
        return currentFriendlyName;
    }

    public DeviceStatus getDeviceStatus() {
        return currentDeviceStatus;
    }

    public PlayState getPlayState() {
        return currentPlayState;
    }

    public ActionStatus getActionStatus() {
        return currentActionStatus;
    }

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getDmrDeviceName() {
        return dmrDeviceName;
    }

    public void setDmrDeviceName(String dmrDeviceName) {
        this.dmrDeviceName = dmrDeviceName;
    }

    /**
     * Sends CreateParty only when the device is accessible; the log line runs in every case.
     */
    public void setMaster() {
        isMaster = true;
        if (isMaster && this.isDmrAccessable()) {
            // The device's own UDN serves as the party id until the CreateParty reply overwrites
            // it through setPartyId.
            currentPartyId = getDmr().getIdentity().getUdn().getIdentifierString();
            addPool(creatPartyGroup.getThread());
        }
        mLog.wtf(TAG, "setMaster  " + dmr.getDetails().getFriendlyName());
    }

    /**
     * A non-null id makes the device join that party; null clears the party id and sends
     * LeaveParty.
     */
    public void setSalve(String partyID) {
        isMaster = false;
        if (!isMaster) {
            // A new join thread carrying partyID is added to joinPartyGroup on every call.
            if (partyID != null && this.isDmrAccessable()) {
                creatJoinParty(partyID);
                addPool(joinPartyGroup.getThread());
            } else {
                currentPartyId = "";
                addPool(leavePartyGroup.getThread());
            }
        }
    }

    /**
     * Sends GetDeviceStatusInfo; the reply reaches setDeviceStatusInfo.
     */
    public void getPartyInfo() {
        addPool(getDeviceStatusInfoGroup.getThread());
    }

    public void leaveParty() {
        setSalve(null);
    }

    public boolean getMaster() {
        return isMaster;
    }

    public void setActionStatus(ActionStatus as) {
        this.currentActionStatus = as;
    }

    public void setPartyId(String id) {
        currentPartyId = id;
        mLog.wtf(TAG, "setPartyId " + id);
    }

    /**
     * A null response is ignored. Otherwise all five fields are replaced together.
     */
    public void setDeviceStatusInfo(DeviceStatusInfo dsi) {
        if (dsi != null) {
            currentFriendlyName = dsi.getFriendlyName();
            currentDeviceStatus = dsi.getCurrentDeviceStatus();
            currentPartyId = dsi.getCurrentPartyId();
            currentPlayState = dsi.getCurrentPlayState();
            currentActionStatus = dsi.getCurrentActionStatus();

            mLog.w(TAG, "setDeviceStatusInfo " + dsi.getCurrentDeviceStatus() + " " + isMaster);

            // Only the CLIENT_CONNECTED status is broadcast, with the party id and this device's
            // ID, so listeners learn which party the device joined.
            if(dsi.getCurrentDeviceStatus() == DeviceStatus.CLIENT_CONNECTED) {
                Intent intent = new Intent();
                intent.putExtra("currentPartyId", currentPartyId);
                intent.putExtra("ID", ID);
                sendBRO("BRO_SET_DMR_DEVICE_TO_PARTY_DMR", intent);
            }
        }
    }

    /**
     * Every action callback follows one pattern: it handles the result, then marks its
     * ActionCallbackInfo idle and flags success on a reply or failure on an error.
     */
    private LeaveParty creatLeavePartyActionCallback(Service X_WholeHomeAudio) {
        return new LeaveParty(X_WholeHomeAudio) {
            @Override
            public void received(ActionInvocation invocation, ActionStatus actionStatus) {
                LeavePartyActionCallbackImpl(actionStatus);
                ActionCallbackReceivedImpl(leaveParty, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(leaveParty, invocation, upnpResponse, s);
            }
        };
    }

    private CreateParty creatCreatPartyActionCallback(Service X_WholeHomeAudio) {
        return new CreateParty(X_WholeHomeAudio) {
            @Override
            public void received(ActionInvocation actionInvocation, String partyId, ActionStatus actionStatus) {
                CreatPartyActionCallbackImpl(partyId, actionStatus);
                ActionCallbackReceivedImpl(creatParty, actionInvocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(creatParty, invocation, upnpResponse, s);
            }
        };
    }

    private JoinParty creatJoinPartyActionCallback(Service X_WholeHomeAudio, final String partyID) {
        return new JoinParty(X_WholeHomeAudio, partyID) {
            @Override
            public void received(ActionInvocation invocation, ActionStatus actionStatus) {
                JoinPartyActionCallbackImpl(actionStatus);
                ActionCallbackReceivedImpl(joinParty, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(joinParty, invocation, upnpResponse, s);
            }
        };
    }

    private GetDeviceStatusInfo creatGetDeviceStatusInfoActionCallback(Service X_WholeHomeAudio) {
        return new GetDeviceStatusInfo(X_WholeHomeAudio) {
            @Override
            public void received(ActionInvocation invocation, DeviceStatusInfo deviceStatusInfo) {
                GetDeviceStatusInfoActionCallbackImpl(deviceStatusInfo);
                ActionCallbackReceivedImpl(getDeviceStatusInfo, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(getDeviceStatusInfo, invocation, upnpResponse, s);
            }
        };
    }

    /**
     * Only eventReceived does work; setup, failure, end and missed events are ignored.
     */
    private SubscriptionCallback creatSubscriptionCallback(Service RenderingControl) {
        return new SubscriptionCallback(RenderingControl) {
            @Override
            protected void established(GENASubscription subscription) {
            }

            @Override
            protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
            }

            @Override
            protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
            }

            @Override
            protected void eventReceived(GENASubscription subscription) {
                eventReceivedImpl(subscription);
            }

            @Override
            protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            }
        };
    }

    /**
     * The RenderingControl LastChange variable carries an XML event body, which is parsed from its
     * string form.
     */
    private void eventReceivedImpl(final GENASubscription subscription) {
        final String dmrName = subscription.getService().getDevice().getDetails().getFriendlyName();
        final Map values = subscription.getCurrentValues();
        if (values != null) {
            if (values.get("LastChange") != null) {
                final StateVariableValue var = (StateVariableValue) values.get("LastChange");
                new MyGENASubscriptionXmlParser(dmrName, var.toString()) {
                    @Override
                    public void end() {
                    }

                    @Override
                    public void valuePrase(XmlPullParser xpp) {
                        // Each Volume element passed to valuePrase updates the cache and
                        // broadcasts, whatever its channel attribute says; for example, val="25"
                        // gives curVolume 25 and mute false.
                        if (xpp.getName().equals("Volume")) {
                            // A val that is not an integer throws NumberFormatException from the
                            // Integer constructor.
                            int volume = new Integer(xpp.getAttributeValue(null, "val"));
                            setCurVolume(volume);

                            mLog.i(TAG, getDeviceName() + " Volume " + volume);

                            sendBroPlayerVolume();
                        }
                    }
                };
            }
        }
    }

    private void LeavePartyActionCallbackImpl(ActionStatus actionStatus) {
        setActionStatus(actionStatus);
    }

    /**
     * The party id returned by the device replaces the one setMaster set locally.
     */
    private void CreatPartyActionCallbackImpl(String partyId, ActionStatus actionStatus) {
        setPartyId(partyId);
        setActionStatus(actionStatus);
    }

    private void JoinPartyActionCallbackImpl(ActionStatus actionStatus) {
        setActionStatus(actionStatus);
    }

    private void GetDeviceStatusInfoActionCallbackImpl(DeviceStatusInfo dsi) {
        setDeviceStatusInfo(dsi);
    }

    private void creatCreatParty() {
        // The runnable only sends the prepared CreateParty callback, so the same thread can be
        // submitted again for each setMaster call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                creatParty.execute();
                mLog.wtf(TAG, getDmrDeviceName() + " CreatParty");
            }
        });
        creatPartyGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "creatParty");
    }

    private void creatJoinParty(final String partyID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback is rebuilt here, so each join sends the partyID captured when this
                // thread was made.
                joinParty.setCallback(creatJoinPartyActionCallback(X_WholeHomeAudio, partyID));
                joinParty.execute();
                mLog.wtf(TAG, dmr.getDisplayString() + " JoinParty " + partyID);
            }
        });
        joinPartyGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "joinParty");
    }

    private void creatLeaveParty() {
        // Reused by every setSalve(null) and leaveParty call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                leaveParty.execute();
                mLog.wtf(TAG, dmr.getDetails().getFriendlyName() + " LeaveParty ");
            }
        });
        leavePartyGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "leaveParty");
    }

    private void creatGetDeviceStatusInfo() {
        // Reused by every getPartyInfo call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceStatusInfo.execute();
                mLog.wtf(TAG, dmr.getDetails().getFriendlyName() + " GetDeviceStatusInfo");
            }
        });
        getDeviceStatusInfoGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "GetDeviceStatusInfo");
    }

    /**
     * A successful SetMute only updates the flags; the mute state used here comes from the volume,
     * not from this action.
     */
    private SetMute creatSetMuteActionCallback(Service RenderingControl, final boolean mute) {
        return new SetMute(RenderingControl, mute) {
            @Override
            public void success(ActionInvocation actionInvocation) {
                SetMuteCallbackImpl();
                ActionCallbackSuccessImpl(setMute, actionInvocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(setMute, invocation, upnpResponse, s);
            }
        };
    }

    private void SetMuteCallbackImpl() {

    }


    private SetVolume creatSetVolumeActionCallback(Service RenderingControl, final long desiredVolume) {
        // The long value is cast back to int for the SetVolume action.
        return new SetVolume(RenderingControl, (int) desiredVolume) {
            @Override
            public void success(ActionInvocation actionInvocation) {
                // On success the cache takes the requested value without waiting for an event, so
                // a following MUTE sees the new volume.
                SetVolumeCallbackImpl((int) desiredVolume);
                ActionCallbackSuccessImpl(setVolume, actionInvocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(setVolume, invocation, upnpResponse, s);
            }
        };
    }

    private GetVolume creatGetVolumeCallback(Service RenderingControl) {
        // A reply stores the volume in the cache but sends no broadcast.
        return new GetVolume(RenderingControl) {
            @Override
            public void received(ActionInvocation actionInvocation, int currentVolume) {
                GetVolumeCallbackImpl(currentVolume);
                ActionCallbackReceivedImpl(getVolume, actionInvocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                ActionCallbackFailureImpl(getVolume, invocation, upnpResponse, s);
            }
        };
    }

    private void GetVolumeCallbackImpl(int currentVolume) {
        setCurVolume(currentVolume);
    }

    // Mute is done by remembering the current volume and setting the volume to 0.
    private void creatMute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The volume is saved before the set to 0, so MUTE can restore it later.
                setTempVolume(curVolume);

                setVolume.setCallback(creatSetVolumeActionCallback(getRenderingControl(), 0));
                if (!setVolume.execute()) {
                    return;
                }
            }
        });
        muteGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "muteGroup");
    }

    private void sendBroPlayerVolume() {
        Intent intent = new Intent();
        intent.putExtra("curVolume", curVolume);
        intent.putExtra("mute", mute);
        intent.putExtra("ID", getID());
        sendBRO("BRO_SEND_PLAYER_VOLUME", intent);
    }

    private void SetVolumeCallbackImpl(int volume) {
        setCurVolume(volume);
    }

    private ActionGroup creatSetVolume(final int volume) {
        // Each request builds a new thread that sends its own volume.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                setVolume.setCallback(creatSetVolumeActionCallback(getRenderingControl(), volume));
                setVolume.execute();
                // Under the same monitor as SET_VOLUME, a finished request either starts the
                // pending one, keeping the group busy, or marks the group idle so the next request
                // runs at once.
                synchronized (DmrDevice.this) {
                    if (lastSetVolumeThread != null) {
                        addPool(lastSetVolumeThread);
                        lastSetVolumeThread = null;
                    } else {
                        setVolumeGroup.setIdle(true);
                    }
                }
            }
        });
        setVolumeGroup.addThread(thread, ActionCallbackInfo.MAX_PRIORITY, "setVolumeGroup");
        return setVolumeGroup;
    }

    public int getCurVolume() {
        return curVolume;
    }

    /**
     * The mute flag is derived from the volume: 0 gives mute true, any other value gives false.
     */
    public void setCurVolume(int curVolume) {
        this.curVolume = curVolume;
        mute = (curVolume == 0 ? true : false);
    }

    private void setMute(boolean mute) {
        this.mute = mute;
    }

    private boolean isMute() {
        return mute;
    }

    public void setTempVolume(int tempVolume) {
        this.tempVolume = tempVolume;
    }

    public int getTempVolume() {
        return tempVolume;
    }

    /**
     * A null intent is replaced with an empty one; the action name is set here and the intent is
     * broadcast through the context given to the constructor.
     */
    private void sendBRO(String action, Intent intent) {
        if (null == intent) {
            intent = new Intent();
        }
        intent.setAction(action);
        myCon.sendBroadcast(intent);
    }

    /**
     * Success and reply both mark the action successful and idle; failure differs only in the
     * success flag.
     */
    private void ActionCallbackSuccessImpl(ActionCallbackInfo info, ActionInvocation actionInvocation) {
        info.setSuccess(true);
        info.setIdle(true);
        mLog.i(TAG, "Action Success " + actionInvocation.getAction().getName());
    }

    private void ActionCallbackFailureImpl(ActionCallbackInfo info, ActionInvocation actionInvocation, UpnpResponse upnpResponse, String s) {
        info.setSuccess(false);
        info.setIdle(true);
        mLog.e(TAG, "Action Failure " + actionInvocation.getAction().getName() + s);
    }

    private void ActionCallbackReceivedImpl(ActionCallbackInfo info, ActionInvocation actionInvocation) {
        info.setSuccess(true);
        info.setIdle(true);
        mLog.i(TAG, "Action Received " + actionInvocation.getAction().getName());
    }

    /**
     * Commands are dropped without notice when the device is null or inaccessible. The Thread
     * object goes to the executor as a plain Runnable, so a worker calls run() directly; the
     * Thread is never started and can be submitted again, and the priority logged is that of the
     * Thread object, not of the worker.
     */
    private void addPool(Thread run) {
        if (dmr != null && isDmrAccessable()) {
            if (run != null) {
                mLog.wtf(TAG, "addPool " + run.getName() + " Priority " + run.getPriority());
                DmrCMDPool.execute(run);
            }
        }

    }
}
