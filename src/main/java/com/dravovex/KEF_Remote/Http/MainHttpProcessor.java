package com.dravovex.KEF_Remote.Http;

import android.content.Context;

import com.dravovex.KEF_Remote.System.mLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The phone's HTTP server: answers the /KEFMEDIA/ links built by Utility on HTTPServerData.PORT,
 * one thread per request, until stopHttpThread.
 */
public class MainHttpProcessor extends Thread {
	private final static String TAG = "MainHttpProcessor";
	private static final String PREFIX = "/KEFMEDIA/";

	private HTTPRequestHandler requestHandler;
	private ServerSocket serverSocket;

	public MainHttpProcessor(Context con) {
		requestHandler = new HTTPRequestHandler(con);
		HTTPServerData.RUNNING = true;
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(HTTPServerData.PORT);
			while (HTTPServerData.RUNNING) {
				final Socket socket = serverSocket.accept();
				new Thread() {
					public void run() {
						handleRequest(socket);
					}
				}.start();
			}
		} catch (IOException e) {
			mLog.w(TAG, "http server stopped " + e);
		}
	}

	public void stopHttpThread() {
		HTTPServerData.RUNNING = false;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Reads "GET|HEAD /KEFMEDIA/<url-encoded file string> HTTP/1.x" and its "Range: bytes=N-"
	 * header, then lets the handler answer on the socket.
	 */
	private void handleRequest(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String[] request = in.readLine().split(" ");
			long range = 0;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:"))
					range = Long.parseLong(line.substring(line.indexOf('=') + 1, line.indexOf('-')).trim());
			}
			if (!request[1].startsWith(PREFIX)) {
				socket.close();
				return;
			}
			String fileString = URLDecoder.decode(request[1].substring(PREFIX.length()), "UTF-8");
			requestHandler.handleClientRequest(socket, request[0], range, fileString);
		} catch (Exception e) {
			mLog.e(TAG, "handleRequest error " + e);
			try {
				socket.close();
			} catch (IOException ee) {
			}
		}
	}
}
