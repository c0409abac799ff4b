package request;

import android.content.Context;
import android.os.Build;

import bmob.ApiUtils;
import bmob.LocalPrefs;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	
	public String url;//地址
	public int method;//请求方法
	public String prefix;//地址前缀
	public JSONObject params;//请求参数
	public Map<String, String> headers;// header
	public Map<String, Object> extras;//额外参数
	public String sign;//计算后的sign
	
	public ApiRequest()
	{
		
	}
	
	
	/**
	 * Resolves the address, adds the standard params and then signs them. extras must hold a
	 * "params" JSONObject; file calls also read "file".
	 */
	public ApiRequest(Context context,int method,String prefix,String url,Map<String, Object> extras)
	{
		this.method = method;
		this.prefix = prefix;
		this.extras = extras;
		
		LocalPrefs cache = new LocalPrefs(context);
		
		// Only the "api" and "file" prefixes take the stored "api" base address, which is
		// prepended to relative urls.
		if(prefix.equals("api")||prefix.equals("file"))
		{
			String api = cache.getValue("api", "http://api.service.example");
			
			//相对地址前拼接服务地址
			if(!url.contains("http://")){
				this.url = api+url;
			} else {
				this.url = url;
			}
		}else
		{
			this.url = url;
		}
		
		// Headers and the checks below use the url argument, not this.url, so relative paths such
		// as "/8/update" still match.
		headers = ApiUtils.getHeaders(context, url);
		params = (JSONObject)extras.get("params");
		
		//对params进行封装，内部商定方式，客户可不管
		try {
			
			//只有secret接口需要传appKey
			if(url.equals("http://api.service.example/8/secret")){
				params.put("appKey", ApiUtils.getAppKey(context));
			}
			
			if(url.equals("/8/update")||url.equals("/8/delete")||url.equals("/8/find")||url.equals("/8/push")){
				params.put("sessionToken", new LocalPrefs(context).getValue("sessionToken", ""));
			}
			
			//secret接口和init接口不需要传timestamp
			if(!url.equals("http://api.service.example/8/secret") && !url.equals("http://api.service.example/8/init")){
				params.put("timestamp", ApiUtils.getTimeStamp());
			}
			
			params.put("appSign", ApiUtils.getAppSign(context));
			
			JSONObject client = new JSONObject();
			client.put("caller", "Android");
			
			JSONObject ex = new JSONObject();
			ex.put("version", Build.VERSION.RELEASE);
			ex.put("package", context.getPackageName());
			ex.put("uuid", ApiUtils.getUuid(context));
			
			client.put("ex", ex);
			params.put("client", client);
			
			params.put("v", "v3.3.2");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The sign covers params.toString(), so it must come after every params.put above.
		if(url.contains("http://api.service.example/8/secret")){
			sign = signHeader(context, headers.get("User-Agent"));
		}  else if ( url.contains("/8/files") || url.contains("/8/bput") || url.contains("/8/mkfile") ){//文件相关接口在sign后拼接file
			String file = ((String)extras.get("file"));
			sign = computeSign(context) + "&&" + file;
		}else{
			sign = computeSign(context);
		}
	}
	
	/**
	 * 签名方式
	 * @param context
	 * @return sign
	 */
	public String signHeader(Context context,String UA)
	{
		return ApiUtils.signWithUserAgent(context, UA, params.toString());
	}
	
	/**
	 * 签名方式
	 * @param context
	 * @return sign
	 */
	public String computeSign(Context context)
	{
		return ApiUtils.signBody(params.toString());
	}
	
	/**
	 * String转换为字节数组
	 * @param data
	 * @param charset
	 * @return
	 */
	public static byte[] toBytes(String data,String charset){
		
		// A null string gives null; an unknown charset raises IllegalStateException.
		if(data==null)
			return null;
		
		try {
			return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charset + ": " +e);
        }
	}
	
}
