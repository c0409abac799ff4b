/*
 * Stores playlists in an SQLite database named Play_List. The shared Play_List_View table holds
 * one header row per playlist. A per-server track table, named by playListServerFilter, holds the
 * tracks, which link to their header by PlayListID and are ordered by PlayOrder. initPlayListView
 * must run before initPlayList, since the default lists that initPlayList creates are rows of the
 * view table. All methods share one db handle and one cursor field. db is opened lazily, and many
 * methods end with close(), which closes both. Getters hand back that shared cursor, so it is
 * closed by the next close() unless another query has replaced it first.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayListDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "PlayListDBHelper";
    /**
     * Shared handle, opened lazily through getWritableDatabase and reset to null by close(). A
     * method that calls a helper which closes must therefore re-read this field rather than keep a
     * local copy.
     */
    private SQLiteDatabase db = null;
    /**
     * Holds the cursor from the latest getItem or query here. close() closes whichever cursor it
     * holds at that moment, so a cursor replaced by a newer query is no longer reached by close().
     */
    private Cursor c = null;
    /**
     * Column names, reused in both the view table and the track tables where they overlap, such as
     * PlayListID and IsMyPlayList.
     */
    private final String PlayListID = "PlayListID",
            PlayListName = "PlayListName",
            IsMyPlayList = "IsMyPlayList",
            PlayListOldID = "PlayListOldID",
            PlayListServerFilter = "PlayListServerFilter",
            Title = "Title",
            Creator = "Creator",
            Album = "Album",
            PlayOrder = "PlayOrder",
            TrackID = "TrackID";
    /**
     * Database file name, view table name and the two default user playlist names. Queries exclude
     * or protect the defaults by matching these exact strings.
     */
    public static final String Play_List = "Play_List",
            Play_List_View_Tab_Name = "Play_List_View",
            Recently_played = "Recently played",
            My_playlist = "My playlist default";
    /**
     * Header table. PlayListID is text holding a generated long, PlayListOldID keeps the server's
     * ID for server lists, and PlayListServerFilter records which track table the list belongs to.
     */
    private final String
            CREATE_PLAY_LIST_VIEW_TAB = "CREATE TABLE IF NOT EXISTS " + Play_List_View_Tab_Name + "(_id integer primary key autoincrement," +
            PlayListID + " text," + PlayListName + " text," + IsMyPlayList + " boolean," + PlayListOldID + " text, "+ PlayListServerFilter + " text)";
    /**
     * Expected columns in table order. checkColumn compares them position by position, so these
     * arrays must match the CREATE statements exactly, including _id first.
     */
    private String[] playListViewTabColumns = new String[]{"_id", PlayListID, PlayListName, IsMyPlayList, PlayListOldID, PlayListServerFilter},
            playListMapTabColumns = new String[]{"_id", Title, Creator, Album, PlayListID, PlayOrder, IsMyPlayList, TrackID};
    /**
     * Used only for the MediaStore query in getLocalPlayListItems.
     */
    private Context myCon;
    /**
     * Track table name for this instance, and the value written to and filtered on in
     * PlayListServerFilter. Instances with different names share the header table but each has its
     * own track table.
     */
    private String playListServerFilter;

    /**
     * The database version is fixed at 1 and onUpgrade is empty, so layout changes rely on
     * checkColumn dropping mismatched tables. A null name, or one for which
     * MainActivity.UPNP_PROCESSOR.isDMSLocal returns true, maps to the table T0.
     */
    public PlayListDBHelper(Context context, String tableName) {
        super(context, Play_List, null, 1);
        myCon = context;
        playListServerFilter = tableName;
        if (playListServerFilter == null) {
            playListServerFilter = "T0";
        } else {
            if (MainActivity.UPNP_PROCESSOR.isDMSLocal(playListServerFilter)) {
                playListServerFilter = "T0";
            }
        }
        mLog.wtf(TAG, "PlayListDBHelper creat" + " tabName " + tableName);
    }

    /**
     * The table name is concatenated rather than bound, because SQL parameters cannot name tables,
     * so the filter must be a valid table identifier. Column order here must match
     * playListMapTabColumns.
     */
    private String getPlayListCreatCMD() {

        return "CREATE TABLE IF NOT EXISTS " + playListServerFilter + "(_id integer primary key autoincrement," +
                Title + " text," + Creator + " text," + Album + " text," + PlayListID + " text," + PlayOrder + " long," + IsMyPlayList
                + " boolean," + TrackID + " long)";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Dropping a table whose columns differ, before CREATE TABLE IF NOT EXISTS, is what rebuilds
     * it with the current layout. Every existing header is lost in that case. The final close()
     * leaves db null for the next call.
     */
    public void initPlayListView() {
        checkColumn(Play_List_View_Tab_Name, playListViewTabColumns);
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            db.execSQL(CREATE_PLAY_LIST_VIEW_TAB);
        } catch (Exception e) {
            mLog.w(TAG, "onCreate" + " CREATE_PLAY_LIST " + "Exception: " + e);
        } finally {
            this.close();
        }
    }

    /**
     * Same check-and-create for this instance's track table. It then adds the default lists to the
     * header table, which must already exist.
     */
    public void initPlayList() {
        checkColumn(playListServerFilter, playListMapTabColumns);
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            db.execSQL(getPlayListCreatCMD());
        } catch (Exception e) {
            mLog.w(TAG, "onCreate" + " CREATE_PLAY_LIST " + "Exception: " + e);
        } finally {
            this.close();
        }
        autoCreatDefaultPlayList();
    }

    /**
     * Makes sure both default user lists exist for the current server filter, inserting only the
     * missing ones, so repeated calls add no duplicates.
     */
    private void autoCreatDefaultPlayList() {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            // These locals shadow the static name constants, which is why the constants are read
            // through this.
            boolean Recently_played = false, My_playlist = false;
            c = getUserPlayListViewInfo();
            // A null or empty cursor means no user list exists yet for this filter, so both
            // defaults are inserted.
            if (c == null || c.getCount() == 0) {
                insertPlayListView(this.Recently_played, null, true);
                insertPlayListView(this.My_playlist, null, true);
            } else {
                String tmp;

                int colName = c.getColumnIndex(PlayListName);
                c.moveToFirst();
                do {
                    tmp = c.getString(colName);
                    if (tmp != null && tmp.equals(this.Recently_played))
                        Recently_played = true;
                    if (tmp != null && tmp.equals(this.My_playlist))
                        My_playlist = true;
                } while (c.moveToNext());

                // The inserts run after the scan because insertPlayListView queries and then calls
                // close(). That would replace and clear the shared cursor the loop reads through
                // c.
                if (!Recently_played)
                    insertPlayListView(this.Recently_played, null, true);
                if (!My_playlist)
                    insertPlayListView(this.My_playlist, null, true);
            }
        } catch (Exception e) {
            mLog.w(TAG, "initPlayList" + " Exception: " + e);
            this.close();
        } finally {
            this.close();
        }
    }

    /**
     * Returns true both when it dropped the table and when the query failed, for example because
     * the table does not exist, in which case nothing is dropped. Column count is compared first:
     * a 5-column table checked against 6 names is dropped without comparing names.
     */
    private boolean checkColumn(String tabName, String[] checkColumn) {//检查表的列是否与预期一致，不一致则删表
        Cursor cursor = getItem(tabName, null, null, null, null, null, null, null);
        boolean checkAble = true;
        if (cursor == null) {
            return true;
        } else if (cursor.getColumnCount() == checkColumn.length) {
            checkAble = false;
            // Names must match in order, so the same columns in a different order also cause a
            // drop.
            for (int i = 0; i < cursor.getColumnNames().length; i++) {
                if (!cursor.getColumnNames()[i].equals(checkColumn[i])) {
                    checkAble = true;
                    break;
                }
            }
        }
        if (cursor != null)
            cursor.close();
        if (checkAble) {
            dropTable(tabName);
        }
        return checkAble;
    }

    /**
     * Closes db afterward, so the caller's next step reopens it lazily.
     */
    private void dropTable(String tabName) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String DROP_TABLE = "DROP TABLE IF EXISTS " + tabName;
            db.execSQL(DROP_TABLE);
        } catch (Exception e) {
            mLog.e(TAG, "checkColumn" + " Exception: " + e);
        } finally {
            this.close();
        }
        mLog.w(TAG, "DROP TABLE " + tabName);
    }

    /**
     * Returns the generated PlayListID, or 0 when an exception is caught.
     */
    public long insertPlayListView(String name, String dmsName, boolean IsMyPlayList) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        long ramdomID = 0;
        try {
            ramdomID = getRamdomID();
            ContentValues cv = new ContentValues();
            cv.put(PlayListID, ramdomID);
            // Only user lists get unique names through checkName. Server lists keep the given
            // name, so duplicates can exist among them.
            if (IsMyPlayList)
                cv.put(PlayListName, checkName(name));
            else
                cv.put(PlayListName, name);
            cv.put(this.IsMyPlayList, IsMyPlayList);
            // Kept so getPlayListViewID can return the server's ID for non-user lists.
            cv.put(PlayListOldID, dmsName);
            cv.put(PlayListServerFilter, playListServerFilter);
            db.insert(Play_List_View_Tab_Name, null, cv);
        } catch (Exception e) {
            mLog.w(TAG, "insertPlayListView" + " Exception: " + e);
            ramdomID = 0;
        } finally {
            this.close();
        }
        return ramdomID;
    }

    // 名称重复时追加 " (1)" 或递增已有的 " (n)" 后缀
    private String checkName(String name) {
        // A null or empty name returns "" with no uniqueness check.
        if (name == null || name.length() == 0)
            return "";
        String tmp;
        char[] listName;
        int tmpN;
        while (checkIfNameThere(name)) {
            // Names shorter than five characters have no suffix to inspect: "Mix" becomes "Mix
            // (1)", and the loop checks again.
            if (name.length() < 5) {
                name += " (1)";
                continue;
            }
            // The last five characters decide the case. A two-digit suffix from " (10)" to " (98)"
            // is incremented in place. A one-digit suffix, matched on the last four characters,
            // goes "Mix (1)" to "Mix (2)" and "Mix (9)" to "Mix (10)". Anything else, such as "
            // (99)", " (05)" or " (0)", gets " (1)" appended.
            tmp = name.substring(name.length() - 5);
            listName = tmp.toCharArray();
            if (listName[0] == ' '
                    && listName[1] == '('
                    && listName[4] == ')') {
                // Non-digit characters between the brackets make parseInt throw.
                // insertPlayListView catches that and returns 0.
                tmpN = Integer.parseInt(String.valueOf(listName[2]) + String.valueOf(listName[3]));
                if (tmpN >= 99 || tmpN <= 9)
                    name += " (1)";
                else {
                    tmpN++;
                    // Removing three characters from "Mix (10)" leaves "Mix (", to which "11)" is
                    // added.
                    tmp = name.substring(0, name.length() - 3);
                    tmp += tmpN + ")";
                    name = tmp;
                }
            } else if (listName[1] == ' '
                    && listName[2] == '('
                    && listName[4] == ')') {
                tmpN = Integer.parseInt(String.valueOf(listName[3]));
                if (tmpN >= 10 || tmpN <= 0)
                    name += " (1)";
                else {
                    tmpN++;
                    // Removing two characters from "Mix (1)" leaves "Mix (", to which "2)" is
                    // added.
                    tmp = name.substring(0, name.length() - 2);
                    tmp += tmpN + ")";
                    name = tmp;
                }
            } else
                name += " (1)";
        }
        return name;
    }

    /**
     * Scans every header of the current server filter, user and server lists alike, so a user list
     * cannot reuse a server list's name there.
     */
    private boolean checkIfNameThere(String name) {
        boolean checkAble = false;
        Cursor cursor = getPlayListViewInfo();
        if (cursor != null && cursor.getCount() != 0) {
            String tmpName;
            cursor.moveToFirst();
            int colName = cursor.getColumnIndex(PlayListName);
            do {
                tmpName = cursor.getString(colName);
                if (tmpName != null && tmpName.equals(name)) {
                    checkAble = true;
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return checkAble;
    }


    /**
     * True only for an existing user list (stored flag 1) that is neither default, so it reports
     * false for both defaults and for server lists. The lookup ignores the server filter, and the
     * cursor stays in c until the next close().
     */
    public boolean checkPlayListRemoveAble(long playListId) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        String[] columns = new String[]{"_id", PlayListID, PlayListName, IsMyPlayList};
        String selection = PlayListID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(playListId)};
        Cursor cursor = getItem(Play_List_View_Tab_Name, columns, selection, selectionArgs, null, null, null, null);
        boolean tmpBool = false;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String tmpListID = cursor.getString(cursor.getColumnIndex(PlayListID));
            String tmpName = cursor.getString(cursor.getColumnIndex(PlayListName));
            int tmpIsMyPlayList = cursor.getInt(cursor.getColumnIndex(IsMyPlayList));
            if ((!tmpName.equals(Recently_played)) && (!tmpName.equals(My_playlist)) && tmpIsMyPlayList == 1) {
                tmpBool = true;
            }
        }
        return tmpBool;
    }

    /**
     * Removes the header from the view table and the tracks from this instance's track table;
     * other servers' track tables are untouched.
     */
    public void deletePlayList(String playListId) {
        removePlayListViewId(playListId);
        deleteWholePlayListTrackItems(playListId);
    }


    /**
     * Deletes every header with this name across all server filters. Unlike the other removers it
     * does not call close(), so db stays open.
     */
    public boolean removePlayListViewName(String name) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String whereClause = PlayListName + "=?";
            String[] whereArgs = new String[]{name};
            db.delete(Play_List_View_Tab_Name, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "removePlayListView" + " Exception: " + e);
            return false;
        }
        return true;
    }

    /**
     * Deletes headers by PlayListID regardless of server filter. Returns false only when an
     * exception is caught.
     */
    public boolean removePlayListViewId(String id) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String whereClause = PlayListID + "=?";
            String[] whereArgs = new String[]{id};
            db.delete(Play_List_View_Tab_Name, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "removePlayListView" + " Exception: " + e);
            return false;
        } finally {
            this.close();
        }
        return true;
    }

    /**
     * Deletes every non-user header (flag 0) for all server filters; their track rows are not
     * touched.
     */
    public void removeLocalPlayListView() {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {

            String whereClause = IsMyPlayList + "=?";
            String[] whereArgs = new String[]{String.valueOf(0)};
            db.delete(Play_List_View_Tab_Name, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "deleteWholePlayListTrackItems" + "Exception" + e);
        } finally {
            this.close();
        }
    }

    /**
     * All headers for the current filter, user lists first via IsMyPlayList DESC.
     */
    public Cursor getPlayListViewInfo() {
        String selection = PlayListServerFilter + "=?";
        String[] selectionArgs = new String[]{playListServerFilter};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, IsMyPlayList + " DESC", null);
        return c;
    }

    /**
     * Excludes only the My playlist default, by exact name.
     */
    public Cursor getPlayListViewInfoWithoutMyPlaylist() {
        String selection = PlayListServerFilter + "=? and " + PlayListName + "!=?";
        String[] selectionArgs = new String[]{playListServerFilter, My_playlist};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, IsMyPlayList + " DESC", null);
        return c;
    }

    /**
     * Booleans put through ContentValues are stored as 1 or 0, so user lists are matched with the
     * string "1".
     */
    public Cursor getUserPlayListViewInfo() {
        String selection = IsMyPlayList + "=? and " + PlayListServerFilter + "=?";
        String[] selectionArgs = new String[]{String.valueOf(1), playListServerFilter};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, null, null);
        return c;
    }

    /**
     * User lists of this filter except both defaults.
     */
    public Cursor getUserPlayListViewInfoWithoutRecent() {
        String selection = IsMyPlayList + "=? and " + PlayListServerFilter + "=? and " + PlayListName + "!=? and " + PlayListName + "!=?";
        String[] selectionArgs = new String[]{String.valueOf(1), playListServerFilter, Recently_played, My_playlist};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, null, null);
        return c;
    }

    /**
     * Server lists for every filter, not only the current one.
     */
    public Cursor getLocalPlayListViewInfo() {
        String selection = IsMyPlayList + "=?";
        String[] selectionArgs = new String[]{String.valueOf(0)};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, null, null);
        return c;
    }

    /**
     * Returns PlayListID for a user list and PlayListOldID for a server list, or 0 when no row
     * matches. If names repeat, only the first match is used. Ends with close(), which closes the
     * cursor it just read along with db.
     */
    public long getPlayListViewID(String playListViewName) {
        String selection = PlayListName + "=? and " + PlayListServerFilter + "=?";
        String[] selectionArgs = new String[]{playListViewName, playListServerFilter};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, null, null);
        mLog.i(TAG, "count" + c.getColumnCount());
        long ID = 0;
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            if (c.getInt(c.getColumnIndex(IsMyPlayList)) == 1) {
                ID = c.getLong(c.getColumnIndex(PlayListID));
            } else {
                ID = c.getLong(c.getColumnIndex(PlayListOldID));
            }
        }
        this.close();
        return ID;
    }

    /**
     * Returns "" when no header with this ID exists for the current filter.
     */
    public String getPlayListViewName(String listID) {
        String playListViewName = "";
        String selection = PlayListID + "=? and " + PlayListServerFilter + "=?";
        String[] selectionArgs = new String[]{listID, playListServerFilter};
        c = getItem(Play_List_View_Tab_Name, null, selection, selectionArgs, null, null, null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            playListViewName = c.getString(c.getColumnIndex(PlayListName));
        }
        this.close();
        return playListViewName;
    }

    public void insertRecentlyPlay(LocalMusicTrack localMusicTrack) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            // getPlayListViewID ends with close(), so getItem inside getPlayListOrder reopens db
            // before execSQL uses it.
            long recentListID = getPlayListViewID(Recently_played);
            long playOrder = getPlayListOrder("" + recentListID);
            String sql = "insert into " + playListServerFilter + "(" + Title + "," + Creator + "," + Album + "," + PlayListID
                    + "," + PlayOrder + "," + IsMyPlayList + "," + TrackID + ") values(?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{localMusicTrack.getTitle(), localMusicTrack.getCreator(), localMusicTrack.getAlbum()
                    , recentListID, playOrder + 1, true, localMusicTrack.getID()});
            // Keeps at most 50 recent entries. With orders 1 to 50 present, the new row gets 51
            // and order 1 is deleted.
            checkListOutOfLimit(recentListID, 50);
        } catch (Exception e) {
            mLog.w(TAG, "insertRecentlyPlay" + "Exception" + e);
        } finally {
            this.close();
        }
    }

    /**
     * Rows are read in ascending PlayOrder, so the excess is taken from the lowest orders, the
     * oldest entries. With 53 rows and a limit of 50, the first 3 are deleted. Each delete matches
     * PlayListID and PlayOrder, so rows sharing an order are removed together.
     */
    private void checkListOutOfLimit(long playListID, int limite) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String tabName = playListServerFilter;
            String[] columns = new String[]{"_id", PlayOrder};
            String selection = PlayListID + "=?";
            String[] selectionArgs = new String[]{playListID + ""};
            String orderBy = PlayOrder;
            c = db.query(tabName, columns, selection, selectionArgs, null, null, orderBy, null);
            // The early return still runs finally, so db is closed.
            if (c == null || c.getCount() == 0)
                return;
            long tmpID;
            int length = c.getCount();
            if (length > limite) {
                limite = length - limite;
                c.moveToFirst();
                for (int i = 0; i < limite; i++) {
                    tmpID = c.getLong(c.getColumnIndex(PlayOrder));
                    String whereClause = PlayListID + " =? and " + PlayOrder + " =?";
                    String[] whereArgs = new String[]{String.valueOf(playListID), String.valueOf(tmpID)};
                    db.delete(tabName, whereClause, whereArgs);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            mLog.w(TAG, "checkListOutOfLimit" + "Exception" + e);
        } finally {
            this.close();
        }
    }


    /**
     * A null playListID means the My playlist default. Returns true, and inserts nothing, when the
     * list already holds more than 1000 rows. The count is taken before the insert, so a list at
     * exactly 1000 still accepts one more and reaches 1001.
     */
    public boolean insertPlayListTrackItem(String playListID, LocalMusicTrack localMusicTrack) {
        if (playListID == null) {
            playListID = String.valueOf(getPlayListViewID(My_playlist));
        }
        if (localMusicTrack == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        if (db == null) {
            db = this.getWritableDatabase();
        }
        boolean full = false;
        try {
            // These reads use getItem without close(), so db stays the same handle into the
            // transaction.
            long currentOrder = getPlayListOrder(playListID);
            long insertID = currentOrder + 1;
            int playListNum = getPlayListNum(playListID);
            db.beginTransaction();
            mLog.wtf(TAG, "insertPlayListTrackItem" + " beginTransaction");
            String sql = "insert into " + playListServerFilter + "(" + Title + "," + Creator + "," + Album + "," + PlayListID
                    + "," + PlayOrder + "," + IsMyPlayList + "," + TrackID + ") values(?,?,?,?,?,?,?)";
            if (playListNum > 1000) {
                full = true;
            } else {
                insertID = currentOrder + 1;
                db.execSQL(sql, new Object[]{localMusicTrack.getTitle(), localMusicTrack.getCreator(), localMusicTrack.getAlbum()
                        , playListID, insertID, true, localMusicTrack.getID()});
            }
            mLog.wtf(TAG, "insertPlayListTrackItem" + " setTransactionSuccessful");
            // Without this call endTransaction rolls the insert back, which is what happens when
            // execSQL throws.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            mLog.w(TAG, "" + "Exception" + e);
        } finally {
            mLog.wtf(TAG, "insertPlayListTrackItem" + " endTransaction use time : " + (System.currentTimeMillis() - start));
            db.endTransaction();
            this.close();
        }
        return full;
    }

    /**
     * Same limit as the single insert, but checked once against the count before the loop. With
     * 990 rows a batch of 50 is inserted in full, while at 1001 rows nothing is. Orders continue
     * from the current highest, so with highest 7 the batch gets 8, 9, 10 and so on.
     */
    public boolean insertPlayListTrackItems(String playListID, ArrayList<LocalMusicTrack> localMusicTracks) {
        if (playListID == null) {
            playListID = String.valueOf(getPlayListViewID(My_playlist));
        }
        long start = System.currentTimeMillis();
        if (db == null) {
            db = this.getWritableDatabase();
        }
        boolean full = false;
        try {
            long currentOrder = getPlayListOrder(playListID);
            long insertID = currentOrder + 1;
            int playListNum = getPlayListNum(playListID);
            // All inserts commit together. An exception in any of them skips
            // setTransactionSuccessful, so the whole batch is rolled back.
            db.beginTransaction();
            mLog.wtf(TAG, "insertPlayListTrackItems" + " beginTransaction");
            String sql = "insert into " + playListServerFilter + "(" + Title + "," + Creator + "," + Album + "," + PlayListID
                    + "," + PlayOrder + "," + IsMyPlayList + "," + TrackID + ") values(?,?,?,?,?,?,?)";
            for (LocalMusicTrack l : localMusicTracks) {
                currentOrder++;
                if (playListNum > 1000) {
                    full = true;
                    break;
                } else {
                    insertID = currentOrder;
                    db.execSQL(sql, new Object[]{l.getTitle(), l.getCreator(), l.getAlbum()
                            , playListID, insertID, true, l.getID()});
                }
            }
            mLog.wtf(TAG, "insertPlayListTrackItems" + " setTransactionSuccessful");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            mLog.w(TAG, "" + "Exception" + e);
        } finally {
            mLog.wtf(TAG, "insertPlayListTrackItems" + " endTransaction use time : " + (System.currentTimeMillis() - start));
            db.endTransaction();
            this.close();
        }
        return full;
    }

    /**
     * Matches by TrackID within the My playlist default of this instance's track table.
     */
    public boolean checkLikePlayListTrackItemExist(LocalMusicTrack trackItem) {
        String playListID = String.valueOf(getPlayListViewID(My_playlist));
        if (db == null) {
            db = this.getWritableDatabase();
        }
        boolean exist = false;
        try {
            String tabName = playListServerFilter;
            String selection = TrackID + "=? and " + PlayListID + "=?";
            String[] selectionArgs = new String[]{trackItem.getID(), playListID};
            c = getItem(tabName, null, selection, selectionArgs, null, null, null, null);
            if (c == null || c.getCount() == 0) {
            } else {
                exist = true;
            }
        } catch (Exception e) {
            mLog.w(TAG, "checkLikePlayListTrackItemExist" + "Exception" + e);
            this.close();
        } finally {
            this.close();
        }
        return exist;
    }

    /**
     * Loads the My playlist TrackIDs once into a map and marks each given track found there with
     * setIsLike(true). Tracks not found are left unchanged rather than set false. One query serves
     * the whole list instead of one per track.
     */
    public void checkLikePlayListTrackItemExist(ArrayList<LocalMusicTrack> trackItems) {
        long start = System.currentTimeMillis();
        if (trackItems == null || trackItems.size() == 0)
            return;
        HashMap<String, String> tracks = new HashMap<String, String>();
        try {
            c = getPlayListItems(String.valueOf(getPlayListViewID(My_playlist)), false);
            if (c == null || c.getCount() == 0) {
            } else {
                String tmp;
                int colTrackID = c.getColumnIndex(TrackID);
                c.moveToFirst();
                do {
                    tmp = c.getString(colTrackID);
                    // The map acts as a set: key and value are the same TrackID.
                    tracks.put(tmp, tmp);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            mLog.w(TAG, "checkLikePlayListTrackItemExist" + "Exception" + e);
            this.close();
        } finally {
            this.close();
        }
        if (tracks.size() != 0) {
            for (LocalMusicTrack localMusicTrack : trackItems) {
                if (tracks.get(localMusicTrack.getID()) != null) {
                    localMusicTrack.setIsLike(true);
                }
            }
        }
        mLog.wtf(TAG, "checkLikePlayListTrackItemExist" + " check time " + (System.currentTimeMillis() - start));
    }

    /**
     * Matching on title, creator, album, list ID and PlayOrder removes only that one entry, so a
     * song listed twice loses only the given position.
     */
    public void deletePlayListTrackItem(LocalMusicTrack localMusicTrack) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String tabName = playListServerFilter;
            String whereClause = Title
					+ "=? and " + Creator
					+ "=? and " + Album
					+ "=? and " + PlayListID
					+ "=? and " + PlayOrder
					+ "=?";
            String[] whereArgs = new String[]{localMusicTrack.getTitle(),
                    localMusicTrack.getCreator(),
                    localMusicTrack.getAlbum(),
                    localMusicTrack.getPlayListID(),
                    localMusicTrack.getPlayOrder()};
            db.delete(tabName, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "deletePlayListTrackItem" + "Exception" + e);
        } finally {
            this.close();
        }
    }

    /**
     * Removes every row of this TrackID from the My playlist default, whatever its position.
     */
    public void deleteLikePlayListTrackItem(LocalMusicTrack localMusicTrack) {
        if (localMusicTrack == null)
            return;
        String likePlayListID = String.valueOf(getPlayListViewID(My_playlist));
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String tabName = playListServerFilter;
            String whereClause = TrackID
					+ "=? and " + PlayListID
					+ "=?";
            String[] whereArgs = new String[]{localMusicTrack.getID(), likePlayListID};
            db.delete(tabName, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "deletePlayListTrackItem" + "Exception" + e);
        } finally {
            this.close();
        }

    }

    /**
     * No transaction is used: each delete commits at once, and an exception stops the loop with
     * earlier deletes kept.
     */
    public void deletePlayListTrackItems(ArrayList<LocalMusicTrack> tracks) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            for (LocalMusicTrack localMusicTrack : tracks) {
                String tabName = playListServerFilter;
                String whereClause = Title
						+ "=? and " + Creator
						+ "=? and " + Album
						+ "=? and " + PlayListID
						+ "=? and " + PlayOrder + "=?";
                String[] whereArgs = new String[]{localMusicTrack.getTitle(),
						localMusicTrack.getCreator(), localMusicTrack.getAlbum()
						, localMusicTrack.getPlayListID(), localMusicTrack.getPlayOrder()};
                db.delete(tabName, whereClause, whereArgs);
            }
        } catch (Exception e) {
            mLog.w(TAG, "deletePlayListTrackItems" + "Exception" + e);
        } finally {
            this.close();
        }
    }

    /**
     * Null means the My playlist default. Deletes that list's tracks in this instance's table
     * only.
     */
    public void deleteWholePlayListTrackItems(String playListID) {
        if (playListID == null) {
            playListID = String.valueOf(getPlayListViewID(My_playlist));
        }
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            String tabName = playListServerFilter;
            String whereClause = PlayListID + "=?";
            String[] whereArgs = new String[]{playListID};
            db.delete(tabName, whereClause, whereArgs);
        } catch (Exception e) {
            mLog.w(TAG, "deleteWholePlayListTrackItems" + "Exception" + e);
            this.close();
        } finally {
            this.close();
        }
    }

    /**
     * Matches by title, creator and album rather than TrackID. Two tracks with equal title,
     * creator and album therefore count as the same here, unlike in
     * checkLikePlayListTrackItemExist.
     */
    public boolean isTrackInLikeList(LocalMusicTrack localMusicTrack) {
        String likePlaylistID = "";
        boolean inList = false;
        if (localMusicTrack != null) {
            try {
                likePlaylistID = getPlayListViewID(My_playlist) + "";
                String tabName = playListServerFilter;
                String[] columns = new String[]{"_id", Title, Creator, Album, PlayListID, PlayOrder, IsMyPlayList};
                String selection = PlayListID + "=? and " + Title + "=? and " + Creator + "=? and " + Album + "=?";
                String[] selectionArgs = new String[]{likePlaylistID
						, localMusicTrack.getTitle(), localMusicTrack.getCreator(), localMusicTrack.getAlbum()};
                Cursor cursor = getItem(tabName, columns, selection, selectionArgs, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                } else {
                    inList = true;
                }
            } catch (Exception e) {
                mLog.w(TAG, "deletePlayListTrackItem" + "Exception" + e);
            } finally {
                this.close();
            }
        }
        return inList;
    }

    /**
     * When isRemote is true, tracks come from this database's track table by playListID. Otherwise
     * they come from MediaStore by localPlayListID, and the other ID is ignored.
     */
    public Cursor getPlayListItems(String playListID, String localPlayListID, boolean desc, boolean isRemote) {
        Cursor cursor = null;
        if (isRemote) {
            cursor = getPlayListItems(playListID, desc);
        } else {
            cursor = getLocalPlayListItems(localPlayListID);
        }
        return cursor;
    }


    /**
     * Ascending PlayOrder by default, descending when desc is set. The cursor is the shared field.
     */
    public Cursor getPlayListItems(String playListID, boolean desc) {
        String tabName = playListServerFilter;
        String[] columns = new String[]{"_id"
				, Title
				, Creator
				, Album
				, PlayListID
				, PlayOrder
				, IsMyPlayList
				, TrackID};
        String selection = PlayListID + "=?";
        String[] selectionArgs = new String[]{playListID};
        String orderBy = PlayOrder;
        if (desc) {
            orderBy += " desc";
        }
        return getItem(tabName, columns, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * Reads a playlist from the external MediaStore volume in play order; playListID must be
     * numeric or Long.parseLong throws. This cursor is not stored in c, so close() never closes it
     * and the caller owns it.
     */
    public Cursor getLocalPlayListItems(String playListID) {
        String[] mCursorCols = new String[]{
                MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.ALBUM,
                MediaStore.Audio.Playlists.Members.MIME_TYPE
        };
        return myCon.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playListID)),
                mCursorCols, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    /**
     * Highest PlayOrder in the list, or 0 when it is empty, so the first track added gets 1. Rows
     * are sorted ascending and the last one is read.
     */
    public long getPlayListOrder(String playListID) {
        long order = 0;
        String tabName = playListServerFilter;
        String[] columns = new String[]{"_id"
                , PlayOrder};
        String selection = PlayListID + "=?";
        String[] selectionArgs = new String[]{playListID};
        String orderBy = PlayOrder;
        c = getItem(tabName, columns, selection, selectionArgs, null, null, orderBy, null);
        if (c != null && c.getCount() != 0) {
            c.moveToLast();
            order = c.getLong(c.getColumnIndex(PlayOrder));
        }
        return order;
    }

    /**
     * Row count of the list; 0 when it is empty or the query fails.
     */
    public int getPlayListNum(String playListID) {
        int num = 0;
        String tabName = playListServerFilter;
        String[] columns = new String[]{"_id"
                , PlayOrder};
        String selection = PlayListID + "=?";
        String[] selectionArgs = new String[]{playListID};
        String orderBy = PlayOrder;
        c = getItem(tabName, columns, selection, selectionArgs, null, null, orderBy, null);
        if (c != null && c.getCount() != 0) {
            num = c.getCount();
        }
        return num;
    }

    /**
     * Central query used by most readers. On success the result replaces the shared cursor field.
     * On an exception, close() clears both fields and null is returned, so callers must check for
     * null.
     */
    private Cursor getItem(String tabName, String[] columns, String selection
            , String[] selectionArgs, String groupBy, String having
            , String orderBy, String limit) {
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            c = db.query(tabName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        } catch (Exception e) {
            mLog.e(TAG, "get " + tabName + " Item" + " Exception: " + e);
            this.close();
        }
        return c;
    }

    /**
     * Current time in milliseconds plus a random 0 to 99998. At 1,000,000 ms with Math.random()
     * giving 0.5, the ID is 1,049,999.
     */
    public long getRamdomID() {
        long begin = System.currentTimeMillis();
        return begin + (long) (Math.random() * 99999);
    }

    /**
     * Releases the shared cursor and db and sets both to null, which is what lets the next method
     * reopen db lazily.
     */
    @Override
    public void close() {
        if (c != null) {
            c.close();
            c = null;
            mLog.i(TAG, TAG + " close_c");
        }
        if (db != null) {
            db.close();
            db = null;
            mLog.i(TAG, TAG + " close_db");
        }
    }

    /**
     * Every row of this instance's track table across all playlists, since autoincrement _id
     * values start at 1. Returns only _id and PlayOrder, sorted by PlayOrder.
     */
    public Cursor getPalyListAllInfo() {
        String[] columns = new String[]{"_id", PlayOrder};

        String selection = "_id" + ">?";
        String[] selectionArgs = new String[]{String.valueOf(0)};
        String orderBy = PlayOrder;
        c = getItem(playListServerFilter, columns, selection, selectionArgs, null, null, orderBy, null);
        return c;
    }
}
