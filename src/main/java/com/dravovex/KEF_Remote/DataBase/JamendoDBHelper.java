/*
 * Keeps a local SQLite cache of six lists (top albums and their tracks, top artists and their
 * tracks, top tracks, radio stations). Each table's age and completeness are recorded in a
 * SharedPreferences file named after the table. Callers run initJamendoDB first, which drops and
 * recreates any table that is forced, older than the reload window, or not marked finished. Tables
 * are then filled through the insert methods, which mark a table finished only when its whole
 * batch commits. Initialisation, inserts and song lookups all end with close(), so the next call
 * reopens the database.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One helper instance owns one database handle and at most one live cursor at a time, both kept in
 * fields that close() releases.
 */
public class JamendoDBHelper extends SQLiteOpenHelper {
	private final String TAG = JamendoDBHelper.class.getSimpleName();

	// create databases name
	private static final String JamendoDB = "JamendoDB";
	private static final String TopAlbumsLog = "TopAlbumsDBLog";
	private static final String TopAlbumsTracksLog = "TopAlbumsTracksLog";
	private static final String TopArtistsLog = "TopArtistsLog";
	private static final String TopArtistsTracksLog = "TopArtistsTracksLog";
	private static final String TopTracksLog = "TopTracksLog";
	private static final String RadioLog = "RadioLog";

	/**
	 * Shared by every query: each getItem call stores its result here, and any later close()
	 * (including those inside insert, init and song lookups) closes the cursor a caller may still
	 * hold.
	 */
	private Cursor cursor = null;
	/**
	 * Null means closed; each entry point reopens it with getWritableDatabase when it finds null
	 * here.
	 */
	private SQLiteDatabase db = null;
	private Context myCon;

	public final String TopAlbumsTAB = "TopAlbumsTAB";
	private final String TopAlbumsID = "TopAlbumsID";
	private final String TopAlbumsName = "TopAlbumsName";
	private final String TopAlbumsReleasedate = "TopAlbumsReleasedate";
	private final String TopAlbumsArtistID = "TopAlbumsArtistID";
	private final String TopAlbumsArtistName = "TopAlbumsArtistName";
	private final String TopAlbumsImage = "TopAlbumsImage";
	private final String TopAlbumsZip = "TopAlbumsZip";
	public final String TopAlbumsTracksTAB = "TopAlbumsTracksTAB";
	private final String TopAlbumsTracksAlbumID = "TopAlbumsTracksAlbumID";
	private final String TopAlbumsTracksID = "TopAlbumsTracksID";
	private final String TopAlbumsTracksPos = "TopAlbumsTracksPos";
	private final String TopAlbumsTracksName = "TopAlbumsTracksName";
	private final String TopAlbumsTracksDuration = "TopAlbumsTracksDuration";
	private final String TopAlbumsTracksAudio = "TopAlbumsTracksAudio";
	public final String TopArtistsTAB = "TopArtistsTAB";
	private final String TopArtistsID = "TopArtistsID";
	private final String TopArtistsName = "TopArtistsName";
	private final String TopArtistsWebsite = "TopArtistsWebsite";
	private final String TopArtistsJoindate = "TopArtistsJoindate";
	private final String TopArtistsImage = "TopArtistsImage";
	public final String TopArtistsTracksTAB = "TopArtistsTracksTAB";
	private final String TopArtistsTracksArtistID = "TopArtistsTracksArtistID";
	private final String TopArtistsTracksAlbumID = "TopArtistsTracksAlbumID";
	private final String TopArtistsTracksAlbumName = "TopArtistsTracksAlbumName";
	private final String TopArtistsTracksID = "TopArtistsTracksID";
	private final String TopArtistsTracksName = "TopArtistsTracksName";
	private final String TopArtistsTracksDuration = "TopArtistsTracksDuration";
	private final String TopArtistsTracksReleasedate = "TopArtistsTracksReleasedate";
	private final String TopArtistsTracksAudio = "TopArtistsTracksAudio";

	public final String TopTracksTAB = "TopTracksTAB";
	private final String TopTracksAlbumID = "TopTracksAlbumID";
	private final String TopTracksDuration = "TopTracksDuration";
	private final String TopTracksID = "TopTracksID";
	private final String TopTracksArtistID = "TopTracksArtistID";
	private final String TopTracksArtistName = "TopTracksArtistName";
	private final String TopTracksPos = "TopTracksPos";
	private final String TopTracksAlbumName = "TopTracksAlbumName";
	private final String TopTracksName = "TopTracksName";
	private final String TopTracksReleasedate = "TopTracksReleasedate";
	private final String TopTracksImage = "TopTracksImage";
	private final String TopTracksAudio = "TopTracksAudio";

