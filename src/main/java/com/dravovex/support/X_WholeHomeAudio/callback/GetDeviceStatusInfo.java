/*
 * Wraps the GetDeviceStatusInfo action as a Cling callback that sets no inputs. On success, the
 * whole output map is handed to DeviceStatusInfo for parsing, so the subclass receives one typed
 * object through received.
 */
package com.dravovex.support.X_WholeHomeAudio.callback;

import com.dravovex.support.model.DeviceStatusInfo;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetDeviceStatusInfo extends ActionCallback {

    private static Logger log = Logger.getLogger(GetDeviceStatusInfo.class.getName());

    public GetDeviceStatusInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetDeviceStatusInfo")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Parsing runs here, before received, so a missing or mistyped output argument throws
        // inside success rather than in subclass code.
        received(
                invocation,
                new DeviceStatusInfo(invocation.getOutputMap())
        );
    }

    // template method
    public abstract void received(ActionInvocation invocation, DeviceStatusInfo mInfo);
}
