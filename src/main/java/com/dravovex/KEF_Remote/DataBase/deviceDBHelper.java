/*
 * Keeps UPnP device records in one table, UPNPDevice: rows are updated or deleted by UDN, and
 * media servers and renderers are selected by matching Type_Name. Each method opens the database
 * lazily, and the latest query cursor is kept in c so that close can release it together with the
 * database.
 */
package com.dravovex.KEF_Remote.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class deviceDBHelper extends SQLiteOpenHelper{
	
	private SQLiteDatabase db = null;
	private Cursor c = null;
	private static final String TAB_NAME = "UPNPDevice";
	private static final String CREATE_TAB = "CREATE TABLE " + TAB_NAME + 
			"(_id integer primary key autoincrement," +
			"UDN String," + 
			"Type_Urn String," +
			"Type_Name String," +
			"Model_Name String," +
			"Friendly_Name String," +
			"Image_Uri String)";
	
	private static final String DEVICE_TYPE_SERVER = "MediaServer";
	private static final String DEVICE_TYPE_RENDERER = "MediaRenderer";
	
	public deviceDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		db = _db;
		// The table is created only here; onUpgrade is empty, so a version change leaves the
		// schema as it is.
		db.execSQL(CREATE_TAB);
	}

	public void insert(ContentValues contentValues)
	{
		if(db == null)
			db = getWritableDatabase();
		db.insert(TAB_NAME, null, contentValues);
	}
	
	public void update(ContentValues contentValues, String UDN)
	{
		if(db == null)
			db = getWritableDatabase();
		String[] whereValue = { UDN };
		// Updates every row whose UDN matches, with only the columns present in contentValues.
		db.update(TAB_NAME, contentValues, "UDN=?", whereValue);
	}
	
	public void delete(String UDN)
	{
		if(db == null)
			db = getWritableDatabase();
		String[] whereValue = { UDN };
		db.delete(TAB_NAME, "UDN=?", whereValue);
	}

	public Cursor getMediaServer()
	{
		if(db == null)
			db = getWritableDatabase();
		// Null columns returns all columns; the cursor is also kept in c, and close closes it.
		c = db.query(TAB_NAME, null, "Type_Name=?", new String[]{DEVICE_TYPE_SERVER}, null, null, null); 
		return c;
	}
	
	public Cursor getMediaRenderer()
	{
		if(db == null)
			db = getWritableDatabase();
		c = db.query(TAB_NAME, null, "Type_Name=?", new String[]{DEVICE_TYPE_RENDERER}, null, null, null);
		return c;
	}
	/**
	 * Don't forget to close DB
	 */
	public void close()
	{
		// The database is closed before the cursor that was read from it.
		if(db != null){
			db.close();
			db = null;
			System.out.println("fuckyou_close_db");
		}	
		if(c != null){
			c.close();
			c = null;
			System.out.println("fuckyou_close_c");
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

}
