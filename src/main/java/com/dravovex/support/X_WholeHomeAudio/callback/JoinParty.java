/*
 * Wraps the JoinParty action as a Cling callback. The constructor fills the single PartyId input.
 * On success, only the ActionStatus output is read, mapped and passed to the subclass's received.
 */
package com.dravovex.support.X_WholeHomeAudio.callback;

import com.dravovex.support.model.ActionStatus;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class JoinParty extends ActionCallback {

    private static Logger log = Logger.getLogger(JoinParty.class.getName());

    public JoinParty(Service service, String mPartyId) {
        super(new ActionInvocation(service.getAction("JoinParty")));
        // The input has to be on the invocation before it is executed, so each callback instance
        // is tied to the one party id given at construction.
        getActionInvocation().setInput("PartyId", mPartyId);
    }

    @Override
    public void success(ActionInvocation invocation) {
        // A status of -1 maps to FAIL, while 0 and any other code map to SUCCESS.
        received(
                invocation,
                ActionStatus.valueOrCustomOf((Integer) invocation.getOutput("ActionStatus").getValue())
        );
    }

    // template method
    public abstract void received(ActionInvocation invocation, ActionStatus actionStatus);

}
