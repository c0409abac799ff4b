/*
 * Serves audio over HTTP to DLNA renderers on sockets that callers have already accepted and
 * parsed, plus a pass-through proxy for remote HTTP sources. handleClientRequest decodes the
 * request's file string into a FileInfo, writes a 200 or 206 header block, and for GET streams
 * either a local file (musicBufferImpl) or a reconnecting Shoutcast stream (shoutCastBufferImpl).
 * getDLNAHeaderValue records an unrecognised (null) mime type in the static unknownMimetype flag,
 * which handleClientRequest reads only after the headers are built. The streaming loops poll
 * HTTPServerData.RUNNING. While radio streams, a scheduled task turns byteCount into a speed
 * broadcast every three seconds.
 */
package com.dravovex.KEF_Remote.Http;

import android.content.Context;
import android.content.Intent;

import com.dravovex.KEF_Remote.Http.IcyClientConnManager.IcyGetRequest;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One handler owns its own single-thread scheduler, so each instance keeps a repeating speed task
 * alive from construction onward.
 */
public class HTTPRequestHandler {
	private final static String TAG = "HTTPRequestHandler";
	public static String NEWLINE = "\r\n";
	private static final int BUFFERSIZE = 131072;
	
	/**
	 * Bytes received from the radio source since the last speed report; written by the streaming
	 * thread and reset by the scheduler thread.
	 */
	private long byteCount = 0;
	private ScheduledExecutorService speedCountThreadPool;
	private boolean enableSpeedCount = false;
	private Context myCon;
	private Runnable speedCountThreadRunnable;

	public HTTPRequestHandler(Context con) {
		this.myCon = con;
		speedCountThreadPool = Executors.newScheduledThreadPool(1); 
		speedCountThreadRunnable = new Runnable(){
			public void run() {
				if( enableSpeedCount ){
					// Bytes from three seconds, times 8 bits, divided by 3 seconds and 1000, gives
					// kbit/s; e.g. 120000 bytes gives 960000 / 3000 = 320.
					int speedCount = (int) (byteCount * 8 / 3000);
					byteCount = 0;
					Intent intent = new Intent();
					intent.setAction("BRO_SHOUTCAST_SPEED_COUNT");
					intent.putExtra("speed", speedCount);
					myCon.sendBroadcast(intent);
				}
			}
		};

		speedCountThreadPool.scheduleAtFixedRate(speedCountThreadRunnable, 3, 3, TimeUnit.SECONDS);
	}

	/**
	 * Parsed form of the request's file string, split on a fixed separator into path, mime type
	 * and an optional length.
	 */
	private class FileInfo {
		private long fileLength;
		private String filePath;
		private String fileString, fileMimetype;
		private InfactMimetype infactMimetype = InfactMimetype.LOCAL_MUSIC;

		public FileInfo(String fileString) {
			this.fileString = fileString;
			// A null or empty string leaves path and mime null, so the later header build sets
			// unknownMimetype and no body is sent.
			if (fileString == null || fileString.length() == 0 )
				return;
			getInfo();
		}

		private void getInfo() {
			String[] temp = this.fileString.split("/BfytfDFDaad/");
			if( temp == null )
				return;
			// Three parts mean a local file with a known byte length; two parts mean a source with
			// no length, recorded as -1.
			if( temp.length == 3 ){
				filePath = temp[0];
				fileMimetype = temp[1];
				fileLength = Long.parseLong(temp[2]);
				infactMimetype = InfactMimetype.LOCAL_MUSIC;
			}else if( temp.length == 2 ){
				filePath = temp[0];
				fileMimetype = temp[1];
				fileLength = -1;
				// The pseudo type "radio/shoutcast" is advertised to the renderer as audio/mpeg,
				// while RADIO picks the Shoutcast streaming path.
				if( fileMimetype.equals("radio/shoutcast") ){
					fileMimetype = "audio/mpeg";
					infactMimetype = InfactMimetype.RADIO;
				}
			}
		}

		public String getFilePath() {
			return filePath;
		}

		public String getFileMimetype() {
			return fileMimetype;
		}

		public long getFileLength() {
			return fileLength;
		}
		
		public String getURL() {
			return getFilePath();
		}
		
		public InfactMimetype getInfactMimetype(){
			return infactMimetype;
		}
	}
	
	/**
	 * Tells handleClientRequest which body writer to use; value defaults to the constant's name
	 * and can be overwritten through setValue.
	 */
	public enum InfactMimetype {
		RADIO, LOCAL_MUSIC;

		String value = name();

		public String getValue() {
			return value;
		}

		public InfactMimetype setValue(String value) {
			this.value = value;
			return this;
		}
	}

	private static final int lpcm_offset = 293;
	private static boolean unknownMimetype;

