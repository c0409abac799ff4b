package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top Tracks Respone,array info :
 * 
 * [0]album_id(track album id)
 * [1]duration (track duration)
 * [2]id (track id )
 * [3]artist_id (track artist id)
 * [4]artist_name (track artist name)
 * [5]position (track position )
 * [6]album_name (track album name)
 * [7]name (track name )
 * [8]releasedate (track release date)
 * [9]album_image (track album image Url)
 * [10]audio (track stream Url)
 *
 */
public class TopTracksChildrenResponse {
    private static final String TAG = TopTracksChildrenResponse.class.getSimpleName();

    private String 
    		keyAlbumID="album_id",
			keyDuration ="duration",
			keyID="id",
			keyArtistID="artist_id",
			keyArtistName="artist_name",
			keyPosition="position",
			keyAlbumName="album_name",
			keyName="name",
			keyReleasedate ="releasedate",
			keyAlbumImage ="album_image",
			keyAudio ="audio";
    
	private String albumID="",
			duration ="",
			id="",
			artistID="",
			artistName="",
			position="",
			albumName="",
			name="",
			releasedate ="",
			albumImage="",
			audio="";
        
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topTracksArrayList = new ArrayList<Object[]>();
	
	public TopTracksChildrenResponse(){

	}

	public void setResultsArray(JSONArray resultsArray){
		topTracksArrayList.clear();
		// Expected count is the raw array length, compared afterwards with the rows added.
		jsonArraySize = resultsArray.length();
		jsonArrayImpl(resultsArray);
	}

	/**
	 * Eleven keys per track must all exist; the first missing one ends the loop.
	 */
	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			JSONObject jsonObject = null;
			for (int i = 0; i < resultsArray.length(); i++) {
				jsonObject = resultsArray.getJSONObject(i);
				
				if(jsonObject!=null){

					// Clears all fields so each row holds only this track's values.
					clearValue();
					
					albumID = jsonObject.getString(keyAlbumID);
					duration = jsonObject.getString(keyDuration);
					id = jsonObject.getString(keyID);
					artistID = jsonObject.getString(keyArtistID);
					artistName = jsonObject.getString(keyArtistName);
					position = jsonObject.getString(keyPosition);
					albumName = jsonObject.getString(keyAlbumName);
					name = jsonObject.getString(keyName);
					releasedate = jsonObject.getString(keyReleasedate);
					albumImage = jsonObject.getString(keyAlbumImage);
					audio = jsonObject.getString(keyAudio);
					
					topTracksArrayList.add(getObject());
					
					
				}

			}
		}catch (Exception e) {
			mLog.e(TAG, "jsonArrayImpl error  "+e);

		}
	}

	

	//clear value
	private void clearValue(){
		albumID="";
		duration="";
		id="";
		artistID="";
		artistName="";
		position="";
		albumName="";
		name="";
		releasedate="";
		albumImage="";
		audio="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// Order must match the eleven indices in the class comment; callers read by position.
		Object[]obj = new Object[]{
				albumID,
				duration,
				id,
				artistID,
				artistName,
				position,
				albumName,
				name,
				releasedate,
				albumImage,
				audio};
		
		return obj; 
	}
	//json array size Be equal to top tracks array 's size ?
	public boolean isReadJsonSuccess(){
		return (topTracksArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topTracksArrayList;
	}

}
