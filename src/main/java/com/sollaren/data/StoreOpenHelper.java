/*
 * Opens "data.db" at schema version 2. Both creating the database and any version change build the
 * versions table.
 */
package com.sollaren.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class StoreOpenHelper extends SQLiteOpenHelper
{
	StoreOpenHelper(Context context)
	{
		super(context, "data.db", null, 2);
	}
	 
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		DataStore.createTable(db, "versions", -1, DataStore.versionColumns, false);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// This erases every stored table version. Each store's open then sees -1 and calls
		// createTable, whose "if not exists" keeps the existing table and records its version
		// again.
		String query = String.format("DROP TABLE IF EXISTS %s", "versions");
		db.execSQL(query);
		DataStore.createTable(db, "versions", -1, DataStore.versionColumns, false);
	}
}
