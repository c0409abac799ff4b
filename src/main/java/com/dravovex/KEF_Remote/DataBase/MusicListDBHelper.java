/*
 * Caches a music list in SQLite, one table per media server, with the local library in table "T0".
 * The table is filled either from a MediaStore cursor or from a UPnP DIDL browse result, and it is
 * read back as track, album and artist lists, searches and single-track lookups. Each database
 * operation is wrapped in a Runnable and submitted to the shared executor, and the caller spins on
 * the Future until it is done, so every call is synchronous for the caller but runs on a pool
 * thread. The database handle db and the cursor c are instance fields shared between the caller
 * and the pool threads. Call initDataBase first to drop and recreate the table, then an insert
 * method, then the queries.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.MediaStore;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.item.MusicTrack;

public class MusicListDBHelper extends SQLiteOpenHelper
{
  private final String TAG = MusicListDBHelper.class.getSimpleName();
  /**
   * All tables live in this one database file, opened at schema version 1.
   */
  private static String TopTabName = "Media_Server_DB";	// default DB name
  /**
   * The last cursor produced by a worker. Query methods return this same object, and close()
   * closes it, so calling close() also ends any cursor a caller still holds.
   */
  private Cursor c = null;
  /**
   * The table this helper writes to; the constructor replaces it with "T0" for the local server.
   */
  private String TAB_NAME = "";

  private String CREATE_TAB = null;
  private String DROP_TAB = null;

  /**
   * Opened lazily inside workers with getWritableDatabase and set back to null by close(), so each
   * operation after a close reopens it.
   */
  private SQLiteDatabase db = null;

  private final String ID = "ID";
  private final String Title = "Title";
  private final String Creator = "Creator";
  private final String Album = "Album";
  private final String AlbumArtUri = "AlbumArtUri";
  private final String Value = "Value";
  private final String Duration = "Duration";
  private final String Size = "Size";
  private final String Bitrate = "Bitrate";
  private final String OriginalTrackNumber = "OriginalTrackNumber";
  private final String MimeType = "MimeType";
  private final String ArtistDirID = "ArtistDirID";
  private final String AlbumDirID = "AlbumDirID";
  /**
   * TitleIndex, AlbumIndex and CreatorIndex hold a single first-letter key built by getFirstString
   * and are used only for sorting.
   */
  private final String TitleIndex = "TitleIndex";
  private final String AlbumIndex = "AlbumIndex";
  private final String CreatorIndex = "CreatorIndex";
  /**
   * A single instance is reused by every query, and each getCursor call overwrites its fields, so
   * queries on one helper must not overlap.
   */
  private CursorClass cursorClass = new CursorClass();

  /**
   * A shared pool taken from a static field of UPNPPlayerServer; every read and write of this
   * helper runs on it.
   */
  private ExecutorService MusicListDbPool;

  /**
   * A null tabName, a missing UPNP_PROCESSOR, or a tabName that the processor reports as the local
   * server all map to "T0". Any other tabName is pasted into SQL text unchanged, so it must be a
   * valid SQLite table name.
   */
  public MusicListDBHelper(Context context, String tabName)
  {
    super(context, TopTabName, null, 1);
    TAB_NAME = tabName;

    if (tabName == null)
      TAB_NAME = "T0";
    else
    {
      if (MainActivity.UPNP_PROCESSOR == null || MainActivity.UPNP_PROCESSOR.isDMSLocal(tabName))
        TAB_NAME = "T0";
    }

    DROP_TAB = "DROP TABLE IF EXISTS " + TAB_NAME;
    // _id is the autoincrement row key, and the query methods that skip column 0 rely on it being
    // the first column; ID holds the server object id, not this row key.
    CREATE_TAB = "CREATE TABLE IF NOT EXISTS " + TAB_NAME + "(_id integer primary key autoincrement," + ID + " text," + Title + " text," + Creator + " text,"
        + Album + " text," + AlbumArtUri + " text," + Value + " text," + Duration + " text," + Size + " Long," + OriginalTrackNumber + " integer," + TitleIndex
        + " char," + AlbumIndex + " char," + CreatorIndex + " char)";

    MusicListDbPool = UPNPPlayerServer.MusicListDbPool;

    mLog.wtf(TAG, "MusicListDBHelper creat tabName " + tabName);
  }

  /**
   * Stores the handle only. No tables are created when the file is first opened; initDataBase
   * creates them.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    this.db = db;
  }

  /**
   * The version stays 1, so no migration steps are defined.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {

  }

  /**
   * Drops and recreates this helper's table, so all cached rows are lost. Errors are logged and
   * not rethrown.
   */
  public void initDataBase()
  {
    // The Thread object is never started; the pool only calls its run().
    Thread task = new Thread()
    {
      public void run()
      {
        if (db == null)
          db = getWritableDatabase();
        try
        {
          mLog.wtf(TAG, "DROP_TAB : " + DROP_TAB);
          db.execSQL(DROP_TAB);

          mLog.wtf(TAG, "CREATE_TAB : " + CREATE_TAB);
          db.execSQL(CREATE_TAB);
        }
        catch (Exception e)
        {
          mLog.w(TAG, "onCreate fail: " + e);
        }
      }
    };

    Future<?> future = MusicListDbPool.submit(task);

    // Spins without sleeping until the worker finishes, which makes the call blocking. The
    // Future's result is never read.
    while (!future.isDone())
    {
    }
  }

  /**
   * Copies MediaStore audio rows into the table in one transaction. The cursor must expose the
   * MediaStore column names looked up below; the map gives an album-art URI for each album id.
   */
  public void insertAllListItem(Cursor c, HashMap<String, String> AlbumArtValue)
  {
    final Cursor cursor = c;
    final HashMap<String, String> AlbumArtUri_Table = AlbumArtValue;

    Thread task = new Thread()
    {
      public void run()
      {
        if (db == null)
          db = getWritableDatabase();
        try
        {
          db.beginTransaction();

          mLog.wtf(TAG, "insertAllListItem beginTransaction " + TAB_NAME + " c " + cursor.getCount());

          String INSERT_CONTENT = "insert into " + TAB_NAME + "(" + ID + "," + Title + "," + Creator + "," + Album + "," + AlbumArtUri + "," + Value + "," + Duration
              + "," + Size + "," + OriginalTrackNumber + "," + TitleIndex + "," + AlbumIndex + "," + CreatorIndex + ")" + " values(?,?,?,?,?,?,?,?,?,?,?,?)";

          int iColmTitle = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
          int iColmArtist = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
          int iColmID = cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
          int iColmAlbum = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
          int iColmAlbumId = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
          int iColmValue = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
          int iColmDuration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
          int iColmSize = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
          int iColmOriginalTrackNumber = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK);

          // Durations are in milliseconds, formatted as minutes and seconds in UTC so that no
          // time-zone offset is added. For example, 245000 ms becomes "04:05", and the hour part
          // is dropped, so 3900000 ms (65 minutes) becomes "05:00".
          SimpleDateFormat format = new SimpleDateFormat("mm:ss");
          format.setTimeZone(TimeZone.getTimeZone("UTC"));
          String Item_Title;
          String Item_Creator;
          String Item_ID;
          String Item_Album;
          String Item_AlbumArtUri;
          String Item_Value;
          String Item_Duration;
          Long Item_Size;
          int Item_OriginalTrackNumber;
          String Item_TitleIndex;
          String Item_AlbumIndex;
          String Item_CreatorIndex;

          for (Boolean succeed = cursor.moveToFirst(); succeed; succeed = cursor.moveToNext())
          {
            Item_Title = cursor.getString(iColmTitle);
            Item_Title = (Item_Title == null) ? "" : Item_Title;
            Item_Creator = cursor.getString(iColmArtist);
            Item_Creator = (Item_Creator == null) ? "" : Item_Creator;
            // Builds the object id from the MediaStore _id; _id 57 becomes "0@1@4I57".
            Item_ID = "0" + "@" + "1" + "@" + "4I" + cursor.getString(iColmID);
            Item_ID = (Item_ID == null) ? "" : Item_ID;
            Item_Album = cursor.getString(iColmAlbum);
            Item_Album = (Item_Album == null) ? "" : Item_Album;

            String AlbumKey = cursor.getString(iColmAlbumId);
            // An album id that is missing from the map yields null, which is stored as NULL in
            // AlbumArtUri.
            Item_AlbumArtUri = AlbumArtUri_Table.get(AlbumKey);

            Item_Value = cursor.getString(iColmValue);

            // skip entries whose file is missing on disk
            if (Item_Value == null || !new File(Item_Value).exists())
              continue;

            Item_Duration = format.format(cursor.getLong(iColmDuration));
            Item_Duration = (Item_Duration == null) ? "" : Item_Duration;
            Item_Size = cursor.getLong(iColmSize);
            Item_OriginalTrackNumber = cursor.getInt(iColmOriginalTrackNumber);

            Item_TitleIndex = getFirstString(Item_Title);
            Item_AlbumIndex = getFirstString(Item_Album);
            Item_CreatorIndex = getFirstString(Item_Creator);

            // Rows whose size is zero or negative are not inserted, even though their file exists.
            if (Item_Size > 0)
              db.execSQL(
                INSERT_CONTENT,
                new Object[]
                {   Item_ID, Item_Title, Item_Creator, Item_Album, Item_AlbumArtUri, Item_Value, Item_Duration, Item_Size, Item_OriginalTrackNumber,
                    Item_TitleIndex, Item_AlbumIndex, Item_CreatorIndex });
          }

          mLog.wtf(TAG, "insertAllListItem setTransactionSuccessful");
          // The transaction is marked successful only if the loop finishes without throwing.
          db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
          mLog.e(TAG, "Exception" + e);
          close();
        }
        finally
        {
          mLog.wtf(TAG, "insertAllListItem endTransaction");
          // endTransaction commits if the transaction was marked successful and rolls back
          // otherwise; the following close() makes the next operation reopen the database.
          db.endTransaction();
          close();
        }
      }
    };

    Future<?> future = MusicListDbPool.submit(task);

    while (!future.isDone())
    {
    }
  }

  /**
   * Inserts the items of a UPnP browse result in one transaction. Only items of class musicTrack
   * with a resource value and an accepted MIME type are stored.
   */
  public void insertAllListItem(DIDLContent didl)
  {
    final DIDLContent content = didl;

    Thread task = new Thread()
    {
      public void run()
      {

        if (db == null)
          db = getWritableDatabase();
        try
        {
          db.beginTransaction();

          mLog.wtf(TAG, "insertAllListItem beginTransaction " + TAB_NAME + " didl " + content.getItems().size());

          int size = content.getItems().size();
          String item_Class;

          String INSERT_CONTENT = "insert into " + TAB_NAME + "(" + ID + "," + Title + "," + Creator + "," + Album + "," + AlbumArtUri + "," + Value + "," + Duration
              + "," + Size + "," + OriginalTrackNumber + "," + TitleIndex + "," + AlbumIndex + "," + CreatorIndex + ")" + " values(?,?,?,?,?,?,?,?,?,?,?,?)";

          SimpleDateFormat SIMPLE_DATE_MILLISECOND = new SimpleDateFormat("HH:mm:ss.SSS");
          SimpleDateFormat SIMPLE_DATE_SECOND = new SimpleDateFormat("HH:mm:ss");
          SimpleDateFormat SIMPLE_DATE_MINSECOND = new SimpleDateFormat("mm:ss");

          String item_Title;
          String item_Duration;
          String item_Creator;
          String item_Album;
          String item_ID;
          String item_AlbumArtUri;
          String item_Value;
          String item_MimeType;
          Long item_Size;
          int item_OriginalTrackNumber;

          String item_TitleIndex;
          String item_AlbumIndex;
          String item_CreatorIndex;

          Date duration;

          for (int index = 0; index < size; index++)
          {
            // The class string must match exactly; containers and other item classes are skipped.
            item_Class = content.getItems().get(index).getClazz().getValue();
            if (item_Class.equals("object.item.audioItem.musicTrack"))
            {
              MusicTrack musicTrack = (MusicTrack) content.getItems().get(index);

              item_Title = musicTrack.getTitle();
              item_Title = (item_Title == null) ? "" : item_Title;
              item_Creator = musicTrack.getCreator();
              item_Creator = (item_Creator == null) ? "" : item_Creator;
              item_ID = musicTrack.getId();
              item_ID = (item_ID == null) ? "" : item_ID;
              item_Album = musicTrack.getAlbum();
              item_Album = (item_Album == null) ? "" : item_Album;

              // Uses the first albumArtURI property. An empty string is stored when it is absent,
              // where the cursor path would store NULL.
              URI AlbumArtUri = musicTrack.getFirstPropertyValue(org.fourthline.cling.support.model.DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
              item_AlbumArtUri = "";
              if (AlbumArtUri != null)
                item_AlbumArtUri = AlbumArtUri.toString();

              item_Value = musicTrack.getFirstResource().getValue();
              item_MimeType = null;
              // Any failure while reading the protocol info leaves the MIME type null, and the
              // check below treats null as accepted.
              try
              {
                item_MimeType = musicTrack.getFirstResource().getProtocolInfo().getContentFormatMimeType().toString();
              }
              catch (Exception e)
              {
              }

              if (item_Value != null)
              {
                // A substring test, so "audio/mpeg" and "audio/flac" pass, while "audio/ogg" fails
                // and the item is skipped.
                boolean bSuppot = item_MimeType == null ? true : (item_MimeType.contains("mpeg") || item_MimeType.contains("mp4") || item_MimeType.contains("wma")
                    || item_MimeType.contains("flac") || item_MimeType.contains("audio/l16") || item_MimeType.contains("wav"));

                if (!bSuppot)
                {
                  mLog.e(TAG, "insertAllListItem unsuppust file mimetype : " + item_MimeType);
                  continue;
                }

                item_Duration = musicTrack.getFirstResource().getDuration();
                item_Duration = (item_Duration == null) ? "" : item_Duration;

                // A value such as "0:04:05.000" is parsed as hours, minutes, seconds and
                // milliseconds. A zero hour gives "04:05", and "1:02:03.000" gives "01:02:03".
                // Text that doesn't match the pattern, such as a value without milliseconds,
                // throws and is kept as received.
                try
                {
                  duration = SIMPLE_DATE_MILLISECOND.parse(item_Duration);
                  if (duration.getHours() == 0)
                    item_Duration = SIMPLE_DATE_MINSECOND.format(duration);
                  else
                    item_Duration = SIMPLE_DATE_SECOND.format(duration);
                }
                catch (Exception e)
                {
                }

                item_Size = musicTrack.getFirstResource().getSize();
                // A missing track number is stored as 0. Unlike the cursor path, this path applies
                // no size filter.
                item_OriginalTrackNumber = (musicTrack.getOriginalTrackNumber() == null) ? 0 : musicTrack.getOriginalTrackNumber();

                item_TitleIndex = getFirstString(item_Title);
                item_AlbumIndex = getFirstString(item_Album);
                item_CreatorIndex = getFirstString(item_Creator);

                db.execSQL(
                  INSERT_CONTENT,
                  new Object[]
                  {   item_ID, item_Title, item_Creator, item_Album, item_AlbumArtUri, item_Value, item_Duration, item_Size, item_OriginalTrackNumber,
                      item_TitleIndex, item_AlbumIndex, item_CreatorIndex });
              }
            }
          }

          mLog.wtf(TAG, "insertAllListItem setTransactionSuccessful");
          db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
          mLog.e(TAG, "Exception" + e);
          close();
        }
        finally
        {
          mLog.wtf(TAG, "insertAllListItem endTransaction");
          db.endTransaction();
          close();
        }
      }
    };

    Future<?> future = MusicListDbPool.submit(task);

    while (!future.isDone())
    {
    }
  }

  /**
   * Returns a one-character sort key taken from the first character. Null or empty input gives
   * "@". Characters from '[' to 'z' are shifted down by 32, so 'b' becomes 'B'. Characters from
   * '{' to '\177' are shifted down by 64. Characters at or below '[' (for example 'B' or '3') and
   * any character above '\177' are returned unchanged.
   */
  private String getFirstString(String MusicName)
  {
    if (MusicName == null || MusicName.length() == 0)
      return "@";

    char[] chars = MusicName.toCharArray();
    char f = chars[0];
    if (f > '[')
    {
      if (f >= '[' && f <= 'z')
        f = (char) (f - 32);
      else if (f >= '{' && f <= '\177')
        f = (char) (f - 64);
    }
    return String.valueOf(f);
  }

  /**
   * Matches any title that contains KEY. Rows are sorted only by their first-letter key, so titles
   * that share a letter come back in no guaranteed order.
   */
  public Cursor searchMusicDisplayInfo(String tableName, String KEY)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, ID, Title, Creator, Album, AlbumArtUri, TitleIndex };
    String selection = Title + " LIKE ?";
    String[] selectionArgs = new String[]
    { "%" + KEY + "%" };
    String groupBy = null;
    String having = null;
    String orderBy = "upper(" + TitleIndex + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * Returns rows whose _id is greater than startPosition, sorted by the title letter key. A null
   * loadCount means no LIMIT.
   */
  public Cursor getMusicDisplayInfo(String tableName, int startPosition, Integer loadCount)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, ID, Title, Creator, Album, AlbumArtUri, TitleIndex, Duration };
    String selection = android.provider.MediaStore.Audio.Media._ID + ">?";
    String[] selectionArgs = new String[]
    { String.valueOf(startPosition) };
    String groupBy = null;
    String having = null;
    String orderBy = "upper(" + TitleIndex + ")";
    String limit = (loadCount != null) ? String.valueOf(loadCount) : null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * Looks up a single track by its object id, falling back to this helper's table when tableName
   * is null. It returns null when there is no match or the query fails. The trailing close()
   * releases the cursor and the database.
   */
  public LocalMusicTrack getMusicDisplayInfo(String tableName, String ObjectID)
  {
    String selection = ID + "=?";
    String[] selectionArgs = new String[]
    { ObjectID };

    final String table = tableName == null ? TAB_NAME : tableName;
    LocalMusicTrack item;

    c = cursorClass.getCursor(table, null, selection, selectionArgs, null, null, null, null);

    if (c == null || c.getCount() == 0)
    {
      mLog.i(TAG, "getMusicDisplayInfo c null !!!!!");
      item = null;
    }
    else
    {
      c.moveToFirst();
      item = getMusicTrackItemFromCursor(c);
    }

    close();

    return item;
  }

  /**
   * Starts at column 1 so that the _id row key is not copied into the track; every other column is
   * handed to set() as a name and string value.
   */
  private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor)
  {
    int count = cursor.getColumnCount();
    LocalMusicTrack item = new LocalMusicTrack();

    for (int i = 1; i < count; i++)
    {
      item.set(cursor.getColumnName(i), cursor.getString(i));
    }

    return item;
  }

  /**
   * One row per Album with NUM as the track count. The other plain columns come from an arbitrary
   * row in each group, as SQLite does for columns that aren't aggregated.
   */
  private Cursor getAlbumDisplayInfo(String tableName)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, "count(" + android.provider.MediaStore.Audio.Media._ID + ") NUM", ID, Album, Creator, AlbumArtUri, AlbumIndex };
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = Album;
    String having = null;
    String orderBy = "upper(" + AlbumIndex + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  public Cursor searchAlbumDisplayInfo(String tableName, String KEY)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, "count(" + android.provider.MediaStore.Audio.Media._ID + ") NUM", ID, Album, Creator, AlbumArtUri, AlbumIndex };
    String selection = Album + " LIKE ?";
    String[] selectionArgs = new String[]
    { "%" + KEY + "%" };
    String groupBy = Album;
    String having = null;
    String orderBy = "upper(" + AlbumIndex + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * A null name returns the album list instead of the tracks; otherwise the album's tracks are
   * returned in original track-number order.
   */
  public Cursor getAlbumMusicInfo(String tableName, String musicAlbumName)
  {
    if (musicAlbumName == null)
    {
      return getAlbumDisplayInfo(tableName);
    }

    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, ID, Title, Creator, Album, AlbumArtUri, Duration };
    String selection = Album + "=?";
    String[] selectionArgs = new String[]
    { musicAlbumName };
    String groupBy = null;
    String having = null;
    String orderBy = OriginalTrackNumber;
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  private Cursor getArtistDisplayInfo(String tableName)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, "count(" + android.provider.MediaStore.Audio.Media._ID + ") NUM", ID, Creator, AlbumArtUri, CreatorIndex };
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = Creator;
    String having = null;
    String orderBy = "upper(" + CreatorIndex + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * A null name returns the artist list; otherwise the artist's tracks are returned, sorted by
   * full title.
   */
  public Cursor getArtistMusicInfo(String tableName, String musicArtistName)
  {
    if (musicArtistName == null)
      return getArtistDisplayInfo(tableName);

    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, ID, Title, Creator, Album, AlbumArtUri, Duration };
    String selection = Creator + "=?";
    String[] selectionArgs = new String[]
    { musicArtistName };
    String groupBy = null;
    String having = null;
    String orderBy = "upper(" + Title + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * Substring match on Creator, grouped per artist with its track count in NUM.
   */
  public Cursor searchArtistDisplayInfo(String tableName, String KEY)
  {
    String[] columns = new String[]
    { android.provider.MediaStore.Audio.Media._ID, "count(" + android.provider.MediaStore.Audio.Media._ID + ") NUM", ID, Creator, AlbumArtUri, CreatorIndex };
    String selection = Creator + " LIKE ?";
    String[] selectionArgs = new String[]
    { "%" + KEY + "%" };
    String groupBy = Creator;
    String having = null;
    String orderBy = "upper(" + CreatorIndex + ")";
    String limit = null;

    return cursorClass.getCursor(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
  }

  /**
   * Holds the query arguments in fields so that the pooled run() can read them, and hands the
   * result back through the outer c field.
   */
  private class CursorClass
  {
    String table = null;
    String[] columns = null;
    String selection = null;
    String[] selectionArgs = null;
    String groupBy = null;
    String having = null;
    String orderBy = null;
    String limit = null;

    public Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
      this.table = table;
      this.columns = columns;
      this.selection = selection;
      this.selectionArgs = selectionArgs;
      this.groupBy = groupBy;
      this.having = having;
      this.orderBy = orderBy;
      this.limit = limit;

      // A null table, or a current server that is local, switches to this helper's own table name.
      // The worker then replaces it again with "T0" when the server is local.
      if (table == null || MainActivity.UPNP_PROCESSOR == null || MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal())
        this.table = MusicListDBHelper.this.TAB_NAME;

      Future<?> future = MusicListDbPool.submit(thread);

      while (!future.isDone())
      {
      }

      // Returns the cursor set by the worker, or null if the query threw, because close() clears
      // c.
      return c;
    }

    /**
     * A single Runnable reused for every query; the pool runs its run() and the thread itself is
     * never started.
     */
    private Thread thread = new Thread()
    {
      public void run()
      {
        try
        {
          if (db == null)
            db = MusicListDBHelper.this.getWritableDatabase();

          if (MainActivity.UPNP_PROCESSOR == null || MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal())
            table = "T0";
          else
            mLog.wtf(TAG, "isCurrentDMSLocal false");

          c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        catch (Exception e)
        {
          close();
        }
      }
    };
  }

  /**
   * Fills the caller's existing track in place and skips the _id in column 0.
   */
  private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor, LocalMusicTrack item)
  {
    int count = cursor.getColumnCount();
    String[] ColumnName = cursor.getColumnNames();

    for (int i = 1; i < count; i++)
    {
      item.set(ColumnName[i], cursor.getString(i));
    }

    return item;
  }

  /**
   * For each track in the list, looks for a row with exactly the same title, creator and album. On
   * a match, the row's columns are copied into the track and it is marked as existing. Tracks
   * without a match are left as they were.
   */
  public void checkMusicExist(ArrayList<LocalMusicTrack> list)
  {
    final ArrayList<LocalMusicTrack> fList = list;

    Thread task = new Thread()
    {
      public void run()
      {
        if (db == null)
          db = getWritableDatabase();
        try
        {
          final String table = TAB_NAME;
          final String[] columns = new String[]
          { android.provider.MediaStore.Audio.Media._ID, ID, Title, Creator, Album, AlbumArtUri, Duration };
          final String selection = Title + "=? and " + Creator + "=? and " + Album + "=?";
          final String[] selectionArgs = null;
          final String groupBy = null;
          final String having = null;
          final String orderBy = null;
          final String limit = null;

          // The SQL is built once with ? placeholders, and the same three-element argument array
          // is refilled for each track.
          String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, limit);

          LocalMusicTrack item;
          String title;
          String album;
          String creator;
          db.beginTransaction();

          String[] arg = new String[3];

          for (Iterator<LocalMusicTrack> it = fList.iterator(); it.hasNext();)
          {
            item = it.next();
            title = item.getTitle();
            album = item.getAlbum();
            creator = item.getCreator();
            // The argument order must follow the selection: title, creator, album.
            arg[0] = title;
            arg[1] = creator;
            arg[2] = album;
            c = db.rawQuery(sql, arg);

            if (c != null && c.getCount() != 0)
            {
              c.moveToFirst();
              item = getMusicTrackItemFromCursor(c, item);
              item.setIsExist(true);
            }

            // Each cursor is closed and the field is cleared before the next query, so that
            // close() at the end does not touch a stale cursor.
            if (c != null)
            {
              c.close();
              c = null;
            }
          }

          db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
          db.endTransaction();
          close();
        }
        finally
        {
          db.endTransaction();
          close();
        }
      }
    };

    Future<?> future = MusicListDbPool.submit(task);

    while (!future.isDone())
    {
    }
  }

  /**
   * Closes the shared cursor and database handle and nulls both fields; later operations reopen
   * the database lazily.
   */
  @Override
  public void close()
  {
    if (c != null)
    {
      c.close();
      c = null;
      mLog.w(TAG, TAG + " close_c");
    }
    if (db != null)
    {
      db.close();
      db = null;
      mLog.w(TAG, TAG + " close_db");
    }
  }

  /**
   * Rewrites "audio/ogg" to "audio/x-ogg" and "audio/wav" to "audio/x-wav" and returns other
   * values unchanged; a null argument throws.
   */
  private static String mimeTypeChange(String mimeType)
  {
    mimeType = mimeType.equals("audio/ogg") ? "audio/x-ogg" : (mimeType.equals("audio/wav") ? "audio/x-wav" : mimeType);
    return mimeType;
  }

}
