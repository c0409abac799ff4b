/*
 * Writes the second handshake's token, client tag, client random, client IP and version into a
 * JSON object under "tk", "ct", "cr", "ip" and "ver". It returns the bytes of that text, or the
 * bytes of an empty string on a JSONException.
 */
package n;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二次握手
 */
public final class SecondHandshakeRequest implements Serializable,
		RequestBody {

	private static final long serialVersionUID = 1L;

	private String clientIp;

	private String token;

	private String clientTag;

	private String clientRandom;

	private String version;

	/**
	 * All five arguments are Strings, and their order (token, tag, random, IP, version) differs
	 * from the field order, so a swap compiles unnoticed. A null argument drops its key from the
	 * JSON.
	 */
	public SecondHandshakeRequest(String token, String clientTag,
			String clientRandom, String clientIp, String version){
		super();
		this.token = token;
		this.clientTag = clientTag;
		this.clientRandom = clientRandom;
		this.clientIp = clientIp;
		this.version = version;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject header = new JSONObject();
			header.put("tk", token);
			header.put("ct", clientTag);
			header.put("cr", clientRandom);
			header.put("ip", clientIp);
			header.put("ver", version);
			BmobLog.i("第二次握手发送的json");
			String data = header.toString();
			return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ByteUtils.stringToBytes("");
	}
}