	public final String RadioTAB = "RadioTAB";
	private final String RadioID = "RadioID";
	private final String RadioName = "RadioName";
	private final String RadioDispname = "RadioDispname";
	private final String RadioType = "RadioType";
	private final String RadioImage = "RadioImage";

	private String TopAlbums_CREATE_TAB = null;
	private String TopAlbumsTracks_CREATE_TAB = null;
	private String TopArtists_CREATE_TAB = null;
	private String TopArtistsTracks_CREATE_TAB = null;
	private String TopTracks_CREATE_TAB = null;
	private String Radio_CREATE_TAB = null;

	private String TopAlbums_DROP_TAB = null;
	private String TopAlbumsTracks_DROP_TAB = null;
	private String TopArtists_DROP_TAB = null;
	private String TopArtistsTracks_DROP_TAB = null;
	private String TopTracks_DROP_TAB = null;
	private String Radio_DROP_TAB = null;

	private String TopAlbums_Insert_Sql = null;
	private String TopAlbumsTracks_Insert_Sql = null;
	private String TopArtists_Insert_Sql = null;
	private String TopArtistsTracks_Insert_Sql = null;
	private String TopTracks_Insert_Sql = null;
	private String Radio_Insert_Sql = null;

	private String[] TopAlbums_Columns = null;
	private String[] TopAlbumsTracks_Columns = null;
	private String[] TopArtists_Columns = null;
	private String[] TopArtistsTracks_Columns = null;
	private String[] TopTracks_Columns = null;
	private String[] Radio_Columns = null;

	/**
	 * Groups the six TabInfo records so initJamendoDB can reset them in a fixed order.
	 */
	private TabType tabType = new TabType();

	/**
	 * Key names used inside each table's own preferences file, not column names.
	 */
	public final String CreatTime = "CreatTime";
	public final String CreatFin = "CreatFin";

	private final long JamendoReloadTime = 21600000;// 21600000-6hours,3600000-1hours,86400000-24hours

	/**
	 * Filled in the constructor, after the SQL strings they carry have been built.
	 */
	private TabInfo TopAlbumsInfo;
	private TabInfo TopAlbumsTracksInfo;
	private TabInfo TopArtistsInfo;
	private TabInfo TopArtistsTracksInfo;
	private TabInfo TopTracksInfo;
	private TabInfo RadioInfo;

