/*
 * Runs a file upload driven by server replies. The first reply (protocol byte 0) carries a JSON
 * transfer config, and later replies carry a chunk id; each tells the code which chunks to send
 * next. A thing instance from thing.n(ctx) is given the FileUploadRequest and the config, and its
 * return values control the chunk loops. Image and document uploads, and sign 0, send chunks in a
 * loop until Y() returns true or a send fails. Video sends one chunk per reply. Audio ends the
 * upload with a URL prefixed by the saved "userDns". Progress, success and errors reach the
 * UploadListener on the main thread.
 */
package j;

import android.content.Context;

import bmob.LocalPrefs;

import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.file.thing;
import com.bmob.utils.BmobLog;

import util.ByteUtils;

import n.FileUploadRequest;
import n.TransferConfig;

import packet.Frame;
import packet.Packet;

import r.FileCategory;
import protocol.ResultCode;
import protocol.SessionInfo;

import transfer.Task;
import transfer.TaskManager;
import transfer.TaskState;

import net.Channel;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCommand extends BaseCommand {

	private thing fileUploader;
	private Packet task;
	private FileUploadRequest fileInfo;
	private Channel channel;
	private UploadListener uploadListener;
	private Context context;
	/**
	 * File category from the config; the value 0 is treated like image and document.
	 */
	private int sign = 0;
	/**
	 * Set when a send fails, which stops the chunk loops; a successful non-video send sets it back
	 * to false.
	 */
	private boolean cancelled = false;
	private Task request;

	@Override
	public final int getCommandCode() {
		return task.getCommandCode();
	}

	@Override
	public final SessionInfo getSessionInfo() {
		return task.getSessionInfo();
	}

	@Override
	public final void execute(Context ctx, Channel c, Task t) {
		this.context = ctx;
		this.request = t;
		this.task = t.getConnection();
		this.fileUploader = thing.n(ctx);
		this.channel = c;
		this.uploadListener = (UploadListener) t.getListener();
		this.fileInfo = (FileUploadRequest) t.getPayload();
		this.fileUploader.Code(fileInfo);

		try {
			byte[] body = task.getPayload();

			byte[] codeBytes = new byte[2];
			int i = 0;
			for (; i < codeBytes.length; i++) {
				codeBytes[i] = body[i];
			}
			// Byte 2 decides between a config reply (0) and a chunk reply (anything else).
			byte protocol = body[2];
			final int errorCode = ByteUtils.bytesToInt(codeBytes) + 30000;
			ResultCode resultCode = ResultCode.fromCode(errorCode);
			if (resultCode == ResultCode.Success) {// 服务器返回无错误，才进行上传
				if (protocol == 0) {// 文件握手协议
					// The config JSON starts at offset 3.
					byte[] dataJsonBytes = new byte[body.length - 3];
					for (i = 0; i < dataJsonBytes.length; i++) {
						dataJsonBytes[i] = body[3 + i];
					}
					String dataJson = ByteUtils.bytesToString(dataJsonBytes);
					BmobLog.i("CommandUpload-->接收到的文件握手返回：" + dataJson);
					JSONObject jo = new JSONObject(dataJson);
					TransferConfig config = new TransferConfig(jo);
					fileUploader.V(config);
					fileUploader.X();
					handleConfig(config);
				} else
					handleResponseWithData(body);
			} else {// 服务器返回发生错误
				BmobLog.i("CommandUpload-->状态码错误：" + errorCode);
				final String errorMsg = ResultCode.getMessage(resultCode);
				postError(uploadListener, errorCode, errorMsg);
			}
		} catch (Exception e) {
			BmobLog.i("CommandUpload-->解析数据包错误：" + e);
			postError(uploadListener,ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),e.getMessage());
		}
	}

	@Override
	public final boolean isFinished() {
		return finished;
	}

	private void handleConfig(TransferConfig config) {
		// The task is marked RUNNING before any chunk is sent.
		request.setResultCode(TaskState.RUNNING);
		this.sign = config.getSign();
		// 起始分片序号，默认从0开始
		int sliceId = 0;
		// Images start at chunk 0, documents and video start at the value M() returns, and any
		// other sign starts at 0.
		if (sign == FileCategory.KIND_IMAGE) {
			sliceId = 0;
		} else if (sign == FileCategory.KIND_DOCUMENT) {
			sliceId = fileUploader.M();
		} else if (sign == FileCategory.KIND_VIDEO) {
			sliceId = fileUploader.M();
		}
		if (sign == 0 || sign == FileCategory.KIND_IMAGE || sign == FileCategory.KIND_DOCUMENT) {
			// Sends consecutive chunks until Y() returns true or a failed send sets cancelled; for
			// example, starting at 3 sends chunks 3, 4, 5 and so on.
			while (!cancelled) {
				if (fileUploader.Y()) {
					break;
				}
				sendChunk( false, sliceId);
				sliceId++;
			}
		} else if (sign == FileCategory.KIND_VIDEO) {
			// Only one video chunk is sent here; the id of the next one is read from a later reply
			// in handleResponseWithData.
			sendChunk( true, sliceId);
		} else if (sign == FileCategory.KIND_AUDIO) {

			// No chunks are sent for audio on this path: the URL in the config is treated as the
			// finished upload.
			String uploadedUrl = config.getUrl();
			LocalPrefs prefs = new LocalPrefs(context);
			String dns = prefs.getValue("userDns", "");
			uploadedUrl = dns + uploadedUrl;
			// 通知上传完毕
			postUploadSuccess( uploadListener, fileUploader.getFileName(),uploadedUrl);
			this.finishUpload(uploadedUrl);
		} 
	}

	private void handleResponseWithData(byte[] body) {
		// Layout of a chunk reply: status in bytes 0-1, byte 2 (known to be non-zero here), the
		// category in byte 3, then the chunk id from byte 4.
		byte protocol = body[3];
		// 获取切片索引
		TransferConfig config = fileUploader.U();
		// chunkMode 0 means a 2-byte id and 1 means a 4-byte id; any other value leaves the id
		// bytes empty.
		int chunkMode = config.getChunkMode();
		byte[] idBytes = new byte[0];
		if (chunkMode == 0)
			// 短整形
			idBytes = new byte[2];
		else if (chunkMode == 1)
			// 整形
			idBytes = new byte[4];
		for (int i = 0; i < idBytes.length; i++) {
			idBytes[i] = body[4 + i];
		}
		int chunkId = ByteUtils.bytesToInt(idBytes);
		if (protocol == 0 || protocol == FileCategory.KIND_IMAGE || protocol == FileCategory.KIND_DOCUMENT) {
			while (!cancelled) {
				if (fileUploader.Y())
					break;
				sendChunk(false, chunkId);
				chunkId++;
			}
		} else if (protocol == FileCategory.KIND_VIDEO) {
			sendChunk( true, chunkId);
		} else if (protocol == FileCategory.KIND_AUDIO) {
			// The JSON follows the status (2 bytes), the protocol byte, the category byte and the
			// id; with chunkMode 0 it starts at offset 8.
			byte[] jsonDataBytes = new byte[body.length - 2 - 1 - 1 - idBytes.length];
			for (int j = 0; j < jsonDataBytes.length; j++) {
				jsonDataBytes[j] = body[j + 2 + 1 + 1 + idBytes.length];
			}
			String jsonResult = ByteUtils.bytesToString(jsonDataBytes);
			try {
				JSONObject jo = new JSONObject(jsonResult);
				// "un" holds a relative path, which is prefixed with the saved DNS.
				String uploadedUrl = jo.getString("un");
				LocalPrefs prefs = new LocalPrefs(context);
				String dns = prefs.getValue("userDns", "");
				uploadedUrl = dns + uploadedUrl;
				// 上传完毕
				postUploadSuccess(uploadListener, fileUploader.getFileName(),uploadedUrl);
				this.finishUpload(uploadedUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendChunk(boolean isVideo, int chunkId) {
		try {
			byte[] sendBytes = fileUploader.c( chunkId);
			// The chunk is framed with this command's own code and session.
			ByteBuffer buffer = new Frame((short) getCommandCode(), getSessionInfo(), sendBytes).toByteBuffer();
			// If the channel is missing or closed, the task is marked ERROR and cancelled is set,
			// which ends the caller's loop.
			if (channel!=null&&channel.isOpen()) {
				channel.write(buffer);
				// Progress is computed after the write and copied into a final local so the posted
				// runnable can read it.
				final int progress = fileUploader.D(chunkId);
				postResponse(new Runnable() {
					@Override
					public void run() {
						if (uploadListener != null)
							uploadListener.onProgress(progress);
					}
				});
				// For non-video chunks, b(chunkId) is called after each chunk that is written.
				if (!isVideo) {
					fileUploader.b(chunkId);
					cancelled = false;
				}
			}else{
				cancelled = true;
				request.setResultCode(TaskState.ERROR);
				String errMsg = ResultCode.getMessage(ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL);
				postError(uploadListener,ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(),errMsg);
			}
			buffer.clear();
		} catch (Exception e) {
			// Any exception while sending also stops the loops and marks the task ERROR.
			cancelled = true;
			request.setResultCode(TaskState.ERROR);
			String errMsg = ResultCode.getMessage(ResultCode.SDK_ERROR_UPLOADING_EXCEPTION);
			postError(uploadListener,ResultCode.SDK_ERROR_UPLOADING_EXCEPTION.getValue(),errMsg);
		}
	}

	/**
	 * After this, isFinished returns true, the task is FINISHED, and it is removed under this
	 * command's code and session.
	 */
	private void finishUpload(String url) {
		fileUploader.v(url);
		finished = true;

		request.setResultCode(TaskState.FINISHED);
		TaskManager.getInstance(context).removeTask(getCommandCode(),getSessionInfo());
	}

	@Override
	public final void clear() {

	}

	@Override
	public final void close() {

	}
}
