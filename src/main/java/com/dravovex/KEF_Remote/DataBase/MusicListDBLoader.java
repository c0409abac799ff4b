/*
 * Fills a list of LocalMusicTrack rows from local SQLite helpers for the page the user clicked.
 * getNowPlayingList reads the page number from a NowPlayingListInfo. It sends the album, artist,
 * music and search pages through loadLocalDataBase and the playlist page through
 * loadPlayListDataBase. Both loaders clear the list given to the constructor, or create one if it
 * is null, then copy each cursor row into a new track by column name. Playlist loads also mark
 * which playlists may be edited, and for a single playlist they pass the filled list to
 * MusicListDBHelper.checkMusicExist.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.Context;
import android.database.Cursor;

import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack.LocalMusicTrackType;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;

public class MusicListDBLoader {

	private final String TAG = MusicListDBLoader.class.getSimpleName();

	/**
	 * The loaders clear and refill this same list object, so a reference the caller keeps sees the
	 * new rows; it is replaced only when it is null.
	 */
	private ArrayList<LocalMusicTrack> musicTrackList;
	private Context myCon;
	/**
	 * Holds the last info passed to getNowPlayingList.
	 */
	private NowPlayingListInfo nowPlayingListInfo;


	

	/**
	 * @param myCon:
	 *            SystemContext
	 * @param musicTrackList
	 *            :MusicTrack list
	 * */
	public MusicListDBLoader(Context myCon,
			ArrayList<LocalMusicTrack> musicTrackList) {
		this.myCon = myCon;
		this.musicTrackList = musicTrackList;
	}

	/**
	 * @return ArrayList<LocalMusicTrack> MusicTrackList list
	 * */
	public ArrayList<LocalMusicTrack> getMusicTrackList() {
		return musicTrackList;
	}

	/**
	 * @param info
	 *            :Now Playing info, include what kind of list be loaded(By
	 *            Album?Artist?Music?)
	 * @return ArrayList<LocalMusicTrack> :MusicTrack list
	 * */
	public ArrayList<LocalMusicTrack> getCurrentPageList(
			NowPlayingListInfo info) {
		// Same as getNowPlayingList, so it also overwrites the stored info.
		return getNowPlayingList(info);
	}

	/**
	 * Chooses the loader by page number. For any other page, for example 4 or 5, nothing is loaded
	 * and the list comes back as it was: the previous load's rows, or the constructor's list,
	 * which may be null.
	 */
	public ArrayList<LocalMusicTrack> getNowPlayingList(
			NowPlayingListInfo nowPlayingListInfo) {
		this.nowPlayingListInfo = nowPlayingListInfo;
		switch (nowPlayingListInfo.getListClickPageNum()) {
		// album, artist, music and search pages
		case 0:
		case 1:
		case 3:
		case 6:
			loadLocalDataBase(nowPlayingListInfo);
			break;
		// play list page
		case 2:
			loadPlayListDataBase(nowPlayingListInfo);
			break;
		default:
			break;
		}
		return musicTrackList;

	}

	/**
	 * Turns the string flag into a boolean: null or "0" gives false and any other value, such as
	 * "1", gives true. The info's fields are then forwarded to the public overload.
	 */
	private void loadPlayListDataBase(NowPlayingListInfo nowPlayingListInfo) {

		String isMyPlayList = nowPlayingListInfo.getListClickIsMyPlayList();

		boolean IsMyPlayListBoolean = isMyPlayList == null  || isMyPlayList.equals("0") ? false : true;

		loadPlayListDataBase(nowPlayingListInfo.getTabUdn(),
				nowPlayingListInfo.getListClickPlayListID(),
				nowPlayingListInfo.getListClickPlayListOldID(),
				IsMyPlayListBoolean,
				nowPlayingListInfo.isPlaylistNeedAddBtn());
	}

	/**
	 * @param udn
	 *            :Tab UDN
	 * @param id
	 *            :Play list id; if null, all play lists are loaded
	 * @param oldId
	 *            :Old play list id
	 * @param isMyPlayList
	 *            :(is play list)
	 * @param playlistNeedAddBtn
	 *            :(is need add button in the play list)
	 * */
	public void loadPlayListDataBase(String udn, String id, String oldId,
			boolean isMyPlayList, boolean playlistNeedAddBtn) {

		// The list is cleared rather than replaced so the caller's list reference stays valid.
		if (musicTrackList != null) {
			musicTrackList.clear();
		} else {
			musicTrackList = new ArrayList<LocalMusicTrack>();
		}
		
		PlayListDBHelper helper = new PlayListDBHelper(myCon, udn);

		// Id of the playlist named "Recently played". It is used below to lock that playlist even
		// when a row's name does not match.
		long lastPlayedId = helper
				.getPlayListViewID("Recently played");

		Cursor cursor;

		// With no id, the list of playlists is loaded instead of one playlist's items.
		// isMyPlayList is forced to true, so the column names are kept and the editable checks
		// below run for every row.
		if(id==null)
		{
			cursor = helper.getPlayListViewInfoWithoutMyPlaylist();
			isMyPlayList = true;
		}
		else
		{
			cursor = helper.getPlayListItems(id, oldId, false , isMyPlayList);
		}

		if (cursor != null && cursor.getCount() != 0) {

			// moveToFirst is needed because the do-while reads the current row before advancing.
			// The count check above keeps an empty cursor out of the loop.
			cursor.moveToFirst();
			LocalMusicTrack localMusicTrack;
			String[] columeNames = cursor.getColumnNames();
			
			// Rows of a playlist that is not the app's own use media-store names such as "artist"
			// or "_data". These are renamed to LocalMusicTrack keys (Creator, Value) so that set()
			// can store them.
			if (!isMyPlayList) {
				columeNames = resetColumnNames(columeNames);
			}
			
			do {

				localMusicTrack = getMusicTrackItemFromCursor(cursor,columeNames);
				musicTrackList.add(localMusicTrack);

				// A playlist is editable unless it is named "Recently played" or its id matches
				// the id looked up for that name; both checks set editable to false. Rows of a
				// phone (media store) playlist carry no IsMyPlayList column and stay read-only.
				if (isMyPlayList && localMusicTrack.getIsMyPlayListBoolean()) {

					localMusicTrack.setIsEditAble(true);

					if (localMusicTrack.getPlayListName() != null
							&& localMusicTrack
									.getPlayListName()
									.equals("Recently played")) {
						localMusicTrack.setIsEditAble(false);
					}

					if (localMusicTrack.getPlayListID() != null
							&& localMusicTrack.getPlayListID().equals(
									String.valueOf(lastPlayedId))) {
						localMusicTrack.setIsEditAble(false);
					}
				}

			} while (cursor.moveToNext());
		} else {
			mLog.wtf(TAG, "loadPlayListDataBase Cursor null " + udn);
		}

		// The playlist helper is closed before a second helper is opened on the same udn.
		helper.close();
		
		// Only a single playlist's items are passed to checkMusicExist; the list of playlists is
		// not.
		if(id != null)
		{
			MusicListDBHelper helper2 = new MusicListDBHelper(myCon, udn);
			helper2.checkMusicExist(musicTrackList);
			helper2.close();	
		}
	}

	private void loadLocalDataBase(NowPlayingListInfo nowPlayingListInfo) {

		if (musicTrackList != null) {
			musicTrackList.clear();
		} else {
			musicTrackList = new ArrayList<LocalMusicTrack>();
		}

		int pageType = nowPlayingListInfo.getListClickPageNum();
		String udn = nowPlayingListInfo.getTabUdn();
		String id = nowPlayingListInfo.getListClickFilter();

		// Defaults to "T0" so the helper and the query always get a udn.
		if (udn == null) {
			udn = "T0";
		}

		mLog.wtf(TAG, "loadLocalDataBase Cursor start " + udn);
		MusicListDBHelper helper = new MusicListDBHelper(myCon, udn);
		Cursor cursor = getLocalCursor(pageType, helper, udn, id);

		if (cursor != null && cursor.getCount() != 0) {

			cursor.moveToFirst();

			LocalMusicTrack localMusicTrack;
			do {
				localMusicTrack = getMusicTrackItemFromCursor(cursor);

				musicTrackList.add(localMusicTrack);
			} while (cursor.moveToNext());

		} else {

			mLog.wtf(TAG, "loadLocalDataBase Cursor null " + udn);

		}

		helper.close();
	}

	/**
	 * Copies each column into the track under the cursor's own column name. It starts at index 1,
	 * so the first column is never copied; a row with three columns sets only the second and third
	 * values.
	 */
	private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor) {

		LocalMusicTrack localMusicTrack;
		int fileIndex;
		int cursorCount = cursor.getColumnCount();
		String columeNames[] = cursor.getColumnNames();
		localMusicTrack = new LocalMusicTrack();

		for (fileIndex = 1; fileIndex < cursorCount; fileIndex++) {
			String name = columeNames[fileIndex];
			localMusicTrack.set(name, cursor.getString(fileIndex));

		}
		return localMusicTrack;
	}
	
	/**
	 * Builds a track from the cursor using the given column names instead of
	 * the cursor's own.
	 */
	private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor,String columeNames[])
	{
		// Entry i of columeNames must name cursor column i, so the array needs at least
		// getColumnCount() entries. Column 0 is skipped, as in the other overload.
		LocalMusicTrack localMusicTrack;
		int fileIndex;
		int cursorCount = cursor.getColumnCount();
		localMusicTrack = new LocalMusicTrack();

		for (fileIndex = 1; fileIndex < cursorCount; fileIndex++) {
			String name =  columeNames[fileIndex];
			localMusicTrack.set(name,cursor.getString(fileIndex));
			
		}
		return localMusicTrack;
		
	}

	/**
	 * Returns null for any page type other than 0, 1, 3 and 6. The music page (3) ignores the
	 * filter id and passes 0 and null to the helper.
	 */
	private Cursor getLocalCursor(int pageType, MusicListDBHelper helper,
			String udn, String id) {
		Cursor cursor = null;

		switch (pageType) {
		case 0:
			// get album list
			cursor = helper.getAlbumMusicInfo(udn, id);
			break;
		case 1:

			// get Artist list
			cursor = helper.getArtistMusicInfo(udn, id);

			break;
		case 3:

			// get Music list
			cursor = helper.getMusicDisplayInfo(udn,
					0, null);

			break;
		case 6:
			// get search list
			cursor = helper.searchMusicDisplayInfo(udn, id);

			break;
		default:
			break;
		}

		return cursor;

	}
	
 /**
  * Renames known media-store column names in place and returns the same array. For example,
  * "album_id" becomes the AlbumDirID key, while a name that matches no case, such as "year", is
  * left unchanged and later stored under that raw name.
  */
 private String[] resetColumnNames(String[] columeNames)
 {
	 for(int i=0;i<columeNames.length;i++)
	 {
		 if(columeNames[i].equals("playlist_id"))
		 {
			 columeNames[i] = LocalMusicTrackType.PlayListID.toString();
		 }
		 else if(columeNames[i].equals("play_order"))
		 {
			 columeNames[i] = LocalMusicTrackType.PlayOrder.toString();
		 }
		 else if(columeNames[i].equals("title"))
		 {
			 columeNames[i] = LocalMusicTrackType.Title.toString();
		 }
		 else if(columeNames[i].equals("artist"))
		 {
			 columeNames[i] = LocalMusicTrackType.Creator.toString();
		 }
		 else if(columeNames[i].equals("album"))
		 {
			 columeNames[i] = LocalMusicTrackType.Album.toString();
		 }
		 else if(columeNames[i].equals("mime_type"))
		 {
			 columeNames[i] = LocalMusicTrackType.MimeType.toString();
		 }
		 else if(columeNames[i].equals("_id"))
		 {
			 columeNames[i] = LocalMusicTrackType.ID.toString();
		 }
		 else if(columeNames[i].equals("album_art"))
		 {
			 columeNames[i] = LocalMusicTrackType.AlbumArtUri.toString();
		 }
		 else if(columeNames[i].equals("_data"))
		 {
			 columeNames[i] = LocalMusicTrackType.Value.toString();
		 }
		 else if(columeNames[i].equals("duration"))
		 {
			 columeNames[i] = LocalMusicTrackType.Duration.toString();
		 }
		 else if(columeNames[i].equals("_size"))
		 {
			 columeNames[i] = LocalMusicTrackType.Size.toString();
		 }
		 else if(columeNames[i].equals("track"))
		 {
			 columeNames[i] = LocalMusicTrackType.OriginalTrackNumber.toString();
		 }
		 else if(columeNames[i].equals("artist_id"))
		 {
			 columeNames[i] = LocalMusicTrackType.ArtistDirID.toString();
		 }
		 else if(columeNames[i].equals("album_id"))
		 {
			 columeNames[i] = LocalMusicTrackType.AlbumDirID.toString();
		 }

	 }
	 return columeNames;
 }
}