	// 数据库类的构造函数,调用父类的构造函数
	public JamendoDBHelper(Context context) {
		// Schema version is fixed at 1 and onUpgrade does nothing, so table layout changes take
		// effect only when initTab drops and recreates a table with the strings built below.
		super(context, JamendoDB, null, 1);
		this.myCon = context;
		// IF EXISTS lets a reset run on a first start, before the table has ever been created.
		TopAlbums_DROP_TAB = "DROP TABLE IF EXISTS " + TopAlbumsTAB;
		TopAlbumsTracks_DROP_TAB = "DROP TABLE IF EXISTS " + TopAlbumsTracksTAB;
		TopArtists_DROP_TAB = "DROP TABLE IF EXISTS " + TopArtistsTAB;
		TopArtistsTracks_DROP_TAB = "DROP TABLE IF EXISTS " + TopArtistsTracksTAB;
		TopTracks_DROP_TAB = "DROP TABLE IF EXISTS " + TopTracksTAB;
		Radio_DROP_TAB = "DROP TABLE IF EXISTS " + RadioTAB;

		// Every table gets an autoincrement _id so the column arrays below can lead with
		// BaseColumns._ID; the other columns are all text except positions and durations.
		TopAlbums_CREATE_TAB = "CREATE TABLE " + TopAlbumsTAB
				+ "(_id integer primary key autoincrement"
				+ "," + TopAlbumsID + " text"
				+ "," + TopAlbumsName + " text"
				+ "," + TopAlbumsReleasedate + " text"
				+ "," + TopAlbumsArtistID + " text"
				+ "," + TopAlbumsArtistName + " text"
				+ "," + TopAlbumsImage + " text"
				+ "," + TopAlbumsZip + " text"
				+ ")";
		TopAlbumsTracks_CREATE_TAB = "CREATE TABLE " + TopAlbumsTracksTAB
				+ "(_id integer primary key autoincrement"
				+ "," + TopAlbumsTracksAlbumID + " text"
				+ "," + TopAlbumsTracksID + " text"
				+ "," + TopAlbumsTracksPos + " integer"
				+ "," + TopAlbumsTracksName + " text"
				+ "," + TopAlbumsTracksDuration + " integer"
				+ "," + TopAlbumsTracksAudio + " text"
				+ ")";
		TopArtists_CREATE_TAB = "CREATE TABLE " + TopArtistsTAB
				+ "(_id integer primary key autoincrement"
				+ "," + TopArtistsID + " text"
				+ "," + TopArtistsName + " text"
				+ "," + TopArtistsWebsite + " text"
				+ "," + TopArtistsJoindate + " text"
				+ "," + TopArtistsImage + " text"
				+ ")";
		TopArtistsTracks_CREATE_TAB = "CREATE TABLE " + TopArtistsTracksTAB
				+ "(_id integer primary key autoincrement"
				+ "," + TopArtistsTracksArtistID + " text"
				+ "," + TopArtistsTracksAlbumID + " text"
				+ "," + TopArtistsTracksAlbumName + " text"
				+ "," + TopArtistsTracksID + " text"
				+ "," + TopArtistsTracksName + " text"
				+ "," + TopArtistsTracksDuration + " integer"
				+ "," + TopArtistsTracksReleasedate + " text"
				+ "," + TopArtistsTracksAudio + " text"
				+ ")";
		TopTracks_CREATE_TAB = "CREATE TABLE " + TopTracksTAB
				+ "(_id integer primary key autoincrement"
				+ "," + TopTracksAlbumID + " text"
				+ "," + TopTracksDuration + " integer"
				+ "," + TopTracksID + " text"
				+ "," + TopTracksArtistID + " text"
				+ "," + TopTracksArtistName + " text"
				+ "," + TopTracksPos + " integer"
				+ "," + TopTracksAlbumName + " text"
				+ "," + TopTracksName + " text"
				+ "," + TopTracksReleasedate + " text"
				+ "," + TopTracksImage + " text"
				+ "," + TopTracksAudio + " text"
				+ ")";
		Radio_CREATE_TAB = "CREATE TABLE " + RadioTAB
				+ "(_id integer primary key autoincrement"
				+ "," + RadioID + " text"
				+ "," + RadioName + " text"
				+ "," + RadioDispname + " text"
				+ "," + RadioType + " text"
				+ "," + RadioImage + " text"
				+ ")";

		// The insert statements leave out _id so SQLite assigns it, and each placeholder binds by
		// position. A row array for TopAlbums must therefore hold 7 values in exactly this column
		// order, TopAlbumsTracks 6, TopArtists 5, TopArtistsTracks 8, TopTracks 11 and Radio 5.
		TopAlbums_Insert_Sql = "insert into " + TopAlbumsTAB + "(" + TopAlbumsID + ","
				+ TopAlbumsName + "," + TopAlbumsReleasedate + "," + TopAlbumsArtistID + ","
				+ TopAlbumsArtistName + "," + TopAlbumsImage + "," + TopAlbumsZip
				+ ") values(?,?,?,?,?,?,?)";
		TopAlbumsTracks_Insert_Sql = "insert into " + TopAlbumsTracksTAB + "("
				+ TopAlbumsTracksAlbumID + "," + TopAlbumsTracksID + "," + TopAlbumsTracksPos + ","
				+ TopAlbumsTracksName + "," + TopAlbumsTracksDuration + "," + TopAlbumsTracksAudio
				+ " ) values(?,?,?,?,?,?)";
		TopArtists_Insert_Sql = "insert into " + TopArtistsTAB + "(" + TopArtistsID + ","
				+ TopArtistsName + "," + TopArtistsWebsite + "," + TopArtistsJoindate + ","
				+ TopArtistsImage + ") values(?,?,?,?,?)";
		TopArtistsTracks_Insert_Sql = "insert into " + TopArtistsTracksTAB + "("
				+ TopArtistsTracksArtistID + "," + TopArtistsTracksAlbumID + ","
				+ TopArtistsTracksAlbumName + "," + TopArtistsTracksID + "," + TopArtistsTracksName
				+ "," + TopArtistsTracksDuration + "," + TopArtistsTracksReleasedate + ","
				+ TopArtistsTracksAudio + ") values(?,?,?,?,?,?,?,?)";
		TopTracks_Insert_Sql = "insert into " + TopTracksTAB + "(" + TopTracksAlbumID + ","
				+ TopTracksDuration + "," + TopTracksID + "," + TopTracksArtistID + ","
				+ TopTracksArtistName + "," + TopTracksPos + "," + TopTracksAlbumName + ","
				+ TopTracksName + "," + TopTracksReleasedate + "," + TopTracksImage + ","
				+ TopTracksAudio + ") values(?,?,?,?,?,?,?,?,?,?,?)";
		Radio_Insert_Sql = "insert into " + RadioTAB + "(" + RadioID + "," + RadioName + ","
				+ RadioDispname + "," + RadioType + "," + RadioImage + ") values(?,?,?,?,?)";

		// Query projections; the order matters only to callers that read columns by index rather
		// than by name.
		TopAlbums_Columns = new String[] { BaseColumns._ID, TopAlbumsID, TopAlbumsName,
				TopAlbumsReleasedate, TopAlbumsArtistID, TopAlbumsArtistName, TopAlbumsImage,
				TopAlbumsZip };
		TopAlbumsTracks_Columns = new String[] { BaseColumns._ID, TopAlbumsTracksAlbumID,
				TopAlbumsTracksID, TopAlbumsTracksPos, TopAlbumsTracksName, TopAlbumsTracksDuration,
				TopAlbumsTracksAudio };
		TopArtists_Columns = new String[] { BaseColumns._ID, TopArtistsID, TopArtistsName,
				TopArtistsWebsite, TopArtistsJoindate, TopArtistsImage };
		TopArtistsTracks_Columns = new String[] { BaseColumns._ID, TopArtistsTracksArtistID,
				TopArtistsTracksAlbumID, TopArtistsTracksAlbumName, TopArtistsTracksID,
				TopArtistsTracksName, TopArtistsTracksDuration, TopArtistsTracksReleasedate,
				TopArtistsTracksAudio };
		TopTracks_Columns = new String[] { BaseColumns._ID, TopTracksAlbumID, TopTracksDuration,
				TopTracksID, TopTracksArtistID, TopTracksArtistName, TopTracksPos, TopTracksAlbumName,
				TopTracksName, TopTracksReleasedate, TopTracksImage, TopTracksAudio };
		Radio_Columns = new String[] { BaseColumns._ID, RadioID, RadioName, RadioDispname, RadioType,
				RadioImage };

		// Must come after the SQL fields above are assigned, since TabInfo stores the string
		// values as they are at construction.
		TopAlbumsInfo = new TabInfo(TopAlbumsTAB, TopAlbums_Columns, TopAlbums_Insert_Sql,
				TopAlbums_CREATE_TAB, TopAlbums_DROP_TAB);
		TopAlbumsTracksInfo = new TabInfo(TopAlbumsTracksTAB, TopAlbumsTracks_Columns,
				TopAlbumsTracks_Insert_Sql, TopAlbumsTracks_CREATE_TAB, TopAlbumsTracks_DROP_TAB);
		TopArtistsInfo = new TabInfo(TopArtistsTAB, TopArtists_Columns, TopArtists_Insert_Sql,
				TopArtists_CREATE_TAB, TopArtists_DROP_TAB);
		TopArtistsTracksInfo = new TabInfo(TopArtistsTracksTAB, TopArtistsTracks_Columns,
				TopArtistsTracks_Insert_Sql, TopArtistsTracks_CREATE_TAB, TopArtistsTracks_DROP_TAB);
		TopTracksInfo = new TabInfo(TopTracksTAB, TopTracks_Columns, TopTracks_Insert_Sql,
				TopTracks_CREATE_TAB, TopTracks_DROP_TAB);
		RadioInfo = new TabInfo(RadioTAB, Radio_Columns, Radio_Insert_Sql, Radio_CREATE_TAB,
				Radio_DROP_TAB);

		tabType.setTopAlbumsInfo(TopAlbumsInfo);
		tabType.setTopAlbumsTracksInfo(TopAlbumsTracksInfo);
		tabType.setTopArtistsInfo(TopArtistsInfo);
		tabType.setTopArtistsTracksInfo(TopArtistsTracksInfo);
		tabType.setTopTracksInfo(TopTracksInfo);
		tabType.setRadioInfo(RadioInfo);

	}

