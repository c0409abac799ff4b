/*
 * Holds what a list row shows for one renderer device: name, volume, icon URI, ID and three flags.
 * An item is built from a DmrDevice, from the six values, or from another item, and it crosses
 * process or component bounds as an Android Parcel. writeToParcel and CREATOR must keep the same
 * field order: name, volume, icon URI, ID, then one array of three booleans.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.os.Parcel;
import android.os.Parcelable;

public class DmrDisplayItem implements Parcelable {
	
	private String name = "";
	private boolean isAddAble = false;
	private int volume = 0;
	private String iconUri = null;
	private boolean isMaster = false;
	private String id = "";
	private boolean isX300AWireless = false;
	
	public DmrDisplayItem(){}
	/**
	 * A null device leaves every default (empty name and ID, null icon URI, false flags). Volume
	 * is never read from the device, so it stays 0 here.
	 */
	public DmrDisplayItem(DmrDevice d){
		if(d != null){
			this.setName(d.getDmrDeviceName());
			this.setAddAble(d.isDmrMasterAccessable());
			this.setIconUri(d.getIconUri());
			this.setMaster(d.getMaster());
			this.setId(d.getID());
			this.setX300AWireless(d.isX300AWireless());
		}
	}
	
	/**
	 * isX300AWireless is not a parameter and stays false.
	 */
	public DmrDisplayItem(String name, boolean isAddAble, int volume, String iconUri, boolean isMaster, String id){
		this.setName(name);
		this.setAddAble(isAddAble);
		this.setVolume(volume);
		this.setIconUri(iconUri);
		this.setMaster(isMaster);
		this.setId(id);
	}
	
	public DmrDisplayItem(DmrDisplayItem dmrItem){
		// Copies through the six-argument constructor, then sets isX300AWireless, which that
		// constructor leaves false.
		this(dmrItem.getName(), dmrItem.isAddAble, dmrItem.getVolume(), dmrItem.getIconUri(), dmrItem.isMaster(), dmrItem.getId());
		this.setX300AWireless(dmrItem.isX300AWireless());
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAddAble() {
		return isAddAble;
	}

	public void setAddAble(boolean isAddAble) {
		this.isAddAble = isAddAble;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isX300AWireless() {
		return isX300AWireless;
	}

	public void setX300AWireless(boolean isX300AWireless) {
		this.isX300AWireless = isX300AWireless;
	}

	@Override
	public DmrDisplayItem clone(){
		// Like the copy constructor, the clone keeps isX300AWireless.
		return new DmrDisplayItem(this);
	}

	/**
	 * Returns 0 because the parcel holds only strings, an int and booleans, with no file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel reads the values in this exact order, so a field added or moved here must
	 * be added or moved there too.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeInt(this.volume);
		dest.writeString(this.iconUri);
		dest.writeString(this.id);
		// The three flags go into one array: index 0 is isAddAble, 1 is isMaster, 2 is
		// isX300AWireless.
		dest.writeBooleanArray(new boolean[]{this.isAddAble,this.isMaster,this.isX300AWireless});
		
	}
	
	public static final Parcelable.Creator<DmrDisplayItem> CREATOR = new Parcelable.Creator<DmrDisplayItem>() {
		@Override
		public DmrDisplayItem createFromParcel(Parcel source) {
			if (source == null)
				return null;
			DmrDisplayItem item = new DmrDisplayItem();
			item.setName(source.readString());
			item.setVolume(source.readInt());
			item.setIconUri(source.readString());
			item.setId(source.readString());
			// The length 3 must match the array written in writeToParcel, and the indexes below
			// must follow the same order.
			boolean[] b = new boolean[3];
			source.readBooleanArray(b);
			item.setAddAble(b[0]);
			item.setMaster(b[1]);
			item.setX300AWireless(b[2]);
			return item;
		}

		@Override
		public DmrDisplayItem[] newArray(int size) {
			return new DmrDisplayItem[size];
		}
	};
}
