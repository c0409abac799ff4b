/*
 * Reads the first entry of a JSON array as an artist with a nested tracks array, producing one
 * eight-field row per track that starts with the artist id. The artist's name, website, join date
 * and image are stored but put in no row. The row count is checked against the tracks array
 * length. jsonArraySize gets that length only after the artist fields and the array have been
 * read.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top Arists Respone,array info :
 * 
 * [0]id (artist id)
 * [1]album_id (top tracks album id)
 * [2]album_name (top tracks album name)
 * [3]track_id (top tracks track id)
 * [4]track_name (top tracks track name)
 * [5]duration (top tracks track duration)
 * [6]releasedate (top tracks release Date)
 * [7] audio (top tracks track stream Url)
 *
 */
public class TopArtistsTracksChildrenResponse {
    private static final String TAG = TopArtistsTracksChildrenResponse.class.getSimpleName();

    /**
     * The artist level and the track level share the key names "id" and "name". Their meaning
     * depends on which object they are read from.
     */
    private String 
    		keyArtistID="id",
    		keyArtistName="name",
    		keyArtistWebsite="website",
			keyArtistJoindate="joindate",
			keyArtistImage="image",
			keyTracks ="tracks",
			keyTrackAlbumID ="album_id",
			keyTrackAlbumName ="album_name",
			keyTrackID = "id",
			keyTrackName ="name",
			keyTrackDuration ="duration",
    		keyTrackReleasedate ="releasedate",
    		keyTrackAudio ="audio";
			

    
	private String artistID="",
			artistName="",
			artistWebsite="",
			artistJoindate="",
			artistImage = "";
    		
	
	private String trackAlbumID ="",
			trackAlbumName ="",
			trackID = "",
			trackName ="",
			trackDuration ="",
			trackReleasedate="",
			trackAudio ="";
    		
	
	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topArtistsTracksArrayList = new ArrayList<Object[]>();
	
	public TopArtistsTracksChildrenResponse(){}

	public void setResultsArray(JSONArray resultsArray){
		// jsonArraySize is not reset here. If parsing fails before the tracks array is read,
		// isReadJsonSuccess compares the empty list with the count left from the previous call.
		topArtistsTracksArrayList.clear();

		jsonArrayImpl(resultsArray);
	}

	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			
			// Only index 0 is read. An empty array throws here, and the catch leaves no rows.
			JSONObject jsonObject = resultsArray.getJSONObject(0);
			artistID = jsonObject.getString(keyArtistID);
			artistName = jsonObject.getString(keyArtistName);
			artistWebsite = jsonObject.getString(keyArtistWebsite);
			artistJoindate = jsonObject.getString(keyArtistJoindate);
        	artistImage = jsonObject.getString(keyArtistImage);

			JSONArray jsonArrayChildren = jsonObject.getJSONArray(keyTracks);

			jsonArraySize = jsonArrayChildren.length();
			// A failing track ends the loop. With 6 tracks where the fourth lacks "releasedate", 3
			// rows are kept against a size of 6.
			for (int i = 0; i < jsonArrayChildren.length(); i++) {
				jsonObject = jsonArrayChildren.getJSONObject(i);

				if(jsonObject!=null){
					// Resets the track fields only, so artistID carries over into every row.
					clearValue();

        			trackAlbumID = jsonObject.getString(keyTrackAlbumID);
        			trackAlbumName = jsonObject.getString(keyTrackAlbumName);
        			trackID= jsonObject.getString(keyTrackID);
        			trackName = jsonObject.getString(keyTrackName);
        			trackDuration = jsonObject.getString(keyTrackDuration);
        			trackReleasedate = jsonObject.getString(keyTrackReleasedate);
        			trackAudio = jsonObject.getString(keyTrackAudio);
					
        			topArtistsTracksArrayList.add(getObject());
				}

			}
			

		}catch (Exception e) {
			mLog.e(TAG, "jsonArrayImpl error  "+e);

		}
	}

	

	//clear value
	private void clearValue(){
		trackAlbumID="";
		trackAlbumName="";
		trackID="";
		trackName="";
		trackDuration="";
		trackReleasedate="";
		trackAudio="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// For artist "r3" with two tracks, both rows begin with "r3", followed by that track's
		// album id, album name, id, name, duration, release date and audio.
		Object[]obj = new Object[]{
				artistID,
				trackAlbumID ,
				trackAlbumName,
				trackID,
				trackName,
				trackDuration,
				trackReleasedate,
				trackAudio
				};
		
		return obj; 
	}
	//json array size Be equal to top artist tracks array 's size ?
	public boolean isReadJsonSuccess(){
		return (topArtistsTracksArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topArtistsTracksArrayList;
	}

}