	/**
	 * Wildcard variant, used for proxied responses whose mime type is not inspected.
	 */
	public static String createDLNAHeaderField() {
		return "contentFeatures.dlna.org: *";
	}

	public static String createDLNAHeaderField(String mime) {
		return "contentFeatures.dlna.org: " + getDLNAHeaderValue(mime);
	}

	/**
	 * Matches the mime prefix and suffix to a DLNA profile string and falls back to "*" for
	 * anything unmatched. As a side effect it clears or sets the static unknownMimetype flag, so
	 * the most recent caller decides what handleClientRequest sees.
	 */
	public static String getDLNAHeaderValue(String mime) {
		String value = "*";
		unknownMimetype = false;
		if( mime == null){
			unknownMimetype = true;
			return value;
		}
		if (mime.startsWith("audio")) {
			if (mime.endsWith("mpeg")) {
				value = "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000";
			} else if (mime.endsWith("aac")) {
				value = "DLNA.ORG_PN=AAC_ADTS_320;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
			} else if (mime.endsWith("flac")) {
				value = "DLNA.ORG_PN=FLAC;DLNA.ORG_FLAGS=01700000000000000000000000000000";
			} else if (mime.endsWith("x-ms-wma")) {
				value = "DLNA.ORG_PN=WMABASE;DLNA.ORG_OP=11;DLNA.ORG_FLAGS=01700000000000000000000000000000";
			} else if (mime.startsWith("audio/L16")) {
				value = "DLNA.ORG_PN=LPCM;DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=01700000000000000000000000000000";
			}
		} else if (mime.startsWith("video")) {
			value = "DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000";
		} else if (mime.startsWith("image")) {
			value = "DLNA.ORG_PN=JPEG_SM;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000";
		}
		return value;
	}

	public static String makeGETrequest(String url) throws MalformedURLException {
		URL u = new URL(url);
		String req = "GET ";
		req += u.getFile() + " HTTP/1.1";
		req += NEWLINE;
		req += "Host: " + u.getHost() + ":" + (u.getPort() > 0 ? u.getPort() : 80);
		req += NEWLINE;
		req += "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2";
		req += NEWLINE;
		req += "Connection: close";
		req += NEWLINE;
		req += NEWLINE;
		return req;
	}
	
	public String makeHttp200Reponse(FileInfo fileInfo) {
		String response = "";
		response += "HTTP/1.1 200 OK";
		response += NEWLINE;
		response += "Content-Type: " + fileInfo.getFileMimetype();
		response += NEWLINE;
		// For two-part file strings such as radio, this header carries -1.
		response += "Content-Length: " + fileInfo.getFileLength();
		response += NEWLINE;
		response += "Accept-Ranges: bytes";
		response += NEWLINE;
		response += createDLNAHeaderField(fileInfo.getFileMimetype());
		response += NEWLINE;
		response += "transferMode.dlna.org: Streaming";
		response += NEWLINE;
		response += "Cache-Control: no-cache";
		response += NEWLINE;
		response += "Server: Android, UPnP/1.0 DLNADOC/1.50, Simple DMS";
		response += NEWLINE;
		response += NEWLINE; // extra line
		return response;
	}

	public String makeHttp206Reponse( FileInfo fileInfo, long offset ) {
		String mime = fileInfo.getFileMimetype();
		long len = fileInfo.getFileLength();
		String response = "";
		response += "HTTP/1.1 206 Partial Content";
		response += NEWLINE;
		response += "Content-Type: " + mime;
		response += NEWLINE;
		// The body covers offset through the last byte; e.g. length 1000 and offset 400 give
		// Content-Length 600 and "bytes 400-999/1000".
		response += "Content-Length: " + (len - offset);
		response += NEWLINE;
		response += "Content-Range: bytes " + offset + "-" + (len - 1) + "/" + len;
		response += NEWLINE;
		response += "Accept-Ranges: bytes";
		response += NEWLINE;
		response += createDLNAHeaderField(mime);
		response += NEWLINE;
		response += "transferMode.dlna.org: Streaming";
		response += NEWLINE;
		response += "Cache-Control: no-cache";
		response += NEWLINE;
		response += "Server: Android, UPnP/1.0 DLNADOC/1.50, Simple DMS";
		response += NEWLINE;
		response += NEWLINE; // extra line
		return response;
	}

