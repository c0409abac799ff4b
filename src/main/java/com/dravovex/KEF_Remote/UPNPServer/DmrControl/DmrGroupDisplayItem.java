/*
 * Describes one speaker group for display: a master item, a list of member items, the group's
 * volume, ID, name and two flags. The member list can be rebuilt from a list of DmrDevice objects,
 * each wrapped in a DmrDisplayItem. When the group is parcelled, the master and the members are
 * written as nested DmrDisplayItem parcelables, and CREATOR reads them back in the same order.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DmrGroupDisplayItem implements Parcelable{
	
	private final String TAG = DmrGroupDisplayItem.class.getSimpleName();
	/**
	 * getDmrItemList returns this live list, and setDmrItemList stores the caller's list as it is.
	 * Changes made through either side are therefore shared. The list must stay non-null because
	 * getDmrListSize, refleshDmrItemList and toString use it directly.
	 */
	private ArrayList<DmrDisplayItem> dmrItemList = new ArrayList<DmrDisplayItem>();
	private DmrDisplayItem masterDmrItem;
	private boolean isAddAble = false;
	private int volume = 0;
	private String ID = "";
	private String groupName = "";
	private boolean choose = false;


	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public ArrayList<DmrDisplayItem> getDmrItemList() {
		return dmrItemList;
	}
	
	public void setDmrItemList(ArrayList<DmrDisplayItem> list) {
		dmrItemList = list;
	}

	public int getDmrListSize() {
		return dmrItemList.size();
	}
	
	/**
	 * Clears the list and adds one item per device, in the devices' order. An empty devList leaves
	 * the list empty. Each new item has volume 0.
	 */
	public void refleshDmrItemList(ArrayList<DmrDevice> devList) {
		dmrItemList.clear();
		for (DmrDevice d : devList) {
			dmrItemList.add(new DmrDisplayItem(d));
		}
	}

	public DmrDisplayItem getMasterDmrItem() {
		return masterDmrItem;
	}

	/**
	 * Passing a null device still sets a master item, one with default fields.
	 */
	public void setMasterDmr(DmrDevice d) {
		this.masterDmrItem = new DmrDisplayItem(d);
	}
	
	/**
	 * Used by CREATOR to store the item read from the parcel. It may be null if a null master was
	 * written.
	 */
	private void setMasterDmr(DmrDisplayItem item) {
		this.masterDmrItem = item;
	}

	public boolean isAddAble() {
		return isAddAble;
	}

	public void setAddAble(boolean isAddAble) {
		this.isAddAble = isAddAble;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	@Override
	public String toString() {
		// For example, group name "Living", ID "g1" and two members give "Living g1 size:2".
		return  getGroupName() + " " + getID() + " size:" + dmrItemList.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flagInt) {
		dest.writeString(this.ID);
		dest.writeString(this.groupName);
		// The master is written as a nested parcelable, and a null master is written as a null
		// that readParcelable returns as null.
		dest.writeParcelable(this.masterDmrItem, flagInt);
		dest.writeInt(this.volume);
		// Passing a presized array lets toArray fill it and return a DmrDisplayItem[], not an
		// Object[].
		DmrDisplayItem[] param = new DmrDisplayItem[this.dmrItemList.size()];
		dest.writeParcelableArray(this.dmrItemList.toArray(param), flagInt);
		// Index 0 is isAddAble and 1 is choose. CREATOR reads two booleans in this order.
		dest.writeBooleanArray(new boolean[]{this.isAddAble,this.choose});
		
	}
	
	public static final Parcelable.Creator<DmrGroupDisplayItem> CREATOR = new Parcelable.Creator<DmrGroupDisplayItem>() {
		@Override
		public DmrGroupDisplayItem createFromParcel(Parcel source) {
			if (source == null)
				return null;
			DmrGroupDisplayItem item = new DmrGroupDisplayItem();
			item.setID(source.readString());
			item.setGroupName(source.readString());
			item.setMasterDmr((DmrDisplayItem)source.readParcelable(DmrDisplayItem.class.getClassLoader()));
			item.setVolume(source.readInt());
			// The DmrDisplayItem class loader lets the parcel find that class's CREATOR for each
			// element.
			Parcelable[] p = source.readParcelableArray(DmrDisplayItem.class.getClassLoader());
			ArrayList<DmrDisplayItem> param = new ArrayList<DmrDisplayItem>();
			for (Parcelable pp : p) {
				param.add((DmrDisplayItem)pp);
			}
			item.setDmrItemList(param);
			boolean[] b= new boolean[2];
			source.readBooleanArray(b);
			item.setAddAble(b[0]);
			item.setChoose(b[1]);
			return item;
		}
		
		@Override
		public DmrGroupDisplayItem[] newArray(int size) {
			return new DmrGroupDisplayItem[size];
		}
	};
}
