/*
 * Declares the contract for a UPnP control layer built on the cling library. It covers device
 * searches; access to the underlying UpnpService, Registry, ControlPoint and Router; selection of
 * the current DMS and DMR; and registration of two nested listener types. Only signatures are
 * declared, so all behaviour rests with the implementing class.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import java.util.Collection;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.Router;

public interface UpnpProcessor {

	public abstract void searchAll();

	public abstract void refreshDevicesList();

	public abstract void searchDMS();

	public abstract void searchDMR();

	public abstract Registry getRegistry();

	public abstract UpnpService get();

	public abstract ControlPoint getControlPoint();

	public abstract Router getRouter();

	public abstract void setDMSExproted(boolean flag);

	public abstract Collection<Device> getDMSList();

	public abstract Collection<Device> getDMRList();

	public abstract Device getCurrentDMS();

	public abstract Device getCurrentDMR();

	public abstract Device getDeviceByUDN(UDN udn);

	public abstract Device getLocalDMS();

	public abstract Device getLocalDMR();

	/**
	 * Each current selection can be set by UDN, set to the local device, or cleared, for DMS and
	 * DMR alike, with isCurrentDMSLocal and isCurrentDMRLocal to test for the local case.
	 */
	public abstract void setCurrentDMS(UDN udn);

	public abstract void setCurrentDMSAsLocal();

	public abstract boolean isCurrentDMSLocal();

	public abstract boolean isDMSLocal(String udn);

	public abstract String getCurrentDMSId();

	public abstract String getCurrentDMSIdPlus();

	public abstract String getCurrentDMSUdn();

	public abstract void setCurrentDMR(UDN udn);

	public abstract void setCurrentDMRAsLocal();

	public abstract boolean isCurrentDMRLocal();

	public abstract void clrCurrentDMR();

	public abstract void clrCurrentDMS();

	public abstract void bindUpnpService();

	public abstract void unbindUpnpService();

	public abstract void addDevicesListener(DevicesListener listener);

	public abstract void removeDevicesListener(DevicesListener listener);

	public abstract void addSystemListener(SystemListener listener);

	public abstract void removeSystemListener(SystemListener listener);
	
	public abstract void removeAllRemoteDevices();

	/**
	 * Callbacks for device additions and removals and for changes of the current DMS or DMR,
	 * registered through addDevicesListener and dropped with removeDevicesListener.
	 */
	public interface DevicesListener {
		void onDeviceAdded(Device device);

		void onDeviceRemoved(Device device);

		void onDMSChanged();

		void onDMRChanged();
	}

	/**
	 * Router state, network and start-up callbacks; only onRouterError carries a string.
	 */
	public interface SystemListener {
		void onRouterEnabledEvent();

		void onRouterDisabledEvent();

		void onNetworkChanged();

		void onStartFailed();

		void onRouterError(String pString);
	}

}
