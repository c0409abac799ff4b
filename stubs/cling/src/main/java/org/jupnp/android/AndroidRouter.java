// Stand-in for Cling's Android glue (org.fourthline.cling.android.AndroidRouter), built on jUPnP
// and relocated into Cling's names with it.
package org.jupnp.android;

import android.content.Context;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterImpl;

/**
 * jUPnP's router, made with the Android context of the service that owns it.
 */
public class AndroidRouter extends RouterImpl {

    protected final Context context;

    public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
        super(configuration, protocolFactory);
        // Only keeps the context; Cling's AndroidRouter also follows connectivity changes and
        // holds Wi-Fi and multicast locks.
        this.context = context;
    }
}
