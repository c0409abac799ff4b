/*
 * Parses a server response into a result code and text. decryptResponse can then Base64-decode the
 * text and AES-decrypt it with a 16-byte value built from the session number and the command.
 */
package n;

import android.util.Base64;

import util.ByteUtils;

import r.CipherType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应报文
 */
public final class ResponseMessage {

	/**
	 * 返回码
	 */
	private byte resultCode;

	private String resultText;

	public ResponseMessage(){
		
	}

	public ResponseMessage(JSONObject obj) throws JSONException {
		// The int is narrowed to a byte, so codes outside -128..127 wrap: 200 becomes -56.
		resultCode = (byte) obj.getInt("rc");
		resultText = obj.getString("rc");
		// These two reads store nothing. They only make construction throw a JSONException when
		// "au" or "aut" is missing or has the wrong type.
		obj.getString("au");
		obj.getInt("aut");
	}

	public final byte getResultCode() {
		return resultCode;
	}

	public final ResponseMessage decryptResponse(int sessionNumber, protocol.Command cmd) {
		byte[] txt = Base64.decode(this.resultText.getBytes(com.bmob.utils.thing.jv), Base64.DEFAULT);
	    // Bytes 0-1 come from the session number, byte 2 is the command value, bytes 3-11 hold
	    // 1..9 and bytes 12-15 hold 0..3. This array is passed as the key to
	    // CipherManager.decrypt.
	    byte[] iv = new byte[16];
	    byte[] sessionbytes = ByteUtils.toBytes(sessionNumber);
	    iv[0] = sessionbytes[0];
	    iv[1] = sessionbytes[1];
	    iv[2] = (byte) cmd.getValue();
	    for(int i = 3;i < 12;i++){
	    	iv[i] = (byte) (i - 2);
	    }
	    for(int i = 12;i < 16;i++){
	    	iv[i] = (byte) (i - 12);
	    }
		// AesCipher returns null on failure, and the String constructor below then throws a
		// NullPointerException.
		byte txts[] = o.CipherManager.decrypt(txt, iv, CipherType.AES);
		@SuppressWarnings("unused")
		String response = new String(txts, com.bmob.utils.thing.jv);
        return this;
    }
}