	/**
	 * The database passed here is the one getWritableDatabase is opening, so storing it is only an
	 * early copy. No tables are created at this point; initJamendoDB creates them, because a fresh
	 * install has no finished flag.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Must run before the insert methods. All six resets share one transaction, so a failure in
	 * any table rolls back every DROP/CREATE in it. The preferences written by clearAndSetCreatLog
	 * are outside the transaction and stay.
	 */
	public void initJamendoDB(boolean needReflesh) {
		if (db == null)
			db = this.getWritableDatabase();

		try {
			db.beginTransaction();

			initTab(needReflesh, tabType.TopAlbumsInfo);
			initTab(needReflesh, tabType.TopAlbumsTracksInfo);
			initTab(needReflesh, tabType.TopArtistsInfo);
			initTab(needReflesh, tabType.TopArtistsTracksInfo);
			initTab(needReflesh, tabType.TopTracksInfo);
			initTab(needReflesh, tabType.RadioInfo);

			// Without this mark, endTransaction in the finally block rolls the schema changes
			// back.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			mLog.e(TAG, "fail: " + e);
		} finally {
			// close() runs even after a failure, so the database is always closed when this method
			// returns.
			db.endTransaction();
			this.close();
		}
	}

	/**
	 * With needReflesh true, every table is reset regardless of age. checkDBIfNeedReload is
	 * skipped by short-circuit, so it writes no timestamp in that case.
	 */
	private void initTab(boolean needReflesh, TabInfo tabInfo) {
		mLog.wtf(TAG, "needReflesh " + needReflesh + "    " + tabInfo.logInfo());
		if (needReflesh || checkDBIfNeedReload(tabInfo.TabName)) {
			resetTab(tabInfo.TabDrop, tabInfo.TabCreat);
			// Clearing removes the CreatFin flag, so the table counts as unfinished until an
			// insert batch for it commits.
			clearAndSetCreatLog(tabInfo.TabName);
		}

	}