	/**
	 * The header is always written first; the body follows only for GET with a known mime type.
	 * The finally block closes the socket whatever happens, including after a client disconnect.
	 */
	public void handleClientRequest(Socket socket, String requesttype, long range, String fileString) {
		mLog.e(TAG, "requesttype = " + requesttype);
		mLog.e(TAG, "Request file name = " + fileString);
		mLog.wtf(TAG, "requesttype " + requesttype);
		mLog.wtf(TAG, "range " + range);
		mLog.wtf(TAG, "filename " + fileString);
		DataOutputStream httpOut = null;
		FileInfo fileInfo = new FileInfo(fileString);
		try {
			BufferedWriter httpHeaderOut = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			if (range == 0) { // a start point of a file.
				mLog.e(TAG, "makeHttp200Reponse = " + this.makeHttp200Reponse(fileInfo));
				httpHeaderOut.write(this.makeHttp200Reponse(fileInfo));
				httpHeaderOut.flush();
			} else { // a mid point of a file
				mLog.e(TAG, "makeHttp206Reponse = " + this.makeHttp206Reponse(fileInfo, range));
				httpHeaderOut.write(this.makeHttp206Reponse(fileInfo, range));
				httpHeaderOut.flush();
			}
			// Must come after building the headers, since that call to getDLNAHeaderValue is what
			// sets the flag.
			if( unknownMimetype )
				return;
			
			if (requesttype.equals("GET")) {
				httpOut = new DataOutputStream(socket.getOutputStream());
				if( fileInfo.getInfactMimetype() == InfactMimetype.LOCAL_MUSIC ){
					this.musicBufferImpl(socket, httpOut, range, fileInfo);
				}else if( fileInfo.getInfactMimetype() == InfactMimetype.RADIO ){
					this.shoutCastBufferImpl(socket,httpOut,fileInfo);
				}
			} else {
				// HEAD and other methods get headers only.
				httpOut = null;
			}
		} catch (Exception e) {
			mLog.e(TAG, "Client close connection " + e);
		} finally {
			try {
				socket.close();
				if( httpOut != null )
					httpOut.close();
			} catch (Exception exec) {
				mLog.i(TAG , "" + exec);
			}
		}
	}

	/**
	 * Streams the file from byte range onward. count starts at range, so it tracks the absolute
	 * file position and stops once it reaches the total length.
	 */
	private void musicBufferImpl(Socket socket, DataOutputStream httpOut, long range, FileInfo fileInfo) throws Exception {
		String fileStr = fileInfo.getFilePath();
		long fileLength = fileInfo.getFileLength();
		DataInputStream in = new DataInputStream(new FileInputStream(fileStr));
		try {
		PrintStream filepr = new PrintStream(socket.getOutputStream());
		long count = range;
		byte[] buffer;
		try{
			// wav files carry a header before the PCM data
			if (fileStr.endsWith("wav")) {
				in.skip(lpcm_offset + range);
			} else {
				in.skip(range);
			}
		}catch( Exception e ){
			// a failed skip is ignored
		}
		
		// A file shorter than 128 KiB gets a buffer of exactly its length, so smaller files use
		// less memory.
		if(fileLength < BUFFERSIZE )
			buffer = new byte[(int) fileLength];
		else 
			buffer = new byte[BUFFERSIZE];
		int readCount = 0;
		
		// Also ends at end of file, when the client socket closes, or when the server stops.
		while (HTTPServerData.RUNNING) {
			readCount = in.read(buffer);
			if( readCount < 0 )
				break;
			count += readCount;
			mLog.wtf(TAG, "musicBufferImpl count "+count+" of "+fileLength+" bytesread : "+readCount+" "+count*100/fileLength+"%");
			
			if( socket.isClosed() )
				break;
			httpOut.write(buffer, 0, readCount);
			if ( count >= fileLength )
				break;
		}
		
		// Writes a line terminator after the body, then pushes any buffered data.
		filepr.println();
		httpOut.flush();
		} finally {
		try{
			in.close();
			mLog.w(TAG, "musicBufferImpl close!");
		}catch( Exception e ) {}
		}
	}

	/**
	 * Relays a radio stream to the client. The outer loop opens a fresh upstream request whenever
	 * the source ends or times out, and stops on a closed client, another IOException, or server
	 * shutdown.
	 */
	private void shoutCastBufferImpl( Socket socket, DataOutputStream httpOut, FileInfo fileInfo ) throws Exception {
		IcyGetRequest innerRequest;
		boolean reconnect = true;
		String url = fileInfo.getURL();
		DataInputStream in;
		InputStream entityIn;
		int reconnectTimes = 0;
		while( reconnect && HTTPServerData.RUNNING ){
			innerRequest = new IcyGetRequest(url);
			entityIn = innerRequest.get().getEntity().getContent();
			in = new DataInputStream(entityIn);
			PrintStream filepr = new PrintStream(socket.getOutputStream());
			int readCount = 0;
			byte[] buffer = new byte[BUFFERSIZE];
			// Turns the three-second speed broadcasts on for the duration of this stream.
			enableSpeedCount = true;
			try{
				while (HTTPServerData.RUNNING) {
					readCount = in.read(buffer);
					byteCount += readCount;
					if( socket.isClosed() ){
						reconnect = false;
						break;
					}
					// end of the radio stream: reconnect
					if( readCount < 0 ){
						reconnect = true;
						break;
					}
					httpOut.write(buffer, 0, readCount);
				}
				
				filepr.println();
				httpOut.flush();
				enableSpeedCount = false;
				in.close();
				entityIn.close();
				innerRequest.close();
			}catch (SocketTimeoutException e) {
				try{
					in.close();
					entityIn.close();
					innerRequest.close();
				}catch( Exception ee ){}
				reconnectTimes++;
				mLog.w(TAG, "shoutCastBufferImpl reconnect! retry times : "+reconnectTimes);
			}catch (IOException e) {
				try{
					in.close();
					entityIn.close();
					innerRequest.close();
				}catch( Exception ee ){}
				mLog.w(TAG, "shoutCastBufferImpl disconnect!");
				reconnect = false;
			}
		}
		mLog.w(TAG, "shoutCastBufferImpl close!");
	}
	
