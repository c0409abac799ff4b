/*
 * Publishes the local music database as a UPnP ContentDirectory tree made of a root, a Music
 * folder, and Album, Artist, Playlists and All Tracks folders below it. browse splits the
 * requested object ID on "@" and hands it to a helper for that level of the tree. Each helper
 * queries the LocalMusicDBHelper held by MainActivity.scanMusicImpl, turns the cursor rows into
 * DIDL containers or music track items, and serialises them with DIDLParser into a BrowseResult.
 * search maps UPnP class names onto the same top-level listings. The album-art map is filled once
 * and then reused by every track listing; a null result from any helper becomes an empty DIDL
 * document.
 */
package com.dravovex.KEF_Remote.UPNPServer;

import android.database.Cursor;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.DataBase.LocalMusicDBHelper;
import com.dravovex.KEF_Remote.Http.HTTPRequestHandler;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.support.model.item.MusicTrack;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.PersonWithRole;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.teleal.common.io.IO;

/**
 * One instance keeps the album-art cache and its loaded flag, so all browse and search calls on
 * that instance share them.
 */
public class ContentDirectory extends AbstractContentDirectoryService {
	
	/**
	 * Joins the parameter lines in the debug log messages.
	 */
	public static String NEWLINE = "\r\n" ; 
	
	public static String LocalMediaServerList = "LocalMediaServerList";
	
    private final String TAG = ContentDirectory.class.getSimpleName();
    
    /**
     * The ID constants form the tree: "-1" is the parent of root "0", "0@1" is Music, and "0@1@1"
     * to "0@1@4" are Album, Artist, Playlists and All Tracks.
     */
    private final String RootRootID = "-1";
    private final String RootID = "0";
    private final String MusicID = RootID + "@1";
    private final String AlbumID = RootID + "@1" + "@1";
    private final String ArtistID = RootID + "@1" + "@2";
    private final String PlaylistsID = RootID+ "@1" + "@3";
    private final String AllTracksID = RootID + "@1" + "@4";
    
    /**
     * Display titles given to the fixed containers built below.
     */
    private final String Root = "root";
    private final String Music = "Music";
    private final String Album = "Album";
    private final String Artist = "Artist";
    private final String Playlists = "Playlists";
    private final String AllTracks = "All Tracks";
    
    /**
     * Passed as both the create-class and search-class lists of every container, so none of them
     * advertises any classes.
     */
    private final List<DIDLObject.Class> emptyClassList = new ArrayList<DIDLObject.Class>();
    
    /**
     * Cache from an album _ID to its ALBUM_ART value, filled by loadAlbumArtToHashMap and read
     * when track items are built.
     */
    private HashMap<String, String> AlbumArtValue = new HashMap<String, String>();
    

	/**
	 * Becomes true after the first art load, after which the cache above is never queried again.
	 */
	private boolean hasLoadAlbumArtValue = false;
    

