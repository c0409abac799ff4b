/*
 * Wraps the UPnP CreateParty action as a Cling callback. The constructor builds the invocation
 * from the service. On success, the two outputs are cast and converted before the subclass
 * receives them through received.
 */
package com.dravovex.support.X_WholeHomeAudio.callback;

import com.dravovex.support.model.ActionStatus;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class CreateParty extends ActionCallback {

    private static Logger log = Logger.getLogger(CreateParty.class.getName());

    public CreateParty(Service service) {
        // The service passed in must declare an action named exactly CreateParty, since the
        // invocation is built from that lookup.
        super(new ActionInvocation(service.getAction("CreateParty")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // PartyId is cast to String and ActionStatus to Integer before mapping, so -1 arrives as
        // FAIL and 0 or any other code as SUCCESS.
        received(
                invocation,
                (String) invocation.getOutput("PartyId").getValue(),
                ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue())
        );
    }

    // template method
    public abstract void received(ActionInvocation invocation, String partyId, ActionStatus actionStatus);
}
