/*
 * Parses a response on the data channel and sends it, by a type field, to the listener stored on
 * the task. The payload holds a 2-byte status; on success it continues with a 2-byte type and then
 * a JSON body. Types 0 and 3 store values in LocalPrefs that other code reads; type 1 prepends the
 * saved "userDns". Some branches call listeners on the current thread and others post them to the
 * main thread. Any exception is only logged, so the listener then gets no callback.
 */
package j;

import android.content.Context;

import bmob.LocalPrefs;

import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import model.DecryptedResponse;
import model.ExternalIpResponse;
import model.SliceSubmitResponse;
import model.ThumbnailResponse;
import model.UserConfig;

import packet.Packet;

import protocol.ResultCode;
import protocol.SessionInfo;

import transfer.Task;
import transfer.TaskManager;

import net.Channel;

import org.json.JSONObject;

public class DataCommand extends BaseCommand {

	/**
	 * Packet taken from the task and parsed here; it stays null until execute runs, so
	 * getCommandCode, getSessionInfo and clear depend on execute having run first.
	 */
	private Packet task;
	private Context context;

	@Override
	public final int getCommandCode() {
		return task.getCommandCode();
	}

	@Override
	public final SessionInfo getSessionInfo() {
		return task.getSessionInfo();
	}

	@Override
	public final void execute(Context ctx, Channel channel, Task t) {
		this.context = ctx;
		this.task = t.getConnection();
		// With no packet there is nothing to parse: the method returns with no callback and does
		// not set finished.
		if (task == null)
			return;
		// Declared outside the try so the catch can log which type failed; it is still 0 if the
		// failure happens before the type is read.
		short type = 0;
		try {
			byte[] body = task.getPayload();
			byte[] codeBytes = new byte[2];
			for (int i = 0; i < codeBytes.length; i++) {
				codeBytes[i] = body[i];
			}
			// The raw 2-byte status is offset by 30000 so it maps onto ResultCode values; for
			// example, raw bytes worth 5 are looked up as 30005.
			final int errorCode = ByteUtils.bytesToInt(codeBytes) + 30000;
			ResultCode resultCode = ResultCode.fromCode(errorCode);
			if (resultCode == ResultCode.Success) {
				byte[] typeBytes = new byte[2];
				typeBytes[0] = body[2];
				typeBytes[1] = body[3];
				type = ByteUtils.bytesToShort(typeBytes);
				// The JSON body starts at offset 4. A payload shorter than 4 bytes throws while
				// reading the type and ends in the catch.
				byte[] jsonBytes = new byte[body.length - 4];
				for (int i = 0; i < jsonBytes.length; i++) {
					jsonBytes[i] = body[i + 4];
				}
				String jsonData = ByteUtils.bytesToString(jsonBytes);
				JSONObject jo = new JSONObject(jsonData);
				LocalPrefs prefs = new LocalPrefs(ctx);
				if (type == 0) {
					// 开发者账号配置信息拉取
					BmobLog.i("CommandGetData0---->获取开发者配置信息:" + jsonData);
					final UserConfig config = new UserConfig(jo);
					// 获取数据成功后，持久化保存
					prefs.putString("userDns", config.getUserDns());
					prefs.putString("userFileLimit", String.valueOf(config.getFileLimit()));
					prefs.putString("userScaleModels", com.bmob.utils.This.V(config.getScaleModels()));
					// Each branch casts the listener to the type that branch expects; a listener
					// of another type throws ClassCastException, which the catch only logs.
					final CommonListener listener = (CommonListener) t.getListener();
					if (listener != null) {
						listener.onSuccess();
					}
				} else if (type == 1) {
					BmobLog.i("CommandGetData1---->请求缩略图生成请求返回：" + jsonData);
					final ThumbnailListener listener = (ThumbnailListener) t.getListener();
					ThumbnailResponse typeInfo = new ThumbnailResponse(jo);
					byte flag = typeInfo.getResultCode();
					// Flag 1 means success and 0 means failure; any other flag produces no
					// callback.
					if (flag == 1) {
						LocalPrefs pre = new LocalPrefs(this.context);
						String dns = pre.getValue("userDns", "");
						// The DNS defaults to empty, so if no type 0 response was stored earlier,
						// the URL is just the bare path.
						final String picUrl = dns + typeInfo.getPath();
						final String fileName = typeInfo.getFileName();
						// 缩略图提交成功
						postResponse(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onProgress(100);
									listener.onSuccess(fileName,picUrl);
								}
							}
						});
					} else if (flag == 0) {
						// 缩略图提交失败
						postError(listener,ResultCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL.getValue(),ResultCode.getMessage(ResultCode.SDK_ERROR_THUMBNAIL_SUMBIT_TASK_FAIL));
					}
				} else if (type == 2) {
					BmobLog.i("CommandGetData2---->执行上报请求返回：" + jsonData);
					CommonListener listener = (CommonListener) t.getListener();
					// Only "r" == 1 counts as success; both outcomes call the listener directly on
					// the current thread.
					if (jo.getInt("r") == 1) {
						listener.onSuccess();
					} else {
						listener.onError(ResultCode.SDK_ERROR_REPORT_FAIL.getValue(), ResultCode.getMessage(ResultCode.SDK_ERROR_REPORT_FAIL));
					}
				} else if (type == 3) {
					BmobLog.i("CommandGetData3---->获取外网IP请求返回：" + jsonData);
					ExternalIpResponse response = new ExternalIpResponse(jo);
					String ip = response.getIp();
					long serverTime = response.getServerTime();
					long curTime = System.currentTimeMillis() / 1000;
					// The offset is local seconds minus server seconds; for example, local 1000
					// and server 990 store 10 under "server_interval".
					long offsetTime = curTime - serverTime;
					prefs.putString("network_ip", ip);
					prefs.putLong("server_interval", offsetTime);
					CommandListener listener = (CommandListener) t.getListener();
					listener.onSuccess(ip);
				} else if (type == 4) {
					BmobLog.i("CommandGetData4---->提交切片任务请求返回：" + jsonData);
					final SubmitListener listener = (SubmitListener) t.getListener();
					SliceSubmitResponse response = new SliceSubmitResponse(jo);
					byte flag = response.getResultCode();
					final byte sliceIndex = response.getSliceIndex();
					if (flag == 1) {
						// Each accepted slice reports the fixed progress value 9 together with its
						// slice index.
						final int progress = 9;
						postResponse(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onProgress(sliceIndex, progress);
								}
							}
						});
					} else if (flag == 3) {
						postResponse(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onFinish();
								}
							}
						});
					} else {
						postError(listener,ResultCode.getErrorCode(flag),ResultCode.getErrorMessage(flag));
					}
				} else if (type == 5) {
					BmobLog.i("CommandGetData5---->转换播放地址并获取广告链接的请求返回：" + jsonData);
					CommandListener listener = (CommandListener) t.getListener();
					// Decryption uses this packet's own command code and session.
					DecryptedResponse response = new DecryptedResponse(jo).decryptResponse(getCommandCode(),getSessionInfo());
					byte resultCode = response.getResultCode();
					// Result codes 0 and 1 both count as success and 2 as a conversion failure;
					// any other code produces no callback.
					if (resultCode == 0 || resultCode == 1 ) {
						listener.onSuccess(response);
					} else if (resultCode == 2) {
						listener.onError(ResultCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL.getValue() ,ResultCode.getMessage(ResultCode.SDK_ERROR_VIDEO_PLAY_CONVERT_FAIL));
					}
				} else if (type == 6) {
					// Type 6 is only logged. Unknown types also produce no callback, but they
					// still reach the line that sets finished.
					BmobLog.i("CommandGetData4---->提交播放的统计信息的请求返回：" + jsonData);

				}
				// Set for every success status whatever the type, but never when the catch runs.
				this.finished = true;
			} else {
				BmobLog.i("CommandGetData-->状态码错误：" + errorCode);
			}
		} catch (Exception e) {
			BmobLog.i("CommandGetData(" + type + ")解析返回的数据出错：" + e);
		}
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	@Override
	public final void close() {

	}

	@Override
	public final void clear() {
		// Removes the task keyed by command code and session; this needs execute to have set both
		// context and task first.
		TaskManager.getInstance(context).removeTask(getCommandCode(), getSessionInfo());
	}

}
