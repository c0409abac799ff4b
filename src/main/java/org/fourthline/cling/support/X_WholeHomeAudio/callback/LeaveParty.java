/*
 * Invokes the LeaveParty action, which sets no input arguments here, and passes its decoded
 * ActionStatus output to the subclass's received method.
 */
package org.fourthline.cling.support.X_WholeHomeAudio.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ActionStatus;

public abstract class LeaveParty extends ActionCallback {

    private static Logger log = Logger.getLogger(LeaveParty.class.getName());

    public LeaveParty(Service service) {
        super(new ActionInvocation(service.getAction("LeaveParty")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Codes other than -1 decode to SUCCESS, so received sees FAIL only when the device
        // answers -1.
        ActionStatus actionStatus = ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue());
        received(invocation, actionStatus);
    }

    public abstract void received(ActionInvocation invocation, ActionStatus actionStatus);
}
