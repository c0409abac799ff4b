/*
 * Queries the device's external MediaStore audio table through a ContentResolver, limited to the
 * wav, wma and mp3 types that MimeTypeMap resolves plus audio/flac. It returns Cursors for all
 * tracks, for grouped albums or artists, or for the tracks of one album or artist. The constructor
 * builds one shared MIME selection and its argument array; every filtered query reuses them, and
 * the grouped queries add a GROUP BY clause. loadLocalMusicInfo runs three counting queries once
 * and caches the totals, which the grouped getters also refresh. Every query result is stored in
 * the single field c.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.dravovex.KEF_Remote.System.mLog;

public class LocalMusicDBHelper {

    private final String TAG = LocalMusicDBHelper.class.getSimpleName();

    private Context myCon;
    private ContentResolver cr;
    /**
     * Each query replaces this field, and close() acts only on the cursor held at that moment.
     */
    private Cursor c = null;


    private Uri MEDIA_EXTERNAL_CONTENT_URI = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private Uri ALBUM_EXTERNAL_CONTENT_URI = android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

    /**
     * Column names for callers reading the returned cursors; NUM is the alias of the count column
     * built by getCountString.
     */
    public String TITLE 			= MediaStore.Audio.Media.TITLE;
    public String DURATION 			= MediaStore.Audio.Media.DURATION;
    public String ARTIST 			= MediaStore.Audio.Media.ARTIST;
    public String _ID 				= MediaStore.Audio.Media._ID;
    public String DISPLAY_NAME 		= MediaStore.Audio.Media.DISPLAY_NAME;
    public String DATA 				= MediaStore.Audio.Media.DATA;
    public String ALBUM 			= MediaStore.Audio.Media.ALBUM;
    public String ALBUM_ID 			= MediaStore.Audio.Media.ALBUM_ID;
    public String SIZE 				= MediaStore.Audio.Media.SIZE;
    public String MIME_TYPE 		= MediaStore.Audio.Media.MIME_TYPE;
    public String ARTIST_ID 		= MediaStore.Audio.Media.ARTIST_ID;
    public String TRACK 			= MediaStore.Audio.Media.TRACK;
    public String ALBUM_ART         = MediaStore.Audio.Albums.ALBUM_ART;
    public String NUM              	= "NUM";

    private String MP3MimeType = null;
    private String WAVMimeType = null;
    private String WMAMimeType = null;
    private String FLACMimeType = null;

    private String [] supportMineTypeArgs = new String[]{MP3MimeType , WAVMimeType, WMAMimeType, FLACMimeType};

    /**
     * One "mime_type=?" term per type, joined by " or ", with MimeTypeSelectionArgs holding the
     * matching values in the same order.
     */
    private String MimeTypeSelection;
    private String [] MimeTypeSelectionArgs;
    private String AlbumTrackSelection;
    private String [] AlbumTrackSelectionArgs;
    /**
     * Keeps the types joined by the separator token, so the album and artist filters can append
     * one more value and split again.
     */
    private String mimeTypeSplit;

    /**
     * These stay 0 until a load or a grouped getter runs, and also when the query returns null.
     */
    private int trackCount = 0;
    private int albumCount = 0;
    private int artistCount = 0;

    private boolean loadFin = false;

    /**
     * The first column is "count(_id) NUM", so in a grouped query each row carries its group's
     * track count in NUM, followed by the usual track columns.
     */
    private String [] countProjection = new String[]{
            getCountString(_ID),
            TITLE,
            DURATION,
            ARTIST,
            _ID,
            DISPLAY_NAME,
            DATA,
            ALBUM,
            ALBUM_ID,
            SIZE,
            MIME_TYPE,
            ARTIST_ID,
            TRACK,
    };


    private String [] allProjection		= new String[]{ TITLE, DURATION, ARTIST, _ID, DISPLAY_NAME, DATA, ALBUM, ALBUM_ID, SIZE, MIME_TYPE, ARTIST_ID, TRACK};
    private String [] albumArtProjection		= new String[]{ _ID, ALBUM_ART};

    private String [] albumProjection		= new String[]{ TITLE, DURATION, ARTIST, _ID, DISPLAY_NAME, DATA, ALBUM, ALBUM_ID, SIZE, MIME_TYPE, ARTIST_ID, TRACK, getCountString(ALBUM_ID)};
    private String [] artistProjection		= new String[]{ TITLE, DURATION, ARTIST, _ID, DISPLAY_NAME, DATA, ALBUM, ALBUM_ID, SIZE, MIME_TYPE, ARTIST_ID, TRACK, getCountString(ARTIST_ID)};

    /**
     * The MIME selection is built here, so every query method can run straight after construction.
     */
    public LocalMusicDBHelper( Context context ) {

        myCon = context;

        cr = myCon.getContentResolver();

        initSupportMimeType();

        mLog.wtf(TAG, "");
    }

    private void initSupportMimeType(){
        // The token only separates values inside mimeTypeSplit, so a MIME type or a name
        // containing it would split wrongly.
        final String splitStr = "/BfytfDFDaad/";
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        MP3MimeType = mime.getMimeTypeFromExtension("mp3");
        WAVMimeType = mime.getMimeTypeFromExtension("wav");
        WMAMimeType = mime.getMimeTypeFromExtension("wma");
        // flac is a fixed string, so at least one type, and so one placeholder, is always present.
        FLACMimeType = "audio/flac";

        mimeTypeSplit = "";
        MimeTypeSelection = "";

        if(WAVMimeType != null) {
            mimeTypeSplit += WAVMimeType + splitStr;
            MimeTypeSelection += "mime_type=? or ";
        }
        if(WMAMimeType != null) {
            mimeTypeSplit += WMAMimeType + splitStr;
            MimeTypeSelection += "mime_type=? or ";
        }
        if(FLACMimeType != null) {
            mimeTypeSplit += FLACMimeType + splitStr;
            MimeTypeSelection += "mime_type=? or ";
        }
        // mp3 is added last with no trailing token. If it did not resolve, mimeTypeSplit ends in a
        // token, and String.split drops the empty last piece, so the argument count still equals
        // the placeholder count.
        if(MP3MimeType != null) {
            mimeTypeSplit += MP3MimeType;
            MimeTypeSelection += "mime_type=? or ";
        }

        MimeTypeSelectionArgs = mimeTypeSplit.split(splitStr);

        // Appending the token and then removing " or " plus the token strips the final " or ".
        // With four types, four "mime_type=? or " pieces become four terms joined by " or ".
        MimeTypeSelection += splitStr;
        MimeTypeSelection = MimeTypeSelection.replace(" or " + splitStr, "");
    }

    /**
     * Runs at most once until reloadLocalMusicInfo clears loadFin. Each cursor is closed as soon
     * as its size is read.
     */
    public void loadLocalMusicInfo(){

        if(loadFin){
            return;
        }

        long time = 0;
        long now = System.currentTimeMillis();

        time = now;
        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, MimeTypeSelection, MimeTypeSelectionArgs, TITLE);
        if( c != null ) {
            trackCount = c.getCount();
        }
        close();

        mLog.wtf(TAG, "trackCount = " + trackCount + " time : " + (System.currentTimeMillis() - time) );

        time = System.currentTimeMillis();
        // With GROUP BY in the selection, each row is one album, so getCount() counts distinct
        // album_id values rather than tracks.
        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, getGroupByString(ALBUM_ID), MimeTypeSelectionArgs, TITLE);
        if( c != null ) {
            albumCount = c.getCount();
        }
        close();

        mLog.wtf(TAG, "albumCount = " + albumCount + " time : " + (System.currentTimeMillis() - time) );

        time = System.currentTimeMillis();
        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, getGroupByString(ARTIST_ID), MimeTypeSelectionArgs, TITLE);
        if( c != null ) {
            artistCount = c.getCount();
        }
        close();

        mLog.wtf(TAG, "artistCount = " + artistCount + " time : " + (System.currentTimeMillis() - time) );

        time = System.currentTimeMillis();
        loadFin = true;
    }

    public void reloadLocalMusicInfo(){
        loadFin = false;
        loadLocalMusicInfo();
    }

    /**
     * A null name returns the grouped album list; otherwise it returns the tracks of the album
     * with exactly that name.
     */
    public Cursor getLocalMediaServerAlbumInfo(String albumName){
        if(albumName == null){
            c = getLocalMediaServerAlbumInfo();
        }else {
            c = getLocalMediaServerAlbumTrackInfo(null, albumName);
        }

        return c;
    }

    /**
     * One row per album, sorted by album name; it also refreshes albumCount.
     */
    public Cursor getLocalMediaServerAlbumInfo(){
        long time = System.currentTimeMillis();
        c = query(MEDIA_EXTERNAL_CONTENT_URI, countProjection, getGroupByString(ALBUM_ID), MimeTypeSelectionArgs, ALBUM);
        if( c != null ) {
            albumCount = c.getCount();
        }

        mLog.wtf(TAG, "albumCount = " + albumCount + " time : " + (System.currentTimeMillis() - time) );

        return c;
    }

    /**
     * A null id filters by album name, and a null name filters by album id. If both are null, the
     * id branch runs last and its argument becomes the text "null". If neither is null, the
     * selection stays null and every track is returned.
     */
    public Cursor getLocalMediaServerAlbumTrackInfo(String albumId, String albumName){
        final String splitStr = "/BfytfDFDaad/";
        AlbumTrackSelection = null;
        AlbumTrackSelectionArgs = null;
        if(albumId == null){
            AlbumTrackSelection = "(" + MimeTypeSelection + ") and " + ALBUM+ "=?";
            // With all four types resolved, mimeTypeSplit plus the token plus "Blue" splits into
            // five values: four MIME types for the four placeholders, then "Blue" for ALBUM=?.
            AlbumTrackSelectionArgs = (mimeTypeSplit + splitStr + albumName).split(splitStr);
        }

        if(albumName == null){
            AlbumTrackSelection = "(" + MimeTypeSelection + ") and " + ALBUM_ID+ "=?";
            AlbumTrackSelectionArgs = (mimeTypeSplit + splitStr + albumId).split(splitStr);
        }

        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, AlbumTrackSelection, AlbumTrackSelectionArgs, TRACK);

        return c;
    }

    public Cursor getLocalMediaServerArtistInfo(String artistName){
        if(artistName == null){
            c = getLocalMediaServerArtistInfo();
        }else {
            c = getLocalMediaServerArtistTrackInfo(null, artistName);
        }

        return c;
    }

    public Cursor getLocalMediaServerArtistInfo(){

        long time = System.currentTimeMillis();
        c = query(MEDIA_EXTERNAL_CONTENT_URI, countProjection, getGroupByString(ARTIST_ID), MimeTypeSelectionArgs, ARTIST);
        if( c != null ) {
            artistCount = c.getCount();
        }

        mLog.wtf(TAG, "artistCount = " + artistCount + " time : " + (System.currentTimeMillis() - time) );

        return c;
    }

    /**
     * Works like the album version but keys on artist name or artist id and sorts by title. It
     * reuses the AlbumTrackSelection fields.
     */
    public Cursor getLocalMediaServerArtistTrackInfo(String artistId, String artistName){
        final String splitStr = "/BfytfDFDaad/";
        AlbumTrackSelection = null;
        AlbumTrackSelectionArgs = null;
        if(artistId == null){
            AlbumTrackSelection = "(" + MimeTypeSelection + ") and " + ARTIST+ "=?";
            AlbumTrackSelectionArgs = (mimeTypeSplit + splitStr + artistName).split(splitStr);
        }

        if(artistName == null){
            AlbumTrackSelection = "(" + MimeTypeSelection + ") and " + ARTIST_ID+ "=?";
            AlbumTrackSelectionArgs = (mimeTypeSplit + splitStr + artistId).split(splitStr);
        }

        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, AlbumTrackSelection, AlbumTrackSelectionArgs, TITLE);

        return c;
    }

    public Cursor getLocalMediaServerMusicInfo(){
        long time = System.currentTimeMillis();

        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, MimeTypeSelection, MimeTypeSelectionArgs, TITLE);
        if( c != null ) {
            trackCount = c.getCount();
        }

        mLog.wtf(TAG, "trackCount = " + trackCount + " time : " + (System.currentTimeMillis() - time) );

        return c;
    }

    /**
     * Matches on _id alone, without the MIME filter, so any audio row with that id is returned.
     */
    public Cursor getLocalMediaServerTrackInfoByID(String id){
        AlbumTrackSelection = _ID + "=?";
        AlbumTrackSelectionArgs = new String[]{id};

        c = query(MEDIA_EXTERNAL_CONTENT_URI, allProjection, AlbumTrackSelection, AlbumTrackSelectionArgs, TITLE);

        return c;
    }

    public Cursor getAlbumArtUri(){
        c = query(ALBUM_EXTERNAL_CONTENT_URI, albumArtProjection, null,  null, null);
        return c;
    }

    /**
     * Returns "" when the query returns null or throws. An unknown id leaves the cursor empty, so
     * getString throws, the exception is caught, and "" is returned. c is cleared first, so the
     * close() in finally closes only this lookup's cursor.
     */
    public String getAlbumArtUriByAlbumID(String id){
        c = null;
        String uri = "";

        try {
            AlbumTrackSelection = _ID + "=?";
            AlbumTrackSelectionArgs = new String[]{id};
            c = query(ALBUM_EXTERNAL_CONTENT_URI, albumArtProjection, AlbumTrackSelection, AlbumTrackSelectionArgs, null);
            if (c != null) {
                c.moveToFirst();
                uri = c.getString(c.getColumnIndex(ALBUM_ART));
            }
        }catch (Exception e){
            mLog.wtf(TAG, "getAlbumArtUriByAlbumID error " + e);
        }finally {
            close();
        }

        return uri;
    }

    public int getTrackCount(){
        return trackCount;
    }

    public int getAlbumCount(){
        return albumCount;
    }

    public int getArtistCount(){
        return artistCount;
    }

    /**
     * For _id this gives "count(_id) NUM".
     */
    private String getCountString(String str){
        return "count(" + str + ")" + " " + NUM;
    }

    // closes the selection's bracket early so a GROUP BY can be appended through the selection argument
    private String getGroupByString(String str){
        // With two resolved types and ALBUM_ID, this gives "mime_type=? or mime_type=?) GROUP BY
        // (album_id", and the arguments stay MimeTypeSelectionArgs.
        return MimeTypeSelection + ") GROUP BY (" + str;
    }

    /**
     * ContentResolver.query can return null, which is why callers check c before use.
     */
    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        mLog.w(TAG, TAG + " open_db");
        return cr.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Clearing c makes a repeated call do nothing. It closes only the cursor stored last, which
     * may be one already returned to a caller.
     */
    public void close(){
        if( c != null ) {
            c.close();
            c = null;
            mLog.w(TAG, TAG + " close_db");
        }
    }
}
