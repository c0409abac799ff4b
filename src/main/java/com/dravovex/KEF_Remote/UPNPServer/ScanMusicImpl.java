/*
 * Indexes local music on one background thread and announces when it is done. A scan reads track
 * rows and an id-to-album-art map from LocalMusicDBHelper and writes them into the
 * MusicListDBHelper table "T0". It then rebuilds the "T0" playlist view from MediaStore playlists,
 * sends a "SCAN_MUSIC_FIN" broadcast, and only after that fills m_musicMap with the accepted
 * extensions. getFileUri reads m_musicMap, so it needs a completed scan first. myCon is static and
 * replaced by each new instance, so every scan uses the most recently passed context.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dravovex.KEF_Remote.DataBase.LocalMusicDBHelper;
import com.dravovex.KEF_Remote.DataBase.MusicListDBHelper;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanMusicImpl
{

	private static final String TAG = ScanMusicImpl.class.getSimpleName();

	/**
	 * Lower-case and dot-free, matching the form getFileUri reduces a file extension to before the
	 * lookup.
	 */
	private static String musicExtension[] =
	{ "mp3", "wav", "wma", "flac", "asf", "ogg"
	};

	public static List<String> m_musicMap = null;

	public static String LocalMediaServerList = "LocalMediaServerList";
	public LocalMusicDBHelper localMusicDBHelper;

	public static long loadAllMusicTime = 0;

	public static Context myCon = null;

	public ScanMusicImpl(Context context)
	{
		myCon = context;

	}

	/**
	 * A single-thread pool, so repeated scanMusic calls queue up and run one after another, never
	 * overlapping.
	 */
	private ExecutorService scanMusicPool = Executors.newSingleThreadExecutor();

	public void scanMusic()
	{
		scanMusicPool.execute(scanMusicAll);
	}

	/**
	 * Used only as a Runnable handed to the pool; the Thread itself is never started, and the same
	 * instance runs again on each scanMusic call.
	 */
	private Thread scanMusicAll = new Thread()
	{
		@Override
		public void run()
		{
			localMusicDBHelper = new LocalMusicDBHelper(myCon);
			getLocalMusicTrackAndSaveToDB(myCon, localMusicDBHelper);
			getPlayListTrackAndSaveToDB(myCon);

			Intent intent = new Intent();
			intent.setAction("SCAN_MUSIC_FIN");
			mLog.i(TAG, "SCAN_MUSIC_FIN");
			myCon.sendBroadcast(intent);

			// A fresh list replaces the old one on each scan, and it is assigned after the
			// broadcast, so during the first scan it is still null when SCAN_MUSIC_FIN is sent.
			m_musicMap = new ArrayList<String>();
			for (String music : musicExtension)
			{
				m_musicMap.add(music);
			}
		}

	};

	public LocalMusicDBHelper getLocalMusicDBHelper()
	{
		return localMusicDBHelper;
	}

	private void getLocalMusicTrackAndSaveToDB(Context context,
			LocalMusicDBHelper localMusicDBHelper)
	{
		Cursor cursor;
		int trackCount = 0;
		long startTime = System.currentTimeMillis();

		// The art map is built first and passed to insertAllListItem together with the track
		// cursor.
		HashMap<String, String> albumArtUriMap = loadAlbumArtToHashMap(localMusicDBHelper);
		cursor = localMusicDBHelper.getLocalMediaServerMusicInfo();

		// With no rows, trackCount stays 0 and the T0 music list is neither reinitialized nor
		// written.
		if (cursor == null || cursor.getCount() == 0)
		{
			mLog.wtf(TAG, "loadMusicListDataBase Cursor null ");
		}
		else
		{
			MusicListDBHelper musicListDBHelper;

			trackCount = cursor.getCount();
			musicListDBHelper = new MusicListDBHelper(context,
					"T0");
			musicListDBHelper.initDataBase();
			musicListDBHelper.insertAllListItem(cursor,
					albumArtUriMap);
			musicListDBHelper.close();
		}
		localMusicDBHelper.close();
		albumArtUriMap.clear();
		mLog.wtf(TAG, "getLocalMusicTrackAndSaveToDB use time : "
				+ (System.currentTimeMillis() - startTime) + " count="
				+ trackCount);
	}

	/**
	 * Keys are _ID strings and values are ALBUM_ART strings. A repeated id keeps the last row's
	 * value, and a null or empty cursor yields an empty map. The helper is closed before
	 * returning.
	 */
	private HashMap<String, String> loadAlbumArtToHashMap(
			LocalMusicDBHelper localMusicDBHelper)
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Cursor cursor;

		hashMap.clear();
		cursor = localMusicDBHelper.getAlbumArtUri();
		if (cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			int id_column = cursor.getColumnIndex(localMusicDBHelper._ID);
			int uri_column = cursor
					.getColumnIndex(localMusicDBHelper.ALBUM_ART);
			do
			{
				hashMap.put(cursor.getString(id_column), cursor.getString(uri_column));
			} while (cursor.moveToNext());
		}
		localMusicDBHelper.close();
		return hashMap;
	}

	private void getPlayListTrackAndSaveToDB(Context context)
	{
		Cursor cursor;
		PlayListDBHelper playListDBHelper = new PlayListDBHelper(context,
				"T0");
		playListDBHelper.initPlayListView();
		playListDBHelper.initPlayList();
		playListDBHelper.removeLocalPlayListView();
		mLog.w(TAG, "getPlayListTrackAndSaveToDB start");
		// Any exception while querying or reading is logged and ends the playlist pass; finally
		// still closes the helper, and the scan thread goes on to the broadcast.
		try
		{
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver
					.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
							new String[]
							{ MediaStore.Audio.Playlists._ID,
									MediaStore.Audio.Playlists.DATA,
									MediaStore.Audio.Playlists.DATE_ADDED,
									MediaStore.Audio.Playlists.DATE_MODIFIED,
									MediaStore.Audio.Playlists.NAME }, null,
							null, null);
			if (cursor == null || cursor.getCount() == 0)
			{
				mLog.w(TAG, "getPlayListTrackAndSaveToDB null");
			}
			else
			{
				long id;
				String _data, date_added, date_modified, name;

				cursor.moveToFirst();
				do
				{
					id = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Playlists._ID));
					_data = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Playlists.DATA));
					date_added = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED));
					date_modified = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Playlists.DATE_MODIFIED));
					name = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					// Only the name and id are stored; the path and both dates are only logged.
					mLog.wtf(TAG, "getPlayListTrackAndSaveToDB " + id + " "
							+ _data + " " + date_added + " " + date_modified
							+ " " + name);

					playListDBHelper.insertPlayListView(name,String.valueOf(id),false);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} catch (Exception e)
		{
			mLog.w(TAG, "getPlayListTrackAndSaveToDB Exception: " + e);
		} finally
		{
			mLog.w(TAG, "getPlayListTrackAndSaveToDB fin");
			playListDBHelper.close();
		}
	}

	@SuppressWarnings("unused")
	private Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts)
	{
		if (bytes != null)
			if (opts != null)
			{
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			}
			else
			{
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, then closes the input as well as the
	 * buffer, so callers must not reuse the stream.
	 */
	private byte[] readStream(InputStream inStream) throws Exception
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Returns "" unless the file is at least 51200 bytes and its extension is in m_musicMap. For
	 * example, a 60 KB "Song.MP3" gives ".MP3", then "mp3", which matches, so Utility.createLink
	 * builds the result. A missing file has length 0 and also yields "".
	 */
	private String getFileUri(String path)
	{
		String hexName = "";
		File file = new File(path);
		// Skip files smaller than 50 KB
		if (file.length() >= 50 * 1024)
		{
			String fileName = file.getName();
			String fileExName = null;
			// The last dot decides, so "a.b.flac" yields "flac", and a name without a dot yields
			// "".
			int dotPos = file.getName().lastIndexOf(".");
			if (dotPos != -1)
			{
				fileExName = fileName.substring(dotPos);
			}
			else
			{
				fileExName = null;
			}
			if (fileExName != null)
			{
				fileExName = fileExName.toLowerCase().replace(".", "");
			}
			if (fileExName != null)
			{
				if (m_musicMap.contains(fileExName))
				{
					hexName = Utility.createLink(file);
				}
			}
		}

		return hexName;
	}

}
