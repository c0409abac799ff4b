/*
 * Parses a GENA subscription event's XML text with an Android pull parser, all of it inside the
 * constructor. Subclasses supply valuePrase, which is called once for each start tag, and end,
 * which is called once after parsing stops. Because parsing runs in the constructor, these
 * overrides run before the subclass's own field initializers and constructor body.
 */
package com.dravovex.KEF_Remote.UPNPServer.DmrControl;

import android.util.Xml;

import com.dravovex.KEF_Remote.System.mLog;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public abstract class MyGENASubscriptionXmlParser {

	private String TAG = MyGENASubscriptionXmlParser.class.getSimpleName();
	private String parserString = "";
	private String deviceName = "";
	private boolean needSend = false;
	/**
	 * Logging is turned on only by the constructor that takes a TAG, through setTAG.
	 */
	private boolean needLog = false;
	public MyGENASubscriptionXmlParser(String deviceName, String parserString) {
		this.deviceName = deviceName;
		this.parserString = parserString;
		this.startParse();
	}
	public MyGENASubscriptionXmlParser(String deviceName, String parserString, String TAG) {
		this.deviceName = deviceName;
		this.parserString = parserString;
		this.setTAG(TAG);
		this.startParse();
	}
	
	/**
	 * The device name is left empty.
	 */
	public MyGENASubscriptionXmlParser(String parserString){
		this("", parserString);
	}
	/**
	 * The loop tests the current event before advancing, so the first START_DOCUMENT event is
	 * skipped because it has no name. An exception from one valuePrase call is swallowed, so
	 * parsing continues with the next tag. A parser exception stops the rest of the document.
	 */
	private void startParse() {
		if(needLog)mLog.i(TAG, "startParse " + "\n\r" + parserString );
		StringReader sr = new StringReader(parserString); 
		try{
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(sr);
			do {
				if(parser.getName()!=null && parser.getEventType() == XmlPullParser.START_TAG){
					try{
						valuePrase(parser);
					}catch(Exception e){
					}
				}
			} while (parser.next() != XmlPullParser.END_DOCUMENT);			

		}catch(Exception e){
			if(needLog)mLog.e(TAG, "Exception  " + e);
		}finally{
			sr.close();
		}
		// Runs after the reader is closed, whether parsing finished or failed.
		end();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean isNeedSend() {
		return needSend;
	}

	public void setNeedSend(boolean needSend) {
		this.needSend = needSend;
	}
	
	private void setTAG(String TAG) {
		this.TAG = TAG;
		needLog = true;
	}
	public String getParserString() {
		return parserString;
	}
	public abstract void valuePrase(XmlPullParser parser);
	public abstract void end();
}
