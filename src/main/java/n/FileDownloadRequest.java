/*
 * Carries a file name and buffer size for a download handshake. serialize writes them as a JSON
 * object with keys "fn" and "bz" and logs the text before turning it into bytes.
 */
package n;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载请求报文
 */
public final class FileDownloadRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private int bufferSize;

	private int type;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getFileName() {
		return fileName;
	}

	public FileDownloadRequest(String fileName,
			int bufferSize) {
		super();
		this.fileName = fileName;
		this.bufferSize = bufferSize;
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject header = new JSONObject();
			header.put("fn", fileName);
			header.put("bz", bufferSize);
			BmobLog.i("下载文件握手发送的json:" + header.toString());
			String data = header.toString();
			return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException the stack trace is printed and the bytes of an empty string are
		// returned.
		return ByteUtils.stringToBytes("");
	}
}
