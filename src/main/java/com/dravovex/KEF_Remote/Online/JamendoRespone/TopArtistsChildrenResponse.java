/*
 * Turns a JSON array of artist entries into five-string rows (id, name, website, joindate, image),
 * all kept in one list. setResultsArray clears the list, stores the array length and parses every
 * entry. isReadJsonSuccess then checks that each entry became a row. getArrayList returns the list
 * itself, which the next setResultsArray clears.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Top Arist Respone, array info:
 * [0]id(artist id)
 * [1]name (artist name)
 * [2]website (artist website)
 * [3]joindate (join date )
 * [4]image (jpg, artist image Url)
 *
 */
public class TopArtistsChildrenResponse {
    private static final String TAG = TopArtistsChildrenResponse.class.getSimpleName();

    private String
    		keyID="id",
    		keyName="name",
    		keyWebsite="website",
			keyJoindate="joindate",
			keyImage="image";

    
    private String
    		id="",
    		name="",
    		website="",
			joindate="",
    		image="";


	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>topArtistsArrayList = new ArrayList<Object[]>();
	
	public TopArtistsChildrenResponse(){

	}

	public void setResultsArray(JSONArray resultsArray){
		topArtistsArrayList.clear();
		// The length is read outside the try in jsonArrayImpl, so a null array throws to the
		// caller. An empty array gives 0 against 0, which counts as success.
		jsonArraySize = resultsArray.length();
		jsonArrayImpl(resultsArray);
	}

	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			JSONObject jsonObject = null;
			// The first failing entry ends the loop through the catch. With 4 entries where the
			// third lacks "joindate", 2 rows are kept against 4.
			for (int i = 0; i < resultsArray.length(); i++) {
				jsonObject = resultsArray.getJSONObject(i);
				
				if(jsonObject!=null){

					clearValue();
					
        			id = jsonObject.getString(keyID);
        			name = jsonObject.getString(keyName);
        			website = jsonObject.getString(keyWebsite);
        			joindate = jsonObject.getString(keyJoindate);
        			image = jsonObject.getString(keyImage);
					
					topArtistsArrayList.add(getObject());
					
					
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
		website="";
		joindate="";
		image="";

	}
	

	//return Object[]
	private Object[] getObject(){
		// Strings are immutable, so reassigning the scratch fields for the next entry leaves this
		// row unchanged.
		Object[]obj = new Object[]{
				id,
				name,
				website,
				joindate,
				image};
		
		return obj; 
	}
	//json array size Be equal to top artists array 's size ?
	public boolean isReadJsonSuccess(){
		return (topArtistsArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return topArtistsArrayList;
	}

}
