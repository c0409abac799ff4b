/*
 * When started, the service reads a stored temp directory path from preferences and waits three
 * seconds on a background thread. It then walks that directory tree, collecting files and
 * subdirectories and summing file sizes. Only when the total reaches the threshold does it delete
 * every collected file and then every collected directory, stopping early once an
 * UPNP_PLAYER_SERVER_START broadcast sets the shared stop flag. When the worker finishes, it posts
 * a message to the handler, which stops the service, and onDestroy unregisters the receiver.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravovex.KEF_Remote.System.mLog;

import java.io.File;
import java.util.ArrayList;

public class DeleteTempFileServer extends Service {
	private final static String TAG = DeleteTempFileServer.class.getSimpleName();

	private final int MSG_DELETE_OK = 0;

	/**
	 * Filled by SearchAllFile after recursing into each directory, so a subdirectory is listed
	 * before its parent and deleting in list order removes deeper directories first.
	 */
	private static ArrayList<File> fileDirectoryList = new ArrayList<File>();
	private static ArrayList<File> fileList = new ArrayList<File>();

	/**
	 * Running byte total of the regular files found by SearchAllFile, compared with the threshold
	 * in DeleteTempFile.
	 */
	private static long fileSize = 0;

	private static String TempFilePath = null;
	/**
	 * Written by the receiver and read by the delete loops on the worker thread; once true, the
	 * remaining deletes are skipped.
	 */
	private static boolean stopDeleteFile = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, so the
	 * worker thread reaches stopSelf through this message.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE_OK:
				stopServiceImpl();
				break;
			default:
				break;
			}
		}
	};

	public DeleteTempFileServer() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		mLog.i(TAG, "DeleteTempFileServer onStart");

		IntentFilter filter = new IntentFilter();
		filter.addAction("UPNP_PLAYER_SERVER_START");
		// Registered before the worker starts so a player-server start during the scan or the
		// deletes can set the stop flag.
		registerReceiver(DeleteTempFileServerBro, filter);

		TempFilePath = getTempFilePath();

		new Thread() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the stack trace is printed and deletion still
					// runs.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeleteTempFile();
				sendMSG(MSG_DELETE_OK);
			};
		}.start();

	}

	private String getTempFilePath() {
		// Mode 0 is MODE_PRIVATE; when no path was stored this returns null and DeleteTempFile
		// returns at once.
		SharedPreferences TempFilePath = getSharedPreferences("TempFilePath", 0);
		return TempFilePath.getString("TempFilePath", null);
	}

	public void sendMSG(int MSG) {
		Message msg = Message.obtain();
		msg.what = MSG;
		mHandler.sendMessage(msg);
	}

	private void stopServiceImpl() {
		mLog.d(TAG, "stopServiceImpl");
		this.stopSelf();
	}

	/**
	 * Static, and depends on TempFilePath having been set by onStart.
	 */
	public static void DeleteTempFile() {
		if (TempFilePath == null) {
			return;
		}

		File tempFile = new File(TempFilePath);

		if (!tempFile.exists()) {
			return;
		}

		SearchAllFile(tempFile);

		// 100M以下不清理文件
		// 104857600L == 100M
		if (fileSize < 104857600L) {
			mLog.d("DeleteTempFile", "fileSize  : " + (double) fileSize / 1024 / 1024 + " MB 100M以下不清理文件");
			return;
		} else {
			mLog.d("DeleteTempFile", "fileSize  : " + (double) fileSize / 1024 / 1024 + " MB 100M以上清理文件");
		}

		// Files are deleted before directories so that each directory is empty when its turn
		// comes, since File.delete does not remove a non-empty directory.
		for (File file : fileList) {
			if (stopDeleteFile) {
				break;
			}
			file.delete();
			mLog.i(TAG, "Delete Temp File            :  " + file.getPath());
		}

		for (File file : fileDirectoryList) {
			if (stopDeleteFile) {
				break;
			}
			file.delete();
			mLog.i(TAG, "Delete Temp File Directory  :  " + file.getPath());
		}
	}

	private static void SearchAllFile(File facrotyDirectory) {
		// listFiles returns null for an unreadable directory, which is then skipped.
		File[] directoryFiles = facrotyDirectory.listFiles();
		if (directoryFiles == null) {
			return;
		}
		for (File file : directoryFiles) {
			if (file.isDirectory()) {
				SearchAllFile(file);
				fileDirectoryList.add(file);
			} else {
				fileList.add(file);
				fileSize += file.length();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLog.i(TAG, "DeleteTempFileServer onDestroy");
		// Clearing the field makes a repeated call skip unregisterReceiver, which throws for a
		// receiver that is not registered.
		if (DeleteTempFileServerBro != null) {
			unregisterReceiver(DeleteTempFileServerBro);
			DeleteTempFileServerBro = null;
		}
	}

	private BroadcastReceiver DeleteTempFileServerBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPNP_PLAYER_SERVER_START")) {
				stopDeleteFile = true;
			}
		}
	};
}
