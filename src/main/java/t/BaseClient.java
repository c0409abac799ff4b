/*
 * Base for clients sharing one static socket. checkConnection tests whether that socket is open,
 * then either reports success at once, reconnects, or reconnects and also loads configuration,
 * guided by the connected and configLoaded flags; connect reads the endpoint from LocalPrefs and
 * hands a handshake listener to SocketConnector. The post helpers run listener callbacks on the
 * main thread.
 */
package t;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommandListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.utils.BmobLog;

import bmob.LocalPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

import r.ErrorCode;

import v.SocketConnection;
import v.SocketConnector;

/**
 * mSocket is static, so all client instances share one connection; it is assigned only after a
 * successful second handshake.
 */
public abstract class BaseClient {
	/** Socket对象* */
	public static SocketConnection mSocket;
	/** socket是否连接* */
	final AtomicBoolean connected = new AtomicBoolean(false);
	/** 是否已经获取了配置信息* */
	final AtomicBoolean configLoaded = new AtomicBoolean(false);

	/** Socket连接** */
	private void connect(final Context context, final CommandListener listener) {
		ShakeHandListener handListener = new ShakeHandListener() {
			@Override
			public void onOneHands(int code, String msg) {
				// A first-handshake failure is passed straight to the caller.
				listener.onError(code, msg);
			}
			@Override
			public void onTwoHands(SocketConnection socket, int code, String msg) {
				if (code == ErrorCode.Success.getValue()) {
					mSocket = socket;
					listener.onSuccess(mSocket);
				} else {
					// A failed second handshake drops the stored ip and port, so the next connect
					// uses the defaults.
					LocalPrefs prefs = new LocalPrefs(context);
					prefs.remove("extra_ip");
					prefs.remove("extra_port");
					listener.onError(code, msg);
				}
			}
		};
		LocalPrefs prefs = new LocalPrefs(context);
		// The port comes from prefs, defaulting to 20007 when none is stored; a non-numeric stored
		// value makes parseInt throw.
		Integer port = Integer.parseInt(prefs.getValue("extra_port", String.valueOf(20007)));
		SocketConnector.getInstance().connect(prefs.getValue("extra_ip", "upload.example"), port, new BaseClient$1(this, context, handListener));
	}

	/**
	 * 检查socket连接,并根据类型确定是否要获取配置信息
	 * @param context 上下文
	 * @param needRequestConfig 是否要获取配置信息 
	 * @param listener 操作的回调
	 * */
	public void checkConnection(final Context context, final boolean needRequestConfig, final CommonListener listener) {
		// connected is recomputed on every call from the live socket state rather than kept from
		// an earlier call.
		if (mSocket != null && mSocket.isOpen()) {
			BmobLog.i("----socket连接存在---");
			connected.set(true);
		} else {
			BmobLog.i("----socket连接未建立---");
			connected.set(false);
		}
		if (needRequestConfig) {
			// Configuration is fetched when the socket is down or configLoaded is still false;
			// configLoaded is set by BaseClient$3$1 once a request succeeds.
			if (!connected.get() || !configLoaded.get()) {
				BmobLog.i("---未建立socket连接或未获取过最新的基础配置信息---");
				// 连接建立后再获取基础配置信息
				connect(context, new BaseClient$3(this, listener, context));
			} else {
				BmobLog.i("---socket连接可用且已经获取过基础配置信息---");
				if (listener != null) {
					listener.onSuccess();
				}
			}
		} else {
			if (connected.get()) {
				BmobLog.i("---socket连接可用---");
				if (listener != null) {
					listener.onSuccess();
				}
			} else {
				BmobLog.i("---socket连接不可用---");
				connect(context, new CommandListener() {
					@Override
					public void onSuccess(Object result) {
						// The flag is set here but is recomputed from mSocket on the next
						// checkConnection.
						connected.set(true);
						if (listener != null) {
							listener.onSuccess();
						}
					}
					@Override
					public void onError(int code, String msg) {
						if (listener != null) {
							listener.onError(code, msg);
						}
					}
				});
			}
		}
	}

	/**
	 * 在主线程中执行runnable
	 */
	public void postResponse(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * 处理不同模块中的error，并且在Ui线程中做相关操作
	 * */
	public void postError(final BaseListener listener, final int code, final String message) {
		postResponse(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onError(code, message);
				}
			}
		});
	}

	/**
	 * 上传回调，主要是返回文件名和文件url.
	 * @param listener
	 * @param oldName 上传的文件名
	 * @param url 上传文件的Url
	 * */
	public void postUploadSuccess(final UploadListener listener, final String oldName, final String url) {
		// Upload success first reports progress 100, then the name and url.
		postResponse(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onProgress(100);
					listener.onSuccess(oldName, url);
				}
			}
		});
	}

	/**
	 * 下载成功的回调，返回下载文件保存的路径
	 * @param listener
	 * @param path 文件保存路径 
	 * */
	public void postDownloadSuccess(final DownloadListener listener, final String path) {
		// Download success is reported before the final progress of 100, the reverse order of the
		// upload helper.
		postResponse(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSuccess(path);
					listener.onProgress(path, 100);
				}
			}
		});
	}

	/**
	 * 生成本地缩略图的回调
	 * @param listener
	 * @param filePath 缩略图保存名
	 * */
	public void postThumbnailSuccess(final LocalThumbnailListener listener, final String filePath) {
		postResponse(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSuccess(filePath);
				}
			}
		});
	}

}
