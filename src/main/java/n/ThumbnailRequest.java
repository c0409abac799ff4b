/*
 * Wraps a file name and an integer session id as JSON under "fn" and "sid" for a thumbnail
 * request, logs the text and returns its bytes.
 */
package n;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缩略图请求报文
 */
public final class ThumbnailRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private int sessionId;

	public ThumbnailRequest(String fileName, int sessionId) {
		super();
		this.fileName = fileName;
		this.sessionId = sessionId;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("fn", fileName);
			obj.put("sid", sessionId);
			BmobLog.i("生成缩略图请求发送的json:" + obj.toString());
		    String data = obj.toString();

			return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {

		}
		// A JSONException is swallowed without logging, and the bytes of an empty string are
		// returned.
		return ByteUtils.stringToBytes("");
	}
}