	/**
	 * Drop must precede create, because the CREATE statement has no IF NOT EXISTS and fails if the
	 * table is still there.
	 */
	private void resetTab(String DROP_TAB, String CREATE_TAB) {
		mLog.wtf(TAG, "DROP_TAB : " + DROP_TAB);
		db.execSQL(DROP_TAB);
		mLog.wtf(TAG, "CREATE_TAB : " + CREATE_TAB);
		db.execSQL(CREATE_TAB);
	}

	/**
	 * Decides from the table's preference file whether it must be rebuilt. As a side effect, it
	 * stamps the current time when the answer is yes.
	 */
	public boolean checkDBIfNeedReload(String TAB) {
		long curTime = System.currentTimeMillis();
		// Returns 0 when the table was never stamped, which makes subTime the full current epoch
		// time and forces a reload.
		long readTime = readTableCreatDate(TAB);
		long subTime = curTime - readTime;
		boolean isCreatFin = readTableCreatFin(TAB);
		mLog.wtf(TAG, "checkDBIfNeedReload" + "curTime= " + curTime + " readTime=" + readTime
				+ " subTime=" + subTime + " JamendoReloadTime= " + JamendoReloadTime + " isCreatFin= "
				+ isCreatFin);
		boolean needReflesh = false;
		// Three triggers: a negative age (clock set back), an age past the window, or an
		// unfinished last fill. For example, a stamp 7 hours old gives subTime 25,200,000 ms,
		// which exceeds 21,600,000, so the table reloads; at 5 hours (18,000,000 ms) with CreatFin
		// true, it is kept.
		if (subTime < 0 || subTime > JamendoReloadTime || !isCreatFin)
			needReflesh = true;

		if (needReflesh)
			setTableCreatDate(TAB, curTime);
		mLog.wtf(TAG, "checkDBIfNeedReload " + TAB + " " + needReflesh);
		return needReflesh;
	}

	/**
	 * Each table name doubles as a preferences file name, so the flags written here and by
	 * insertItem land in the same file that checkDBIfNeedReload reads. commit() writes
	 * synchronously before returning.
	 */
	public void setTableCreatDate(String name, long creatDate) {
		Editor tableCreatLog = myCon.getSharedPreferences(name, myCon.MODE_PRIVATE).edit();
		tableCreatLog.putLong(CreatTime, creatDate);
		tableCreatLog.commit();
	}

	/**
	 * Set to true only by a committed insert batch and to false by a failed one; initTab removes
	 * it entirely.
	 */
	public void setTableCreatFin(String name, boolean creatFin) {
		Editor tableCreatFinLog = myCon.getSharedPreferences(name, myCon.MODE_PRIVATE).edit();
		tableCreatFinLog.putBoolean(CreatFin, creatFin);
		tableCreatFinLog.commit();
	}

	public long readTableCreatDate(String name) {
		SharedPreferences tableCreatLog = myCon.getSharedPreferences(name, myCon.MODE_PRIVATE);
		long CreatDate = tableCreatLog.getLong(CreatTime, 0l);
		return CreatDate;
	}

	/**
	 * Defaults to false, so a table whose preferences were never written is treated as unfinished.
	 */
	public boolean readTableCreatFin(String name) {
		SharedPreferences tableCreatFinLog = myCon.getSharedPreferences(name, myCon.MODE_PRIVATE);
		boolean CreatFin = tableCreatFinLog.getBoolean(this.CreatFin, false);
		return CreatFin;
	}

	/**
	 * Removes both CreatTime and CreatFin for this table.
	 */
	public void clearTableCreatLog(String name) {
		Editor tableCreatLog = myCon.getSharedPreferences(name, myCon.MODE_PRIVATE).edit();
		tableCreatLog.clear();
		tableCreatLog.commit();
	}

	/**
	 * Clear first, then stamp, so the file ends with a fresh creation time and no finished flag.
	 */
	public void clearAndSetCreatLog(String name) {
		clearTableCreatLog(name);
		setTableCreatDate(name, System.currentTimeMillis());
	}

	/**
	 * The six public insert methods differ only in the table name and insert statement they pass
	 * on.
	 */
	public void insertTopAlbumsItem(ArrayList<Object[]> TopAlbumsBindArgs) {
		insertItem(TopAlbumsTAB, TopAlbums_Insert_Sql, TopAlbumsBindArgs);
	}

