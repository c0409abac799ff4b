/*
 * Invokes the service's CreateParty action and, once the call succeeds, decodes its PartyId and
 * ActionStatus outputs and hands them to the subclass's received method.
 */
package org.fourthline.cling.support.X_WholeHomeAudio.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ActionStatus;

public abstract class CreateParty extends ActionCallback {

    private static Logger log = Logger.getLogger(CreateParty.class.getName());

    public CreateParty(Service service) {
        super(new ActionInvocation(service.getAction("CreateParty")));
    }

    @Override
    public void success(ActionInvocation invocation) {
        String partyId = (String)invocation.getOutput("PartyId").getValue();
        // The integer ActionStatus output is decoded through ActionStatus.valueOrCustomOf, so -1
        // becomes FAIL and any other code, for example 0 or 7, becomes SUCCESS.
        ActionStatus actionStatus = ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue());
        received(invocation, partyId, actionStatus);
    }

    public abstract void received(ActionInvocation invocation, String partyId, ActionStatus actionStatus);
}
