/*
 * Exposes a Cling UPnP service that reports which phone controls which speaker. Its
 * GetControlState action returns the six fields of one ControlState through named getters, while
 * control changes are evented through a LastChange variable: addControlState keeps a per-speaker
 * list, appendCurrentState writes that list into a change, and sendControlState pushes one
 * serialized state to subscribers through the shared PropertyChangeSupport.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import com.dravovex.KEF_Remote.System.mLog;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;

import org.fourthline.cling.binding.annotations.UpnpAction;
import org.fourthline.cling.binding.annotations.UpnpOutputArgument;
import org.fourthline.cling.binding.annotations.UpnpService;
import org.fourthline.cling.binding.annotations.UpnpServiceId;
import org.fourthline.cling.binding.annotations.UpnpServiceType;
import org.fourthline.cling.binding.annotations.UpnpStateVariable;
import org.fourthline.cling.binding.annotations.UpnpStateVariables;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.lastchange.LastChangeDelegator;

@UpnpService(
        serviceId = @UpnpServiceId("ControlPointManager"),
        serviceType = @UpnpServiceType(value = "ControlPointManager", version = 1),
        stringConvertibleTypes = LastChange.class//状态变量需要此类
)
@UpnpStateVariables({
        // These A_ARG_TYPE variables only type the action's output arguments; with sendEvents
        // false they are never evented.
        @UpnpStateVariable(name = "A_ARG_TYPE_ControlBy", sendEvents = false, datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_ControlByID", sendEvents = false, datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_ControlSpeaker", sendEvents = false, datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_ControlSpeakerID", sendEvents = false, datatype = "string"),
        @UpnpStateVariable(name = "A_ARG_TYPE_IsLock", sendEvents = false, datatype = "boolean"),
        @UpnpStateVariable(name = "A_ARG_TYPE_ServiceStartTime", sendEvents = false, datatype = "string"),
})
public class ControlPointManager implements LastChangeDelegator {
    private final String TAG = ControlPointManager.class.getSimpleName();
   // Object returned by the action; only its start time is set here, in milliseconds, at
   // construction.
   private ControlState controlState = new ControlState();
   // Speaker entries kept by addControlState and read by appendCurrentState.
   private ArrayList<ControlState> speakerControlStateList = new ArrayList<>();

    public ControlPointManager() {
        controlState.setServiceStartTime(String.valueOf(System.currentTimeMillis()));
        lastChange = new LastChange(new ControlPointManagerLastChangeParser());
    }

    //GetControlState是action的名称
    @UpnpAction(out = {
            @UpnpOutputArgument(name = "ControlBy", stateVariable = "A_ARG_TYPE_ControlBy",
                    getterName = "getControlBy"),
            @UpnpOutputArgument(name = "ControlByID", stateVariable = "A_ARG_TYPE_ControlByID",
                    getterName = "getControlByID"),
            @UpnpOutputArgument(name = "ControlSpeaker", stateVariable = "A_ARG_TYPE_ControlSpeaker",
                    getterName = "getControlSpeaker"),
            @UpnpOutputArgument(name = "ControlSpeakerID", stateVariable = "A_ARG_TYPE_ControlSpeakerID",
                    getterName = "getControlSpeakerID"),
            @UpnpOutputArgument(name = "IsLock", stateVariable = "A_ARG_TYPE_IsLock",
                    getterName = "isLock"),
            @UpnpOutputArgument(name = "ServiceStartTime", stateVariable = "A_ARG_TYPE_ServiceStartTime",
                    getterName = "getServiceStartTime"),
    })
    public ControlState getControlState() {
        // Cling reads each output argument by calling the getter named in its annotation on this
        // returned object, e.g. isLock for IsLock.
        return controlState;
    }

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // Events for this variable go out at most once per 200 ms.
    @UpnpStateVariable(sendEvents = true, eventMaximumRateMilliseconds = 200)
    private LastChange lastChange;


    /**
     * 返回事件对象
     *
     * @return PropertyChangeSupport
     */

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Implement the annotated accessor to return the last change.
     * This annotated accessor will be used to read the state variable
     * for eventing.
     */
    @Override
    public LastChange getLastChange() {
        return lastChange;
    }

    @Override
    public void appendCurrentState(LastChange change, UnsignedIntegerFourBytes unsignedIntegerFourBytes) throws Exception {
        // An empty list leaves the change untouched, so the initial event carries no speaker
        // entries.
        if (speakerControlStateList.isEmpty()) return;
        // Each entry becomes one SpeakerControlInfo holding its comma-joined toString text, and
        // all go under the given instance ID together.
        ControlState.SpeakerControlInfo[] controlInfoes = new ControlState.SpeakerControlInfo[speakerControlStateList.size()];
        for (int i = 0; i < speakerControlStateList.size(); i++) {
            controlInfoes[i] = new ControlState.SpeakerControlInfo(speakerControlStateList.get(i).toString());
        }
        change.setEventedValue(unsignedIntegerFourBytes, controlInfoes);
    }

    /**
     * 当需要更新状态变量时，调用此方法即可，事件将发送给订阅者
     *
     * @param controlState 新的状态
     */
    public void sendControlState(ControlState controlState) {
        // Sets the value for instance 0 only; a state with phone "P", IDs "p1" and "s1", speaker
        // "S", lock true and start "123" goes out as "P,p1,S,s1,true,123".
        lastChange.setEventedValue(0, new ControlState.SpeakerControlInfo(controlState.toString()));
        // fire publishes the pending change through propertyChangeSupport to subscribers.
        lastChange.fire(getPropertyChangeSupport());
        mLog.w(TAG, "sendControlState");
    }


    // The first entry that must be removed or replaced decides the outcome; only when none match
    // is the state appended, and then only if no equal entry (same phone ID, speaker ID and lock)
    // is present.
    public void addControlState(ControlState controlState){
        Iterator<ControlState> controlStateIterator =speakerControlStateList.iterator();
        while (controlStateIterator.hasNext()){
            ControlState existingState = controlStateIterator.next();
            if (existingState.isNeedRemoved(controlState)) {
                // Returning right after removing keeps the iterator from advancing over a changed
                // list, which would throw ConcurrentModificationException.
                speakerControlStateList.remove(existingState);
                return;
            }
            // E.g. an entry for speaker s1 held by phone p1 becomes p2's when a state for s1 from
            // p2 arrives, so a speaker ID already listed is not added twice.
            if (existingState.isNeedReplace(controlState)) {
                existingState.replace(controlState);
                return;
            }
        }
        if (!speakerControlStateList.contains(controlState))
            speakerControlStateList.add(controlState);
    }



    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return null;
    }

}
