/*
 * Holds process-wide static server settings: ports, host, URL maps and the RUNNING flag that the
 * streaming loops in HTTPRequestHandler poll to stop.
 */
package com.dravovex.KEF_Remote.Http;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.HashMap;
import java.util.Map;

public class HTTPServerData {
	/**
	 * getRandomNum returns 15382, so PORT is 15382 and ServerSocketPort is 15383.
	 */
	public static int PORT = getRandomNum();
	public static String HOST;
	public static int ServerSocketPort = getRandomNum()+1;

	/** Generated and cached url mapping */
	public static Map<String, String> GENERATEDURL = new HashMap<String, String>();
	
	public static boolean RUNNING = true;
	
	public static Map<String, String> LINK_MAP = new HashMap<String, String>();
	

	private static int getRandomNum() {
		Math.random();
		int a = 15382;
		mLog.w("HTTPServerData", "getRandomNum : " + a);
		return a;
	}
		
	
}
