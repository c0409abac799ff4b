/*
 * Reads the first entry of a JSON array as an album with a nested tracks array, producing one
 * six-field row per track that starts with the album id. The album's name, release date, artist,
 * image and zip are stored but placed in no row. isReadJsonSuccess compares the row count with the
 * tracks array length. That length is known only once the album fields and the array have been
 * read.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Album and Track Respone,array info :
 * [0]id(album id)
 * [1]id(track id)
 * [2]position (track position)
 * [3]name (track name)
 * [4]duration (track duration)
 * [5]audio (album track stream Url)
 *
 */
public class TopAlbumsTracksChildrenResponse {
    private static final String TAG = TopAlbumsTracksChildrenResponse.class.getSimpleName();

    private String
    		keyAlbumID="id",
			keyAlbumName="name",
			keyAlbumReleasedate ="releasedate",
			keyAlbumArtistId ="artist_id",
			keyAlbumArtistName = "artist_name",
			keyAlbumImage ="image",
			keyAlbumZip ="zip";
			
	private String 
			keyTracks ="tracks",
			keyTrackID="id",
			keyTrackPosition="position",
			keyTrackName="name",
			keyTrackDuration="duration",
    		keyTrackAudio="audio";

    
    private String 
    		albumID="",
			albumName="",
			albumReleasedate="",
			albumArtistId="",
			albumArtistName = "",
    		albumImage="",
			albumZip ="";
	
	private String 
			trackID="",
			trackPosition="",
			trackName="",
			trackDuration="",
			trackAudio="";
	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topAlbumsTracksArrayList = new ArrayList<Object[]>();
	
	public TopAlbumsTracksChildrenResponse(){

	}

	/**
	 * Only the list is reset here. jsonArraySize keeps its value from the previous call until
	 * jsonArrayImpl reaches the tracks array, so a parse that fails earlier compares 0 rows with
	 * that old count.
	 */
	public void setResultsArray(JSONArray resultsArray){
		topAlbumsTracksArrayList.clear();
		jsonArrayImpl(resultsArray);
	}

	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			
			// Entries after index 0 are ignored. An empty array throws at this line, and the catch
			// leaves the list empty.
			JSONObject jsonObject = resultsArray.getJSONObject(0);
			albumID = jsonObject.getString(keyAlbumID);
			albumName = jsonObject.getString(keyAlbumName);
			albumReleasedate = jsonObject.getString(keyAlbumReleasedate);
			albumArtistId = jsonObject.getString(keyAlbumArtistId);
			albumArtistName = jsonObject.getString(keyAlbumArtistName);
        	albumImage = jsonObject.getString(keyAlbumImage);
        	albumZip = jsonObject.getString(keyAlbumZip);

			JSONArray jsonArrayChildren = jsonObject.getJSONArray(keyTracks);

			jsonArraySize = jsonArrayChildren.length();
			// A failing track stops the loop. With 4 tracks where the second lacks "audio", 1 row
			// is kept against a size of 4.
			for (int i = 0; i < jsonArrayChildren.length(); i++) {
				jsonObject = jsonArrayChildren.getJSONObject(i);

				if(jsonObject!=null){
					// Only the track fields are reset, so albumID stays the same for every row of
					// this album.
					clearValue();
        			trackID = jsonObject.getString(keyTrackID);
        			trackPosition = jsonObject.getString(keyTrackPosition);
        			trackName= jsonObject.getString(keyTrackName);
        			trackDuration = jsonObject.getString(keyTrackDuration);
        			trackAudio = jsonObject.getString(keyTrackAudio);
					
        			topAlbumsTracksArrayList.add(getObject());
				}

			}
			


		}catch (Exception e) {
			mLog.e(TAG, "jsonArrayImpl error  "+e);

		}
	}

	

	//clear value
	private void clearValue(){
		trackID="";
		trackPosition="";
		trackName="";
		trackDuration="";
		trackAudio="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// For album "a7" with tracks "t1" and "t2", the rows begin "a7","t1" and "a7","t2".
		Object[]obj = new Object[]{
				albumID,
				trackID ,
				trackPosition ,
				trackName ,
				trackDuration ,
				trackAudio };
		
		return obj; 
	}
	//json array size Be equal to top album tracks array 's size ?
	public boolean isReadJsonSuccess(){
		return (topAlbumsTracksArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topAlbumsTracksArrayList;
	}

}
