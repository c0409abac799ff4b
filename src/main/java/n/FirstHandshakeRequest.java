/*
 * Builds the first handshake message: business id, key, signature, version, client IP and mode go
 * into a JSON object with a fixed "ctype" of 2. The text becomes bytes through ByteUtils, or the
 * bytes of an empty string on a JSONException.
 */
package n;

import com.bmob.utils.BmobLog;

import util.ByteUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一次握手
 */
public final class FirstHandshakeRequest implements Serializable,
        RequestBody {

    private static final long serialVersionUID = 1L;

    private long businessId;

    private String key;
    
    private String clientIp;

    private String sign;
    
    private String version;
    
    private int mode;
    
    /**
     * Leaves every string field null. org.json drops any key put with a null value, so serialize
     * then sends only "bid", "ctype" and "mode".
     */
    public FirstHandshakeRequest(){
    	super();
    }

  /**
   * The parameter order is id, key, version, IP, sign, mode. Four of these are Strings, so swapped
   * arguments compile without warning.
   */
  public FirstHandshakeRequest(long businessId,
          String key, String version,
          String clientIp, String sign, int mode){
      super();
      this.businessId = businessId;
      this.key = key;
      this.sign = sign;
      this.version = version;
      this.clientIp = clientIp;
      this.mode = mode;
  }

  @Override
  public final byte[] serialize() {
      try {
          JSONObject header = new JSONObject();
          header.put("bid", businessId);
          header.put("key", key);
          header.put("sign", sign);
          header.put("ver", version);
          header.put("ip", clientIp);
          header.put("ctype", 2);
          header.put("mode", mode);
          BmobLog.i("第一次握手发送的json");
          String data = header.toString();

          return ByteUtils.stringToBytes(data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return ByteUtils.stringToBytes("");
  }
}
