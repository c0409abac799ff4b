package com.dravovex.KEF_Remote.UPNPServer;

import java.util.HashSet;
import java.util.Set;

import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.LastChangeParser;

/**
 * LastChange parser of ControlPointManager: the ControlState values and SpeakerControlInfo.
 */
public class ControlPointManagerLastChangeParser extends LastChangeParser {
    public static final String NAMESPACE_URI = "urn:schemas-upnp-org:metadata-1-0/ControlPointManager/";

    @Override
    protected String getNamespace() {
        return NAMESPACE_URI;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected Set<Class<? extends EventedValue<?>>> getEventedVariables() {
        Set variables = new HashSet(ControlState.ALL);
        variables.add(ControlState.SpeakerControlInfo.class);
        return variables;
    }
}
