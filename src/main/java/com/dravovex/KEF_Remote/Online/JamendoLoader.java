/*
 * Fetches weekly-popular albums, artists and tracks, a radio list, per-album and per-artist track
 * lists and radio streams from the Jamendo v3.0 web API, caching list results through
 * JamendoDBHelper and announcing completion with broadcasts. Each load method first queries the
 * database helper. A non-empty cursor closes the helper and broadcasts the matching FIN action at
 * once; otherwise a URL is built and fetched, either on a new thread or on the calling thread.
 * Every fetch goes through getNetworkResponseImpl and jsonImpl, which return the response's
 * results array or null. A typed response class then turns that array into rows that are inserted
 * into the database before the FIN broadcast.
 */
package com.dravovex.KEF_Remote.Online;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dravovex.KEF_Remote.DataBase.JamendoDBHelper;
import com.dravovex.KEF_Remote.Online.JamendoRespone.JamendoHeaderResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.RadioChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.RadioTracksChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.TopAlbumsChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.TopAlbumsTracksChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.TopArtistsChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.TopArtistsTracksChildrenResponse;
import com.dravovex.KEF_Remote.Online.JamendoRespone.TopTracksChildrenResponse;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JamendoLoader {
	
	private final static String TAG = "JamendoLoader";
	
	private Context myCon;
	/**
	 * Client id appended to every URL; the constructor overwrites it, so it holds that value once
	 * any loader exists.
	 */
	private static String JamendoKEY = "";

	/**
	 * Result lists are static, so all loader instances share them and each constructor call
	 * empties them.
	 */
	private static ArrayList<Object[]> topAlbumsArrayList = new ArrayList<Object[]>();
	private boolean getTopAlbumsResponseSuccess = false;
	private static ArrayList<Object[]> topAlbumsTracksArrayList = new ArrayList<Object[]>();
	private boolean getTopAlbumsTracksResponseSuccess = false;
	
	private static ArrayList<Object[]> topArtistsArrayList = new ArrayList<Object[]>();
	private boolean getTopArtistsResponseSuccess = false;
	private static ArrayList<Object[]> topArtistsTracksArrayList = new ArrayList<Object[]>();
	private boolean getTopArtistsTracksResponseSuccess = false;
	
	private static ArrayList<Object[]> topTracksArrayList = new ArrayList<Object[]>();
	private boolean getTopTracksResponseSuccess = false;
	
	private static ArrayList<Object[]> topRadioArrayList = new ArrayList<Object[]>();
	private boolean getTopRadioResponseSuccess = false;

	/**
	 * Page sizes per request; they are read only when a URL is built, so a change applies from the
	 * next request on.
	 */
	public int TopAlbumsLimit = 50;
	public int TopArtistsLimit = 50;
	public int TopTracksLimit = 50;
	public int TopRadioLimit = 50;

	private long getTime = 0;

	/**
	 * Broadcast actions. Page loads put the offset in the plusInt extra, track loads put the album
	 * or artist id in plusString, and the radio action carries no extra.
	 */
	private final String JAMENDO_LOAD_TOP_ALBUMS_FIN = "JAMENDO_LOAD_TOP_ALBUMS_FIN";
	private final String JAMENDO_LOAD_TOP_ALBUMS_TRACKS_FIN = "JAMENDO_LOAD_TOP_ALBUMS_TRACKS_FIN";

	private final String JAMENDO_LOAD_TOP_ARTISTS_FIN = "JAMENDO_LOAD_TOP_ARTISTS_FIN";
	private final String JAMENDO_LOAD_TOP_ARTISTS_TRACKS_FIN = "JAMENDO_LOAD_TOP_ARTISTS_TRACKS_FIN";

	private final String JAMENDO_LOAD_TOP_TRACKS_FIN = "JAMENDO_LOAD_TOP_TRACKS_FIN";

	private final String JAMENDO_LOAD_RADIO_FIN = "JAMENDO_LOAD_RADIO_FIN";
	private final String JAMENDO_LOAD_RADIO_TRACKS_FIN = "JAMENDO_LOAD_RADIO_TRACKS_FIN";

	/**
	 * Sent only when the HTTP call or JSON parsing throws; a non-200 status or a response without
	 * usable results sends nothing.
	 */
	private final String JAMENDO_LOAD_FAIL = "JAMENDO_LOAD_FAIL";
	private JamendoDBHelper jamendoDBHelper;

	public JamendoDBHelper getJamendoDBHelper() {
		return jamendoDBHelper;
	}
	
	public JamendoLoader(Context myCon) {
		this.myCon = myCon;
		JamendoKEY = "YOUR_JAMENDO_CLIENT_ID";
		topAlbumsArrayList.clear();
		topAlbumsTracksArrayList.clear();
		topArtistsArrayList.clear();
		topArtistsTracksArrayList.clear();
		topTracksArrayList.clear();
		topRadioArrayList.clear();

		jamendoDBHelper = new JamendoDBHelper(myCon);
	}

	/**
	 * Each sendBRO overload posts a broadcast with the given action; this one adds the text under
	 * the plusString extra.
	 */
	private void sendBRO(String broName, String plusString) {
		Intent intent = new Intent();
		intent.setAction(broName);
		intent.putExtra("plusString", plusString);
		this.myCon.sendBroadcast(intent);
	}

	private void sendBRO(String broName, int intt) {
		Intent intent = new Intent();
		intent.setAction(broName);
		intent.putExtra("plusInt", intt);
		this.myCon.sendBroadcast(intent);
	}

	/**
	 * Flattens the map into numbered extras: valueSize holds the count and pair i goes under
	 * keyKey i and keyValue i in iteration order, e.g. {a=1} gives valueSize 1, keyKey0 a,
	 * keyValue0 1. Keys and values must be Strings or the casts throw.
	 */
	private void sendBRO(String broName, HashMap map) {
		Intent intent = new Intent();
		intent.setAction(broName);
		intent.putExtra("valueSize", map.size());
		int count = 0;
		String keyname = "";
		String valuename = "";
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			keyname = "keyKey" + count;
			valuename = "keyValue" + count;
			String keyy = (String) it.next();
			intent.putExtra(keyname, keyy);
			intent.putExtra(valuename, (String) map.get(keyy));
			count++;
		}
		this.myCon.sendBroadcast(intent);
	} 

	private void sendBRO(String broName) {
		Intent intent = new Intent();
		intent.setAction(broName);
		this.myCon.sendBroadcast(intent);
	} 
	
	/**
	 * The offset pages through results TopAlbumsLimit at a time, limited to the getBetweenDate
	 * range; with the default 50, offset 50 asks for the second page.
	 */
	private String getTopAlbumsUrl(int offset) {
		return "http://api.jamendo.com/v3.0/albums/" + "?client_id="
				+ JamendoKEY + "&limit=" + TopAlbumsLimit
				+ "&order=popularity_week&format=json" + "&datebetween="
				+ getBetweenDate() + "&offset=" + offset;
	}

	private String getTopAlbumsTracksUrl(String albumID) {
		return "http://api.jamendo.com/v3.0/albums/tracks?client_id="
				+ JamendoKEY + "&format=json" + "&id=" + albumID;
	}

	private String getTopArtistsUrl(int offset) {
		return "http://api.jamendo.com/v3.0/artists/" + "?client_id="
				+ JamendoKEY + "&limit=" + TopArtistsLimit
				+ "&order=popularity_week&format=json" + "&datebetween="
				+ getBetweenDate() + "&offset=" + offset;
	}

	private String getTopArtistsTracksUrl(String artistID) {
		return "http://api.jamendo.com/v3.0/artists/tracks?client_id="
				+ JamendoKEY + "&format=json" + "&id=" + artistID;
	}

	/**
	 * Same paging and date range as albums, plus groupby=artist_id in the query.
	 */
	private String getTopTracksUrl(int offset) {
		return "http://api.jamendo.com/v3.0/tracks/"
				+ "?client_id="
				+ JamendoKEY
				+ "&limit="
				+ TopTracksLimit
				+ "&order=popularity_week&format=json"
				+ "&groupby=artist_id"
				+ "&datebetween="
				+ getBetweenDate()
				+ "&offset=" + offset;
	}

	/**
	 * No offset, so radios come as a single page of at most TopRadioLimit entries.
	 */
	private String getRadiosUrl() {
		return "http://api.jamendo.com/v3.0/radios/" + "?client_id="
				+ JamendoKEY + "&format=json" + "&limit=" + TopRadioLimit;
	}

	private String getRadiosStreamUrl(String id) {
		return "http://api.jamendo.com/v3.0/radios/stream" + "?client_id="
				+ JamendoKEY + "&format=json" + "&id=" + id;
	}

	// Date range from eight months ago until today, "yyyy-MM-dd_yyyy-MM-dd"
	private String getBetweenDate() {
		long mTime = System.currentTimeMillis();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(mTime);
		String mDate = mDateFormat.format(date);
		// Date.getMonth is zero-based and getYear counts from 1900. Subtracting eight months
		// borrows a year when needed, e.g. March (2) becomes 2 + 12 - 8 = 6, July of the previous
		// year, while October (9) becomes 1, February of the same year.
		int month = date.getMonth();
		int year = date.getYear();
		if (month >= 8) {
			month = month - 8;
		} else {
			year = year - 1;
			month = month + 12;
			month = month - 8;
		}
		// Only month and year change and the day of month is kept; today's date was already
		// formatted into mDate before this mutation.
		date.setMonth(month);
		date.setYear(year);
		String mDate2 = mDateFormat.format(date);
		return mDate2 + "_" + mDate;
	}
	
	public void loadAll() {
		loadAll(false);
	}

	/**
	 * Initialises the database first, then loads the four categories in order on one background
	 * thread. Passing false runs each network fetch on that thread, and the one-second sleeps
	 * space the requests apart; any exception stops the remaining loads and is only logged.
	 */
	public void loadAll(boolean isRemote) {
		try {
			jamendoDBHelper.initJamendoDB(isRemote);
			
			new Thread() {
				@Override
				public void run() {
					try {
						loadTopAlbums(0, false);
						Thread.sleep(1000);
						loadTopArtists(0, false);
						Thread.sleep(1000);
						loadTopTracks(0, false);
						Thread.sleep(1000);
						loadRadio(false);
					} catch (Exception e) {
						mLog.e(TAG, "loadAll error " + e);
					}
				}
			}.start();
		} catch (Exception e) {
			mLog.e(TAG, "loadAll error " + e);
		}
	}

	public void loadTopAlbums(int offset) {
		loadTopAlbums(offset, true);
	}

	/**
	 * Cache first: a non-empty cursor for this offset means the page is stored, so only the FIN
	 * broadcast is sent. On a miss, isRemoteLoad true fetches on a new thread, while false blocks
	 * the calling thread, which on Android must then be a background thread.
	 */
	public void loadTopAlbums(int offset, boolean isRemoteLoad) {
		Cursor result = jamendoDBHelper.getTopAlbumsItem(offset);
		if (result == null || result.getCount() == 0) {
			String getUrl = getTopAlbumsUrl(offset);
			if (isRemoteLoad) {
				getTopAlbumsFromNetwork(getUrl, offset);
			} else {
				getTopAlbumsFromNetworkImpl(getUrl, offset);
			}
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_TOP_ALBUMS_FIN, offset);
		}
	}

	private void getTopAlbumsFromNetwork(final String getUrl, final int offset) {
		new Thread() {
			@Override
			public void run() {
				getTopAlbumsFromNetworkImpl(getUrl, offset);
			}
		}.start();

	}

	/**
	 * Broadcasts FIN only after a parsed response is inserted; a null array or a failed parse ends
	 * silently, with no FIN for this offset.
	 */
	private void getTopAlbumsFromNetworkImpl(final String getUrl,
			final int offset) {
		getTime = System.currentTimeMillis();
		JSONArray arr = getNetworkResponseImpl(getUrl);
		if (arr != null) {
			TopAlbumsChildrenResponse topAlbumsRe = new TopAlbumsChildrenResponse();
			topAlbumsRe.setResultsArray(arr);
			if (topAlbumsRe.isReadJsonSuccess()) {
				ArrayList<Object[]> getSourceArrayList = topAlbumsRe
						.getArrayList();
				jamendoDBHelper.insertTopAlbumsItem(getSourceArrayList);
				sendBRO(JAMENDO_LOAD_TOP_ALBUMS_FIN, offset);
			}
		}
	}

	/**
	 * Unlike the page loaders, a cache miss always fetches on a new thread, and the FIN broadcast
	 * carries the album id instead of an offset.
	 */
	public void loadTopAlbumsTracks(final String AlbumID) {
		Cursor result = jamendoDBHelper.getTopAlbumsTracksItemByID(AlbumID);
		if (result == null || result.getCount() == 0) {
			String getUrl = getTopAlbumsTracksUrl(AlbumID);
			getTopAlbumsTracksFromNetwork(getUrl, AlbumID);
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_TOP_ALBUMS_TRACKS_FIN, AlbumID);
			mLog.w(TAG, "loadTopAlbumsTracks jamendoDBHelper");
		}
	}

	private void getTopAlbumsTracksFromNetwork(final String getUrl,
			final String AlbumID) {
		getTime = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				JSONArray arr = getNetworkResponseImpl(getUrl);
				if (arr != null) {
					TopAlbumsTracksChildrenResponse topAlbumsTracksRe = new TopAlbumsTracksChildrenResponse();
					topAlbumsTracksRe.setResultsArray(arr);
					if (topAlbumsTracksRe.isReadJsonSuccess()) {
						ArrayList<Object[]> getSourceArrayList = topAlbumsTracksRe
								.getArrayList();
						jamendoDBHelper.insertTopAlbumsTracksItem(getSourceArrayList);
						sendBRO(JAMENDO_LOAD_TOP_ALBUMS_TRACKS_FIN, AlbumID);
					}
				}
			}
		}.start();
	}

	public void loadTopArtists(int offset) {
		loadTopArtists(offset, true);
	}

	/**
	 * Same cache-then-fetch flow and threading choice as loadTopAlbums, against the artists table.
	 */
	public void loadTopArtists(int offset, boolean isRemoteLoad) {
		Cursor result = jamendoDBHelper.getTopArtistsItem(offset);
		if (result == null || result.getCount() == 0) {
			String getUrl = getTopArtistsUrl(offset);
			if (isRemoteLoad) {
				getTopArtistsFromNetwork(getUrl, offset);
			} else {
				getTopArtistsFromNetworkImpl(getUrl, offset);
			}
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_TOP_ARTISTS_FIN, offset);
		}
	}

	private void getTopArtistsFromNetwork(final String getUrl, final int offset) {
		new Thread() {
			@Override
			public void run() {
				getTopArtistsFromNetworkImpl(getUrl, offset);
			}
		}.start();
	}

	private void getTopArtistsFromNetworkImpl(final String getUrl,
			final int offset) {
		getTime = System.currentTimeMillis();
		JSONArray arr = getNetworkResponseImpl(getUrl);
		if (arr != null) {
			TopArtistsChildrenResponse topArtistsRe = new TopArtistsChildrenResponse();
			topArtistsRe.setResultsArray(arr);
			if (topArtistsRe.isReadJsonSuccess()) {
				ArrayList<Object[]> getSourceArrayList = topArtistsRe
						.getArrayList();
				jamendoDBHelper.insertTopArtistsItem(getSourceArrayList);

				sendBRO(JAMENDO_LOAD_TOP_ARTISTS_FIN, offset);
			}
		}
	}

	/**
	 * Mirrors loadTopAlbumsTracks: a background fetch on a miss, and a FIN carrying the artist id.
	 */
	public void loadTopArtistsTracks(final String ArtistID) {
		Cursor result = jamendoDBHelper.getTopArtistsTracksItemByID(ArtistID);
		if (result == null || result.getCount() == 0) {
			String getUrl = getTopArtistsTracksUrl(ArtistID);
			getTopArtistsTracksFromNetwork(getUrl, ArtistID);
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_TOP_ARTISTS_TRACKS_FIN, ArtistID);
		}
	}

	private void getTopArtistsTracksFromNetwork(final String getUrl,
			final String ArtistID) {
		getTime = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				JSONArray arr = getNetworkResponseImpl(getUrl);
				if (arr != null) {
					TopArtistsTracksChildrenResponse topArtistsTracksRe = new TopArtistsTracksChildrenResponse();
					topArtistsTracksRe.setResultsArray(arr);
					if (topArtistsTracksRe.isReadJsonSuccess()) {
						ArrayList<Object[]> getSourceArrayList = topArtistsTracksRe
								.getArrayList();
						jamendoDBHelper.insertTopArtistsTracksItem(getSourceArrayList);
						sendBRO(JAMENDO_LOAD_TOP_ARTISTS_TRACKS_FIN, ArtistID);
					}
				}
			}
		}.start();
	}

	public void loadTopTracks(int offset) {
		this.loadTopTracks(offset, true);
	}

	public void loadTopTracks(int offset, boolean isRemoteLoad) {
		Cursor result = jamendoDBHelper.getTopTracksItem(offset);
		if (result == null || result.getCount() == 0) {
			String getUrl = getTopTracksUrl(offset);
			if (isRemoteLoad) {
				getTopTracksFromNetwork(getUrl, offset);
			} else {
				getTopTracksFromNetworkImpl(getUrl, offset);
			}
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_TOP_TRACKS_FIN, offset);
		}
	}

	/**
	 * Stamps getTime before starting the thread; the Impl method does not stamp it, so synchronous
	 * top-track loads leave getTime unchanged.
	 */
	private void getTopTracksFromNetwork(final String getUrl, final int offset) {
		getTime = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				getTopTracksFromNetworkImpl(getUrl, offset);
			}
		}.start();
	}

	private void getTopTracksFromNetworkImpl(final String getUrl, final int offset) {
		JSONArray arr = getNetworkResponseImpl(getUrl);
		if (arr != null) {
			TopTracksChildrenResponse topTracksRe = new TopTracksChildrenResponse();
			topTracksRe.setResultsArray(arr);
			if (topTracksRe.isReadJsonSuccess()) {
				ArrayList<Object[]> getSourceArrayList = topTracksRe
						.getArrayList();
				jamendoDBHelper.insertTopTracksItem(getSourceArrayList);
				sendBRO(JAMENDO_LOAD_TOP_TRACKS_FIN, offset);

			}
		}
	}

	public void loadRadio() {
		loadRadio(true);
	}

	/**
	 * The radio list is cached without an offset, so any stored rows count as a hit.
	 */
	public void loadRadio(boolean isRemoteLoad) {
		Cursor result = jamendoDBHelper.getRadioItem();
		if (result == null || result.getCount() == 0) {
			String getUrl = getRadiosUrl();
			if (isRemoteLoad) {
				getRadioFromNetwork(getUrl);
			} else {
				getRadioFromNetworkImpl(getUrl);
			}
		} else {
			jamendoDBHelper.close();
			sendBRO(JAMENDO_LOAD_RADIO_FIN);
		}
	}

	private void getRadioFromNetwork(final String getUrl) {
		
		new Thread() {
			@Override
			public void run() {
				getRadioFromNetworkImpl(getUrl);
			}
		}.start();
	}

	private void getRadioFromNetworkImpl(final String getUrl) {
		getTime = System.currentTimeMillis();
		JSONArray arr = getNetworkResponseImpl(getUrl);
		if (arr != null) {
			RadioChildrenResponse topRadioRe = new RadioChildrenResponse();
			topRadioRe.setResultsArray(arr);
			if (topRadioRe.isReadJsonSuccess()) {
				ArrayList<Object[]> getSourceArrayList = topRadioRe
						.getArrayList();
				jamendoDBHelper.insertRadioItem(getSourceArrayList);
				sendBRO(JAMENDO_LOAD_RADIO_FIN);
			}
		}

	}

	/**
	 * Synchronous and uncached: it blocks the caller for the whole request, never touches the
	 * database and sends no FIN broadcast.
	 */
	public RadioTracksChildrenResponse loadRadioStream(final String id) {
		String getUrl = getRadiosStreamUrl(id);
		RadioTracksChildrenResponse streamRe = getRadioStreamFromNetwork(getUrl);

		return streamRe;
	}

	private RadioTracksChildrenResponse getRadioStreamFromNetwork(
			final String getUrl) {
		getTime = System.currentTimeMillis();

		// Created up front so that an object is returned even when the request fails; in that case
		// setResultsArray is never called on it.
		RadioTracksChildrenResponse streamRe = new RadioTracksChildrenResponse();
		JSONArray arr = getNetworkResponseImpl(getUrl);
		if (arr != null) {

			streamRe.setResultsArray(arr);
			streamRe.isReadJsonSuccess();
		}

		return streamRe;
	}

	/**
	 * Logs the row count, then one line per row with each field followed by " == ", e.g. a row
	 * {"x", 3} logs "x == 3 == ".
	 */
	private void printTest(ArrayList<Object[]> AlbumsRe) {
		mLog.w(TAG, "topAlbumsRe isReadJsonSuccess : " + AlbumsRe.size());
		mLog.w(TAG, "=============================");
		Iterator it = AlbumsRe.iterator();
		while (it.hasNext()) {
			String getLine = "";
			Object[] getS = ((Object[]) it.next());
			for (Object ss : getS) {
				getLine = getLine + ss + " == ";
			}
			mLog.w(TAG, "topAlbumsRe result : " + getLine);
		}

	}
	
	private JSONArray getNetworkResponseImpl(String getUrl) {
		
		// A new client per call, with 30-second connect and read timeouts; the finally block shuts
		// its connection manager down on every path.
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 30000);// 设置连接超时时间
		client.getParams().setParameter("http.socket.timeout", 30000); // 设置读取超时
		HttpGet getRequest = null;

		JSONArray getResultsArray = null;
		
		try {
			mLog.w(TAG, "getUrl : " + getUrl);
			getRequest = new HttpGet(getUrl);
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			// Only status 200 is parsed; any other status is logged and null is returned with no
			// broadcast.
			if (statusCode == HttpStatus.SC_OK) {
				mLog.d(TAG, "getUrl : " + getUrl + "  success!!!!");
				long startTrack = System.currentTimeMillis();
				String getResultString = convertStreamToString(getResponse.getEntity().getContent());
				long end = System.currentTimeMillis();
				mLog.d(TAG, "getUrl : " + getUrl + "  get resultString!!!! use time = " + (end - startTrack));
				getResultsArray = jsonImpl(getResultString);
				mLog.d(TAG, "getNetworkResponseImpl get results ok!");
			} else {
				mLog.e(TAG, "httpResponse error code : " + statusCode);
			}
			// Releases the request once the body has been read or the status rejected.
			getRequest.abort();
		} catch (Exception e) {
			mLog.e(TAG, "getNetworkResponseImpl error  " + e);
			// Any throw in the try, including a JSONException or ClassCastException from jsonImpl,
			// broadcasts FAIL and leaves the result null.
			sendBRO(JAMENDO_LOAD_FAIL);
		} finally {
			client.getConnectionManager().shutdown();
		}

		return getResultsArray;
	}

	/**
	 * Returns the results array only when the top-level object has a headers object that
	 * JamendoHeaderResponse reports as successful and also has a results entry. Every other case
	 * yields null, and malformed JSON throws to the caller.
	 */
	private JSONArray jsonImpl(String getResultString) throws JSONException {
		JSONArray getResultsArray = null;

		// The cast assumes the body is a JSON object; an array or a scalar throws
		// ClassCastException.
		JSONObject jsonObjRecv = (JSONObject) new JSONTokener(getResultString).nextValue();
		if (jsonObjRecv.isNull("headers")) {
			return null;
		}
		JSONObject resHeader = jsonObjRecv.getJSONObject("headers");
		JamendoHeaderResponse struct = new JamendoHeaderResponse();
		struct.setHeader(resHeader);
		if (struct.isSuccess()) {
			// A successful header may still carry a warning, which is only logged.
			if (!struct.getWarningMsg().isEmpty()) {
				mLog.w(TAG, "JamendoHeaderResponse warning : " + struct.getWarningMsg());
			}
			if (jsonObjRecv.isNull("results")) {
				return null;
			}

			getResultsArray = jsonObjRecv.getJSONArray("results");
		} else {
			mLog.e(TAG, "JamendoHeaderResponse error : " + struct.getResponseMsg());
			return null;
		}

		return getResultsArray;
	}

	/**
	 * Reads the stream line by line using the platform default charset and closes it in finally;
	 * an IOException partway through returns the text gathered so far.
	 */
	public String convertStreamToString(InputStream is) {
		
		mLog.i(TAG, "convertStreamToString track 1");
		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
		mLog.i(TAG, "convertStreamToString track 2");

		StringBuilder sb = new StringBuilder();
		String line = "";
		mLog.i(TAG, "convertStreamToString track 3");

		int count = 0;

		try {
			mLog.i(TAG, "convertStreamToString track 4");
			while ((line = bf.readLine()) != null) {
				count++;
				// Each line is followed by the two characters "/" and "n", the same separator
				// convertPlsToHashMap splits on, so the two must change together.
				sb.append(line + "/n");
				mLog.i(TAG, "convertStreamToString track 5 line=" + count);
			}
		} catch (IOException e) {
			mLog.e(TAG, "convertStreamToString error : " + e);
		} finally {
			try {
				mLog.i(TAG, "convertStreamToString track 6");
				is.close();
			} catch (IOException e) {
				mLog.e(TAG, "convertStreamToString close error : " + e);
			}
		}
		mLog.i(TAG, "convertStreamToString track 7");
		return sb.toString();
	}

	/**
	 * Turns text from convertStreamToString into a map. Each "/n"-separated line that splits on
	 * "=" into exactly two parts becomes an entry, e.g. "k=v" gives k -> v, while "a=b=c" and "k="
	 * are dropped. A repeated key keeps its last value.
	 */
	private HashMap<String, String> convertPlsToHashMap(String source) {

		HashMap<String, String> resultMap = new HashMap<String, String>();
		String[] trackIDtLine = source.split("/n");

		for (String thisTrackId : trackIDtLine) {
			String[] Line = thisTrackId.split("=");
			if (Line.length == 2) {

				resultMap.put(Line[0], Line[1]);
			}
		}
		return resultMap;

	}

}
