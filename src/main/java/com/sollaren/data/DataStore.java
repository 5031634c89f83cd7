/*
 * Gives each table-backed store a shared SQLite database plus read, update, delete and transaction
 * helpers. Every instance uses one static database and open helper. A subclass calls open with its
 * table name, version and columns. open looks up the stored version in the "versions" table and
 * then creates the table, rebuilds it with upgradeTable, or leaves it as it is. Later getters
 * query one column, read the first row by _id, and close the cursor. Setters without a where
 * clause update every row.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.DebugLog;

import java.util.Locale;
import java.util.Vector;

public class DataStore
{
	/**
	 * Shared by all stores; set on the first open, and set again by query when the database has
	 * been closed.
	 */
	protected static SQLiteDatabase db;
	/**
	 * Null until the first open. closeHelper resets it to null so that the next open or query
	 * builds a new one.
	 */
	private static StoreOpenHelper helper = null;
	protected String tableName;
	/**
	 * Schema of the "versions" table, which holds one row per store table with that table's
	 * version. StoreOpenHelper creates it.
	 */
	static ColumnDef[] versionColumns = new ColumnDef[] {
        new com.sollaren.data.ColumnDef(1, "_id", com.sollaren.data.ColumnType.PRIMARY_KEY, com.sollaren.data.Nullability.FALSE),
        new com.sollaren.data.ColumnDef(1, "table_name", com.sollaren.data.ColumnType.TEXT, com.sollaren.data.Nullability.FALSE),
        new com.sollaren.data.ColumnDef(1, "table_version", com.sollaren.data.ColumnType.INT, com.sollaren.data.Nullability.FALSE)
    };

	/**
	 * The cursor must already be positioned on a row, which firstRowOrClose does. A null cursor or
	 * an SQLException yields defaultValue.
	 */
	public static int readInt(Cursor cursor, String columnName, int defaultValue)
	{
		int value = defaultValue;					
		if (null != cursor)
		{			
			try
			{
				value = cursor.getInt(cursor.getColumnIndex(columnName));
			}
			catch (SQLException e)
			{
			}
		}
		
		return value;
	}

	/**
	 * Unlike readInt and readLong, a null column value and a null default both come out as "".
	 * getString passes a null default, so a missing row gives "" rather than null.
	 */
	public static String readString(Cursor cursor, String columnName, String defaultValue)
	{
		String value = null;
		try
		{
			if (null != cursor)
				value = cursor.getString(cursor.getColumnIndex(columnName));
			else
				value = defaultValue;
		}
		catch (SQLException e)
		{
			value = defaultValue;
		}
	
		if (value == null) value = "";
		return value;
	}

	/**
	 * Same contract as readInt: the cursor must be positioned on a row, and a null cursor or an
	 * SQLException gives defaultValue.
	 */
	public static long readLong(Cursor cursor, String columnName, long defaultValue)
	{
		long value = defaultValue;					
		if (null != cursor)
		{			
			try
			{
				int column = cursor.getColumnIndex(columnName);
				value = cursor.getLong(column);
			}
			catch (SQLException e)
			{
			}
		}
		return value;
	}

	/**
	 * Returns null, after closing the cursor, when it has no rows or no columns; otherwise it
	 * moves to the first row. Callers treat null as "no row" and must close any non-null result.
	 */
	public static Cursor firstRowOrClose(Cursor cursor)
	{
		if (null != cursor)
		{
			if (cursor.getCount() == 0 || cursor.getColumnCount() == 0)
			{
				cursor.close();
				cursor = null;
			}
			else 
			{
				cursor.moveToFirst();
			}
		}		
		return cursor;
	}

	protected static void createTable(SQLiteDatabase db, String tableName, int version, ColumnDef[] columns, boolean viaUpgrade)
	{
		// Each ColumnDef's text ends with a comma, so the column list is built by plain appending.
		StringBuffer sb = new StringBuffer(String.format("create table if not exists %s (", tableName));
		for (ColumnDef column: columns)
		{
			if (!column.isSkipped())
			{
				sb.append(column.toString());
			}
		}
		// Removes the last column's trailing comma. At least one column must be unskipped, or this
		// cuts off the opening parenthesis instead.
		sb.setLength(sb.length() - 1);
		sb = sb.append(");");
		String s = sb.toString();
		
		// when called from upgradeTable the caller already holds a transaction
		if (!viaUpgrade) db.beginTransaction();
		try
		{
			db.execSQL(s);
			// Callers pass -1 for the temp table and for the versions table itself, so no version
			// row is written for them.
			if (0 < version)
				setTableVersion(db, tableName, version);
			if (!viaUpgrade) db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// The exception is logged, not rethrown. Own transaction: it stays unmarked, and
			// endTransaction rolls it back. Via upgradeTable: control returns and the upgrade
			// continues.
			DebugLog.logError("BaseStore", "createTable()", e);
		}
		if (!viaUpgrade) db.endTransaction();
	}
		
	protected static void upgradeTable(SQLiteDatabase db, String tableName, int newVersion, int oldVersion, ColumnDef[] columns)
	{
		// Copies only columns that existed at oldVersion into a temp table built with the full new
		// schema, then replaces the old table with it. Example: columns added at versions 1, 1 and
		// 2 with oldVersion 1 copy only the first two, and the third takes its default or null.
		String tempTableName = String.format("%s_temp", tableName);

		StringBuffer sbColumns = new StringBuffer();
		for (ColumnDef column: columns)
		{
			if (!column.isSkipped() && column.getSinceVersion() <= oldVersion)
			{
				sbColumns.append(column.getName()).append(',');
			}
		}
		// Drops the trailing comma; assumes at least one column qualifies.
		sbColumns.setLength(sbColumns.length() - 1);
		
		Vector<String> sqlLines = new Vector<String>();
		sqlLines.add(String.format("INSERT INTO %s(%s) SELECT %s FROM %s", tempTableName, sbColumns.toString(), sbColumns.toString(), tableName));
		sqlLines.add(String.format("DROP TABLE %s", tableName));
		sqlLines.add(String.format("ALTER TABLE %s RENAME TO %s", tempTableName, tableName));
		
		// One transaction covers creating, copying, dropping, renaming and recording the new
		// version. A failure in any step rolls all of them back.
		db.beginTransaction();
		try
		{
			// -1 keeps a version row from being written for the temp table; true stops createTable
			// from opening a nested transaction of its own.
			createTable(db, tempTableName, -1, columns, true);
			
			for (int i = 0, count = sqlLines.size(); i < count; i++)
			{
				db.execSQL(sqlLines.elementAt(i));
			}
			// update the table versions table
			setTableVersion(db, tableName, newVersion);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			DebugLog.logError("BaseStore", "upgradeTable()", e);
		}

		db.endTransaction();
	}

	/**
	 * Returns -1 when the table has no row or the lookup throws, for example when "versions" is
	 * missing. open treats -1 as "create the table".
	 */
	protected static int getTableVersion(SQLiteDatabase db, String tableName)
	{
		int result = -1;
		try
		{
			Cursor cursor = firstRowOrClose(db.query("versions", 
							new String[] {"table_version"},
							String.format("%s=?", "table_name"), 
							new String[] { tableName },
							null, null, null));
		
			if (cursor != null)
			{
				try
				{
					// Column 0 is table_version, the only column requested.
					result = cursor.getInt(0);
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			// the version stays unknown when the lookup fails
		}
		return result;
	}
	
	/**
	 * Tries an update first and inserts a new row only when no row matched. In that case it
	 * reports 1 without checking the insert result.
	 */
	protected static int setTableVersion(SQLiteDatabase db, String tableName, int tableVersion)
	{
		ContentValues values = new ContentValues();
		values.put("table_version", tableVersion);
		int updateCount = db.update("versions", 
			values, 
			String.format("%s=?", "table_name"), 
			new String[] { tableName });
			
		if (0 == updateCount)
		{
			values.clear();
			values.put("table_name", tableName);
			values.put("table_version", tableVersion);
			db.insert("versions", null, values);
			updateCount = 1;
		}
		return updateCount;
	}

	/**
	 * Closing the helper closes the database. query later sees it closed and reopens it through a
	 * new helper.
	 */
	public static void closeHelper()
	{
		if (helper != null)
		{
			helper.close();
			helper = null;
		}
	}

	// methods with "where" parameter		
	public int updateWhere(ContentValues values, String where, String... whereArgs)
	{
		// A null where clause updates every row; the result is the number of rows changed.
		return db.update(tableName, values, where, whereArgs);
	}
	
	public int setIntWhere(String columnName, int value, String where, String... whereArgs)
	{
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		return updateWhere(values, where, whereArgs);
	}

	public int setLongWhere(String columnName, long value, String where, String... whereArgs)
	{
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		return updateWhere(values, where, whereArgs);
	}
	
	public int setStringWhere(String columnName, String value, String where, String... whereArgs)
	{
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		return updateWhere(values, where, whereArgs);
	}

	public Cursor queryWhere(String columnName, String where, String... whereArgs)
	{
		return query(new String[] {columnName}, where, whereArgs);
	}

	/**
	 * Reopens the database if it was closed. Rows are ordered by _id, so readers see the lowest id
	 * first. Returns null when there are no rows.
	 */
	public synchronized Cursor query(String[] columns, String where, String... whereArgs)
	{
		if (!db.isOpen())
		{
			if (helper == null)
				helper = new StoreOpenHelper(MainApp.getAppContext());
			db = helper.getWritableDatabase();
		}
		return firstRowOrClose(db.query(tableName, columns, where, whereArgs, null, null, BaseColumns._ID));
	}
	
	public boolean deleteById(long id)
	{
		// Formats with Locale.ROOT so the id is written with ASCII digits.
		String where = String.format(Locale.ROOT, "%s=%d", BaseColumns._ID, id);
		int result = db.delete(tableName, where, null);
		
		return result > 0;
	}

	public boolean deleteAll()
	{
		int result = db.delete(tableName, null, null);
		return result > 0;
	}

	// convenience methods
	public void beginTransaction()
	{
		db.beginTransaction();
	}
	
	public void commitTransaction()
	{
		db.setTransactionSuccessful();
	}
	
	public void endTransaction()
	{
		db.endTransaction();
	}

	/**
	 * With no where clause this sets the column in every row. On an empty table it changes nothing
	 * and returns 0.
	 */
	public int setInt(String columnName, int value)
	{
		return setIntWhere(columnName, value, null, new String[0]);
	}

	public int setLong(String columnName, long value)
	{
		return setLongWhere(columnName, value, null, new String[0]);
	}

	public int setString(String columnName, String value)
	{
		return setStringWhere(columnName, value, null, new String[0]);
	}

	public Cursor queryColumn(String columnName)
	{
		return query(new String[] { columnName }, null);
	}
	
	/**
	 * Reads the lowest-_id row and gives 0 when the table is empty.
	 */
	public int getInt(String columnName)
	{
		return getIntWhere(columnName, 0, null, new String[0]);
	}

	public int getIntDefault(String columnName, int defaultValue)
	{
		return getIntWhere(columnName, defaultValue, null, new String[0]);
	}
	
	/**
	 * The cursor is closed in finally even if reading throws. No matching row gives defaultValue.
	 */
	public int getIntWhere(String columnName, int defaultValue, String where, String... whereArgs)
	{
		Cursor cursor = queryWhere(columnName, where, whereArgs);
		try
		{
			return readInt(cursor, columnName, defaultValue);
		}
		finally
		{
			if (null != cursor) cursor.close();
		}
	}

	public long getLong(String columnName)
	{
		return getLongWhere(columnName, 0, null, new String[0]);
	}

	public long getLongWhere(String columnName, long defaultValue, String where, String... whereArgs)
	{
		Cursor cursor = queryWhere(columnName, where, whereArgs);
		try
		{
			return readLong(cursor, columnName, defaultValue);
		}
		finally
		{
			if (null != cursor) cursor.close();
		}
	}

	/**
	 * The null default becomes "" inside readString, so this does not return null.
	 */
	public String getString(String columnName)
	{
		return getStringWhere(columnName, null, null, new String[0]);
	}

	public String getStringWhere(String columnName, String defaultValue, String where, String... whereArgs)
	{
		Cursor cursor = queryWhere(columnName, where, whereArgs);
		try
		{
			return readString(cursor, columnName, defaultValue);
		}
		finally
		{
			if (null != cursor) cursor.close();		
		}
	}

	public int updateValues(ContentValues values)
	{
		return updateWhere(values, null);
	}
	
	/**
	 * Counts by fetching every row of the table.
	 */
	public int count()
	{
		String query = String.format("select * from %s", this.tableName);
		Cursor cursor = db.rawQuery(query, null);
		try
		{
			return cursor.getCount();
		}
		finally
		{
			cursor.close();
		}
	}
		
	public void onOpen()
	{
	}

	/**
	 * The first call creates the helper and database. Any difference between the stored and
	 * requested version, lower or higher, calls upgradeTable; an equal version does nothing.
	 * Returns this for chaining.
	 */
	protected synchronized DataStore open(String tableName, int tableVersion, ColumnDef[] columns)
	{
		if (null == helper)
		{
			helper = new StoreOpenHelper(MainApp.getAppContext());
			db = helper.getWritableDatabase();
		}
		
		this.tableName = tableName;
		
		int currentVersion = getTableVersion(db, tableName);
		if (-1 == currentVersion)
		{
			createTable(db, tableName, tableVersion, columns, false);
		}
		else if (currentVersion != tableVersion)
		{
			upgradeTable(db, tableName, tableVersion, currentVersion, columns);
		}
		
		DebugLog.log("Store: open - " + tableName + " time: " + System.currentTimeMillis());
		
		return this;
	}
}