	/**
	 * Forwards the client's header lines to httpAddr with the request line, Host and Cache-Control
	 * rewritten. It relays the reply headers with some rewritten or dropped, adds DLNA headers,
	 * then copies the body raw.
	 */
	public void handleProxyDataRequest(Socket socket, List<String> cmds, String httpAddr) {
		Socket proxySocket = null;
		try {
			URL url = new URL(httpAddr);
			proxySocket = new Socket(url.getHost(), url.getPort() > 0 ? url.getPort() : 80);

			PrintStream proxyPrintStream = new PrintStream(proxySocket.getOutputStream());
			for (String cmd : cmds) {
				String[] tmpStrs = cmd.split(" ");
				// The method word is kept; the target becomes the remote URL's path and query.
				if( cmd.contains("HEAD") || cmd.contains("GET") ){
					proxyPrintStream.println(tmpStrs[0]+" "+url.getFile()+" HTTP/1.1");
				}else if (cmd.contains("Host")) {
					proxyPrintStream.println("Host: " + url.getAuthority());					
				} else if (cmd.contains("Cache-Control:")) {
					proxyPrintStream.println("Cache-Control: no-cache");
				} else {
					proxyPrintStream.println(cmd);
				}
			}
			proxyPrintStream.println();
			proxyPrintStream.flush();

			BufferedReader proxyBufferReader = new BufferedReader(new InputStreamReader(proxySocket.getInputStream()));
			PrintStream bridgePrintStream = new PrintStream(socket.getOutputStream());
			String temp = "";
			// Only the header block is processed line by line, up to the first blank line.
			while ((temp = proxyBufferReader.readLine()) != null) {
				if (temp.trim().isEmpty()) {
					// empty line
					break;
				}
				if(temp.contains("Accept-Ranges")){
					temp = "Accept-Ranges: bytes";
				}else if (temp.contains("Connection")) {
					temp = "Connection: close";
				} else if (temp.contains("Cache-Control")) {
					temp = "Cache-Control: no-store, no-cache, must-revalidate";
				} else if (temp.contains("Expires")) {
					// remove this line.
					continue;
				} else if (temp.contains("Last-Modified")) {
					// remove this line.
					continue;
				} else if (temp.contains("Server")) {
					// remove this line.
					continue;
				} else if (temp.contains("X-Content-Type-Options")) {
					// remove this line.
					continue;
				}
				bridgePrintStream.println(temp);
			}

			// Appended after the relayed headers so every proxied reply advertises DLNA streaming.
			bridgePrintStream.println(HTTPRequestHandler.createDLNAHeaderField());
			bridgePrintStream.println("transferMode.dlna.org: Streaming");

			bridgePrintStream.println();
			bridgePrintStream.flush();

			DataOutputStream bridgeDataOutputstream = new DataOutputStream(socket.getOutputStream());
			DataInputStream proxyDataInputstream = new DataInputStream(proxySocket.getInputStream());
			// Copies in 64 KiB chunks until the remote side closes or the server stops.
			byte[] b = new byte[65536];
			while (true) {
				int i = proxyDataInputstream.read(b);
				if( i <= 0 || !HTTPServerData.RUNNING)
					break;
				bridgeDataOutputstream.write(b, 0, i);
			}

			try {
				bridgePrintStream.close();
			} catch (Exception ex) {
			}
			try {
				proxyBufferReader.close();
			} catch (Exception ex) {
			}
			try {
				proxyDataInputstream.close();
			} catch (Exception ex) {
			}
			try {
				bridgeDataOutputstream.close();
			} catch (Exception ex) {
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (Exception ex) {
			}
			try {
				if (proxySocket != null)
					proxySocket.close();
			} catch (Exception ex) {
			}
		}
	}

}
