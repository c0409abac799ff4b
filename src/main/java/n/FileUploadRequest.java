/*
 * Holds the name, size, type and fingerprint of a file to upload. serialize writes them as JSON
 * under "fn", "fz", "ft" and "fp" and logs the text before turning it into bytes.
 */
package n;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传请求报文
 */
public final class FileUploadRequest extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private int fileType;

	private long fileSize;

	private String fingerprint;

	public final String getFileName() {
		return fileName;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final int getFileType() {
		return fileType;
	}

	public final String getFingerprint() {
		return fingerprint;
    }

	/**
	 * Size comes before type here, unlike the field order. Both are numeric, so an int passed into
	 * the wrong slot still compiles.
	 */
	public FileUploadRequest(String fileName, long fileSize, int fileType,
			String fingerprint){
		super();
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.fingerprint = fingerprint;
		
	}

	@Override
	public final byte[] serialize() {
		try {
			JSONObject header = new JSONObject();
			header.put("fn", fileName);
			header.put("fz", fileSize);
			header.put("ft", fileType);
			header.put("fp", fingerprint);
			BmobLog.i("BTPUploadFile-->文件握手发送的json:" + header.toString());
			String data = header.toString();
			return ByteUtils.stringToBytes(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ByteUtils.stringToBytes("");
	}
}