	public void insertTopAlbumsTracksItem(ArrayList<Object[]> TopAlbumsTracksBindArgs) {
		insertItem(TopAlbumsTracksTAB, TopAlbumsTracks_Insert_Sql, TopAlbumsTracksBindArgs);
	}

	public void insertTopArtistsItem(ArrayList<Object[]> TopArtistsBindArgs) {
		insertItem(TopArtistsTAB, TopArtists_Insert_Sql, TopArtistsBindArgs);
	}

	public void insertTopArtistsTracksItem(ArrayList<Object[]> TopArtistsTracksBindArgs) {
		insertItem(TopArtistsTracksTAB, TopArtistsTracks_Insert_Sql, TopArtistsTracksBindArgs);
	}

	public void insertTopTracksItem(ArrayList<Object[]> TopTracksBindArgs) {
		insertItem(TopTracksTAB, TopTracks_Insert_Sql, TopTracksBindArgs);
	}

	public void insertRadioItem(ArrayList<Object[]> RadioBindArgs) {
		insertItem(RadioTAB, Radio_Insert_Sql, RadioBindArgs);
	}

	/**
	 * Inserts every row in one transaction: either the whole batch lands and the table is flagged
	 * finished, or nothing lands and it is flagged unfinished. Either way the database is closed
	 * afterwards.
	 */
	private void insertItem(String TAB, String Insert_Sql, ArrayList<Object[]> bindArgs) {
		// A null or empty batch returns before the database is opened and leaves the finished flag
		// untouched.
		if (bindArgs == null || bindArgs.size() == 0)
			return;

		long startTime=System.currentTimeMillis();
		if (db == null)
			db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			mLog.wtf(TAG, TAB + " beginTransaction " + bindArgs.size());
			// Each array is bound positionally to the statement's placeholders; a wrong length or
			// order throws or stores values in the wrong columns.
			for (Object[] thisArgs : bindArgs)
			{
				db.execSQL(Insert_Sql, thisArgs);
			}
			mLog.wtf(TAG, TAB + " setTransactionSuccessful");
			db.setTransactionSuccessful();
			// Written after setTransactionSuccessful but before endTransaction actually commits.
			setTableCreatFin(TAB, true);
		} catch (Exception e) {
			// The transaction is rolled back, so no partial batch stays in the table, and the
			// false flag makes the next check reload this table.
			setTableCreatFin(TAB, false);
			mLog.e(TAG, TAB + " Exception" + e);
		} finally
		{
			mLog.wtf(TAG, TAB + " endTransaction use time : "+(System.currentTimeMillis()-startTime));
			// Ending the transaction before close() is required, since closing with a transaction
			// still open would fail.
			db.endTransaction();
			this.close();
		}

	}

	/**
	 * Pages of 50 rows. The limit string is SQLite's "offset, count" form, so startPoint 100
	 * returns rows 101 to 150; no ORDER BY is given, so the row order is whatever the query
	 * yields.
	 */
	public Cursor getTopAlbumsItem(int startPoint) {
		return getItem(TopAlbumsTAB, TopAlbums_Columns, null, null, startPoint + " , 50");

	}

	/**
	 * Matches the album's own id column, not the _id row key.
	 */
	public Cursor getTopAlbumsItemByID(String id) {
		String[] selectionArgs = { id };
		return getItem(TopAlbumsTAB, TopAlbums_Columns, TopAlbumsID + "=?", selectionArgs, null);

	}

	/**
	 * Despite the name, this selects all tracks whose album id matches, so it can return many
	 * rows.
	 */
	public Cursor getTopAlbumsTracksItemByID(String id) {
		String[] selectionArgs = { id };
		return getItem(TopAlbumsTracksTAB, TopAlbumsTracks_Columns, TopAlbumsTracksAlbumID + "=?",
				selectionArgs, null);

	}

	public Cursor getTopAlbumsTracksItemByTrackID(String trackID) {
		String[] selectionArgs = { trackID };
		return getItem(TopAlbumsTracksTAB, TopAlbumsTracks_Columns, TopAlbumsTracksID + "=?",
				selectionArgs, null);

	}

	public Cursor getTopArtistsItem(int startPoint) {
		return getItem(TopArtistsTAB, TopArtists_Columns, null, null, startPoint + " , 50");

	}

	public Cursor getTopArtistsItemByID(String id) {
		String[] selectionArgs = { id };
		return getItem(TopArtistsTAB, TopArtists_Columns, TopArtistsID + "=?", selectionArgs, null);

	}

	/**
	 * Selects by artist id and can return every stored track of that artist.
	 */
	public Cursor getTopArtistsTracksItemByID(String id) {
		String[] selectionArgs = { id };
		return getItem(TopArtistsTracksTAB, TopArtistsTracks_Columns, TopArtistsTracksArtistID
				+ "=?", selectionArgs, null);

	}

	public Cursor getTopArtistsTracksItemByTrackID(String trackID) {
		String[] selectionArgs = { trackID };
		return getItem(TopArtistsTracksTAB, TopArtistsTracks_Columns, TopArtistsTracksID + "=?",
				selectionArgs, null);

	}

	public Cursor getTopTracksItem(int startPoint) {
		return getItem(TopTracksTAB, TopTracks_Columns, null, null, startPoint + " , 50");

	}

	public Cursor getTopTracksItemByID(String id) {
		String[] selectionArgs = { id };
		return getItem(TopTracksTAB, TopTracks_Columns, TopTracksID + "=?", selectionArgs, null);

	}

	/**
	 * Unpaged: returns every radio row.
	 */
	public Cursor getRadioItem() {
		return getItem(RadioTAB, Radio_Columns, null, null, null);

	}

	/**
	 * Gathers a song's details by trying the album-track table, then the artist-track table, then
	 * the top-tracks table. It stops at the first table whose track id column matches. An empty
	 * TrackID is the "not found yet" signal between the stages.
	 */
	public HashMap getItem(String songsID) {
		HashMap returnInfo = new HashMap();
		String Album = "";
		String Artist = "";
		String SongName = "";
		String AlbumArtUri = "";
		String SongUri = "";
		// Stays "0" when no table matches, so the parseInt at the end succeeds and a miss yields a
		// map of empty strings with duration 0.
		String SongDuration = "0";
		String TrackID = "";

		Cursor c_1 = getTopAlbumsTracksItemByTrackID(songsID);
		// getItem can return null after a query exception, so both null and zero rows fall through
		// to the next stage.
		if (c_1 != null && c_1.getCount() != 0) {
			c_1.moveToFirst();
			SongName = c_1.getString(c_1.getColumnIndex(TopAlbumsTracksName));
			SongUri = c_1.getString(c_1.getColumnIndex(TopAlbumsTracksAudio));
			TrackID = c_1.getString(c_1.getColumnIndex(TopAlbumsTracksID));
			String albumId = c_1.getString(c_1.getColumnIndex(TopAlbumsTracksAlbumID));
			SongDuration = c_1.getInt(c_1.getColumnIndex(TopAlbumsTracksDuration)) + "";

			// Everything needed was copied into Strings first, because this closes c_1 and the
			// database; the next query reopens them.
			this.close();

			// Album name, artist name and art come from the parent album row; if it is missing,
			// those keep their empty defaults while the track fields are set.
			Cursor c_2 = getTopAlbumsItemByID(albumId);
			if (c_2 != null && c_2.getCount() != 0) {
				c_2.moveToFirst();
				Album = c_2.getString(c_2.getColumnIndex(TopAlbumsName));
				Artist = c_2.getString(c_2.getColumnIndex(TopAlbumsArtistName));
				AlbumArtUri = c_2.getString(c_2.getColumnIndex(TopAlbumsImage));

			}

		}
		this.close();

		// Reached when the album-track table had no row; a null track id read from a matching row
		// also leads here.
		if (TrackID == null || TrackID.length() == 0) {
			Cursor c_1TA = getTopArtistsTracksItemByTrackID(songsID);
			if (c_1TA != null && c_1TA.getCount() != 0) {
				c_1TA.moveToFirst();
				// In this table the album name is stored on the track row itself; only artist name
				// and image need the second lookup.
				Album = c_1TA.getString(c_1TA.getColumnIndex(TopArtistsTracksAlbumName));
				SongName = c_1TA.getString(c_1TA.getColumnIndex(TopArtistsTracksName));
				SongUri = c_1TA.getString(c_1TA.getColumnIndex(TopArtistsTracksAudio));
				TrackID = c_1TA.getString(c_1TA.getColumnIndex(TopArtistsTracksID));
				String artistId = c_1TA.getString(c_1TA.getColumnIndex(TopArtistsTracksArtistID));
				SongDuration = c_1TA.getInt(c_1TA.getColumnIndex(TopArtistsTracksDuration)) + "";
				this.close();

				Cursor c_2TA = getTopArtistsItemByID(artistId);
				if (c_2TA != null && c_2TA.getCount() != 0) {
					c_2TA.moveToFirst();
					Artist = c_2TA.getString(c_2TA.getColumnIndex(TopArtistsName));
					AlbumArtUri = c_2TA.getString(c_2TA.getColumnIndex(TopArtistsImage));
				}
			}
			this.close();
		}
		// The top-tracks row carries every field itself, so no second lookup is needed.
		if (TrackID == null || TrackID.length() == 0) {
			Cursor c_TTracks = getTopTracksItemByID(songsID);
			if (c_TTracks != null && c_TTracks.getCount() != 0) {
				c_TTracks.moveToFirst();
				Album = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksAlbumName));
				Artist = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksArtistName));
				SongName = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksName));
				AlbumArtUri = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksImage));
				SongUri = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksAudio));
				TrackID = c_TTracks.getString(c_TTracks.getColumnIndex(TopTracksID));
				SongDuration = c_TTracks.getInt(c_TTracks.getColumnIndex(TopTracksDuration)) + "";
			}
			this.close();
		}
		returnInfo.put("Album", Album);
		returnInfo.put("Artist", Artist);
		returnInfo.put("SongName", SongName);
		returnInfo.put("AlbumArtUri", AlbumArtUri);
		returnInfo.put("SongUri", SongUri);
		// Duration is stored as an int and returned as Integer; all other values go into the map
		// as Strings.
		returnInfo.put("SongDuration", Integer.parseInt(SongDuration));
		returnInfo.put("TrackID", TrackID);
		return returnInfo;
	}

	/**
	 * Returns the shared cursor field. If the query throws, close() nulls that field, so the
	 * caller gets null. The cursor stays open until the next close().
	 */
	private Cursor getItem(String TAB, String[] columns, String selection, String[] selectionArgs,
			String limit) {
		if (db == null)
			db = this.getWritableDatabase();
		try {
			// The single limit argument is passed straight into the LIMIT clause; null means no
			// limit.
			cursor = db.query(TAB, columns, selection, selectionArgs, null, null, null, limit);
		} catch (Exception e) {
			mLog.e(TAG, "get " + TAB + " Item Exception: " + e);
			this.close();
		}
		return cursor;

	}

	/**
	 * Releases the shared cursor first, then the database, and nulls both so later calls reopen
	 * the database instead of using a closed handle.
	 */
	@Override
	public void close() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
			mLog.w(TAG, TAG + " close_c");
		}
		if (db != null) {
			db.close();
			db = null;
			mLog.w(TAG, TAG + " close_db");
		}

	}

	/**
	 * Fills the map from the cursor's current row, so the caller must have moved the cursor onto a
	 * row. Every column except _id is read as a string and stored under its column name.
	 */
	private void getHashMapFromCursor(Cursor c, HashMap map) {
		String[] names = c.getColumnNames();
		// Cleared first so keys from an earlier row never remain in the map.
		map.clear();
		for (String keyname : names)
			if (!keyname.equals(BaseColumns._ID))
				map.put(keyname, c.getString(c.getColumnIndex(keyname)));

	}

	/**
	 * Bundles one table's name, projection and SQL statements so initTab can reset any table the
	 * same way.
	 */
	private class TabInfo {
		public String TabName = "";
		public String[] TabColumns;
		public String TabInsertSql = "";
		public String TabCreat = "";
		public String TabDrop = "";

		public TabInfo(String TabName, String[] TabColumns, String TabInsertSql, String TabCreat,
				String TabDrop) {
			this.TabName = TabName;
			this.TabColumns = TabColumns;
			this.TabInsertSql = TabInsertSql;
			this.TabCreat = TabCreat;
			this.TabDrop = TabDrop;
		}

		/**
		 * Used only for log output.
		 */
		public String logInfo() {
			return TabName + TabColumns + TabInsertSql + TabCreat + TabDrop;
		}
	}

	/**
	 * Plain holder for the six TabInfo records, set once by the constructor and read by
	 * initJamendoDB.
	 */
	private class TabType {
		public TabInfo TopAlbumsInfo;
		public TabInfo TopAlbumsTracksInfo;
		public TabInfo TopArtistsInfo;
		public TabInfo TopArtistsTracksInfo;
		public TabInfo TopTracksInfo;
		public TabInfo RadioInfo;

		public void setTopAlbumsInfo(TabInfo TopAlbumsInfo) {
			this.TopAlbumsInfo = TopAlbumsInfo;
		}

		public void setTopAlbumsTracksInfo(TabInfo TopAlbumsTracksInfo) {
			this.TopAlbumsTracksInfo = TopAlbumsTracksInfo;
		}

		public void setTopArtistsInfo(TabInfo TopArtistsInfo) {
			this.TopArtistsInfo = TopArtistsInfo;
		}

		public void setTopArtistsTracksInfo(TabInfo TopArtistsTracksInfo) {
			this.TopArtistsTracksInfo = TopArtistsTracksInfo;
		}

		public void setTopTracksInfo(TabInfo TopTracksInfo) {
			this.TopTracksInfo = TopTracksInfo;
		}

		public void setRadioInfo(TabInfo RadioInfo) {
			this.RadioInfo = RadioInfo;
		}
	}

}
