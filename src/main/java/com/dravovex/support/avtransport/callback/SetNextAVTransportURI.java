package com.dravovex.support.avtransport.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Base for a SetNextAVTransportURI call on instance 0, with the next URI and its metadata as
 * inputs.
 */
public abstract class SetNextAVTransportURI extends ActionCallback {

    private static Logger log = Logger.getLogger(SetNextAVTransportURI.class.getName());

    public SetNextAVTransportURI(Service service, String nextURI, String nextURIMetaData) {
        super(new ActionInvocation(service.getAction("SetNextAVTransportURI")));
        log.fine("Creating SetNextAVTransportURI action for URI: " + nextURI);
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("NextURI", nextURI);
        getActionInvocation().setInput("NextURIMetaData", nextURIMetaData);
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Execution successful");
    }
}
