/*
 * Holds the five values a GetDeviceStatusInfo response carries: friendly name, device status,
 * party id, play state and action status. It can be built empty, from explicit values, or from an
 * action's output map, and exposes each value through a getter with no setters, so an instance
 * does not change after construction.
 */
package org.fourthline.cling.support.model;

import java.util.Map;

import org.fourthline.cling.model.action.ActionArgumentValue;

public class DeviceStatusInfo {

    /**
     * Defaults kept by the no-argument constructor: empty strings, WHA_DISABLE, STOPPED and
     * SUCCESS.
     */
    private String currentFriendlyName = "";
    private DeviceStatus currentDeviceStatus = DeviceStatus.WHA_DISABLE;
    private String currentPartyId = "";
    private PlayState currentPlayState = PlayState.STOPPED;
    private ActionStatus currentActionStatus = ActionStatus.SUCCESS;

    public DeviceStatusInfo () {}

    public DeviceStatusInfo(String currentFriendlyName,
                            DeviceStatus currentDeviceStatus,
                            String currentPartyId,
                            PlayState currentPlayState,
                            ActionStatus currentActionStatus) {
        this.currentFriendlyName = currentFriendlyName;
        this.currentDeviceStatus = currentDeviceStatus;
        this.currentPartyId = currentPartyId;
        this.currentPlayState = currentPlayState;
        this.currentActionStatus = currentActionStatus;
    }

    /**
     * Reads each output by argument name and decodes the three integer codes through the enums'
     * valueOrCustomOf, so a DeviceStatus of 2 becomes CLIENT_CONNECTING and a PlayState of 5
     * becomes STOPPED.
     */
    public DeviceStatusInfo(Map<String, ActionArgumentValue> args) {
        this((String)args.get("FriendlyName").getValue(),
                DeviceStatus.valueOrCustomOf((int) args.get("DeviceStatus").getValue()),
                (String)args.get("PartyId").getValue(),
                PlayState.valueOrCustomOf((int)args.get("PlayState").getValue()),
                ActionStatus.valueOrCustomOf((int)args.get("ActionStatus").getValue()));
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

    public PlayState getCurrentPlayState() {
        return currentPlayState;
    }

    public ActionStatus getCurrentActionStatus() {
        return currentActionStatus;
    }
}
