/*
 * Connects an Activity to the CreatMediaServer bound service and acts as its UPnP registry
 * listener and processor. bindUpnpService binds the service, and once the binder reports itself
 * initialized, this object registers for registry events, broadcasts BRO_UPNP_INIT_FIN and starts
 * a device search. Registry add and remove callbacks are passed on to the DevicesListener list
 * while holding that list's lock. Device queries and the current media server and renderer
 * selection go through the binder held in upnpService. That field stays null until the connection
 * callback runs, so until then many methods do nothing or return null or an empty list.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dravovex.KEF_Remote.Http.HTTPServerData;
import com.dravovex.KEF_Remote.System.mLog;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.message.header.DeviceTypeHeader;
import org.fourthline.cling.model.message.header.ServiceTypeHeader;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;
import org.fourthline.cling.transport.Router;

public class UpnpProcessorImpl implements UpnpProcessor, RegistryListener, CreatMediaServer.UpnpServiceListener {
    private static final String TAG = UpnpProcessorImpl.class.getSimpleName();

    /**
     * Binder from the service; null until onServiceConnected runs, and nothing in this class
     * resets it afterwards.
     */
    private CreatMediaServer.MediaServerBinder upnpService;
    /**
     * Result of bindService; unbindService is called only after a bind the system accepted, and
     * the flag is then reset so a second unbind call skips it.
     */
    private boolean upnpServiceConnectionSuccess= false;
    private Activity my_activity;
    /**
     * The list object itself is the lock for adding, removing and dispatching, so all three are
     * serialized.
     */
    private List<DevicesListener> devicesListeners;
    /**
     * Kept so unbindUpnpService can pass the same connection object that was bound.
     */
    private ServiceConnection upnpServiceConnection;

    public UpnpProcessorImpl(Activity my_activity){
        this.my_activity = my_activity;
        devicesListeners = new ArrayList<>();
    }

    @Override
    public void bindUpnpService() {
        upnpServiceConnection =  new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                upnpService = (CreatMediaServer.MediaServerBinder) service;
                // When the binder is not initialized, this connection registers nothing, sends no
                // broadcast and starts no search.
                if(upnpService.isInitialized()){
                    // Registering before the search below makes the devices that answer it arrive
                    // through remoteDeviceAdded.
                    upnpService.addRegistryListener(UpnpProcessorImpl.this);
                    Intent it = new Intent();
                    it.setAction("BRO_UPNP_INIT_FIN");
                    my_activity.sendBroadcast(it);

                    upnpService.setProcessor(UpnpProcessorImpl.this);
                    upnpService.getControlPoint().search();
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName className)
            {
            }
        };
        Intent intent = new Intent(my_activity, CreatMediaServer.class);
        // BIND_AUTO_CREATE creates the service if needed; a false result means the bind failed,
        // and unbind will later skip unbindService.
        upnpServiceConnectionSuccess = my_activity.bindService(intent, upnpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbindUpnpService() {
        // The shared HTTP running flag is cleared first, before any unbind or stop step that could
        // throw.
        HTTPServerData.RUNNING = false;
        try {
            if (upnpServiceConnectionSuccess) {
                my_activity.unbindService(upnpServiceConnection);
                upnpServiceConnectionSuccess = false;
            }
            Intent intent = new Intent(my_activity, CreatMediaServer.class);
            // stopService runs whether or not the earlier bind succeeded.
            my_activity.stopService(intent);
        }catch(Exception e){
            mLog.e(TAG, "unbindUpnpService Exception "+e);
        }
    }

    @Override
    public void searchAll() {
        if (upnpService != null) {
            upnpService.getControlPoint().search();
        }
    }//searchAll

    @Override
    public void searchDMS() {
        if (upnpService != null) {
            // Version 1 of the standard MediaServer device type; the 3 is the MX value, the number
            // of seconds devices may wait before replying.
            DeviceType deviceType = new DeviceType("schemas-upnp-org","MediaServer",1);

            upnpService.getControlPoint().search(new DeviceTypeHeader(deviceType),3);
        }
    }//searchDMS

    @Override
    public void searchDMR() {
        if (upnpService != null) {
            DeviceType deviceType = new DeviceType("schemas-upnp-org","MediaRenderer",1);
            upnpService.getControlPoint().search(new DeviceTypeHeader(deviceType),3);
        }
    }// searchDMR

    @Override
    public void refreshDevicesList() {
        if (upnpService != null) {
            // Searches with no specific target but a 10 second reply window.
            upnpService.getControlPoint().search(10);//seconds
        }
    }//refreshDevicesList

    @Override
    public void addSystemListener(SystemListener listener) {

    }

    @Override
    public void removeSystemListener(SystemListener listener) {

    }

    @Override
    public void beforeShutdown(Registry registry) {
    }

    @Override
    public void afterShutdown() {
    }


    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        DeviceAddedEvent(device);
    }

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {

    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        DeviceRemovedEvent(device);
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        DeviceAddedEvent(device);
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        // The local device is taken out of the registry again before listeners hear of it;
        // upnpService is non-null here because this listener is only registered from
        // onServiceConnected.
        upnpService.getRegistry().removeDevice( device );
        DeviceRemovedEvent(device);
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {

    }

    @Override
    public void onNetworkChanged(NetworkInterface ni) {
        mLog.i(TAG, "============================= onNetworkChanged");
    }

    @Override
    public void onRouterError(String ex) {
        mLog.i(TAG, "============================= onRouterError");
    }

    @Override
    public void onRouterDisabled() {
        mLog.i(TAG, "============================= onRouterDisabled");
    }

    @Override
    public void onRouterEnabled() {
        mLog.i(TAG, "============================= onRouterEnabled");
    }

    /**
     * The list lock is held for the whole loop, so add or remove calls from other threads wait
     * until dispatch ends instead of changing the list during iteration.
     */
    private void  DeviceAddedEvent(Device device){
        if(devicesListeners != null) {
            synchronized (devicesListeners) {
                for (DevicesListener l : devicesListeners) {
                    if (l != null)
                        l.onDeviceAdded(device);
                }
            }
        }
    }

    /**
     * Same dispatch pattern as DeviceAddedEvent, used for removals.
     */
    private void  DeviceRemovedEvent(Device device){
        if(devicesListeners != null) {
            synchronized (devicesListeners) {
                for (DevicesListener l : devicesListeners) {
                    if (l != null) {
                        l.onDeviceRemoved(device);
                    }
                }
            }
        }
    }

    @Override
    public Collection<Device> getDMSList() {
        if (upnpService != null) {
            if (upnpService.getRegistry() != null) {
                // With no binder or registry, a new empty list is returned instead of null, so
                // callers can iterate without a check.
                return upnpService.getRegistry().getDevices( new DeviceType("schemas-upnp-org", "MediaServer" ));
            }//if
        }//if
        return new ArrayList<Device>();
    }//getDMSList

    public void	removeAllRemoteDevices(){
        if (upnpService != null) {
            if (upnpService.getRegistry() != null) {
                upnpService.getRegistry().removeAllRemoteDevices();
            }
        }
    }

    @Override
    public Collection<Device> getDMRList() {
        if (upnpService != null) {
            if (upnpService.getRegistry() != null) {
                return upnpService.getRegistry().getDevices( new DeviceType("schemas-upnp-org", "MediaRenderer" ));
            }//if
        }//if
        return new ArrayList<Device>();
    }//getDMRList


    @Override
    public void addDevicesListener(DevicesListener listener){
        synchronized (devicesListeners) {
            // The contains check keeps each listener registered at most once, so one remove call
            // fully unregisters it.
            if(!devicesListeners.contains(listener))
            devicesListeners.add(listener);
        }
    }
    @Override
    public void removeDevicesListener(DevicesListener listener){
        synchronized (devicesListeners) {
            if(devicesListeners.contains(listener))
            devicesListeners.remove(listener);
        }
    }

    /**
     * The UDN is looked up among root devices (second argument true). A null or unknown id clears
     * the selection with no broadcast. A device other than the current one is selected and
     * announced with BRO_DMS_CHOOSE. Choosing the device already current does nothing, so no
     * repeated broadcast is sent.
     */
    public void setCurrentDMS(UDN dmsId) {
        if (upnpService == null)
            return;
        mLog.wtf(TAG, "setCurrentDMS  "+dmsId);
        Device current = upnpService.getCurrentDMS();
        Device device = dmsId != null ? upnpService.getRegistry().getDevice(dmsId, true) : null;

        if (device == null) {
            upnpService.setCurrentDMS(null);
        } else if (current == null || !device.getIdentity().equals(current.getIdentity())) {
            upnpService.setCurrentDMS(dmsId);
            sendBRO("BRO_DMS_CHOOSE");
        }
    }

    @Override
    public void setDMSExproted(boolean isExported){

    }

    @Override
    public String getCurrentDMSId() {
        Device currentDMS = getCurrentDMS();
        return  currentDMS != null ? currentDMS.getIdentity().getUdn().getIdentifierString() : null;
    }

    @Override
    public String getCurrentDMSIdPlus(){
        // Example: the id a1b2-c3d4 becomes Ta1b2c3d4, the same form isDMSLocal compares against.
        return  getCurrentDMSId() != null ? 'T'+getCurrentDMSId().replace("-","") : null;
    }

    /**
     * True when the current and local servers share a UDN, and also when either one is null; only
     * two present servers with different UDNs give false.
     */
    public boolean isCurrentDMSLocal(){
        if(getCurrentDMS() != null && getLocalDMS()!= null && getLocalDMS().getIdentity().getUdn().equals(getCurrentDMS().getIdentity().getUdn()))
            return true;
        else
            if(getCurrentDMS() == null || getLocalDMS()== null)
                return true;
            else
                return false;
    }

    public void setCurrentDMSAsLocal(){
        if(getLocalDMS() == null)
            setCurrentDMS(null);
        else {
            setCurrentDMS(getLocalDMS().getIdentity().getUdn());
            mLog.wtf(TAG,"setCurrentDMSAsLocal "+getLocalDMS().getDetails().getFriendlyName() + " "+ getLocalDMS().getIdentity().getUdn() );
        }
    }

    /**
     * Unlike isCurrentDMSLocal, a selected renderer with no local renderer gives false; only a
     * null current renderer or a UDN match gives true.
     */
    public boolean isCurrentDMRLocal(){
        if(getCurrentDMR() != null && getLocalDMR()!= null && getLocalDMR().getIdentity().getUdn().equals(getCurrentDMR().getIdentity().getUdn()))
            return true;
        else
            return getCurrentDMR() == null;
    }

    public void setCurrentDMRAsLocal(){
        if(getLocalDMR() == null)
            setCurrentDMR(null);
        else {
            setCurrentDMR(getLocalDMR().getIdentity().getUdn());
        }
    }

    /**
     * Example: a local UDN of a1-b2 yields Ta1b2, so dmsId must equal that exactly. A missing
     * local server or a null dmsId both count as local.
     */
    public boolean isDMSLocal(String dmsId){

        if(getLocalDMS() == null)
            return true;
        else {
            if(dmsId == null)
                return true;
            String udnPlus = getLocalDMS().getIdentity().getUdn().getIdentifierString();
            udnPlus = 'T'+ udnPlus.replace("-","");
            if(!udnPlus.equals(dmsId))
                return false;
        }
        return true;
    }

    public void setCurrentDMR(UDN dmrId) {
        if (upnpService == null)
            return;
        Device current = upnpService.getCurrentDMR();
        // Unlike setCurrentDMS, an unknown UDN leaves the current renderer as it is instead of
        // clearing it, and no broadcast is sent.
        Device device = upnpService.getRegistry().getDevice( dmrId, true );

        if ( device == null )
            return;

        if ( current == null || !device.getIdentity().equals( current.getIdentity() ) )
        {
            upnpService.setCurrentDMR( dmrId );
        }
    }


    /**
     * getRegistry, getRouter, get, clrCurrentDMS, clrCurrentDMR and getDeviceByUDN call the binder
     * without a null check, so they need a completed connection.
     */
    public Registry getRegistry(){
        return upnpService.getRegistry();
    }
    public Router getRouter(){
        // The router is reached through the UpnpService that owns the registry.
        return upnpService.getRegistry().getUpnpService().getRouter();
    }
    public Device getCurrentDMS(){
        if(upnpService != null)
            return upnpService.getCurrentDMS();
        else
            return null;
    }
    public Device getCurrentDMR(){
        if(upnpService != null)
            return upnpService.getCurrentDMR();
        else
            return null;
    }
    public ControlPoint getControlPoint(){
        if(upnpService != null)
            return upnpService.getControlPoint();
        else
            return null;
    }
    public UpnpService get(){
        return upnpService.get();
    }
    public void clrCurrentDMS(){
        upnpService.clrCurrentDMS();
    }

    public void clrCurrentDMR(){
        upnpService.clrCurrentDMR();
    }

    @Override
    public String getCurrentDMSUdn(){
        // Gives the same value as getCurrentDMSId, read directly from the binder.
        return upnpService != null && upnpService.getCurrentDMS() != null ? upnpService.getCurrentDMS().getIdentity().getUdn().getIdentifierString() : null;
    }

    @Override
    public Device getDeviceByUDN(UDN udn){
        return upnpService.getRegistry().getDevice( udn, true );
    }


    @Override
    public Device getLocalDMS() {
        if(upnpService != null)
            return upnpService.getLocalDMS();
        else
            return null;
    }

    @Override
    public Device getLocalDMR() {
        if(upnpService != null)
            return upnpService.getLocalDMR();
        else
            return null;
    }

    /**
     * Sends a bare action Intent through the Activity, with no extras and no target package.
     */
    private void sendBRO(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        my_activity.sendBroadcast(intent);

    }//sendBRO

}//UpnpProcessorImpl
