package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Top Arist - Top albums Respone, array info:
 *
 * [0]id(album id)
 * [1]name (album name)
 * [2]releasedate (album release date)
 * [3]artist_id (album artist id )
 * [4]artist_name (album artist name)
 * [5]image (jpg, album image Url)
 * [6]zip (album download)
 *
 */
public class TopAlbumsChildrenResponse {
    private static final String TAG = TopAlbumsChildrenResponse.class.getSimpleName();

    private String
    		keyID="id",
    		keyName="name",
    		keyReleasedate="releasedate",
			keyArtistId="artist_id",
			keyArtistName="artist_name",
			keyImage="image",
			keyZip="zip";

    
    private String
    		id="",
    		name="",
    		releasedate="",
			artist_id="",
			artist_name="",
    		image="",
    		zip="";
	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topAlbumsArrayList = new ArrayList<Object[]>();
	
	public TopAlbumsChildrenResponse(){

	}

	/**
	 * The expected count comes from the raw array, so one failed element makes isReadJsonSuccess
	 * false.
	 */
	public void setResultsArray(JSONArray resultsArray){
		topAlbumsArrayList.clear();
		jsonArraySize = resultsArray.length();
		jsonArrayImpl(resultsArray);
	}

	/**
	 * A missing key in any album stops the loop; albums after it are dropped.
	 */
	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			JSONObject jsonObject = null;
			for (int i = 0; i < resultsArray.length(); i++) {
				jsonObject = resultsArray.getJSONObject(i);
				
				if(jsonObject!=null){

					// Clears the previous album's values before this one is read.
					clearValue();

					id = jsonObject.getString(keyID);
					name = jsonObject.getString(keyName);
					releasedate = jsonObject.getString(keyReleasedate);
					artist_id = jsonObject.getString(keyArtistId);
					artist_name = jsonObject.getString(keyArtistName);
					image = jsonObject.getString(keyImage);
					zip= jsonObject.getString(keyZip);
					
					topAlbumsArrayList.add(getObject());
				}

			}
		}catch (Exception e) {
			mLog.e(TAG, "jsonArrayImpl error  "+e);

		}
	}

	

	//clear value
	private void clearValue(){
		id="";
		name="";
		releasedate="";
		artist_id="";
		artist_name="";
		image="";
		zip="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// Seven entries in the order of the class comment; index 6 is the zip value.
		Object[]obj = new Object[]{
				id,
				name,
				releasedate,
				artist_id,
				artist_name,
				image,
				zip};
		
		return obj; 
	}
	//json array size Be equal to top albums array 's size ?
	public boolean isReadJsonSuccess(){
		return (topAlbumsArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topAlbumsArrayList;
	}

}
