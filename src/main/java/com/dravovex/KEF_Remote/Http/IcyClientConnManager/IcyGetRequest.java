package com.dravovex.KEF_Remote.Http.IcyClientConnManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One GET of a radio stream through IcyClientConnManager. A stalled stream throws
 * SocketTimeoutException after TIMEOUT ms, so the caller can reconnect.
 */
@SuppressWarnings("deprecation")
public class IcyGetRequest {
	private static final int TIMEOUT = 10000;

	private String url;
	private DefaultHttpClient client;

	public IcyGetRequest(String url) {
		this.url = url;
	}

	public HttpResponse get() throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		client = new DefaultHttpClient(new IcyClientConnManager(params, schemeRegistry), params);
		return client.execute(new HttpGet(url));
	}

	public void close() {
		if (client != null)
			client.getConnectionManager().shutdown();
	}
}