	/**
	 * Routes on the number of "@" segments and their values, so the layout of the ID constants and
	 * of getAlbumID, getArtistID and the track IDs must stay in step with the branches here; any
	 * exception becomes a ContentDirectoryException.
	 */
	@Override
	public BrowseResult browse(String containerId, BrowseFlag browseFlag,
            String filter, long firstResult, long maxResults,
			SortCriterion[] orderBy) throws ContentDirectoryException {
		
		  mLog.d("browse", "containerID = " + containerId + NEWLINE  +
					"browseFlag = " + browseFlag + NEWLINE + 
					"filter = " + filter + NEWLINE + 
					"firstResult = " + firstResult + NEWLINE + 
					"maxresult = " + maxResults + NEWLINE + 
					"orderby = " + orderBy + NEWLINE
					);
		  	// A requested count of zero is replaced by 999, so the paging helpers always get a
		  	// positive window.
		  	maxResults = maxResults == 0 ? 999 : maxResults;		 
		  BrowseResult result = null;
		  
         try {
             // Object IDs are "@"-separated paths below the root "0"
             String[] objectID = containerId.split("@");
             if (objectID == null)
            	 return null;
             
             // Only the bare ID "0" reaches browseRoot.
             if (objectID.length == 1 && objectID[0].equals(RootID))
            	 result = browseRoot(containerId, browseFlag);
             
             else if (objectID.length == 2 && objectID[1].equals("1") || containerId.equals("music")){
            	 result = browseMusicDir(containerId, browseFlag);
            	 mLog.d("browseMusicDir", "containerID = " + containerId + NEWLINE  +
            			 "browseFlag = " + browseFlag + NEWLINE 
						);
             }   
             else if (objectID.length == 3){
                 // The third segment selects the folder: 1 is albums, 2 is artists, 4 is all
                 // tracks, and 3 (playlists) builds nothing, so it ends as an empty result.
                 if (objectID[2].equals("1"))
                	 result = browseAlbumDir(containerId, browseFlag, firstResult, maxResults);
                 else if (objectID[2].equals("2")){
                	 result = browseArtistDir(containerId, browseFlag, firstResult, maxResults);
                 }
                 else if (objectID[2].equals("3")){
                	 //playlist
                 }
                 else if (objectID[2].equals("4"))
                 {
                	 result = browseAllTrackDir(containerId, browseFlag, firstResult, maxResults);
                 }
                	 
             }
             else if (objectID.length == 4){
            	 // Four segments mean one album or one artist, for example "0@1@1@17" for album
            	 // key 17. A key that itself holds "@" splits into more segments and matches no
            	 // branch.
            	 if (objectID[2].equals("1"))
            		 result = browseAlbumTrackDir(containerId, browseFlag);
            	 else if (objectID[2].equals("2"))
            		 result = browseArtistTrackDir(containerId, browseFlag);
            	 else if (objectID[2].equals("3")){
            		 
            	 }
             }

             
             // Single track IDs look like "0@1@4I<trackId>"
             if (objectID.length == 3
            		 && objectID[2].contains("I"))
             {
            	 mLog.i(TAG, "==============================get browseITEM");
            	 	// This runs after the dispatch above and overwrites its result. For
            	 	// "0@1@4I123" the split gives three parts, the third "4I123" matches none of
            	 	// "1" to "4", and the track lookup is done here.
            	 	result = browseITEM(containerId, browseFlag);
             }
                                 
             // Unknown IDs, and helpers that found no rows, produce an empty DIDL document with
             // zero counts rather than a null result.
             if (result == null) {
                 result = new BrowseResult(new DIDLParser().generate(new DIDLContent()), 0, 0);
             }
             
             
                     
         } catch (Exception ex) {
             // Any failure, including cursor errors while building items, is reported to the
             // control point as CANNOT_PROCESS with the exception text.
             throw new ContentDirectoryException(
                     ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
         }
		
		return result;
	}
    
    /**
     * Ignores containerId, filter and orderBy. It only looks for a UPnP class name inside the
     * criteria string and returns the matching top-level folder listing, paged by firstResult and
     * maxResults.
     */
    @Override
    public BrowseResult search(String containerId,
                               String searchCriteria, String filter,
                               long firstResult, long maxResults,
                               SortCriterion[] orderBy) throws ContentDirectoryException {
        
    	
    	mLog.d("search", "containerID = " + containerId + NEWLINE  +
				"searchCriteria = " + searchCriteria + NEWLINE + 
				"filter = " + filter + NEWLINE + 
				"firstResult = " + firstResult + NEWLINE + 
				"maxresult = " + maxResults + NEWLINE 
			);
    	// Every search is answered as a DIRECT_CHILDREN browse of the matched folder, and it
    	// starts a timer for the log line below.
    	BrowseFlag browseFlag = BrowseFlag.DIRECT_CHILDREN;
    	long searchstarttime = System.currentTimeMillis();
    	BrowseResult result = null;
    	try {
			// A null criteria string gives an empty result whose fourth argument, the update ID,
			// is 0.
			if ( searchCriteria == null){
				result = new BrowseResult(new DIDLParser().generate(new DIDLContent()), 0, 0, 0);
			}
			else if (searchCriteria.contains("object.container.album.musicAlbum"))
			{
				// The checks run in this order, so criteria naming both albums and audio items
				// return albums. Unlike browse, a maxResults of zero is passed through unchanged.
				result = browseAlbumDir(AlbumID, browseFlag, firstResult, maxResults);
			}
			else if (searchCriteria.contains("object.container.person.musicArtist"))
			{
				result = browseArtistDir(ArtistID, browseFlag, firstResult, maxResults);
			}
			else if (searchCriteria.contains("object.container.playlistContainer"))
			{
				// Playlist searches always return an empty document.
				result = new BrowseResult(new DIDLParser().generate(new DIDLContent()), 0, 0, 0);	
			}
			else if (searchCriteria.contains("object.item.audioItem"))
			{
				// Audio-item searches return the All Tracks listing, with track items built by
				// getMusicTrackByCursor2.
				result = browseAllTrackDir(AllTracksID, browseFlag, firstResult, maxResults);
			}
			if (result == null)
				result = new BrowseResult(new DIDLParser().generate(new DIDLContent()), 0, 0, 0);				
			
	    	mLog.d("search", "search time = " +  ( System.currentTimeMillis() - searchstarttime));
			return  result;
		} catch (final Exception ex) {
			mLog.e("search", "search Exception : " + ex);
            throw new ContentDirectoryException(
                    ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
        }
    }

  
  
 
    /**
     * Loads a classpath resource through the thread's context class loader and returns its text
     * from IO.readLines. Any read failure is rethrown unchecked, and errors while closing are
     * ignored.
     */
    protected String readResource(String resource) {
        InputStream is = null;
        try {
            is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(resource);
            return IO.readLines(is);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the album container ID, for example key "17" gives "0@1@1@17"; browse later routes
     * that ID to browseAlbumTrackDir, which strips the same prefix.
     */
    private String getAlbumID(String albumKey)
    {
    	return AlbumID + "@" + albumKey;
    }
    
    private String getArtistID(String artistKey)
    {
    	return ArtistID + "@" + artistKey;
    }
    
    /**
     * Answers only for ID "0" and only for the METADATA and DIRECT_CHILDREN flags; anything else
     * returns null.
     */
    private BrowseResult browseRoot(String containerId, BrowseFlag browseFlag) throws Exception{
    	
    	BrowseResult result = null;
    	
        if (containerId.equals(RootID) && browseFlag.equals(BrowseFlag.METADATA)) {
            DIDLContent didl = new DIDLContent();
            // The root's parent is "-1", and its child count is left null.
            didl.addContainer(new Container(RootID, RootRootID, Root, null, new DIDLObject.Class("object.container"),null, true,
                    emptyClassList, emptyClassList, null));

            result =  new BrowseResult(new DIDLParser().generate(didl), 1, 1, 2);
           
        } else if (containerId.equals(RootID) && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
        	DIDLContent didl = new DIDLContent();
            // The Music container advertises four children, matching the four folders that
            // browseMusicDir lists.
            didl.addContainer(new Container(MusicID, RootID, Music, null, new DIDLObject.Class("object.container"),4, true,
                    emptyClassList, emptyClassList, null));
           
            result =  new BrowseResult(new DIDLParser().generate(didl), 1, 1, 2);
        }
        
        return result;
    }
    
    /**
     * Handles "0@1" and the "music" alias alike. METADATA describes the Music folder itself, and
     * DIRECT_CHILDREN lists the four subfolders with child counts taken from the database.
     */
    private BrowseResult browseMusicDir(String containerId, BrowseFlag browseFlag) throws Exception
    {
        BrowseResult result = null;
        
    	LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
        // The helper's loadLocalMusicInfo runs before the three counts are read, and the counts
        // are read whichever flag was asked for.
        musicDBHelper.loadLocalMusicInfo();
    	int trackCount = musicDBHelper.getTrackCount();
    	
    	int albumCount = musicDBHelper.getAlbumCount();
    	
    	int artistCount = musicDBHelper.getArtistCount();
        
    	if ( (containerId.equals(MusicID) || containerId.equals("music")) && browseFlag.equals(BrowseFlag.METADATA)	){
    		
    		DIDLContent didl = new DIDLContent();
            didl.addContainer(new Container(MusicID, RootID, Music, null, new DIDLObject.Class("object.container"),null, true,
                    emptyClassList, emptyClassList, null));
    		result =  new BrowseResult(new DIDLParser().generate(didl), 1, 1, 2);
    		
    	} else if ((containerId.equals(MusicID) || containerId.equals("music")) && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
    		
    		DIDLContent didl = new DIDLContent();
    		didl.addContainer(new Container(AlbumID, MusicID, Album, null, new DIDLObject.Class("object.container"),albumCount, true,
                    emptyClassList, emptyClassList, null));
    		didl.addContainer(new Container(ArtistID, MusicID, Artist, null, new DIDLObject.Class("object.container"),artistCount, true,
                    emptyClassList, emptyClassList, null));
    		
    		// Playlists always reports zero children, consistent with browse and search returning
    		// nothing for it.
    		didl.addContainer(new Container(PlaylistsID, MusicID, Playlists, null, new DIDLObject.Class("object.container"),0, true,
                    emptyClassList, emptyClassList, null));
    		
    		didl.addContainer(new Container(AllTracksID, MusicID, AllTracks, null, new DIDLObject.Class("object.container.storageFolder"),trackCount, true,
                    emptyClassList, emptyClassList, null));
    		
    		// Reports four returned, four total and update ID 2.
    		result =  new BrowseResult(new DIDLParser().generate(didl), 4, 4, 2);
    	}
    	
    	
    	return result;
    	
    }
    
    /**
     * Lists every track row from getLocalMediaServerMusicInfo as items, one page at a time; an
     * empty table returns null, which browse turns into an empty result.
     */
    private BrowseResult browseAllTrackDir(String containerId, BrowseFlag browseFlag, long firstResult, long maxResults) throws Exception
    {
    	
	    BrowseResult result = null;
	    
        LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
	    Cursor cursor = musicDBHelper.getLocalMediaServerMusicInfo();
	    int count = 0;
	    if (cursor != null ){
	    	count = cursor.getCount();
	    	cursor.moveToFirst();
	    }
		// Both the null-cursor case and the empty-cursor case arrive here with count 0.
		if (count == 0){
	    	cursor.close();
            return null;
	    }
		
    	if ( (containerId.equals(AllTracksID)) && browseFlag.equals(BrowseFlag.METADATA)	){
    		
    		
    		DIDLContent didl = new DIDLContent();
            didl.addContainer(new Container(AllTracksID, MusicID, AllTracks, null, new DIDLObject.Class("object.container.storageFolder"),null, true,
                    emptyClassList, emptyClassList, null));
            
    		// The single All Tracks container is reported with the track count in both count
    		// fields.
    		result =  new BrowseResult(new DIDLParser().generate(didl), count, count, 1);
    		
    	} else if ((containerId.equals(AllTracksID)) && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
    		DIDLContent didl = new DIDLContent();
    		// Art paths are looked up once per listing from the shared cache, not once per track.
    		HashMap<String, String> AlbumArtHashMap = loadAlbumArtToHashMap(musicDBHelper);   		
    		// The page starts at firstResult. With 10 tracks, firstResult 10 fails this test and
    		// returns no items, but the total still reads 10.
    		if((firstResult + 1 <= count )
    				&& firstResult >= 0
    				)
    		{
    			// When the window reaches the end, the rows run to the last one: with 10 tracks,
    			// firstResult 8 and maxResults 5, 8 + 5 >= 10, so rows 8 and 9 are added.
    			if (firstResult + maxResults >= count)
    			{
    				cursor.moveToPosition((int) firstResult);
    				do{
    					didl.addItem(getMusicTrackByCursor2(cursor, AlbumArtHashMap));
    				}while(cursor.moveToNext());	    			
    			}
    			else
    			{
    				// Otherwise exactly maxResults rows are added: firstResult 2 and maxResults 3
    				// add rows 2, 3 and 4, and the loop stops once the position reaches 5.
    				cursor.moveToPosition((int) firstResult);
    				do{
    					didl.addItem(getMusicTrackByCursor2(cursor, AlbumArtHashMap));
    					cursor.moveToNext();
    				}while(cursor.getPosition() != (firstResult + maxResults));	    			
    			}
    			
    		}
    		long numberResult = 0 ;

			if (didl.getItems() != null)
				numberResult = didl.getItems().size();
    		// The returned count is the number of items actually added, while the total is the
    		// full track count, so control points can page through the list.
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberResult , count, 1);    		
    	}
    	// The cursor is closed on both flag paths before returning.
    	cursor.close();
    	return result;
    	
    }
    
	/**
	 * Turns the cursor's current row into a MusicTrack without moving the cursor. It reads the ID,
	 * MIME type, track number, album art, tags, size, duration and file path, and raises
	 * URISyntaxException if the art link is not a valid URI.
	 */
	private MusicTrack getMusicTrackByCursor2(final Cursor cursor, final HashMap<String, String> AlbumArtHashMap) throws URISyntaxException {
		URI artUri = null;
		LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
		
		// The item ID is "0@1@4I" followed by the row _ID, the same form that browse detects and
		// browseITEM strips.
		String mCurrentID = AllTracksID + "I" + cursor.getString(cursor.getColumnIndex(musicDBHelper._ID));
		String mime_type = cursor.getString(cursor.getColumnIndex(musicDBHelper.MIME_TYPE));	
		int mTrackNumber = cursor.getInt(cursor.getColumnIndex(musicDBHelper.TRACK));

		String album_id = cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM_ID));		
		// The album-art path comes from the cache using the row's ALBUM_ID; a null link leaves the
		// item without an art URI.
		String artLink = Utility.createLink(AlbumArtHashMap.get(album_id), "image/png");
		if (artLink != null )
			artUri = new URI(artLink);

		String mTitle = cursor.getString(cursor.getColumnIndex(musicDBHelper.TITLE));
		String mArtistName = cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST));
		String mAlbumName = cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM));
		Long mSize = cursor.getLong(cursor.getColumnIndex(musicDBHelper.SIZE));
		Long mDuration = cursor.getLong(cursor.getColumnIndex(musicDBHelper.DURATION));
	
		// The duration in milliseconds is formatted as hours, minutes and seconds. For
		// example, 185000 ms is shown as "0:03:05".
	    String displayDuration = String.format(Locale.US, "%d:%02d:%02d",
	    		mDuration / 3600000, (mDuration / 60000) % 60, (mDuration / 1000) % 60);
		
		String mTrackURIPath = cursor.getString(cursor.getColumnIndex(musicDBHelper.DATA));
		
		try {
			// Only WAV files open the track file. The "audio/x-wav" type is replaced by an L16
			// type that carries the rate and channel count read from the header.
			if ( mime_type.equals("audio/x-wav") ){
				DataInputStream in = new DataInputStream(new FileInputStream(mTrackURIPath));
				byte[] header = new byte[44]; // this is a place to store the RIFF header from the wave file.
				in.skip(0);
				in.read(header);
	
				// The sample rate is the little-endian 32-bit value at bytes 24 to 27 of the RIFF
				// header, and the channel count is the low byte at offset 22. For example, bytes
				// 0x44 and 0xAC give 0x44 + 0xAC*256 = 44100, which produces
				// "audio/L16;rate=44100;channels=2" for a stereo file.
				mime_type = "audio/L16;rate=" + ( ((0xFF)&header[24]) + (((0xFF)&header[25])*256) + (((0xFF)&header[26])*65536) + (((long) ((0xFF)&header[27]))*16777216L) ) + ";channels=" + (0xFF & header[22]);
				in.close();
			}
		} catch (Exception e) 
		{
			// If the file cannot be read or parsed, the error is logged and the item keeps its
			// original MIME type.
			mLog.e(TAG, "getMusicTrackByCursor2 " + e);
		}
		String ru = Utility.createLink(mTrackURIPath, mime_type);
		// A protocolInfo string in the four-field form
		// protocol:network:contentFormat:additionalInfo, whose last field comes from
		// HTTPRequestHandler for the final MIME type.
		String pi = "http-get:*:"+ mime_type +":" + HTTPRequestHandler.getDLNAHeaderValue(mime_type);		

		// The parent is always All Tracks, even when the item is listed under an album or an
		// artist. The resource gets the size, the formatted duration, no bitrate, and the link
		// from Utility.createLink.
		MusicTrack musicTrack = new MusicTrack(
				mCurrentID,
				AllTracksID,
				mTitle,
				mArtistName,
				mAlbumName,
				artUri,
				new PersonWithRole(mArtistName),	
				new Res(new ProtocolInfo(pi), mSize,displayDuration, null, ru));
		musicTrack.setOriginalTrackNumber(mTrackNumber);
		return musicTrack;
	}
	
	/**
	 * Lists album containers from getLocalMediaServerAlbumInfo, using the same null-on-empty and
	 * paging rules as browseAllTrackDir.
	 */
	private BrowseResult browseAlbumDir(String containerId, BrowseFlag browseFlag, long firstResult, long maxResults) throws Exception{
	    BrowseResult result = null;
	    
	    LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
	    Cursor cursor = musicDBHelper.getLocalMediaServerAlbumInfo();
	    int numberofAlbum = 0;
	    if (cursor != null ){
	    	numberofAlbum = cursor.getCount();
	    	cursor.moveToFirst();
	    }
	    
	    if (numberofAlbum == 0){
	    	cursor.close();
	    	return null;
	    }
	    
        if ( (containerId.equals(AlbumID)) && browseFlag.equals(BrowseFlag.METADATA)	){
    		DIDLContent didl = new DIDLContent();
            // METADATA returns the Album folder with the album count as its child count, and
            // passes AlbumID as the title argument.
            didl.addContainer(new Container(AlbumID, MusicID, AlbumID, null, new DIDLObject.Class("object.container"),numberofAlbum, true,
                    emptyClassList, emptyClassList, null));
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberofAlbum, numberofAlbum, 1);
    	} else if ((containerId.equals(AlbumID)) && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
    		
    		DIDLContent didl = new DIDLContent();

    		
			// Paging works as in the track listing: an out-of-range firstResult yields no
			// containers but still reports the full album count.
			if((firstResult + 1<= numberofAlbum )
    				&& firstResult >= 0
    				){
    			if (firstResult + maxResults >= numberofAlbum){
    				cursor.moveToPosition((int) firstResult);
    				do{
    		            // Each album's ID is built from its ALBUM_ID through getAlbumID, and its
    		            // child count comes from the row's NUM column.
    		            didl.addContainer(new Container(getAlbumID(cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM_ID))),
    		            		AlbumID, cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM)), 
    		            		null, 
    		            		new DIDLObject.Class("object.container.album.musicAlbum"),
    		            		cursor.getInt(cursor.getColumnIndex(musicDBHelper.NUM)), 
    		            		true,
    		                    emptyClassList, 
    		                    emptyClassList, null));    		 		 		        
    				} while (cursor.moveToNext());    			
    			}
    			else{
    				cursor.moveToPosition((int) firstResult);
    				do{
    		            didl.addContainer(new Container(getAlbumID(cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM_ID))),
    		            		AlbumID, cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM)), 
    		            		null, 
    		            		new DIDLObject.Class("object.container.album.musicAlbum"),
    		            		cursor.getInt(cursor.getColumnIndex(musicDBHelper.NUM)), 
    		            		true,
    		                    emptyClassList, 
    		                    emptyClassList, null));    		 		 		        
    					cursor.moveToNext();
    				}while (cursor.getPosition() != firstResult + maxResults);
    			}
    				
    		}
    		long numberResult = 0 ;

			if (didl.getContainers() != null)
				numberResult = didl.getContainers().size();
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberResult , numberofAlbum, 1);   

    	}
    	
    	else {
    		
    	}
    	
    	cursor.close();
    	
    	return result;
	}
	
	/**
	 * Serves "0@1@1@<key>". METADATA describes the album and DIRECT_CHILDREN lists all its tracks,
	 * and an album with no tracks returns null.
	 */
	private BrowseResult browseAlbumTrackDir(final String containerId, final BrowseFlag browseFlag) throws Exception{
	    BrowseResult result = null;
	    
	    LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
		
		// Strips the folder prefix, so "0@1@1@17" gives "17" as the key passed to the album track
		// query.
		String albumID = containerId.replace(AlbumID + "@", "");
		Cursor cursor = musicDBHelper.getLocalMediaServerAlbumTrackInfo(albumID, null);
		int numberofTrack = 0;
		if (cursor != null ){
			numberofTrack = cursor.getCount();	    	
	    	cursor.moveToFirst();
	    }
	    
	    if (numberofTrack == 0){
	    	cursor.close();
	    	return null;
	    }
		
		// The album name is taken from the first track row, where moveToFirst left the cursor.
		String albumName = cursor.getString(cursor.getColumnIndex(musicDBHelper.ALBUM));
	    
	    if (browseFlag.equals(BrowseFlag.METADATA)){
	        DIDLContent didl = new DIDLContent();
	        didl.addContainer(new Container(containerId, AlbumID, albumName, 
	        		null, 
	        		new DIDLObject.Class("object.container.album.musicAlbum"), 
	        		numberofTrack, 
	        		true,
	                emptyClassList, 
	                emptyClassList, null));

	        result =  new BrowseResult(new DIDLParser().generate(didl), numberofTrack, numberofTrack, 1);
	    }
	    else if (browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
	    	
	        // Loads the shared art cache only on the branch that builds track items.
	        HashMap<String, String> AlbumArtHashMap = loadAlbumArtToHashMap(musicDBHelper);
	    	
	    	DIDLContent didl = new DIDLContent();
	    	cursor.moveToFirst();
	    	do
	    	{
	    		didl.addItem(getMusicTrackByCursor2(cursor, AlbumArtHashMap));
	    	} while (cursor.moveToNext());
	    	
    		// No paging is applied: every track of the album is returned, and both count fields
    		// equal the row count.
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberofTrack , numberofTrack, 1);   

   	    	
	    }
	    
    	cursor.close();
    	
    	return result;
	}
	
	/**
	 * Lists artist containers from getLocalMediaServerArtistInfo, with the same empty-result and
	 * paging behaviour as browseAlbumDir.
	 */
	private BrowseResult browseArtistDir(final String containerId, final BrowseFlag browseFlag, long firstResult, long maxResults) throws Exception{
	    BrowseResult result = null;
	    
	    LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
		Cursor cursor = musicDBHelper.getLocalMediaServerArtistInfo();			

	    int numberofArtist = 0;
	    if (cursor != null ){
	    	numberofArtist = cursor.getCount();
	    	cursor.moveToFirst();
	    }
	    
	    if (numberofArtist == 0){
	    	cursor.close();
	    	return null;
	    }
	    
	    if ( (containerId.equals(ArtistID)) && browseFlag.equals(BrowseFlag.METADATA)	){
    		DIDLContent didl = new DIDLContent();
            didl.addContainer(new Container(ArtistID, MusicID, ArtistID, null, new DIDLObject.Class("object.container"),numberofArtist, true,
                    emptyClassList, emptyClassList, null));
            result =  new BrowseResult(new DIDLParser().generate(didl), numberofArtist , numberofArtist, 1);
	    }
	    else if ((containerId.equals(ArtistID)) && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
    		
    		DIDLContent didl = new DIDLContent();
    		
			if((firstResult + 1 <= numberofArtist )
    				&& firstResult >= 0
    				){
    			if (firstResult + maxResults >= numberofArtist){
    				cursor.moveToPosition((int) firstResult);
    				do{
    		            // Artist IDs come from the ARTIST_ID column through getArtistID, for
    		            // example "0@1@2@5", and the child count comes from NUM.
    		            didl.addContainer(new Container(getArtistID(cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST_ID))),
    		            		ArtistID, cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST)), 
    		            		null, 
    		            		new DIDLObject.Class("object.container.person.musicArtist"),
    		            		cursor.getInt(cursor.getColumnIndex(musicDBHelper.NUM)), 
    		            		true,
    		                    emptyClassList, 
    		                    emptyClassList, null));    		 		 		        
    				} while (cursor.moveToNext());    			
    			} else {
    				cursor.moveToPosition((int) firstResult);
    				do{
    					didl.addContainer(new Container(getArtistID(cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST_ID))),
        		            		ArtistID, cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST)), 
        		            		null, 
        		            		new DIDLObject.Class("object.container.person.musicArtist"),
        		            		cursor.getInt(cursor.getColumnIndex(musicDBHelper.NUM)), 
        		            		true,
        		                    emptyClassList, 
        		                    emptyClassList, null));  
    					cursor.moveToNext();
    				}while(cursor.getPosition() != firstResult+maxResults);
    			}
    				
    		}
    		long numberResult = 0 ;

			if (didl.getContainers() != null)
				numberResult = didl.getContainers().size();
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberResult , numberofArtist, 1);
	    } else{
	    	
	    }

    	cursor.close();
	    return result;
	}
	
	
	/**
	 * Serves "0@1@2@<key>". METADATA describes the artist and DIRECT_CHILDREN lists every matching
	 * track, without paging.
	 */
	private BrowseResult browseArtistTrackDir(final String containerId, final BrowseFlag browseFlag) throws Exception{
	    BrowseResult result = null;
	    
	    LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
		// Removes "0@1@2@" to recover the artist key used by the track query.
		String artistID = containerId.replace(ArtistID + "@", "");
		Cursor cursor = musicDBHelper.getLocalMediaServerArtistTrackInfo(artistID, null);
		int numberofTrack = 0;	    
	    if (cursor != null ){
	    	numberofTrack = cursor.getCount();
	    	cursor.moveToFirst();
	    }
	    
	    if (numberofTrack == 0){
	    	cursor.close();
	    	return null;
	    }
	    
		// The artist name used as the container title comes from the first matching row.
		String artistName = cursor.getString(cursor.getColumnIndex(musicDBHelper.ARTIST));
	    if (browseFlag.equals(BrowseFlag.METADATA)){
	        DIDLContent didl = new DIDLContent();
	        didl.addContainer(new Container(containerId, ArtistID, artistName, 
	        		null, 
	        		new DIDLObject.Class("object.container.person.musicArtist"),
	        		numberofTrack, 
	        		true,
	                emptyClassList, 
	                emptyClassList, null));

	        result =  new BrowseResult(new DIDLParser().generate(didl), numberofTrack, numberofTrack, 1);
	    }
	    
	    else if (browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
	    	
	        HashMap<String, String> AlbumArtHashMap = loadAlbumArtToHashMap(musicDBHelper);
	    	
	    	DIDLContent didl = new DIDLContent();
	    	cursor.moveToFirst();
	    	do
	    	{
	    		didl.addItem(getMusicTrackByCursor2(cursor, AlbumArtHashMap));
	    	} while (cursor.moveToNext());
	    	
    		result =  new BrowseResult(new DIDLParser().generate(didl), numberofTrack , numberofTrack, 1);   

   	    	
	    }
	    
    	cursor.close();
    	
    	return result;
	}
	/**
	 * Fills the album-art cache on first use from getAlbumArtUri and returns the same map object
	 * on every call.
	 */
	private HashMap<String, String> loadAlbumArtToHashMap(LocalMusicDBHelper musicDBHelper)
	{
		if (hasLoadAlbumArtValue == false){
	    	AlbumArtValue.clear();
	    	Cursor albumcursor = musicDBHelper.getAlbumArtUri();	
	    	if (albumcursor != null && albumcursor.getCount() != 0)
	    	{
	    		albumcursor.moveToFirst();
	    		do{
	    			// Keys are the album rows' _ID values, which match the ALBUM_ID column that
	    			// getMusicTrackByCursor2 uses for its lookup; a duplicate key keeps the last
	    			// row's art.
	    			AlbumArtValue.put(albumcursor.getString(albumcursor.getColumnIndex(musicDBHelper._ID)), 
	    				albumcursor.getString(albumcursor.getColumnIndex(musicDBHelper.ALBUM_ART)));
	    		}while (albumcursor.moveToNext());
	    	}
	    	albumcursor.close();
	    	// Once the flag is set, later calls return the cached map without querying again for
	    	// the life of this object.
	    	hasLoadAlbumArtValue = true;
	    }
		
		return AlbumArtValue;
	}
	/**
	 * Returns a single track item for an ID such as "0@1@4I123". A missing track returns null,
	 * which browse turns into an empty result.
	 */
	private BrowseResult browseITEM(final String containerId, final BrowseFlag browseFlag) throws Exception{
	    BrowseResult result = null;
			    
        LocalMusicDBHelper musicDBHelper = MainActivity.scanMusicImpl.getLocalMusicDBHelper();
	    // Removing the "0@1@4I" prefix leaves the row _ID, "123" in the example above.
	    Cursor cursor = musicDBHelper.getLocalMediaServerTrackInfoByID(containerId.replace(AllTracksID + "I", ""));
	    if (cursor != null && cursor.getCount() != 0){
	    	cursor.moveToFirst();
	    }
	    else{
	    	cursor.close();
            return null;
	    }
		
        HashMap<String, String> AlbumArtHashMap = loadAlbumArtToHashMap(musicDBHelper);
    	
    	DIDLContent didl = new DIDLContent();
		
		do{
			didl.addItem(getMusicTrackByCursor2(cursor, AlbumArtHashMap));

		}while (cursor.moveToNext());	    			    				

		// Counts are fixed at one returned and one total, whatever number of rows the ID query
		// gave.
		result =  new BrowseResult(new DIDLParser().generate(didl), 1 , 1, 1);   
	    
    	cursor.close();

    	return result;

	}

}
