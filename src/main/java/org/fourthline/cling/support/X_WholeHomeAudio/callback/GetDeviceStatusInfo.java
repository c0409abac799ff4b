/*
 * Invokes the GetDeviceStatusInfo action and, on success, wraps the whole output map in a
 * DeviceStatusInfo that is passed to the subclass's received method.
 */
package org.fourthline.cling.support.X_WholeHomeAudio.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.DeviceStatusInfo;

public abstract class GetDeviceStatusInfo extends ActionCallback {

    private static Logger log = Logger.getLogger(GetDeviceStatusInfo.class.getName());

    public GetDeviceStatusInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetDeviceStatusInfo")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The full output map goes to the DeviceStatusInfo map constructor, which reads the
        // FriendlyName, DeviceStatus, PartyId, PlayState and ActionStatus arguments by name.
        DeviceStatusInfo deviceStatusInfo = new DeviceStatusInfo(invocation.getOutputMap());
        received(invocation, deviceStatusInfo);
    }

    public abstract void received(ActionInvocation invocation,DeviceStatusInfo deviceStatusInfo);
}
