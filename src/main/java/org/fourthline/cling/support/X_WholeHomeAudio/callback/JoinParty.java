/*
 * Invokes the JoinParty action for a given party identifier and reports the decoded ActionStatus
 * output to the subclass's received method.
 */
package org.fourthline.cling.support.X_WholeHomeAudio.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.ActionStatus;

public abstract class JoinParty extends ActionCallback {

    private static Logger log = Logger.getLogger(JoinParty.class.getName());

    public JoinParty(Service service, String partyId) {
        super(new ActionInvocation(service.getAction("JoinParty")));
        // Attaches partyId as the PartyId input argument of the invocation created by the super
        // call, so the action is sent with it.
        getActionInvocation().setInput("PartyId", partyId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        ActionStatus actionStatus = ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue());
        received(invocation, actionStatus);
    }

    public abstract void received(ActionInvocation invocation, ActionStatus actionStatus);
}
