/*
 * Builds the JSON body of an event report from the constructor values and turns it into bytes
 * through ByteUtils.stringToBytes.
 */
package n;

import util.ByteUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据
 */
public final class EventReportRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;
	
	private long eventId;
	
	private short eventType;
	
	private long eventFlags;

	private String feedType;

	private int loadType;
	
	private List<DataRecord> records;
	
	public EventReportRequest(long eventId, short eventType, long eventFlags, String feedType, int loadType, List<DataRecord> records){
		super();
		this.eventId = eventId;
		this.eventType = eventType;
		this.eventFlags = eventFlags;
		this.feedType = feedType;
		this.loadType = loadType;
		this.records = records;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("eid", eventId);
			obj.put("et", eventType);
			obj.put("ef", eventFlags);
			obj.put("ft", feedType);
			obj.put("lt", loadType);
			JSONArray arr = new JSONArray();
			// Null or empty records leave the array empty, so "dr" is then the text "[]".
			if(records !=null && records.size() > 0){
				for(DataRecord record : records){
					arr.put(record.toJson());
				}
			}	
			// The array is stored as its JSON text, so "dr" holds a string such as "[{...}]"
			// rather than a nested array.
			obj.put("dr", arr.toString());
			
			String data = obj.toString();
	        return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {

		}
		// Reached only after a JSONException. The caller then gets the bytes of an empty string
		// instead of an error.
		return ByteUtils.stringToBytes("");
	}
}
