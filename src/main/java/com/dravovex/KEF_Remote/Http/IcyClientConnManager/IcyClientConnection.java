package com.dravovex.KEF_Remote.Http.IcyClientConnManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultHttpResponseParser;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;

/**
 * A client connection that also accepts the SHOUTcast status line "ICY 200 OK", read as HTTP/1.0.
 */
@SuppressWarnings("deprecation")
public class IcyClientConnection extends DefaultClientConnection {
	private static final String ICY = "ICY";

	@Override
	protected HttpMessageParser<HttpResponse> createResponseParser(SessionInputBuffer buffer, HttpResponseFactory responseFactory, HttpParams params) {
		return new DefaultHttpResponseParser(buffer, new BasicLineParser() {
			@Override
			public boolean hasProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) {
				return isIcy(buffer, cursor) || super.hasProtocolVersion(buffer, cursor);
			}

			@Override
			public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer, ParserCursor cursor) {
				if (!isIcy(buffer, cursor))
					return super.parseProtocolVersion(buffer, cursor);
				skipWhitespace(buffer, cursor);
				cursor.updatePos(cursor.getPos() + ICY.length());
				return HttpVersion.HTTP_1_0;
			}
		}, responseFactory, params);
	}

	private static boolean isIcy(CharArrayBuffer buffer, ParserCursor cursor) {
		return buffer.substringTrimmed(cursor.getPos(), cursor.getUpperBound()).startsWith(ICY);
	}
}
