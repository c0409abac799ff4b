/*
 * Uploads a file to a remote server in chunks of SIZE bytes, reporting progress and the outcome to
 * an XUploadListener. startUpload reads the first chunk and sends it with the file name and size
 * to "/8/mkfile". While a response's "file" field reads "false", its "ctx" and "offset" are used
 * to read the next chunk and send it to "/8/bput" through uploadChunk, which re-enters itself from
 * its own success callback. Failed chunks go through retryUpload, and readBytes serves every chunk
 * read from one shared RandomAccessFile.
 */
package bmob;

import android.content.Context;

import a.ApiRequest;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.listener.XUploadListener;

import h.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import z.ServerResponse;

public final class FileUploader {

	/**
	 * Chunk size in bytes (512 KiB); every read asks for this many bytes, and the final chunk may
	 * be shorter.
	 */
	public static int SIZE = 524288;// 一个分片的大小

	private RandomAccessFile randomAccessFile;
	File sourceFile;
	XUploadListener listener;
	private ApiRequest request;
	private cn.bmob.v3.requestmanager.thing requestCommand;
	/**
	 * Counts retries over the whole upload; it is never reset, so at most three retries happen in
	 * total, not three per chunk.
	 */
	private int retryCount = 0;
	private String lastCtx;
	private Context mContext;

	public FileUploader(Context context, File file,
						XUploadListener callback) {

		try {
			this.sourceFile = file;
			this.listener = callback;
			// If the file cannot be opened, the exception is only printed and randomAccessFile
			// stays null, so readBytes later returns null.
			randomAccessFile = new RandomAccessFile(this.sourceFile, "r");
			requestCommand = cn.bmob.v3.requestmanager.thing.Z(context);
			mContext = context;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public final void startUpload() {
		String ctx;
		try {
			// The first request always carries bytes 0 to SIZE, so a file smaller than SIZE is
			// sent whole in this call.
			ctx = readChunkEncoded(0, SIZE);
			JSONObject d = new JSONObject();
			JSONObject c = new JSONObject();
			c.put("filename", sourceFile.getName());
			c.put("filesize", sourceFile.length());
			d.put("data", c);
			d.put("c", "Fack");
			Map<String, Object> e = new HashMap<String, Object>();
			e.put("params", d);
			e.put("file", ctx);
			request = new ApiRequest(mContext, 1, "file", "/8/mkfile", e);
			requestCommand = cn.bmob.v3.requestmanager.thing.Z(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(9003, e.getMessage());
				listener.onFinish();
			}
			return;
		}

		// Writes a shared static value, so it also affects any other request that reads
		// Config.timeout.
		Config.timeout = 10000;
		requestCommand.V(request, new XListener() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(ServerResponse json) {
				// The server marks an unfinished upload by returning "false" in "file", together
				// with the context and byte offset it expects next.
				if ("false".equals(json.getData().get("file")
						.toString())) {
					String ctx = json.getData().get("ctx").getAsString();
					int offset = json.getData().get("offset").getAsInt();
					long totalSize = sourceFile.length();
					// Progress is offset over file size as a percentage, truncated; for example,
					// offset 262144 of a 1048576-byte file gives 25.
					listener.onProgress((int) ((double) offset / (double) totalSize * 100));

					try {
						String bput = readChunkEncoded(offset, SIZE);
						resumeUpload(bput, offset, ctx, listener);
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				} else {
					listener.onProgress(100);
					listener.onSuccess(json);
					listener.onFinish();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (listener != null) {
					listener.onFailure(code, msg);
					listener.onFinish();
				}
			}

		});
	}

	/**
	 * Sends one encoded chunk at the given offset under the server's context, then recurses with
	 * the next offset returned until the server reports the file complete.
	 */
	public final void uploadChunk(final String bput, final int offset,
                                  final String ctx, final XUploadListener listener) throws JSONException {
		JSONObject d = new JSONObject();
		JSONObject c = new JSONObject();
		c.put("ctx", ctx);
		c.put("offset", offset);
		d.put("data", c);
		d.put("c", "Fack");
		Map<String, Object> e = new HashMap<String, Object>();
		e.put("params", d);
		e.put("file", bput);
		request = new ApiRequest(mContext, 1, "file", "/8/bput", e);
		requestCommand = cn.bmob.v3.requestmanager.thing.Z(mContext);
		requestCommand.V(request, new XListener() {

			@Override
			public void onSuccess(ServerResponse json) {
				if ("false".equals(json.getData().get("file")
						.toString())) {
					String ctx = json.getData().get("ctx").getAsString();
					int offset = json.getData().get("offset").getAsInt();
					long totalSize = sourceFile.length();
					listener.onProgress((int) ((double) offset / (double) totalSize * 100));

					try {
						String bput = readChunkEncoded(offset, SIZE);
						uploadChunk(bput, offset, ctx, listener);
					} catch (Exception e) {
						listener.onFailure(9003, e.getMessage());
						e.printStackTrace();
					}
				} else {
					listener.onProgress(100);
					listener.onSuccess(json);
					listener.onFinish();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// Falls back to reporting failure code 9004 and finishing only when retryUpload
				// declines to resend the same chunk.
				if (!retryUpload(bput, offset, ctx, listener)) {
					Logger.warn("这一片上传出错：" + msg);
					listener.onFailure(9004, msg);
					listener.onFinish();
				}
			}

		});
	}

	/**
	 * Resends the same chunk, offset and context while retryCount is below 3, returning true so
	 * the caller stays quiet; returns false once retries are exhausted.
	 */
	private boolean retryUpload(String bput, int offset, String ctx,
                                XUploadListener listener) {
		if (!ctx.equals(lastCtx)) {
			lastCtx = ctx;
		}
		if (lastCtx.equals(ctx)) {
			if (retryCount < 3) {
				retryCount++;
				resumeUpload(bput, offset, ctx, listener);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void resumeUpload(String bput, int offset, String ctx,
                              XUploadListener listener) {
		try {
			JSONObject ctxJson = new JSONObject();
			ctxJson.put("offset", offset);
			ctxJson.put("ctx", ctx);
			uploadChunk(bput, offset, ctx, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The second argument is used as a byte count from begin, not as an end position.
	 */
	public final String readChunkEncoded(final long begin, final long end) throws Exception {
		byte[] data = readBytes(begin, (int) end);
		Logger.warn("begin: " + begin + " end: " + end + " data: " + data.length);
		return ByteEncoder.encode(data);
	}

	private byte[] readBytes(long position, int length) throws IOException {

		if (randomAccessFile == null) {
			return null;
		}

		long filesize = randomAccessFile.length();
		// Clamps the read to the end of the file; for example, position 1048576 and length 524288
		// in a 1200000-byte file gives 151424 bytes.
		if ((length + position) > filesize) {
			length = (int) (filesize - position);
		}

		byte[] data = new byte[length];
		int read = 0;
		synchronized (data) {
			randomAccessFile.seek(position);
			// A single read may return fewer bytes than asked, so it loops until the buffer is
			// full or read reports no more data.
			while (true) {
				int count = randomAccessFile.read(data, read, data.length - read);
				if (count > 0) {
					read += count;
					if (data.length <= read) {
						break;
					}
				} else {
					break;
				}
			}
		}
		// A short read is copied into an exactly sized array, so callers never receive trailing
		// zero bytes.
		if (read != data.length) {
			if (read < 0) {
				throw new IllegalArgumentException(0 + " > " + read);
			} else {
				byte[] result = new byte[read];
				System.arraycopy(data, 0, result, 0, Math.min(data.length, read));
				return result;
			}
		}
		return data;
	}
}
