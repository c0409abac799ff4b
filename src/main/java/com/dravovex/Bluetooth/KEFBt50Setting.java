/*
 * Holds one device's settings and converts them to and from three 14-byte packets sent over the
 * serial link. Incoming packets 1 and 2 carry the two halves of the name. Incoming packet 3
 * carries the version, battery, EQ, mode, light and module version. setData parses each incoming
 * packet by its number and sets flags that show whether the packets came in the order 1, 2, 3.
 * getPKG builds outgoing packets from the current fields, and the Parcelable methods let a copy
 * travel in an Intent.
 */
package com.dravovex.Bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravovex.KEF_Remote.System.mLog;

public class KEFBt50Setting implements Parcelable{
    private static final String TAG = KEFBt50Setting.class.getSimpleName();

    public static final byte RE_NULL = 0;
    public static final byte RE_OK = 1;

    public static final byte EQ_DEFAULT = 1;
    public static final byte EQ_1 = 2;
    public static final byte EQ_2 = 3;
    public static final byte EQ_3 = 4;

    public static final byte ONE_STEREO = 1;
    public static final byte DOUBLE_LEFT = 2;
    public static final byte DOUBLE_RIGHT = 3;
    public static final byte DOUBLE_STEREO = 4;

    public static final byte SHUT_DOWN_DEFAULT = 0;
    public static final byte SHUT_DOWN_YES = 1;

    private String NAME_1 = "";
    private String NAME_2 = "";
    private String VERSION = "";//版本
    private int VERSION_NUM = 0;//版本号
    private int BATTERY = 0;//剩余电量
    private int EQ = EQ_DEFAULT;//1 默认
    private int MODE = ONE_STEREO;//1立体声
    private int REC_LIGHT = 0;
    private int SHUT_DOWN = SHUT_DOWN_DEFAULT;//1 关机

    private String BT_VERSION = "";//蓝牙模块版本
    /**
     * The last packet passed to setData; set() reads its packet number and payload from here.
     */
    private SPPDataFormat settingData;

    /**
     * Record which incoming packets were accepted in sequence: packet 1 clears all three, packet 2
     * counts only after packet 1, and packet 3 counts only after both.
     */
    private boolean pkg1Get = false;
    private boolean pkg2Get = false;
    private boolean pkg3Get = false;

    // maps the raw battery value received from the device to a percentage
    private final int[] batteryChange = new int[]{
            0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, 1,3,4,6,7,9,10,12,13,14,16,17,
            18,19,20,21, 23,24,26,27,29,30,32,33,35,36,38,39,40,42, 44,45,
            47,48,50,51,53,54,56,57,59, 60,62,63,65,66,68,69, 70,72,74,75,77,78,
            80,81,83,84,86,87,89,90,92,93, 94,95,96,97,98,99, 100,
            100,100,100,100,100,100,100,100,100,100,100,100,100,100,


    };

    public KEFBt50Setting(){
    }

    @Override
    public String toString() {
        return "name : "+NAME_1+NAME_2+" VERSION : "+VERSION+" VERSION_NUM : "+VERSION_NUM+" BATTERY : "+BATTERY+" EQ : "+EQ+" MODE : "+MODE+" REC_LIGHT : "+REC_LIGHT+" BT_VERSION : "+BT_VERSION;
    }

    /**
     * Returns true only when the packet was parsed and fits the sequence; unknown packet numbers,
     * a null packet and a malformed packet 3 all give false.
     */
    public boolean setData(SPPDataFormat setSppDataFormat){
        settingData = setSppDataFormat;
        return  set();
    }

