/*
 * Wraps the LeaveParty action as a Cling callback with no inputs. On success it reads only the
 * ActionStatus output, converts it with ActionStatus.valueOrCustomOf and reports it through the
 * subclass's received.
 */
package com.dravovex.support.X_WholeHomeAudio.callback;

import com.dravovex.support.model.ActionStatus;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class LeaveParty extends ActionCallback {

    private static Logger log = Logger.getLogger(LeaveParty.class.getName());

    public LeaveParty(Service service) {
        super(new ActionInvocation(service.getAction("LeaveParty")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // The cast expects the device to return the status as an Integer; an output of another
        // type throws ClassCastException here.
        received(
                invocation,
                ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue())
        );
    }

    // template method
    public abstract void received(ActionInvocation invocation, ActionStatus actionStatus);
}
