/*
 * Swaps the connection operator of a single-connection HttpClient manager, so each connection it
 * opens is an IcyClientConnection made by IcyClientConnectionOperator.
 */
package com.dravovex.KEF_Remote.Http.IcyClientConnManager;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
public class IcyClientConnManager extends SingleClientConnManager {
    public IcyClientConnManager(final HttpParams params, final SchemeRegistry schemeRegistry) {
        super(params, schemeRegistry);
    }
    /**
     * The SingleClientConnManager constructor calls this hook, so the operator is in place before
     * any connection is requested.
     */
    @Override
    protected ClientConnectionOperator createConnectionOperator(SchemeRegistry sr) {
        return new IcyClientConnectionOperator(sr);
    }
}
