/*
 * Reads the first entry of a JSON array as a radio plus its nested playingnow object, storing the
 * radio fields (including stream and callmeback) and seven track fields. Only the track fields go
 * into the single row in the list. The stream and callmeback values are reached through
 * getStreamUrl and getCallBackTime, and the now-playing getters return the last track fields read.
 * setResultsArray must run before the string getters return anything but empty strings.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Radio And Track Respone,array info :
 * 
 * [0]track_id 
 * [1]track_artist_id 
 * [2]track_album_id 
 * [3]track_album_name 
 * [4]track_track_name 
 * [5]track_track_image (track image Url)
 * [6]track_artist_name 
 *
 */
public class RadioTracksChildrenResponse {
    private static final String TAG = RadioTracksChildrenResponse.class.getSimpleName();

    private String keyID="id",
    		keyName="name",
    		keyDispname="dispname",
    		keyType="type",
			keyImage="image",
			keyStream="stream",
			keyPlayingnow="playingnow",
			keyCallmeback="callmeback";
			
	private String keyTrackID ="track_id",
	keyTrackArtistID ="artist_id",
	keyTrackAlbumID ="album_id",
	keyTrackAlbumName = "album_name",
	keyTrackName ="track_name",
	keyTrackImage ="track_image",
	keyTrackArtistName ="artist_name";

	private String
    		ID="",
			Name="",
			Dispname="",
			Type="",
    		Image="",
    		Stream="",
			Callmeback="";

	private String 
			trackID ="",
			trackArtistID ="",
			trackAlbumID ="",
			trackAlbumName ="",
			trackTrackName ="",
			trackTrackImage ="",
			trackArtistName ="";
	
	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topRadioTracksArrayList = new ArrayList<Object[]>();
	
	public RadioTracksChildrenResponse(){
		
	}
	
	/**
	 * jsonArraySize is set here to the one entry expected, so a failed parse of an empty or
	 * broken array compares 0 with 1.
	 */
	public void setResultsArray(JSONArray resultsArray){
		topRadioTracksArrayList.clear();
		jsonArraySize = 1;

		jsonArrayImpl(resultsArray);
	}
	
	private void jsonArrayImpl(JSONArray resultsArray){
		try {

			// Only index 0 is read, and later entries are ignored. The radio fields are assigned
			// one by one, so a missing key partway through leaves fields from this call alongside
			// fields kept from the previous call, and the track fields are not touched.
			JSONObject jsonObject = resultsArray.getJSONObject(0);
			ID = jsonObject.getString(keyID);
			Name = jsonObject.getString(keyName);
			Dispname = jsonObject.getString(keyDispname);
			Type = jsonObject.getString(keyType);
        	Image = jsonObject.getString(keyImage);
        	Stream = jsonObject.getString(keyStream);
			Callmeback = jsonObject.getString(keyCallmeback);

			// getJSONObject throws if playingnow is missing or is not an object, and the catch
			// then leaves the list empty.
			JSONObject jsonObjectChildren = jsonObject.getJSONObject(keyPlayingnow);

			// clearValue resets only the seven track fields, not the radio fields read above.
			clearValue();
			trackID = jsonObjectChildren.getString(keyTrackID);
			trackArtistID = jsonObjectChildren.getString(keyTrackArtistID);
			trackAlbumID = jsonObjectChildren.getString(keyTrackAlbumID);
			trackAlbumName = jsonObjectChildren.getString(keyTrackAlbumName);
			trackTrackName = jsonObjectChildren.getString(keyTrackName);
			trackTrackImage = jsonObjectChildren.getString(keyTrackImage);
			trackArtistName = jsonObjectChildren.getString(keyTrackArtistName);

			topRadioTracksArrayList.add(getObject());
			


		}catch (Exception e) {
			mLog.e(TAG, "jsonArrayImpl error  "+e);

		}
	}

	
	//clear value
	private void clearValue(){
		trackID ="";
		trackArtistID ="";
		trackAlbumID ="";
		trackAlbumName ="";
		trackTrackName ="";
		trackTrackImage ="";
		trackArtistName ="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// The radio fields such as Stream and Callmeback are not part of the row.
		Object[]obj = new Object[]{
				trackID ,
				trackArtistID ,
				trackAlbumID ,
				trackAlbumName ,
				trackTrackName ,
				trackTrackImage ,
				trackArtistName 
				};
		
		return obj; 
	}
	//json array size Be equal to radio tracks array 's size ?
	public boolean isReadJsonSuccess(){
		// After a successful parse this compares 1 with 1. Any exception thrown before the add
		// leaves 0 rows.
		return (topRadioTracksArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topRadioTracksArrayList;
	}
	//callBack time, falls back to 10000 when callmeback can't be parsed
	public long getCallBackTime(){
		long time = 10000;
		try {
			 // A callmeback of "15000" returns 15000. Values such as "", "abc" or "1.5" throw
			 // NumberFormatException, so the default is kept.
			 time = Long.parseLong(Callmeback);
		} catch (Exception e) {
			mLog.e(TAG, "getCallBackTime error Callmeback="+Callmeback+"\n"+e);

		}
		
		return time;
	}
	//now playing information (track ,album and Artist)
	public String getNowPlayingInfo(){
		// With track "Song", album "Album" and artist "Band" this returns "Song-Album-Band".
		// Before any parse it returns "--".
		String info = trackTrackName+"-"+trackAlbumName+"-"+trackArtistName;
		return info;
	}

	public String getNowPlayingImageUrl(){
		return trackTrackImage;
	}

	public String getNowPlayingTrackName(){
		return trackTrackName;
	}

	public String getNowPlayingTrackAlbumName(){
		return trackAlbumName;
	}

	public String getNowPlayingTrackArtistName(){
		return trackArtistName;
	}
	
	public String getStreamUrl(){
		return Stream;
	}
	
}
