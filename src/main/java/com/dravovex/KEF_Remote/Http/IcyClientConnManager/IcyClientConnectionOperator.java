/*
 * Operator used by IcyClientConnManager; it keeps the default scheme handling and socket opening
 * but returns an IcyClientConnection as each new connection object.
 */
package com.dravovex.KEF_Remote.Http.IcyClientConnManager;

import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;

public class IcyClientConnectionOperator extends DefaultClientConnectionOperator {
	public IcyClientConnectionOperator(SchemeRegistry sr) {
		super(sr);
	}
	@Override
	public OperatedClientConnection createConnection() {
		return new IcyClientConnection();
	}
}
