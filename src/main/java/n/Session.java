/*
 * Holds the "jser" and "tk" values of a session reply. The session id and number are read on
 * demand from the colon-separated jser text.
 */
package n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话信息，jser 字段以 ":" 分隔
 */
public final class Session {

	private String sessionData;
	
	private String token;
	
	public Session(){
		
	}

	public Session(JSONObject obj) throws JSONException {
		sessionData = obj.getString("jser");
		token = obj.getString("tk");
		obj.getString("cn");
		obj.getString("ct");
	}

	public final String getSessionId() {
		if(sessionData!=null && sessionData.split(":")!=null){
			return sessionData.split(":")[0];
		}else{
			return "";
		}	
	}

	/**
	 * Expects jser such as "abc:7", which gives id "abc" and number 7. If the second field is
	 * missing or not numeric, this throws.
	 */
	public final int getSessionNumber() {
		if(sessionData!=null && sessionData.split(":")!=null){
			return Integer.parseInt(sessionData.split(":")[1]);
		}else{
			return 0;
		}	
	}

	public final String getToken() {
		return token;
	}
}