    private boolean set(){
        if(settingData != null){
            switch (settingData.getPkgNum()){
                case (byte)0x01:
                    // Packet 1 starts a new sequence, so flags left over from an earlier partial
                    // or complete read are cleared before it is recorded.
                    reset();
                    NAME_1 = SPPDataFormat.getStringFromByte(settingData.getCMDData());
                    pkg1Get = true;
                    mLog.w(TAG,"pkg1Get !");
                    return true;
                case (byte)0x02:
                    // The name half is stored even when packet 1 has not arrived; only the flag
                    // and the return value depend on the order.
                    NAME_2 = SPPDataFormat.getStringFromByte(settingData.getCMDData());
                    if(pkg1Get){
                        pkg2Get = true;
                        return true;
                    }
                    else{
                        mLog.w(TAG,"pkg2Get !  pkg1Get " + pkg1Get + " pkg2Get "+pkg2Get);
                        return false;
                    }
                case (byte)0x03:
                    byte[] data = settingData.getCMDData();
                    // The payload must be exactly 14 bytes: 4 for the version text, 1 for the
                    // version number, 1 for battery, then EQ, mode and light, and 5 for the module
                    // version. Any other length leaves every field unchanged and falls through to
                    // return false.
                    if(data != null && data.length == 14){
                        VERSION = SPPDataFormat.getStringFromByte(new byte[]{data[0],data[1],data[2],data[3]});
                        VERSION_NUM = (int)data[4];
                        // Java bytes are signed, so raw values 0x80 to 0xFF are negative and fail
                        // the lower bound; for example, 0x90 is -112 and gives BATTERY 0. An index
                        // past the end of the table also gives 0.
                        byte battery = data[5];
                        mLog.w(TAG,"aaaaaaaaaaaaaa "+(int)battery+" "+data[5]+" "+(battery >= 0 && battery < batteryChange.length ? batteryChange[battery] : 0));
                        if(battery >= 0&&battery < batteryChange.length) {
                            BATTERY = batteryChange[battery];
                        }else{
                            BATTERY = 0;
                        }
                        EQ = (int)data[6];
                        MODE = (int)data[7];
                        REC_LIGHT = (int)data[8];
                        BT_VERSION = SPPDataFormat.getStringFromByte(new byte[]{data[9],data[10],data[11],data[12],data[13]});
                        mLog.w(TAG,"pkg3Get !  pkg1Get " + pkg1Get + " pkg2Get "+pkg2Get);
                        // The fields above are overwritten whether or not packets 1 and 2 arrived;
                        // only pkg3Get and the return value depend on them.
                        if(pkg1Get && pkg2Get){
                            pkg3Get = true;
                        }else{
                            return false;
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }


    /**
     * Clears only the arrival flags; the stored names, version and other values stay as they were.
     */
    public void reset(){
        pkg1Get = false;
        pkg2Get = false;
        pkg3Get = false;
    }

    public boolean isPkg1Get(){
        return pkg1Get;
    }

    public boolean isPkg2Get(){
        return pkg2Get;
    }

    public boolean isPkg3Get(){
        return pkg3Get;
    }

    /**
     * True only after packets 1, 2 and 3 were accepted in that order since the last packet 1 or
     * reset.
     */
    public boolean isAllPkgReceived(){
        if(pkg1Get &&pkg2Get && pkg3Get){
            return true;
        }
        return false;
    }

    /**
     * A null or empty name leaves both halves unchanged.
     */
    public void setName(String name){
        if(name == null || name.length() == 0){
            return;
        }

        // Example: a 20-character ASCII name splits into NAME_1 of 14 characters and NAME_2 of 6.
        // NAME_2 is not limited here; getPKG2 sends only what fits its 14-byte packet.
        if(name.getBytes().length <= 14) {
            NAME_1 = name;
            NAME_2 = "";
        }
        else{
            // The test above counts encoded bytes, but the split counts characters. For example,
            // 10 characters that encode to 20 bytes reach this branch, where Math.min gives 10, so
            // NAME_1 is the whole name and NAME_2 is empty.
            NAME_1 = name.substring(0,Math.min(14,name.length()));
            NAME_2 = name.substring(Math.min(14,name.length()),name.length());
        }
    }

    public void setName1(String name1){
        NAME_1 = name1;
    }

    public void setName2(String name2){
        NAME_2 = name2;
    }

    /**
     * Java string concatenation turns a null half, as set through setName1 or setName2, into the
     * text "null".
     */
    public String getName(){
        String name = NAME_1 + NAME_2;
        return name;
    }

    public void setVersion(String version){
        VERSION = version;
    }

    public String getVersion(){
        return VERSION;
    }

    public void setVersionNum(int versionNum){
        VERSION_NUM = versionNum;
    }

    public int getVersionNum(){
        return VERSION_NUM;
    }

    public void setBattery(int battery){
        BATTERY = battery;
    }

    public int getBattery(){
        return BATTERY;
    }

    public void setEQ(int eq){
        EQ = eq;
    }

    public int getEQ(){
        return EQ;
    }

    public void setMode(int mode){
        MODE = mode;
    }

    public int getMode(){
        return MODE;
    }

    public void setRecLight(int recLight){
        REC_LIGHT = recLight;
    }

    public int getRecLight(){
        return REC_LIGHT;
    }

    public void setBtVersion(String btVersion){
        BT_VERSION = btVersion;
    }

    public String getBtVersion(){
        return BT_VERSION;
    }

    public void setShutDown(int shutDown){
        SHUT_DOWN = shutDown;
    }

    /**
     * A packet number other than 1, 2 or 3 returns the 14-byte buffer from
     * getNullByteByLength(14,false) unchanged.
     */
    public byte[] getPKG(int pkgNum){
        byte[] pkg = SPPDataFormat.getNullByteByLength(14,false);
        switch (pkgNum){
            case 1:
                pkg = getPKG1();
                break;
            case 2:
                pkg = getPKG2();
                break;
            case 3:
                pkg = getPKG3();
                break;
            default:
                break;
        }
        return pkg;
    }

    /**
     * Name bytes overwrite the buffer from index 0 onward; the bytes after the name keep what
     * getNullByteByLength(14,true) put there, and an empty or null name returns that buffer as is.
     */
    public byte[] getPKG1(){
        byte[] pkg = SPPDataFormat.getNullByteByLength(14,true);
        if(NAME_1 == null || NAME_1.length() == 0){
            return pkg;
        }
        // The encoded bytes are copied, up to the length of the packet.
        byte[] nameBytes = NAME_1.getBytes();
        for(int i = 0;i < nameBytes.length && i < pkg.length;i ++){
            pkg[i] = nameBytes[i];
        }
        return pkg;
    }

    public byte[] getPKG2(){
        byte[] pkg = SPPDataFormat.getNullByteByLength(14,true);
        if(NAME_2 == null || NAME_2.length() == 0){
            return pkg;
        }
        byte[] nameBytes = NAME_2.getBytes();
        for(int i = 0;i < nameBytes.length && i < pkg.length;i ++){
            pkg[i] = nameBytes[i];
        }
        return pkg;
    }

    /**
     * The outgoing packet 3 has its own layout: EQ, MODE, REC_LIGHT and SHUT_DOWN at indices 0 to
     * 3. Each int is narrowed to its low 8 bits, and the version and battery are not sent.
     */
    public byte[] getPKG3(){
        byte[] pkg = SPPDataFormat.getNullByteByLength(14,false);
        pkg[0] = (byte)EQ;
        pkg[1] = (byte)MODE;
        pkg[2] = (byte)REC_LIGHT;
        pkg[3] = (byte)SHUT_DOWN;
        return pkg;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in createFromParcel one for one. settingData and
     * the arrival flags are not written, so a copy made from the parcel reports isAllPkgReceived
     * as false.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(NAME_1);
        out.writeString(NAME_2);
        out.writeString(VERSION);
        out.writeInt(VERSION_NUM);
        out.writeInt(BATTERY);
        out.writeInt(EQ);
        out.writeInt(MODE);
        out.writeInt(REC_LIGHT);
        out.writeString(BT_VERSION);
        out.writeInt(SHUT_DOWN);
    }

    public static final Parcelable.Creator<KEFBt50Setting> CREATOR = new Parcelable.Creator<KEFBt50Setting>() {
        @Override
        public KEFBt50Setting createFromParcel(Parcel in) {

            // A null parcel yields null instead of an empty setting.
            if (in == null) {
                return null;
            }
            KEFBt50Setting info = new KEFBt50Setting();
            info.setName1(in.readString());
            info.setName2(in.readString());
            info.setVersion(in.readString());
            info.setVersionNum(in.readInt());
            info.setBattery(in.readInt());
            info.setEQ(in.readInt());
            info.setMode(in.readInt());
            info.setRecLight(in.readInt());
            info.setBtVersion(in.readString());
            info.setShutDown(in.readInt());
            return info;
        }

        @Override
        public KEFBt50Setting[] newArray(int size) {
            return new KEFBt50Setting[size];
        }
    };
}
