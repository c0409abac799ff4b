/*
 * Caches a genre tree and per-genre station lists in two SQLite tables, and uses two
 * SharedPreferences files to record whether, and when, each load finished. initShoutCastDB drops
 * and recreates both tables and clears both logs, so the next reload checks report that everything
 * must be fetched again. Inserts and queries are each handed to a runnable on the shared executor,
 * and the caller spins until that runnable is done, so every public call blocks. The fields db and
 * c are shared by the caller and the runnables: db is opened lazily, and close, which every insert
 * runs when it ends, closes c and db and sets both to null.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ShoutCastDBHelper extends SQLiteOpenHelper
{

	private final String TAG = ShoutCastDBHelper.class.getSimpleName();
	/**
	 * Database file name passed to SQLiteOpenHelper.
	 */
	private final static String ShoutCastDB = "ShoutCastDB";
	/**
	 * Preferences file that holds the genre load time (CreatTime) and the genre finished flag
	 * (CreatFin).
	 */
	private final static String ShoutCastDBLog = "ShoutCastDBLog";
	/**
	 * Preferences file that holds one boolean per genre name, recording whether that genre's
	 * stations loaded.
	 */
	private final static String ShoutCastDBStationLog = "ShoutCastDBStationLog";
	// Table and column names
	public final String GenreTAB = "GenreTAB";
	private final String GenreID = "GenreID";
	private final String GenreName = "GenreName";
	private final String GenreParentID = "GenreParentID";
	/**
	 * Declared boolean; the genre queries compare it with "1" or "0" as string arguments.
	 */
	private final String GenreHasChileren = "GenreHasChileren";
	
	public final String StationTAB = "StationTAB";
	private final String StationID = "StationID";
	private final String StationName = "StationName";
	private final String StationMT = "StationMT";
	private final String StationBR = "StationBR";
	private final String StationGenre = "StationGenre";
	private final String StationCT = "StationCT";
	private final String StationLC = "StationLC";
	private final String StationGenreName = "StationGenreName";
	
	public final String CreatTime = "CreatTime";
	public final String CreatFin = "CreatFin";
	
	/**
	 * One day in milliseconds: 1 * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic
	 * before widening to long.
	 */
	private final long ShoutCastReloadTime = 1 * 24 * 60 * 60 * 1000;
	/**
	 * Every insert and query runs on this executor; it is read from UPNPPlayerServer when the
	 * constructor runs.
	 */
	private ExecutorService ShoutCastDbPool;
	/**
	 * Each helper keeps its arguments in fields and reuses one runnable, so a call's arguments
	 * hold only until the next call on the same helper.
	 */
	private CursorClass cursorClass = new CursorClass();
	private GenreItemClass genreItemClass = new GenreItemClass();
	private StationItemClass stationItemClass = new StationItemClass();
	
	private SQLiteDatabase db = null;
	/**
	 * Holds the cursor returned by the latest query; any later close, including the one at the end
	 * of each insert, closes that cursor.
	 */
	private Cursor c = null;
	private String GenreCREATE_TAB = null;
	private String Genre_DROP_TAB = null;
	private String StationCREATE_TAB = null;
	private String Station_DROP_TAB = null;
	private Context myCon;
	
	public ShoutCastDBHelper(Context con)
	{
		// Schema version 1 with the default cursor factory.
		super(con, ShoutCastDB, null, 1);
		myCon = con;
		Genre_DROP_TAB = "DROP TABLE IF EXISTS " + GenreTAB;
		// The tables are created only by initShoutCastDB, not by onCreate.
		GenreCREATE_TAB = "CREATE TABLE " + GenreTAB + "(" + "_id" + " integer primary key autoincrement,"
				+ GenreID + " text,"
				+ GenreName + " text,"
				+ GenreParentID + " text,"
				+ GenreHasChileren + " boolean)";
		
		Station_DROP_TAB = "DROP TABLE IF EXISTS " + StationTAB;
		StationCREATE_TAB = "CREATE TABLE " + StationTAB + "(" + "_id" + " integer primary key autoincrement,"
				+ StationID + " text,"
				+ StationName + " text,"
				+ StationMT + " text,"				
				+ StationBR + " text,"
				+ StationGenre + " text,"
				+ StationCT + " text,"
				+ StationLC + " text,"
				+ StationGenreName + " text)";
		ShoutCastDbPool = UPNPPlayerServer.ShoutCastDbPool;
	}
	@Override
	public void onCreate(SQLiteDatabase _db)
	{
		// Only keeps the handle; no tables exist until initShoutCastDB runs.
		db = _db;
	}
	@Override
	public void onUpgrade(SQLiteDatabase _db, int arg1, int arg2)
	{

	}
	//====================================================================================初始化====================================================================================//
	public void initShoutCastDB()
	{
		if(db == null)
		{
			db = this.getWritableDatabase();
		}
		
		try
		{
			mLog.wtf(TAG, "DROP_TAB : " + Genre_DROP_TAB);
			db.execSQL(Genre_DROP_TAB);
			mLog.wtf(TAG, "CREATE_TAB : " + GenreCREATE_TAB);
			db.execSQL(GenreCREATE_TAB);
			
			mLog.wtf(TAG, "DROP_TAB : " + Station_DROP_TAB);
			db.execSQL(Station_DROP_TAB);
			mLog.wtf(TAG, "CREATE_TAB : " + StationCREATE_TAB);
			db.execSQL(StationCREATE_TAB);

		} catch (Exception e)
		{
			mLog.e(TAG, "fail: " + e);
			this.close();
		}finally{
			// The database is closed after rebuilding; the next insert or query reopens it lazily.
			this.close();
		}
		
		this.clearTableCreatLog();
		this.clearStationTableCreatLog();
		
	}
	
	/**
	 * Reloads when the stored time is in the future, is older than one day, or the finished flag
	 * is false; after a clear the time reads 0, so the elapsed time far exceeds 86,400,000 and the
	 * result is true.
	 */
	public boolean checkDBIfNeedReloadGenre()
	{
		long DBClearDate = System.currentTimeMillis() - readTableCreatDate();
		boolean Fin = readTableCreatFin();
		return (DBClearDate < 0) || (DBClearDate > ShoutCastReloadTime) || (Fin == false);
	}
	
	public void setTableCreatDate(long time)
	{
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(CreatTime, time);
		// commit writes synchronously, so a read made right after sees the value.
		editor.commit();
		mLog.wtf(TAG, "setTableCreatDate " + time);
	}
	
	public void setTableCreatFin(boolean bool)
	{
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CreatFin, bool);
		editor.commit();
	}
	
	public long readTableCreatDate()
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getLong(CreatTime, 0);
	}
	
	public boolean readTableCreatFin()
	{
		SharedPreferences settings = getSharedPreferences();
		return settings.getBoolean(CreatFin, false);
	}
	
	/**
	 * Removes both CreatTime and CreatFin, so the time reads as 0 and the flag as false.
	 */
	public void clearTableCreatLog()
	{
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
	private SharedPreferences getSharedPreferences()
	{
		return myCon.getSharedPreferences(ShoutCastDBLog, myCon.MODE_PRIVATE);
	}
	
	public void insertGenreItem(ArrayList<Object[]> objectArrayList)
	{
		genreItemClass.insertGenreItem(objectArrayList);
	}
	
	/**
	 * Rows whose GenreHasChileren equals 1, sorted case-insensitively by upper(GenreName).
	 */
	public Cursor getGenreItem()
	{
		String[] columns = {"_id", GenreID, GenreName, GenreParentID, GenreHasChileren};
		String selection = GenreHasChileren + "=?";
		String groupBy = null;
		String orderByUpper = "upper(" + GenreName + ")";
		String having = null;
		String limit = null;
		
		String[] whereValue = { String.valueOf(1)};
		
		return c = cursorClass.getCursor(GenreTAB, columns, selection, whereValue, groupBy, having, orderByUpper, limit);
	}
	
	/**
	 * Rows whose GenreParentID equals ParentID, sorted case-insensitively by name.
	 */
	public Cursor getGenreItemByParentID(String ParentID)
	{
		String[] columns = {"_id", GenreID, GenreName, GenreParentID, GenreHasChileren};
		String selection = GenreParentID + "=?";
		String groupBy = null;
		String orderByUpper = "upper(" + GenreName + ")";
		String having = null;
		String limit = null;
		
		String[] whereValue = { ParentID };
		
		return c = cursorClass.getCursor(GenreTAB, columns, selection, whereValue, groupBy, having, orderByUpper, limit);
		
	}
	
	/**
	 * Rows whose GenreHasChileren equals 0, sorted case-insensitively by name.
	 */
	public Cursor getGenreItemByAll()
	{
		String[] columns = {"_id", GenreID, GenreName, GenreParentID, GenreHasChileren};
		String selection = GenreHasChileren + "=?";
		String groupBy = null;
		String orderByUpper = "upper(" + GenreName + ")";
		String having = null;
		String limit = null;
		
		String[] whereValue = { String.valueOf(0)};
		
		return c = cursorClass.getCursor(GenreTAB, columns, selection, whereValue, groupBy, having, orderByUpper, limit);
	}
	//=================================================================================Station===========================================================================================//
	public void insertStationItem(ArrayList<Object[]> objectArrayList)
	{
		stationItemClass.insertStationItem(objectArrayList);
	}
	
	public Cursor getStationItemByStationGenreName(String StationGenreNameValue)
	{
		String[] columns = {"_id", StationID, StationName, StationMT, StationBR, StationGenre, StationCT, StationLC, StationGenreName};
		String selection = StationGenreName + "=?";
		String groupBy = null;
		String orderByUpper = "upper(" + StationName + ")";
		String having = null;
		String limit = null;
		
		String[] whereValue = { StationGenreNameValue };
		
		return c = cursorClass.getCursor(StationTAB, columns, selection, whereValue, groupBy, having, orderByUpper, limit);
	}
	
	/**
	 * Matches on StationID; the sort by upper(StationName) only matters when more than one row
	 * shares the ID.
	 */
	public Cursor getStationItemByStationID(String StationIDValue)
	{
		String[] columns = {"_id", StationID, StationName, StationMT, StationBR, StationGenre, StationCT, StationLC, StationGenreName};
		String selection = StationID + "=?";
		String groupBy = null;
		String orderByUpper = "upper(" + StationName + ")";
		String having = null;
		String limit = null;
		
		String[] whereValue = { StationIDValue };
		
		return c = cursorClass.getCursor(StationTAB, columns, selection, whereValue, groupBy, having, orderByUpper, limit);
	}
	
	/**
	 * True when the genre was never loaded, failed to load, or had its log cleared.
	 */
	public boolean checkDBIfNeedReloadStation(String GenreNameValue)
	{
		return !readStationTableCreatFin(GenreNameValue);
	}
	
	public void setStationTableCreatFin(String GenreNameValue)
	{
		SharedPreferences settings = myCon.getSharedPreferences(ShoutCastDBStationLog, myCon.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GenreNameValue, true);
		editor.commit();
	}
	
	public void setStationTableCreatFail(String GenreNameValue)
	{
		SharedPreferences settings = myCon.getSharedPreferences(ShoutCastDBStationLog, myCon.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(GenreNameValue, false);
		editor.commit();
	}
	
	public boolean readStationTableCreatFin(String GenreNameValue)
	{
		SharedPreferences settings = myCon.getSharedPreferences(ShoutCastDBStationLog, myCon.MODE_PRIVATE);
		return settings.getBoolean(GenreNameValue, false);
	}
	
	public void clearStationTableCreatLog()
	{
		SharedPreferences settings = myCon.getSharedPreferences(ShoutCastDBStationLog, myCon.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private class GenreItemClass
	{
		private ArrayList<Object[]> objectArrayList;
		private void insertGenreItem(ArrayList<Object[]> _objectArrayList)
		{
			objectArrayList = _objectArrayList;
			Future<?> future = ShoutCastDbPool.submit(thread);
			while (!future.isDone());
		}
		
		/**
		 * Used only as a Runnable for the executor; it is never started as a thread.
		 */
		private Thread thread = new Thread()
		{
			public void run()
			{
				// An empty or null batch returns without touching the database or the log, so
				// CreatFin keeps its earlier value.
				if(objectArrayList == null || objectArrayList.size() == 0)
				{
					return;
				}
				long startTime = System.currentTimeMillis();
				
				if (db == null)
					db = getWritableDatabase();
				try
				{
					// Each Object[] must hold four values in the order GenreID, GenreName,
					// GenreParentID, GenreHasChileren.
					String sql = "insert into " + GenreTAB + "(" + GenreID + "," + GenreName + "," + GenreParentID + "," + GenreHasChileren + ")" + " values(?,?,?,?)";
					
					db.beginTransaction();
					mLog.i(TAG, "insertGenreItem beginTransaction " + objectArrayList.size());
		            for(Object[] object : objectArrayList)
		            {
		                db.execSQL(sql, object);
		            }
		            mLog.i(TAG, "insertGenreItem setTransactionSuccessful");
		            db.setTransactionSuccessful();
					
		            // The flag and time are written after setTransactionSuccessful but before
		            // endTransaction in finally runs.
		            setTableCreatFin(true);
		            setTableCreatDate(System.currentTimeMillis());
				} catch (Exception e)
				{
					mLog.e(TAG, "insertGenreItem Exception" + e);
					// Any failure marks the load unfinished, so checkDBIfNeedReloadGenre returns
					// true next time.
					setTableCreatFin(false);
				} finally
				{
					mLog.i(TAG, "insertGenreItem endTransaction use time : " + (System.currentTimeMillis() - startTime));
					db.endTransaction();
					// Closes the cursor and database after every batch, whether it succeeded or
					// failed.
					ShoutCastDBHelper.this.close();
				}
			}
		};
	}
	
	private class StationItemClass{
		private ArrayList<Object[]> objectArrayList;
		private void insertStationItem(ArrayList<Object[]> _objectArrayList)
		{
			objectArrayList = _objectArrayList;
			Future<?> future = ShoutCastDbPool.submit(thread);
			while (!future.isDone());
		}
		
		private Thread thread = new Thread()
		{

			public void run()
			{
				if(objectArrayList == null || objectArrayList.size() == 0)
				{
					return;
				}
				
				long startTime = System.currentTimeMillis();
				String sql;
				if (db == null)
					db = getWritableDatabase();
				
				try
				{
					// Element 7 of the first row is the genre name; it picks the rows to delete
					// and is the log key, so a batch is treated as one genre.
					String [] whereValue = {(String)objectArrayList.get(0)[7]};
					// The old rows of that genre are deleted before beginTransaction, so the
					// delete is not part of the insert transaction.
					db.delete(StationTAB, StationGenreName + "=?", whereValue);
					//insert NewData in
					sql = "insert into " + StationTAB + "(" + StationID + "," + StationName + "," + StationMT + "," + StationBR + "," + StationGenre + "," + StationCT + "," + StationLC + "," + StationGenreName + ")" + " values(?,?,?,?,?,?,?,?)";
				
					db.beginTransaction();
					mLog.i(TAG, "insertStationItem beginTransaction " + objectArrayList.size());
		            for(Object[] object : objectArrayList)
		            {
		                db.execSQL(sql, object);
		            }
		            mLog.i(TAG, "insertStationItem setTransactionSuccessful");
		            db.setTransactionSuccessful();
		            setStationTableCreatFin((String)objectArrayList.get(0)[7]);
				} catch (Exception e)
				{
					mLog.e(TAG, "insertStationItem Exception" + e);
					// A failure records false for the genre, so checkDBIfNeedReloadStation returns
					// true for it.
					setStationTableCreatFail((String)objectArrayList.get(0)[7]);
				} finally
				{
					mLog.i(TAG, "insertStationItem endTransaction use time : " + (System.currentTimeMillis() - startTime));
					db.endTransaction();
					ShoutCastDBHelper.this.close();
				}
			}
		};
	}
	/**
	 * Copies the query arguments into fields, runs the query on the executor and returns the
	 * shared field c that the runnable set.
	 */
	private class CursorClass
	{
		private String table;
		private String[] columns;
		private String selection;
		private String[] selectionArgs;
		private String groupBy;
		private String having;
		private String orderBy;
		private String limit;
	
		public Cursor getCursor(String _table, String[] _columns, String _selection, String[] _selectionArgs, String _groupBy, String _having, String _orderBy, String _limit)
		{
			table = _table;
			columns = _columns;
			selection = _selection;
			selectionArgs = _selectionArgs;
			groupBy = _groupBy;
			having = _having;
			orderBy = _orderBy;
			limit = _limit;
			Future<?> future = ShoutCastDbPool.submit(thread);
			while (!future.isDone());
			// If the query threw, close has already set c to null, so null is returned.
			return c;
		}

		private Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					if (db == null)
						db = getWritableDatabase();
					c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
				} catch (Exception e)
				{
					mLog.e(TAG, "CursorClass error !!! " + e);
					// A query failure closes the database and the latest cursor.
					ShoutCastDBHelper.this.close();
				}
			}
		};
	}
				
	//===================================================================================Util===================================================================================//
	/**
	 * close DataBase
	 */
	public void close()
	{
		// The cursor is closed before the database it reads from.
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
	 * transform Cursor to HashMap
	 * 
	 * @param cursor
	 * @param map
	 */
	private void getHashMapFromCursor(Cursor cursor, HashMap map)
	{
		String[] names = cursor.getColumnNames();
		map.clear();
		for (String s : names)
		{
			if (s.equals("_id"))
				continue;
			map.put(s, cursor.getString(cursor.getColumnIndex(s)));
		}
	}
}
