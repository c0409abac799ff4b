/*
 * Keeps the list of renderer groups, each built around a master DmrDevice, and routes the player
 * interface to them. Discovered devices become single-device groups through addDmr. addDMRToGroup,
 * delDmr and delWholdGruop move devices between groups, and most changes end with sendCurGroupList
 * broadcasting the list. setCurrentDmrGroup picks the group that playback commands go to and puts
 * the others to sleep. Every device and group shares one ControlMetadata and one single-thread
 * executor, which CLOSE shuts down after closing the groups.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Online.ShoutCastLoader;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.CreatMediaServer;
import com.dravovex.KEF_Remote.UPNPServer.PlayerManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.DescMeta;

public class DMRControlManager implements PlayerManager.PlayerManagerInf {

	private final String TAG = DMRControlManager.class.getSimpleName();
	private Context myCon;
	private UpnpService upnpService;
	/**
	 * Shared by every device and group made here, so their queued commands run one at a time in
	 * submission order; after CLOSE shuts it down it accepts no new tasks.
	 */
	private ExecutorService DmrCMDPool = Executors.newSingleThreadExecutor();
	private Handler mHandler;
	/**
	 * Starts true, so the first wakeup acts; sleep and wakeup only flip it when a current group
	 * exists.
	 */
	private boolean isSleep = true;
	private boolean isClose = false;
	private ArrayList<DmrGroup> dmrGroupList = new ArrayList<DmrGroup>();
	/**
	 * Null until setCurrentDmrGroup finds a match; while it is null, most player commands do
	 * nothing.
	 */
	private DmrGroup currentDmrGroup = null;
	private ControlMetadata controlMetadata;

	public boolean isChooseCurDmsGroup() {
		return currentDmrGroup != null;
	}

	public DMRControlManager(Context myCon, UpnpService s, Handler h) {
		this.myCon = myCon;
		this.upnpService = s;
		this.mHandler = h;
		creatControlMetadata();
	}

	public void sleep() {
		mLog.wtf(TAG, TAG + " sleep " + isSleep);
		if (isSleep)
			return;
		if (currentDmrGroup != null) {
			isSleep = true;
			currentDmrGroup.sleep();
		}
	}

	public void wakeup() {
		mLog.wtf(TAG, TAG + " wakeup " + isSleep);
		if (!isSleep)
			return;
		if (currentDmrGroup != null) {
			isSleep = false;
			currentDmrGroup.wakeup();
		}
	}

	public class ControlMetadata {
		private DescMeta controlInfo;
		private String localId;
		private String localServerName;

		public DescMeta getControlInfo() {
			return controlInfo;
		}

		public void setControlInfo(DescMeta controlInfo) {
			this.controlInfo = controlInfo;
		}

		public String getLocalId() {
			return localId;
		}

		public void setLocalId(String localId) {
			this.localId = localId;
		}

		public String getLocalServerName() {
			return localServerName;
		}

		public void setLocalServerName(String localServerName) {
			this.localServerName = localServerName;
		}

	}

	/**
	 * Reads static values from CreatMediaServer, so LocalDeviceUDN must be set before this manager
	 * is built; the one DescMeta built here, carrying the local ID and server name, is later given
	 * to every group.
	 */
	private void creatControlMetadata() {
		ControlMetadata cm = new ControlMetadata();
		cm.localId = CreatMediaServer.LocalDeviceUDN.getIdentifierString();
		cm.localServerName = CreatMediaServer.LocalServerName;
		DescMeta msi = new DescMeta();
		msi.setId(cm.localId);
		msi.setType(cm.localServerName);
		msi.setMetadata("");
		msi.setNameSpace(URI.create("http://www.dravovex.com"));
		cm.controlInfo = msi;
		this.controlMetadata = cm;
	}

	/**
	 * A device already held by any group is ignored; otherwise it gets a new group of its own.
	 */
	public void addDmr(Device device) {
		boolean haveDevice = checkDmrExist(device);
		if (haveDevice)
			return;
		addDmrGroup(newADmrDevice(device));
	}

	/**
	 * Only asks each master for its party info; the replies are handled elsewhere.
	 */
	public void refleshGroup() {
		for (DmrGroup group : dmrGroupList) {
			group.getMasterDmr().getPartyInfo();
		}

	}

	public void setGroupName(String groupName, DmrGroupDisplayItem item) {
		for (DmrGroup group : dmrGroupList) {
			if (group.getID() == null)
				continue;
			if (item.getID().equals(group.getID())) {
				group.setGroupName(groupName);
				sendCurGroupList();
				break;
			}
		}
	}

	/**
	 * With isCreatParty the matched group forms a party under groupName; otherwise it is only
	 * renamed. Only the first group whose ID matches the item is changed.
	 */
	public void creatGroup(String groupName, DmrGroupDisplayItem item,
			boolean isCreatParty) {
		for (DmrGroup group : dmrGroupList) {
			if (group.getID() == null)
				continue;
			if (item.getID().equals(group.getID())) {
				if (isCreatParty)
					group.creatGroup(groupName);
				else
					group.setGroupName(groupName);
				sendCurGroupList();
				break;
			}
		}
	}

	/**
	 * A new list holding the same group objects, so callers can change the list without touching
	 * dmrGroupList.
	 */
	public ArrayList<DmrGroupDisplayItem> getDeviceItem() {
		ArrayList<DmrGroupDisplayItem> aList = new ArrayList<DmrGroupDisplayItem>();
		aList.addAll(dmrGroupList);

		return aList;
	}

	/**
	 * Searches the members of each group, or the master when a group has no members. A member
	 * match only stops that group's scan, so later groups are still searched and a later match
	 * replaces it. Returns null when nothing matches.
	 */
	private DmrDevice getDmrDeviceFromGroup(DmrDisplayItem item) {

		if (item == null)
			return null;
		String id = item.getId();
		if (id == null)
			return null;
		DmrDevice device = null;
		for (DmrGroup group : dmrGroupList) {
			if (group.getDmrListSize() != 0) {
				for (DmrDevice dmr : group.getDmrList()) {
					if (dmr.getID() == null)
						continue;
					if (id.equals(dmr.getID())) {
						device = dmr;
						break;
					}
				}
			} else {
				if (group.getMasterDmr().getID() == null)
					continue;
				if (id.equals(group.getMasterDmr().getID())) {
					device = group.getMasterDmr();
					break;
				}
			}
		}
		return device;
	}

	private DmrDevice getDmrDeviceFromGroup(DmrGroupDisplayItem item) {

		if (item == null)
			return null;
		String id = item.getID();
		if (id == null)
			return null;
		DmrDevice device = null;
		for (DmrGroup group : dmrGroupList) {
			if (group.getID() == null)
				continue;
			if (id.equals(group.getID())) {
				device = group.getMasterDmr();
				break;
			}
		}
		return device;
	}

	/**
	 * The item's master is offered to every group, then the item's own group is dropped from the
	 * list.
	 */
	public void addDMRToGroup(DmrGroupDisplayItem item, String partyName) {
		DmrDevice device = getDmrDeviceFromGroup(item);
		for (DmrGroup group : dmrGroupList) {
			group.addDmr(device, partyName);
		}
		delDmrGroup(item);
		sendCurGroupList();
	}

	public void addDMRToGroup(String id, String partyName) {
		if (id == null || id.length() == 0)
			return;
		for (DmrGroup group : dmrGroupList) {
			// The break right after the call is required: the call removes a group from
			// dmrGroupList, and advancing this iterator afterwards would throw
			// ConcurrentModificationException.
			if (group.getMasterDmr().getID().equals(id)) {
				addDMRToGroup(group, partyName);
				break;
			}
		}
	}

	public void delDmr(DmrDisplayItem item) {
		DmrDevice device = getDmrDeviceFromGroup(item);
		// the device gets its own group again unless the group it left is now empty
		boolean foundDmr = true;
		// foundDmr starts true, so a device that no group releases still gets a group of its own;
		// addDmrGroup ignores a null device.
		for (DmrGroup group : dmrGroupList) {
			if (group.delDmr(device)) {
				if (group.getDmrListSize() == 0) {
					foundDmr = false;
				} else {
					foundDmr = true;
				}
				break;
			}
		}
		if (foundDmr) {
			addDmrGroup(device);
		}
		sendCurGroupList();
	}

	/**
	 * Every member of the matched group gets a new single-device group, added before leaveAllParty
	 * is called on the group itself.
	 */
	public void delWholdGruop(String id) {
		if (id == null)
			return;

		for (DmrGroup group : dmrGroupList) {
			if (!group.getID().equals(id))
				continue;
			ArrayList<DmrDevice> deviceList = group.getDmrList();
			if (deviceList != null) {
				for (DmrDevice device : deviceList) {
					addDmrGroup(device);
				}
			}
			group.leaveAllParty(id);
			// Ending here matters: addDmrGroup may have grown dmrGroupList, and advancing this
			// iterator would then throw ConcurrentModificationException.
			break;
		}
	}

	/**
	 * Asks every group without stopping at the first hit; returns true if any group reports the
	 * device.
	 */
	private boolean checkDmrExist(Device device) {
		boolean isExist = false;
		for (DmrGroup group : dmrGroupList) {
			boolean find = group.checkDmrExist(device);
			if (find)
				isExist = true;
		}
		return isExist;
	}

	private void delDmrGroup(DmrGroupDisplayItem item) {
		if (item == null)
			return;
		String id = item.getID();
		for (DmrGroup group : dmrGroupList) {
			if (id.equals(group.getID())) {
				dmrGroupList.remove(group);
				mLog.w(TAG, "removed " + group.getGroupName() + "  :   "
						+ group.getMasterDmr().getDmrDeviceName());
				// Breaking right after remove keeps the for-each iterator from throwing
				// ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * Matches a group whose ID equals the device's UDN identifier string; only the first match is
	 * removed.
	 */
	private void delDmrGroup(Device device) {
		if (device == null)
			return;
		String id = device.getIdentity().getUdn().getIdentifierString();
		for (DmrGroup group : dmrGroupList) {
			if (id.equals(group.getID())) {
				dmrGroupList.remove(group);
				break;
			}
		}
	}

	private void addDmrGroup(DmrDevice device) {
		if (device == null)
			return;
		dmrGroupList.add(newADmrGroup(device));
	}

	/**
	 * Wakes the group whose ID matches and sleeps all the others: with groups A, B and C and id B,
	 * A and C sleep and B becomes current. If nothing matches, every group is put to sleep and
	 * currentDmrGroup keeps its old value.
	 */
	public void setCurrentDmrGroup(String id) {
		if (id == null)
			return;
		for (int i = 0; i < dmrGroupList.size(); i++) {
			if (dmrGroupList.get(i).getID().equals(id)) {
				currentDmrGroup = dmrGroupList.get(i);
				currentDmrGroup.wakeup();
				mLog.w(TAG,
						"setCurrentDmrGroup " + dmrGroupList.get(i).getGroupName()
								+ "  " + id);
			} else {
				dmrGroupList.get(i).sleep();
			}
		}
		sendCurGroupList();
	}

	public void setCurrentDmrGroup(DmrGroupDisplayItem item) {
		if (item == null)
			return;
		setCurrentDmrGroup(item.getID());
	}

	/**
	 * Every group shares this manager's ControlMetadata and command executor.
	 */
	private DmrGroup newADmrGroup(DmrDevice device) {
		DmrGroup dmr = new DmrGroup(device, upnpService, myCon, mHandler);
		dmr.setControlMetadata(this.controlMetadata);
		dmr.setDmrCMDPool(DmrCMDPool);
		return dmr;
	}

	private DmrDevice newADmrDevice(Device device) {
		DmrDevice dmr = new DmrDevice(device, upnpService, myCon);
		dmr.setDmrCMDPool(DmrCMDPool);
		return dmr;
	}

	/**
	 * Sends a fresh copy of the whole group list each time, not just the change.
	 */
	public void sendCurGroupList() {
		Intent in = new Intent();
		ArrayList<DmrGroupDisplayItem> aList = getDeviceItem();
		in.putParcelableArrayListExtra("DeviceItemList", aList);
		in.setAction("BRO_SEND_DMR_LIST");
		myCon.sendBroadcast(in);
	}

	/**
	 * A null device yields a null ContentDirectory service, which is still passed to every group.
	 */
	public void setDMS(Device device) {
		Service service = getDMSService(device);
		setDmsToGroup(service);
	}

	private Service getDMSService(Device device) {
		return device != null ? device.findService(new UDAServiceType(
				"ContentDirectory")) : null;
	}

	private void setDmsToGroup(Service service) {
		for (DmrGroup group : dmrGroupList) {
			group.setDMS(service);
		}
	}

	/**
	 * Only groups that exist now receive the loader; groups created later are not given it here.
	 */
	public void setShoutCastLoader(ShoutCastLoader sc) {
		for (DmrGroup group : dmrGroupList) {
			group.setShoutCastLoader(sc);
		}
	}

	@Override
	public void loadNowPlayingListInfo(NowPlayingListInfo nowPlayingListInfo) {
		if (currentDmrGroup != null)
			currentDmrGroup.loadNowPlayingListInfo(nowPlayingListInfo);
	}

	@Override
	public NowPlayingListInfo getNowPlayingListInfo() {
		if (currentDmrGroup != null)
			return currentDmrGroup.getNowPlayingListInfo();
		return null;
	}

	@Override
	public void PLAY() {
		if (currentDmrGroup != null) {
			currentDmrGroup.PLAY();
		}
	}

	@Override
	public void PAUSE() {
		if (currentDmrGroup != null) {
			currentDmrGroup.PAUSE();
		}
	}

	/**
	 * Unlike the other commands, STOP reaches every group, not only the current one.
	 */
	@Override
	public void STOP() {
		for (DmrGroup group : dmrGroupList) {
			group.STOP();
		}
	}

	@Override
	public void NEXT(String trackId) {
		if (currentDmrGroup != null) {
			currentDmrGroup.NEXT(trackId);
		}
	}

	@Override
	public void BACK(String trackId) {
		if (currentDmrGroup != null) {
			currentDmrGroup.BACK(trackId);
		}
	}

	@Override
	public void PLAY_CUR_SONG(String trackId) {
		if (currentDmrGroup != null) {
			currentDmrGroup.PLAY_CUR_SONG(trackId);
		}
	}

	@Override
	public void REPEAT() {
		if (currentDmrGroup != null) {
			currentDmrGroup.REPEAT();
		}
	}

	/**
	 * With no current group, repeat reads as 1 and shuffle as false.
	 */
	@Override
	public int GET_REPEAT() {
		if (currentDmrGroup != null) {
			return currentDmrGroup.GET_REPEAT();
		}
		return 1;
	}

	@Override
	public void SHUFFLE() {
		if (currentDmrGroup != null) {
			currentDmrGroup.SHUFFLE();
		}
	}

	@Override
	public boolean GET_SHUFFLE() {
		if (currentDmrGroup != null) {
			return currentDmrGroup.GET_SHUFFLE();
		}
		return false;
	}

	@Override
	public void MUTE() {
		if (currentDmrGroup != null) {
			currentDmrGroup.MUTE();
		}
	}

	@Override
	public void GET_VOLUME() {
		if (currentDmrGroup != null) {
			currentDmrGroup.GET_VOLUME();
		}
	}

	@Override
	public void SEEK(int p) {
		if (currentDmrGroup != null) {
			currentDmrGroup.SEEK(p);
		}
	}

	public void SET_VOLUME(int v, DmrDisplayItem item) {
		if (currentDmrGroup != null) {
			currentDmrGroup.SET_VOLUME(v, item);
		}

	}

	@Override
	public void GET_PLAY_MODE() {
		if (currentDmrGroup != null) {
			currentDmrGroup.GET_PLAY_MODE();
		}
	}

	@Override
	public void SEND_ENABLE_ACTION() {
		if (currentDmrGroup != null) {
			currentDmrGroup.SEND_ENABLE_ACTION();
		}

	}

	public void SET_LOCK() {
		if (currentDmrGroup != null) {
			currentDmrGroup.SET_LOCK();
		}
	}

	/**
	 * Scans the whole list without stopping, so with duplicate IDs the last group found wins;
	 * returns null when none matches.
	 */
	private DmrGroup getTheGroup(DmrGroupDisplayItem item) {
		if (item == null)
			return null;
		DmrGroup group = null;
		if (item.getID() != null) {
			for (DmrGroup i : dmrGroupList) {
				if (i.getID().equals(item.getID())) {
					group = i;
				}
			}
		}
		return group;
	}

	/**
	 * Follows the same last-match rule as the overload above, keyed by a raw ID.
	 */
	private DmrGroup getTheGroup(String id) {
		if (id == null)
			return null;
		DmrGroup group = null;
		for (DmrGroup i : dmrGroupList) {
			if (i.getID().equals(id)) {
				group = i;
			}
		}
		return group;
	}

	/**
	 * A null Intent is replaced by an empty one so the action can still be sent.
	 */
	private void sendBRO(String action, Intent in) {
		if (in == null)
			in = new Intent();
		in.setAction(action);
		myCon.sendBroadcast(in);
	}

	/**
	 * Message.obtain reuses a pooled message; nothing is sent when no handler was given.
	 */
	private void sendMSG(int what) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			mHandler.sendMessage(msg);
		}
	}

	public PlayerState getPlayerState() {
		if (currentDmrGroup != null) {
			return currentDmrGroup.getPlayerState();
		}
		return null;
	}

	/**
	 * Groups are closed before the shared executor is shut down; shutdown lets tasks already
	 * queued finish but takes no new ones.
	 */
	@Override
	public void CLOSE() {
		mLog.wtf(TAG, TAG + " close start!!");
		for (DmrGroup group : dmrGroupList) {
			group.close();
		}
		DmrCMDPool.shutdown();
		mLog.wtf(TAG, TAG + " close fin!!");
	}

	public boolean isClose() {
		return isClose;
	}

	/**
	 * Pushes the flag to every current group as well.
	 */
	public void setClose(boolean isClose) {
		this.isClose = isClose;
		for (DmrGroup group : dmrGroupList) {
			group.setClose(isClose);
		}
	}

}
