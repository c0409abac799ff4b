/*
 * Holds one phone-to-speaker control record of six fields and converts it to and from a
 * comma-joined string in field order. ControlPointManager uses isNeedRemoved, isNeedReplace,
 * replace and equals to merge records into its speaker list, and the nested EventedValueString
 * subclasses are the value types LastChange can carry, with SpeakerControlInfo holding a whole
 * serialized record.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.EventedValueString;

public class ControlState {

    private static final String TAG = ControlState.class.getSimpleName();
    /**
     * 如果想保持操作历史，可以使用List附加，这里只做最基本的实现，不断更新最新状态
     */
    private String controlBy;//手机名称
    private String controlByID;//手机ID
    private String controlSpeaker;//音箱名称
    private String controlSpeakerID;//音箱ID
    /**
     * ControlPointManager fills this with System.currentTimeMillis() as a decimal string.
     */
    private String serviceStartTime;//服务开启的时间，以毫秒形式附加在字符串后
    private boolean isLock = false;//控制权

    public String getControlBy() {
        return controlBy;
    }

    public void setControlBy(String controlBy) {
        this.controlBy = controlBy;
    }

    public String getControlByID() {
        return controlByID;
    }

    public void setControlByID(String controlByID) {
        this.controlByID = controlByID;
    }

    public String getControlSpeaker() {
        return controlSpeaker;
    }

    public void setControlSpeaker(String controlSpeaker) {
        this.controlSpeaker = controlSpeaker;
    }

    public String getControlSpeakerID() {
        return controlSpeakerID;
    }

    public void setControlSpeakerID(String controlSpeakerID) {
        this.controlSpeakerID = controlSpeakerID;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    /**
     * 将字符串解析为状态对象
     */
    public static ControlState parseString(String value) {
        // Null or empty input yields null, as does any input that does not split into exactly six
        // parts.
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            // split drops trailing empty parts, so "a,b,c,d,true," gives five parts and returns
            // null; a comma inside any field also breaks the count.
            String[] strs = value.split(",");
            if (strs != null && strs.length == 6) {
                ControlState controlState = new ControlState();
                controlState.setControlBy(strs[0]);
                controlState.setControlByID(strs[1]);
                controlState.setControlSpeaker(strs[2]);
                controlState.setControlSpeakerID(strs[3]);
                // parseBoolean is true only for "true" in any letter case; any other text,
                // including "1", becomes false.
                controlState.setLock(Boolean.parseBoolean(strs[4]));
                controlState.setServiceStartTime(strs[5]);
                return controlState;
            }
        } catch (Exception e) {
            mLog.e(TAG, "parseString error " + e);
        }
        return null;
    }

    @Override
    public String toString() {
        // Field order matches parseString; null fields are written as the text "null", which
        // parses back as that string rather than null.
        return controlBy + "," + controlByID + "," + controlSpeaker + "," + controlSpeakerID + "," + isLock + "," + serviceStartTime;
    }

    /**
     * True only when the new phone ID is null and this one is null too, or both are the same empty
     * string; e.g. null against "" is not a match.
     */
    public boolean isNeedRemoved(ControlState newControlState){
        if (sameString(this.controlByID, newControlState.getControlByID()) && (newControlState.getControlByID() == null || newControlState.getControlByID().length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Replace applies when both speaker IDs match (null matching null) and either the phone ID or
     * the lock flag differs; same phone and same lock returns false.
     */
    public boolean isNeedReplace(ControlState newControlState){
        if (sameString(this.controlSpeakerID, newControlState.getControlSpeakerID())) {
            if (!sameString(this.controlByID, newControlState.getControlByID())) {
                return true;
            } else if (this.isLock!= newControlState.isLock()){
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Copies all six fields, names and start time included, so this entry keeps its place in the
     * list but takes every value of the new state.
     */
    public void replace(ControlState controlState){
        this.controlBy = controlState.getControlBy();
        this.controlByID = controlState.getControlByID();
        this.controlSpeaker = controlState.getControlSpeaker();
        this.controlSpeakerID = controlState.getControlSpeakerID();
        this.isLock = controlState.isLock();
        this.serviceStartTime = controlState.getServiceStartTime();
    }
    /**
     * 为LastChange添加的类型集合，用于LastChange的解析
     */
    public static Set<Class<? extends EventedValue>> ALL = new HashSet<Class<? extends EventedValue>>() {
        {
            // ALL is filled once, by this anonymous subclass's initializer block, with the six
            // per-field value classes.
            add(ControlState.ControlBy.class);
            add(ControlState.ControlByID.class);
            add(ControlState.ControlSpeaker.class);
            add(ControlState.ControlSpeakerID.class);
            add(ControlState.IsLock.class);
            add(ControlState.ServiceStartTime.class);
        }
    };

    /**
     * Equality ignores the names and start time, so two records differing only in those are equal;
     * ArrayList.contains in ControlPointManager relies on this.
     */
    @Override
    public boolean equals(Object obj) {
        //只比较手机ID、音箱ID和控制权
        if ((obj instanceof ControlState) && (
                sameString(this.controlByID, ((ControlState) obj).getControlByID()) &&
                        sameString(this.controlSpeakerID, ((ControlState) obj).getControlSpeakerID()) &&
                        this.isLock == ((ControlState) obj).isLock())
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-safe comparison: null matches only null, and non-null strings match by equals.
     */
    private boolean sameString(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null && a.equals(b)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 需要管理的状态变量，用户命名的子类Datatype必须唯一，且在约束集合中
     */
    public static class ControlBy extends EventedValueString {
        public ControlBy(String string) {
            super(string);
        }

        /**
         * The second constructor builds the value from event attribute entries, as LastChange
         * parsing supplies them; each value class below repeats this same pair of constructors.
         */
        public ControlBy(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    public static class ControlByID extends EventedValueString {
        public ControlByID(String string) {
            super(string);
        }

        public ControlByID(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    public static class ControlSpeaker extends EventedValueString {
        public ControlSpeaker(String string) {
            super(string);
        }

        public ControlSpeaker(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    public static class ControlSpeakerID extends EventedValueString {
        public ControlSpeakerID(String string) {
            super(string);
        }

        public ControlSpeakerID(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    public static class IsLock extends EventedValueString {
        public IsLock(String string) {
            super(string);
        }

        public IsLock(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    public static class ServiceStartTime extends EventedValueString {
        public ServiceStartTime(String string) {
            super(string);
        }

        public ServiceStartTime(Map.Entry<String, String>[] attributes) {
            super(attributes);
        }
    }

    /**
     * Carries a whole record as one comma-joined string, the form ControlPointManager sends in
     * events.
     */
    public static class SpeakerControlInfo extends EventedValueString {
        public SpeakerControlInfo(String string) {
            super(string);
        }

        public SpeakerControlInfo(Map.Entry<String, String>[] entries) {
            super(entries);
        }
    }
}
