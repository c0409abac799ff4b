/*
 * Holds one snapshot of a device's whole-home-audio state: friendly name, device state, party id,
 * play state and action status. It is filled either field by field or straight from the
 * GetDeviceStatusInfo output map, where the integer codes pass through each enum's
 * valueOrCustomOf. After construction the fields are only read, never changed.
 */
package com.dravovex.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class DeviceStatusInfo {

    /**
     * These defaults are what the no-argument constructor leaves: empty strings, WHA_DISABLE,
     * STOPPED and SUCCESS. They match what each enum returns for an unknown code.
     */
    private String currentFriendlyName = "";
    private DeviceStatus currentDeviceStatus = DeviceStatus.WHA_DISABLE;
    private String currentPartyId = "";
    private PlayState currentPlayState = PlayState.STOPPED;
    private ActionStatus currentActionStatus = ActionStatus.SUCCESS;

    public DeviceStatusInfo() {
    }

    /**
     * Stores the arguments as given, with no null checks, so a null passed here replaces the
     * default.
     */
    public DeviceStatusInfo(String friendlyName,
                            DeviceStatus currentDeviceStatus,
                            String partyId,
                            PlayState playState,
                            ActionStatus actionStatus) {
        this.currentFriendlyName = friendlyName;
        this.currentDeviceStatus = currentDeviceStatus;
        this.currentPartyId = partyId;
        this.currentPlayState = playState;
        this.currentActionStatus = actionStatus;
    }

    public DeviceStatusInfo(Map<String, ActionArgumentValue> output) { // callback #GetDeviceStatusInfo
        // Each of the five keys must be present, since a missing one makes get return null and
        // getValue throw. FriendlyName and PartyId are cast to String and the three codes to
        // Integer; for example, DeviceStatus 4 becomes MASTER.
        this(
                (String) output.get("FriendlyName").getValue(),
                DeviceStatus.valueOrCustomOf(
                        (Integer) output.get("DeviceStatus").getValue()),
                (String) output.get("PartyId").getValue(),
                PlayState.valueOrCustomOf((Integer) output.get("PlayState").getValue()),
                ActionStatus.valueOrCustomOf((Integer)
                        output.get("ActionStatus").getValue())
        );
    }

    public String getFriendlyName() {
        return currentFriendlyName;
    }

    public DeviceStatus getCurrentDeviceStatus() {
        return currentDeviceStatus;
    }

    public String getCurrentPartyId() {
        return currentPartyId;
    }

    public PlayState getCurrentPlayState()  {
        return currentPlayState;
    }

    public ActionStatus getCurrentActionStatus() {
        return currentActionStatus;
    }
}
