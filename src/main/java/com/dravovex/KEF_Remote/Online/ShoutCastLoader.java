/*
 * Fetches SHOUTcast genre and station listings over HTTP, parses the XML replies with SAX into row
 * arrays, stores them through ShoutCastDBHelper and announces results with broadcast Intents. The
 * public load methods queue work on one single-thread executor, so genre loads, station loads and
 * playlist lookups run one at a time in the order they were submitted. Every request goes through
 * getNetworkResponseImpl, which first shuts down any client still listed in clientList. The two
 * XML handlers write into the loader's shared lists and flags, and pass a list to the database
 * helper when its closing element arrives. getStationPls instead blocks its caller until the
 * worker has merged the playlist text into a track built from the stored station row.
 */
package com.dravovex.KEF_Remote.Online;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dravovex.KEF_Remote.DataBase.ShoutCastDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShoutCastLoader {
	private static final String TAG = ShoutCastLoader.class.getSimpleName();
	/**
	 * Static, so each construction replaces it for every instance, and URLs built afterwards use
	 * the newest pick.
	 */
	private static String ShoutCastKEY = "";
	private ArrayList<Object[]> genreArrayList = new ArrayList<Object[]>();
	private ArrayList<Object[]> stationArrayList = new ArrayList<Object[]>();
	/**
	 * Set by the XML handlers when a reply is recognised as valid, checked before rows are
	 * collected, and reset when the list element closes.
	 */
	private boolean getGenreResponseSuccess = false, getStationResponseSuccess = false;
	/**
	 * Taken at the start of each public call and used only to log elapsed time.
	 */
	private long getGenreTime = 0, getStationTime = 0, getStationPlsTime = 0;
	private Context myCon;
	/**
	 * Broadcast actions; SHOUTCAST_LOAD_FAIL is sent by getNetworkResponseImpl whenever a request
	 * throws.
	 */
	private final String 
	SHOUTCAST_GET_GENRE_FIN = "BRO_SHOUTCAST_GET_GENRE_FIN",
	SHOUTCAST_GET_STATION_FIN = "BRO_SHOUTCAST_GET_STATION_FIN",
	SHOUTCAST_GET_STATION_PLS_FIN = "BRO_SHOUTCAST_GET_STATION_PLS_FIN",
	SHOUTCAST_LOAD_FAIL = "BRO_SHOUTCAST_LOAD_FAIL";
	private GenreThreadClass genreThreadClass;
	private StationThreadClass stationThreadClass;
	private StationPlsThreadClass stationPlsThreadClass;
	/**
	 * Clients currently executing, kept so closeAllConnection can shut them down.
	 */
	private ArrayList<DefaultHttpClient> clientList = new ArrayList<DefaultHttpClient>();
	/**
	 * One worker thread, so queued loads never overlap and finish in submission order.
	 */
	private ExecutorService ShoutCastThreadPool = Executors.newSingleThreadExecutor();
	/**
	 * Caller-owned list that getStationList appends to and returns.
	 */
	private ArrayList<LocalMusicTrack> musicTrackList;
	private ShoutCastDBHelper shoutCastDBHelper;
	
	public ShoutCastLoader(Context con, ArrayList<LocalMusicTrack> musicTrackList) {
		genreThreadClass = new GenreThreadClass();
		stationThreadClass = new StationThreadClass();
		stationPlsThreadClass = new StationPlsThreadClass();
		myCon = con;
		ShoutCastKEY = getRandomShoutCastKey();
		genreArrayList.clear();
		stationArrayList.clear();
		shoutCastDBHelper = new ShoutCastDBHelper(con);
		this.musicTrackList = musicTrackList;
	}
	
	public ShoutCastDBHelper getShoutCastDBHelper() {
		return shoutCastDBHelper;
	}
	
	/**
	 * needReload true forces a network fetch even when the database says the genre table is still
	 * current.
	 */
	public void startLoadGenreAll(boolean needReload) {
		getGenreTime = System.currentTimeMillis();
		genreThreadClass.startLoadGenreAll(needReload);
	}
	
	private void sendBRO(String bro) {
		Intent itnBRO = new Intent();
		itnBRO.setAction(bro);
		myCon.sendBroadcast(itnBRO);
	}
	
	private void sendBRO(String bro, String data) {
		Intent itnBRO = new Intent();
		itnBRO.setAction(bro);
		itnBRO.putExtra("plusString", data);
		myCon.sendBroadcast(itnBRO);
	}
	
	/**
	 * Flattens the map into indexed extras: for a map of two entries the Intent gets valueSize 2
	 * plus keyKey0/keyValue0 and keyKey1/keyValue1. Indices follow HashMap iteration order, not
	 * insertion order, and each key and value is cast to String.
	 */
	private void sendBRO(String bro, HashMap data) {
		int i = 0;
		String keyKey, keyValue, key;
		Intent itnBRO = new Intent();
		itnBRO.setAction(bro);
		itnBRO.putExtra("valueSize", data.size());
		Iterator itr = data.keySet().iterator();
		while(itr.hasNext()) {
			keyKey = "keyKey" + i;
			keyValue = "keyValue" + i;
			key = (String) itr.next();
			itnBRO.putExtra(keyKey, key);
			itnBRO.putExtra(keyValue, (String) data.get(key));
			i++;
		}
		
		myCon.sendBroadcast(itnBRO);
	}
	
	private String getRandomShoutCastKey() {
		String key = "";
		int whichKey = 0;
		// Math.random returns a value in [0,1), so truncation yields an index from 0 to length-1;
		// with 3 keys, 0.7 gives 2.1 and index 2.
		whichKey = (int) ( Math.random() * (double)  g_2.SHOUTcastKey.length);
		key = g_2.SHOUTcastKey[whichKey];
		mLog.w(TAG, "getRandomShoutCastKey whichKey" + whichKey);
		return key;
	}
	
	
	/**
	 * getGenre only passes true, so the haschildren=false form is built but not requested within
	 * this class.
	 */
	private String getGenreUrl(boolean getHasChildren) throws UnsupportedEncodingException {
		String url;
		if(getHasChildren) {
			url = "http://api.shoutcast.com/genre/secondary?haschildren=true&f=xml&k=" + ShoutCastKEY;
		}
		else {
			url = "http://api.shoutcast.com/genre/secondary?haschildren=false&f=xml&k=" + ShoutCastKEY;
		}
		return url;
	}
	
	private String getGenreSearchUrl(String getGanre) throws UnsupportedEncodingException {
		String url;
		// URLEncoder turns a genre such as "Classic Rock" into "Classic+Rock" so it fits the query
		// string.
		String ganre = URLEncoder.encode(getGanre, "UTF-8");
		url = "http://api.shoutcast.com/legacy/genresearch?k=" + ShoutCastKEY + "&genre=" + ganre + "&mt=audio/mpeg";
		return url;
	}
	
	/**
	 * The reply is a plain-text .pls playlist, fetched without a SAX handler and parsed line by
	 * line.
	 */
	private String getStationPlsUrl(String id) {
		return "http://yp.shoutcast.com/sbin/tunein-station.pls?id=" + id;
	}
	
	public void startLoadStation(String stationGenreName, boolean needReload) {
		getStationTime = System.currentTimeMillis();
		stationThreadClass.startLoadStation(stationGenreName, needReload);
	}
	
	public ShoutCastTrack getStationPls(String id) {
		getStationPlsTime = System.currentTimeMillis();
		return stationPlsThreadClass.getStationPls(id);
	}
	
	/**
	 * Returns "success" after a SAX parse, the raw body when dh is null, and null on a non-200
	 * status or an exception. Only the exception path broadcasts SHOUTCAST_LOAD_FAIL; a bad status
	 * is just logged.
	 */
	private String getNetworkResponseImpl(String url, DefaultHandler dh) {
		String result = null;
		// Shutting down every listed client first means a request still running elsewhere is cut
		// off, so at most one client stays live.
		closeAllConnection();
		DefaultHttpClient c = new DefaultHttpClient();
		
		clientList.add(c);
		
		HttpParams params = c.getParams();
				
		// Both the connect and read timeouts are 30000 ms (30 s).
		params.setParameter("http.connection.timeout", new Integer(30000));
		params.setParameter("http.socket.timeout", new Integer(30000));
		
		try {
			mLog.w(TAG, "getUrl : " + url);
			
			HttpGet httpGET = new HttpGet(url);
			HttpResponse response = c.execute(httpGET);
			int httpCode = response.getStatusLine().getStatusCode();
			
			if(httpCode == HttpStatus.SC_OK) {
				if(dh == null) {
					result = convertStreamToString(response.getEntity().getContent());
				}
				else {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					InputStream is = response.getEntity().getContent();
					// Handler callbacks run on this thread during parse, so any database insert
					// done in endElement has finished before "success" is returned.
					sp.parse(is,dh);
					result = "success";
				}
			}
			else {
				mLog.e(TAG, "httpResponse error code : " + httpCode);
			}
			
			httpGET.abort();
		} catch (Exception e) {
			mLog.e(TAG, "getNetworkResponseImpl error  " + e);
			sendBRO(SHOUTCAST_LOAD_FAIL);
		}
		finally {
			// Runs on success and on failure, so a client never stays in clientList after its
			// request.
			c.getConnectionManager().shutdown();
			clientList.remove(c);
		}
	
		return result;
	}
	
	/**
	 * Public so a caller can abort in-flight requests; each new request also calls it first.
	 */
	public void closeAllConnection() {
		Iterator<DefaultHttpClient> itr = clientList.iterator();
		while(itr.hasNext()) {
			DefaultHttpClient c = itr.next();
			c.getConnectionManager().shutdown();
		}
		clientList.clear();
	}
	
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "/n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a key/value map from the joined text; null text yields an empty map.
	 */
	private HashMap<String, String> convertPlsToHashMap(String string) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		if(string == null)
			return hashmap;
		String item[] = string.split("/n");
		for(String i: item) {
			String valueArray[] = i.split("=");
			// Only pieces with exactly one "=" are kept: "[playlist]" has none and "a=b=c" has
			// two, so both are dropped. A repeated key keeps its last value.
			if(valueArray.length == 2) {
				hashmap.put(valueArray[0], valueArray[1]);
			}
		}
		return hashmap;
	}
	
	/**
	 * Same line parsing as convertPlsToHashMap, but each pair is written into the given track;
	 * null text returns the track unchanged.
	 */
	private ShoutCastTrack convertPlsToShoutCastTrack(String string, ShoutCastTrack track) {
		if(string == null)
			return track;
		String item[] = string.split("/n");
		
		for(String i: item) {
			String valueArray[] = i.split("=");
			if(valueArray.length == 2) {
				track.set(valueArray[0], valueArray[1]);
			}
		}
		
		return track;
	}
	
	/**
	 * Collects genre rows only after the status text "200" has been seen, then treats every
	 * element with attributes as one genre.
	 */
	private class GenreXMLContentHandler extends DefaultHandler{
		
		private String content;
		
		@Override
		public void startDocument() throws SAXException {
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split text across calls; content holds only the latest chunk, so "200" must
			// arrive in one call to be matched.
			content = new String(ch, start, length);
			mLog.i(TAG, "characters content : " + content);
			if(content.equals("200")) { // parse success
				getGenreResponseSuccess = true;
				mLog.i(TAG, "characters getResponseSuccess : " + getGenreResponseSuccess);
				long getGenreUseTime = System.currentTimeMillis() - getGenreTime;
				mLog.i(TAG, "getGenre info !!!!   use time : " + getGenreUseTime);
			}
		}
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if(getGenreResponseSuccess) {
					int length = attributes.getLength();
					if(length != 0){
						// Attributes missing from an element keep these defaults, so a genre
						// without haschildren is stored as false.
						String genreName = "", genreID = "", genreParentID = "";
						boolean genrehasChildren = false;
						for(int i = 0; i < length ; i++) {
							if(attributes.getQName(i).equals("name")) {
								genreName = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("id")) {
								genreID = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("parentid")) {
								genreParentID = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("haschildren")) {
								if(attributes.getValue(i).equals("true")) {
									genrehasChildren = true;
								}
								else if(attributes.getValue(i).equals("false")) {
									genrehasChildren = false;
								}
							}
						}
						// Row layout is id, name, parentid, then haschildren as a Boolean.
						genreArrayList.add(new Object[]{genreID, genreName, genreParentID, genrehasChildren});
					}
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// The whole list is handed to the database once, when the response element closes;
				// the list itself is cleared later by the genre thread.
				if(qName.equals("response")) {
					long getGenreUseTime = System.currentTimeMillis() - getGenreTime;
					mLog.wtf(TAG, "getGenre fin !!!!  total use time : " + getGenreUseTime + " size : " + genreArrayList.size());
					shoutCastDBHelper.insertGenreItem(genreArrayList);
					getGenreResponseSuccess = false;
				}
			}
	}
	
	/**
	 * Unlike the genre handler, success is marked by the opening stationlist element, and station
	 * elements before it are ignored.
	 */
	private class StationXMLContentHandler extends DefaultHandler{
		
		private String content;
		private String stationGenreName;
		
		public StationXMLContentHandler(String stationGenreName) {
			this.stationGenreName = stationGenreName;
		}
		
		@Override
		public void startDocument() throws SAXException {
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			content = new String(ch, start, length);
			mLog.wtf(TAG, "characters content : " + content);
		}
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if(qName.equals("stationlist")) { // parse success
					getStationResponseSuccess = true;
					mLog.wtf(TAG, "characters getResponseSuccess : " + getStationResponseSuccess);
					long getStationUseTime = System.currentTimeMillis() - getStationTime;
					mLog.wtf(TAG, "getStation info !!!!   use time : " + getStationUseTime);
					// Clearing here keeps rows from an earlier genre from being inserted again.
					stationArrayList.clear();
				}
				else if(qName.equals("station")) {
					if(!getStationResponseSuccess) {
						return;
					}
					
					int length = attributes.getLength();
					if(length != 0){
						String stationName = "", stationID = "", stationMT = "", stationBR = "", stationGenre = "", stationCT = "", stationLC = "";
						for(int i = 0; i < length ; i++) {
							if(attributes.getQName(i).equals("name")) {
								stationName = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("mt")) {
								stationMT = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("id")) {
								stationID = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("br")) {
								stationBR = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("genre")) {
								stationGenre = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("ct")) {
								stationCT = attributes.getValue(i);
							}
							else if(attributes.getQName(i).equals("lc")) {
								stationLC = attributes.getValue(i);
							}
						}
						
						// The requested genre name is appended as the last field, so rows can
						// later be found by getStationItemByStationGenreName even when the
						// station's own genre text differs.
						stationArrayList.add(new Object[]{stationID, stationName, stationMT, stationBR, stationGenre, stationCT, stationLC, stationGenreName});
						
						mLog.wtf(TAG, "startElement stationinfo : " + 
								" stationID " + stationID + " stationName " + stationName + 
								" stationMT " + stationMT + " stationBR " + stationBR +
								" stationGenre " + stationGenre + " stationCT " + stationCT +
								" stationLC " + stationLC + " stationGenreName " + stationGenreName
								);
					}
					else {
						mLog.wtf(TAG, "StationXMLContentHandler attrsLength = 0");
					}
				}
				else {
					mLog.wtf(TAG, "startElement localName : " + localName);
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if(qName.equals("stationlist")) {
					long getStationUseTime = System.currentTimeMillis() - getStationTime;
					mLog.wtf(TAG, "getStation fin !!!!  total use time : " + getStationUseTime + " size : " + stationArrayList.size());
					shoutCastDBHelper.insertStationItem(stationArrayList);
					getStationResponseSuccess = false;
				}
			}
	}
	
	/**
	 * The Thread object is only used as a Runnable for the executor and is never started itself;
	 * it reads needReload when it runs.
	 */
	private class GenreThreadClass {
		private Thread thread = new Thread() {

			 @Override
			 public void run() {
				// needReload short-circuits the database check; on reload the database is
				// reinitialised before fetching.
				if(needReload || shoutCastDBHelper.checkDBIfNeedReloadGenre()) {
					shoutCastDBHelper.initShoutCastDB();
					getGenre();
				}
				else {
					// Cached path: signals completion without any network request.
					sendBRO(SHOUTCAST_GET_GENRE_FIN);
				}
				// The genre handler never clears genreArrayList, so it is emptied here after every
				// run.
				genreArrayList.clear(); // must clear
			 }
			
			private void getGenre() {
				try {
					String url = getGenreUrl(true);
					
					GenreXMLContentHandler gxch = new GenreXMLContentHandler();
					String result = getNetworkResponseImpl(url, gxch);
					// A null result sends no completion broadcast; failures that threw have
					// already sent SHOUTCAST_LOAD_FAIL.
					if(result != null) {
						if(result.equals("success")) {
							mLog.i(TAG, "Genre parse fin !!! ");
							sendBRO(SHOUTCAST_GET_GENRE_FIN);
						}
					}
				} catch (Exception e) {
					mLog.e(TAG, "getGenre error  " + e);
				}
			}
		};
		private boolean needReload;
		
		private void startLoadGenreAll(boolean needReload) {
			this.needReload = needReload;
			ShoutCastThreadPool.execute(thread);
		}
	}
	
	private class StationThreadClass {
		private boolean needReload;
		private String stationGenreName;
		private Thread thread = new Thread() {

			 @Override
			 public void run() {
				// Here the database check is evaluated first, so it runs even when needReload is
				// true.
				if(shoutCastDBHelper.checkDBIfNeedReloadStation(stationGenreName) || needReload) {
					getStation(stationGenreName);
				}
				else {
					// The genre name travels as the plusString extra so receivers know which list
					// is ready.
					sendBRO(SHOUTCAST_GET_STATION_FIN, stationGenreName);
				}
			 }
			
			private void getStation(String genreName) {
				try {
					String url = getGenreSearchUrl(genreName);
					
					StationXMLContentHandler sxch = new StationXMLContentHandler(genreName);
					String result = getNetworkResponseImpl(url, sxch);
					if(result != null) {
						if(result.equals("success")) {
							mLog.wtf(TAG, "Station parse fin !!! ");
							sendBRO(SHOUTCAST_GET_STATION_FIN, genreName);
						}
					}
				} catch (Exception e) {
					mLog.e(TAG, "getStation error  " + e);
				}
			}
		};
		
		private void startLoadStation(String stationGenreName, boolean needReload) {
			this.needReload = needReload;
			this.stationGenreName = stationGenreName;
			ShoutCastThreadPool.execute(thread);
		}
	}
	
	private class StationPlsThreadClass {
		private String stationID;
		private ShoutCastTrack track;
		private HashMap<String, String> value;
		/**
		 * Fetches the playlist text first, then reads the stored station row, then overlays the
		 * playlist pairs onto that row's track.
		 */
		private Thread thread = new Thread() {

			 @Override
			 public void run() {
				try {
					String url = getStationPlsUrl(stationID);
					String result = getNetworkResponseImpl(url, null);
					
					Cursor cursor = shoutCastDBHelper.getStationItemByStationID(stationID);
					
					if(cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						do {
							// Each matching row overwrites track, so the last row returned by the
							// cursor is the one used.
							track = getShoutCastTrackItemFromCursor(cursor);
						} while (cursor.moveToNext());
					}
					else {
						mLog.wtf(TAG, "loadShoutCastDataBase Cursor RadioGenreListPage null");
					}
					shoutCastDBHelper.close();
					// Playlist keys overwrite track values that were set from database columns of
					// the same name.
					track = convertPlsToShoutCastTrack(result, track);

					long getStationPlsUseTime = System.currentTimeMillis() - getStationPlsTime;
					mLog.wtf(TAG, "getStationPls  fin!!! " + "result : " + result + "   total use time : " + getStationPlsUseTime);
				} catch (Exception e) {
					mLog.e(TAG, "getStationPls error  " + e);
				}
			}
		};
		
		/**
		 * Returns the field filled by the worker; because the executor is single-threaded, any
		 * genre or station load queued earlier finishes before this lookup starts.
		 */
		private ShoutCastTrack getStationPls(String id) {
			this.stationID = id;
			Future future = ShoutCastThreadPool.submit(thread);
			// block until the worker has filled in the track
			while(future.isDone() == false);
			
			return track;
		}
	}
	
	/**
	 * Appends rows for the genre to the caller's list without clearing it, so entries from earlier
	 * calls stay.
	 */
	public ArrayList<LocalMusicTrack> getStationList(String stationGenreName) {
		Cursor cursor = shoutCastDBHelper.getStationItemByStationGenreName(stationGenreName);
		
		if(cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				musicTrackList.add(getShoutCastTrackItemFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		else {
			mLog.wtf(TAG, "loadShoutCastDataBase Cursor RadioGenreListPage null");
		}	
		
		shoutCastDBHelper.close();
		return musicTrackList;
	}
	
	/**
	 * Each remaining column name becomes a key for track.set: columns [c0, name, br] give
	 * set("name", …) and set("br", …).
	 */
	private ShoutCastTrack getShoutCastTrackItemFromCursor(Cursor cursor) {
		int colunmCount = cursor.getColumnCount();
		String columnName[] = cursor.getColumnNames();
		ShoutCastTrack track = new ShoutCastTrack();
		// the first column is skipped
		for(int i = 1; i < colunmCount; i++) {
			track.set(columnName[i], cursor.getString(i));
		}
		return track;
	}
}
