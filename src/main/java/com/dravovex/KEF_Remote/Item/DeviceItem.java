/*
 * Turns a Cling UPnP device into a parcelable record of identity, type, model, friendly name and
 * icon URI, plus two UI flags. The Device constructor reads all of these once. The icon is the
 * largest PNG, resolved to an absolute URI only for remote devices. writeToParcel and CREATOR must
 * keep the same field order so the record survives being passed between Android components.
 */
package com.dravovex.KEF_Remote.Item;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.RemoteDevice;

public class DeviceItem implements Parcelable{
	private final String TAG=DeviceItem.class.getSimpleName();
	private String UDN=null;
	private String type=null;
	private String modelName=null;
	private String deviceName=null;
	private String iconUri=null;
	private boolean isChoose=false;
	private boolean dmrMasterAccessable=false;
	public DeviceItem(){
		
	}
	/**
	 * A null device leaves every field null and both flags false, the same as the no-argument
	 * constructor.
	 */
	public DeviceItem(Device device){
		if(device!=null){
			this.UDN=device.getIdentity().getUdn().getIdentifierString();
			this.type=device.getType().getDisplayString();
			this.modelName=device.getDetails().getModelDetails().getModelName();
			this.deviceName=device.getDetails().getFriendlyName();
			this.iconUri=getDviceImageURI(device);
		}
	}
	
	public String getDeviceName(){
		return this.deviceName;
	}
	
	/**
	 * Picks the PNG icon with the largest pixel area. Non-PNG icons keep area 0 in widthHeight,
	 * and the strict greater-than keeps the earlier icon on a tie. For icons [jpeg 120x120, png
	 * 48x48, png 120x120] the areas are [0, 2304, 14400], so index 2 wins. Returns null when the
	 * device has no icon array or no PNG icon.
	 */
	private String getDviceImageURI(Device device) {
		int selectedIndex=0;
		Icon[] icons=device.getIcons();
		if(icons==null){
			return null;
		}
		int[] widthHeight = new int[icons.length];
        boolean hasPng = false;
        if(icons.length!=0){
            for (int i = 0; i < icons.length; i++) {
                Icon selectedIcon = icons[i];
                if (selectedIcon.getMimeType().getSubtype().equals("png")) {
                    hasPng = true;
                    widthHeight[i] = icons[i].getHeight()*icons[i].getWidth();
                }
                if(i>0){
                    if (widthHeight[i]>widthHeight[selectedIndex]){
                        selectedIndex=i;
                    }
                }
            }
        }
        if (hasPng) {
            return getRealIconURI( device,  device.getIcons()[selectedIndex].getUri());
        }
        return null;
	}
	/**
	 * RemoteDevice.normalizeURI resolves the icon path against the device's description URL; a
	 * non-remote device or a URISyntaxException both give null.
	 */
	private String getRealIconURI(Device device, URI iconUri) {
		if (device instanceof RemoteDevice) {
			URL iconURL = ((RemoteDevice) device).normalizeURI(iconUri);
			try {
                return iconURL.toURI().toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
		}
		return null;
	}
	
	public String getIconUri(){
		return this.iconUri;
	}
	public String getModelName(){
		return this.modelName;
	}
	public String getType(){
		return this.type;
	}
	public String getUDN(){
		return this.UDN;
	}
	public boolean isChoose(){
		return this.isChoose;
	}
	public boolean isDmrMasterAccessable(){
		return this.dmrMasterAccessable;
	}
	public void setDeviceName(String deviceName){
		this.deviceName=deviceName;
	}
	public void setDmrMasterAccessable(boolean isSupportDmrMaster){
		this.dmrMasterAccessable=isSupportDmrMaster;
	}
	public void setIconUri(String uri){
		this.iconUri=uri;
	}
	public void setIsChoose(boolean isChoose){
		this.isChoose=isChoose;
	}
	public void setModelName(String modelName){
		this.modelName=modelName;
	}
	public void setType(String type){
		this.type=type;
	}
	public void setUDN(String UDN){
		this.UDN=UDN;
	}
	@Override
	public String toString() {
		return "UDN: "+this.UDN+" type:"+this.type+" modelName: "+this.modelName+" deviceName "+this.deviceName+" isChoose "+this.isChoose;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.UDN);
		dest.writeString(this.type);
		dest.writeString(this.modelName);
		dest.writeString(this.deviceName);
		dest.writeString(this.iconUri);
		// Both flags go as one boolean array of length 2, so createFromParcel must read them into
		// an array of the same length.
		boolean[] boolArr={this.isChoose,this.dmrMasterAccessable};
		dest.writeBooleanArray(boolArr);
	}
	public static final Parcelable.Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
		@Override
		public DeviceItem[] newArray(int size) {
			return new DeviceItem[size];
		}
		@Override
		public DeviceItem createFromParcel(Parcel source) {
			// Reads the five strings in exactly the order writeToParcel wrote them; reordering
			// either side shifts every field into the wrong setter.
			if(source==null){
				return null;
			}
			DeviceItem item=new DeviceItem();
			item.setUDN(source.readString());
			item.setType(source.readString());
			item.setModelName(source.readString());
			item.setDeviceName(source.readString());
			item.setIconUri(source.readString());
			boolean[] boolArr=new boolean[2];
			source.readBooleanArray(boolArr);
			item.setIsChoose(boolArr[0]);
			item.setDmrMasterAccessable(boolArr[1]);
			return item;
		}
	};
}
