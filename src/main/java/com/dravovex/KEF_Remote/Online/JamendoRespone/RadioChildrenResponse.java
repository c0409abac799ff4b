/*
 * Turns a JSON array of radio entries into rows of five strings (id, name, dispname, type, image),
 * all kept in one list. setResultsArray clears the list, records the array length and parses.
 * isReadJsonSuccess then compares the row count with that length. getArrayList returns the list
 * itself, so the next setResultsArray empties rows that a caller still holds.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Radio Respone, array info:
 *
 * [0]id (Radio id)
 * [1]name (Radio name)
 * [2]dispname (Radio display name)
 * [3]type (Radio type )
 * [4]image (Image url)
 *
 */
public class RadioChildrenResponse {
    private static final String TAG = RadioChildrenResponse.class.getSimpleName();

    private String
    		keyID="id",
    		keyName="name",
    		keyDispname="dispname",
    		keyType="type",
			keyImage="image";
			
    
    private String
    		id="",
    		name="",
    		dispname="",
    		type="",
    		image="";
	
    private int jsonArraySize = 0;
    private ArrayList<Object[]>radioArrayList = new ArrayList<Object[]>();
	
	
	public RadioChildrenResponse(){
		
	}

	public void setResultsArray(JSONArray resultsArray){
		radioArrayList.clear();
		// length() runs outside the try in jsonArrayImpl, so a null array throws to the caller. An
		// empty array gives 0 rows against 0, which counts as success.
		jsonArraySize = resultsArray.length();
		jsonArrayImpl(resultsArray);
	}
	
	private void jsonArrayImpl(JSONArray resultsArray){
		try {
			JSONObject jsonObject = null;
			// The first entry that throws ends the whole loop through the catch. With 5 entries
			// where the third lacks "image", 2 rows are kept and isReadJsonSuccess compares 2 with
			// 5.
			for (int i = 0; i < resultsArray.length(); i++) {
				jsonObject = resultsArray.getJSONObject(i);

				if(jsonObject!=null){
					clearValue();

					id = jsonObject.getString(keyID);
					name = jsonObject.getString(keyName);
					dispname = jsonObject.getString(keyDispname);
					type = jsonObject.getString(keyType);
					image = jsonObject.getString(keyImage);
					
					radioArrayList.add(getObject());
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
		dispname="";
		type="";
		image="";
		
	}
	

	//return Object[]
	private Object[] getObject(){
		// Strings are immutable, so reassigning the scratch fields for the next entry leaves this
		// row as it was.
		Object[]obj = new Object[]{
				id,
				name,
				dispname,
				type,
				image};
		
		return obj; 
	}
	//json array size Be equal to radio array 's size ?
	public boolean isReadJsonSuccess(){
		return (radioArrayList.size()==jsonArraySize);
	}

	public ArrayList<Object[]> getArrayList(){
		return radioArrayList;
	}

}
