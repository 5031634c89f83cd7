/*
 * Singleton store over the "system_user" table of ids and names. It converts comma-separated ids
 * to newline-separated names and back. An "su" XML block replaces its contents.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemUserStore  extends DataStore
{
    private static SystemUserStore instance = null;

    private SystemUserStore()
    {
        openSystemUserTable();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static SystemUserStore getInstance()
    {
        if (instance == null)
            instance = new SystemUserStore();
        return instance;
    }

    /**
     * Instance field initializers run before the constructor body, so columns is already set when
     * this call runs.
     */
    private void openSystemUserTable()
    {
        super.open("system_user", 1, columns);
    }

    /**
     * Runs one query per id and outputs one line per id, in input order. An id with no row gives
     * "ADMIN". Example: "3,7" where only 3 exists gives "<name of 3>\nADMIN".
     */
    public String idsToNames(String partners)
	{
		Vector<String> ids = MiscUtils.splitString(partners, ',');
		StringBuffer sb = new StringBuffer();
		
		for (String id: ids)
		{
			if (sb.length() > 0) sb.append('\n');
			String s = String.format("select * from %s where %s=?", TABLE_NAME, BaseColumns._ID);
			Cursor cursor = db.rawQuery(s, new String[] { id });
			firstRowOrClose(cursor);
			try
			{
				if (null == cursor || cursor.isAfterLast())
				{
					// unknown worker
					sb.append("ADMIN");
				}
				else
				{
					sb.append(readString(cursor, NAME, ""));
				}
			}
			finally
			{
				if (null != cursor) cursor.close();
			}
		}
		
		return sb.toString();
	}

    /**
     * Splits on newlines and matches all names in one IN query. The ids come back comma-separated
     * in name order, not input order, and names with no row are dropped.
     */
    public String namesToIds(String partners)
    {
        StringBuffer sb = new StringBuffer();

        String[] arr = partners.split("\n");
        StringBuffer sbIn = new StringBuffer();
        for (int i = 0; i < arr.length; i++)
        {
            // Adds one placeholder per split name, so the bound arguments line up with arr.
            if (sbIn.length() > 0) sbIn.append(',');
            sbIn.append('?');
        }
        String query = String.format("select * from %s where %s in (%s) order by %s", TABLE_NAME, NAME, sbIn.toString(), NAME);
        Cursor cursor = db.rawQuery(query, arr);
        firstRowOrClose(cursor);
        if (null != cursor)
        {
            try
            {
                while (!cursor.isAfterLast())
                {
                    if (sb.length() > 0) sb.append(',');
                    // Gives -1 when _id cannot be read.
                    sb.append(readLong(cursor, BaseColumns._ID, -1));
                    cursor.moveToNext();
                }
            }
            finally
            {
                cursor.close();
            }
        }

        return sb.toString();
    }

    /**
     * Sorted names, with every "ADMIN" row left out and "ADMIN" placed after them, whether or not
     * the table holds an ADMIN row. An empty table gives no names.
     */
    public String[] getAllNames()
    {
        int offset = 0;
        String[] names = new String[0];
        String query = String.format("select %s from %s order by %s", NAME, TABLE_NAME, NAME);
        Cursor cursor = db.rawQuery(query, null);
        firstRowOrClose(cursor);
        if (null != cursor)
        {
            names = new String[cursor.getCount()];
            try
            {
                while (!cursor.isAfterLast())
                {
                    String s = readString(cursor, NAME, "");
                    if (!s.equals("ADMIN"))
                    {
                        names[offset++] = s;
                    }
                    cursor.moveToNext();
                }
            }
            finally
            {
                cursor.close();
            }
        }
        // names.length is the row count, so an empty table skips this step. copyOf trims the slots
        // left by ADMIN rows and adds one for ADMIN. Example: rows "ADMIN", "Bo", "Cy" give offset
        // 2, and the result is [Bo, Cy, ADMIN].
        if (names.length >= 1)
        {
            names = Arrays.copyOf(names, offset + 1);
            names[offset] = "ADMIN";
        }
        return names;
    }

	static private final String NAME = "name";
	static final private String TABLE_NAME = "system_user";
	
	/**
	 * Table version 1 schema: an integer primary key _id and a non-null name.
	 */
	private ColumnDef[] columns = new ColumnDef[] {
		new com.sollaren.data.ColumnDef(1, BaseColumns._ID, com.sollaren.data.ColumnType.PRIMARY_KEY, com.sollaren.data.Nullability.FALSE),
		new com.sollaren.data.ColumnDef(1, NAME, com.sollaren.data.ColumnType.TEXT, com.sollaren.data.Nullability.FALSE)
	};

    /**
     * Expects the parser on <su> and leaves it past </su>. The table is emptied first, then each
     * <u> inserts one row from its "i" (id) and "n" (name) children; other children are ignored.
     */
    public void importFromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name;
        DebugLog.logVerbose("WS:Parsing worker status");

        parser.require(XmlPullParser.START_TAG, null, "su");
        parser.nextTag();

        //b/c si tiene su debe limpiar la tabla
        this.deleteAll();

        ContentValues values = new ContentValues();
        // Loops while the current tag is <u>; the first other tag must be </su>, or require
        // throws.
        while (parser.getName().equals("u")) {
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                name = parser.getName();
                String text = parser.nextText();

                if (name.equals("i")) {
                    // A non-numeric id throws here. The table was already cleared, so only the
                    // rows inserted before it remain.
                    values.put(BaseColumns._ID, Long.parseLong(text));
                } else if (name.equals("n")){
                    values.put(NAME, text);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "u");
            parser.nextTag();
            db.insert(TABLE_NAME, null, values);
            // Cleared after each insert so that fields do not carry over to the next user. A <u>
            // without "i" leaves _id out, and SQLite assigns one.
            values.clear();
        }

        parser.require(XmlPullParser.END_TAG, null, "su");
        parser.nextTag();
    }

    /** Keeps the stored users when a setup has no su block; every lookup reads the table itself. */
    public void loadFromDb() {
    }
}
