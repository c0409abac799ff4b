/*
 * Holds the header of a reply: setHeader copies status, code, error message, warnings and result
 * count out of a JSON object, and isSuccess, getResponseMsg and getWarningMsg then read those
 * copies. Before setHeader runs, status is empty and code is 0, so isSuccess returns false.
 */
package com.dravovex.KEF_Remote.Online.JamendoRespone;

import com.dravovex.KEF_Remote.System.mLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * HeaderData
 *
 */
public class JamendoHeaderResponse {
    private static final String TAG =JamendoHeaderResponse.class.getSimpleName() ;
    private  String keyHeaderStatus="status";
    private  String keyHeaderStatusCode="code";
    private  String keyHeaderErrorMessage="error_message";
    private  String keyHeaderWarnings="warnings";
    private  String keyHeaderResultsCount="results_count";

	private String headerStatus="";
    private int headerStatusCode =0;
    private String HeaderErrorMessage="";
    private String HeaderWarnings="";
    private int headerResultsCount=0;

    public JamendoHeaderResponse(){

    }
	
	public void setHeader(JSONObject Json) throws JSONException{

		// A null object leaves every field as it was. A missing key throws JSONException partway
		// through, so any fields read before that key are already overwritten.
		if(Json!=null){
			
			headerStatus = Json.getString(keyHeaderStatus);
			headerStatusCode = Json.getInt(keyHeaderStatusCode);
			HeaderErrorMessage = Json.getString(keyHeaderErrorMessage);
			HeaderWarnings = Json.getString(keyHeaderWarnings);
			headerResultsCount = Json.getInt(keyHeaderResultsCount);

		}
	}
	
	//JamendoHeader success or fail
	public boolean isSuccess(){
		boolean isSuccess = false; 
		// Both checks must hold. Status "success" with code 0 gives true, while "success" with
		// code 5, or "failed" with code 0, gives false.
		if(headerStatus.equals("success") && headerStatusCode == 0){
			isSuccess = true;
            mLog.w(TAG," JamendoHeaderResponse success : "+headerResultsCount);
        }

		return isSuccess;
	}
	//errorMessage
	public String getResponseMsg(){
		// With error "bad id" and empty warnings this gives "error : bad id", then a newline, then
		// " warning : ".
		String msg ="error : "+HeaderErrorMessage+"\n"+" warning : "+HeaderWarnings;
		return msg;
	}

    public String getWarningMsg(){
        return HeaderWarnings;
    }
}
