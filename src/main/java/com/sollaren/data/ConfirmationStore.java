/*
 * Keeps a history of confirmation records in the SQLite table "confirmation", one row per message,
 * holding its id, title, type, start and sent times, optional form HTML and a calendar day. The
 * single instance comes from getInstance and opens the table on creation. insertRecord adds a row
 * with sent_time 0 and markSent later stamps that time. findRecord and getHistory turn rows back
 * into ConfirmationRecord objects, and getHistory uses the OR filter from buildTypeFilter and the
 * history_max setting to choose rows. purgeOld trims the table to its newest rows and clearAll
 * empties it.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Vector;

import com.sollaren.util.MiscUtils;

public class ConfirmationStore extends DataStore 
{
    /**
     * Created lazily by getInstance while holding the class lock, so two threads calling it
     * together cannot each build one.
     */
    private static ConfirmationStore instance = null;
    /**
     * Assigned from Settings.getInstance() on each getHistory call and then passed to
     * buildTypeFilter.
     */
    private Settings settings = null;
    
    /**
     * Schema passed to open by openTable. The first argument is 1 for the first five columns and 4
     * for form_html and calendar_day, which is the same number openTable passes to open. The last
     * argument says whether the column may be NULL, so only msg_id and title are required.
     */
    private ColumnDef columns[] =
    {
        new ColumnDef(1, "msg_id",         ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "title",          ColumnType.TEXT,    Nullability.FALSE),
        new ColumnDef(1, "start_time",     ColumnType.INT,     Nullability.TRUE),
        new ColumnDef(1, "type",           ColumnType.INT,     Nullability.TRUE),
        new ColumnDef(1, "sent_time",      ColumnType.INT,     Nullability.TRUE),
        new ColumnDef(4, "form_html",      ColumnType.TEXT,    Nullability.TRUE),
        new ColumnDef(4, "calendar_day",   ColumnType.INT,     Nullability.TRUE),
    };
    
    ConfirmationStore()
    {
        // The table is opened while the store is being built, before getInstance returns it to any
        // caller.
        openTable();
    }
    
    public static synchronized ConfirmationStore getInstance()
    {
        if (instance == null)
            instance = new ConfirmationStore();
        
        return instance;
    }
    
    /**
     * Purges old records, keeps the most recent 999 records and
     * deletes the rest.
     * 
     */
    public static void purgeOld()
    {
        try
        {
            // Keeps the 999 rows with the highest rowid. The inner query takes those rowids, MIN
            // picks the oldest of them, and every row below that is deleted. Example: rowids 1 to
            // 1200 keep 202 to 1200 and delete 1 to 201. With 999 rows or fewer, or an empty table
            // where MIN is NULL, nothing matches. Any exception is caught and ignored, and because
            // the method is static it works through the class-level db handle.
            db.execSQL(String.format(
                          "DELETE FROM confirmation WHERE rowid < (" +
                          "SELECT MIN(rowid) FROM (SELECT rowid FROM confirmation " +
                             "ORDER BY rowid DESC LIMIT 999))"));
        }
        catch (Exception e)
        {}
    }
    
    /**
     * Inserts a confirmation record.
     * 
     * @param messageID - message id
     * @param title - message title
     * @param type - message type
     * @param formsXml - optional form HTML, may be null
     *     
     */
    
	public synchronized long insertRecord(long messageID, String title,
			                              int type, String formsXml)
	{
        // start_time is the insert time and calendar_day is today as an int. sent_time begins at
        // 0, which marks the record as unsent until markSent sets it. A null formsXml leaves
        // form_html NULL, which that column allows. The return value is the new row id from
        // insert, or -1 if the insert fails.
        ContentValues values = new ContentValues();
        
        values.put("msg_id",       messageID);
        values.put("title",        title);
        values.put("type",         type);
        values.put("start_time",   MiscUtils.getUnixTime());
        values.put("sent_time",    0);
        values.put("form_html",    formsXml);  // Optional column
        values.put("calendar_day", MiscUtils.getTodayAsInt());

        return db.insert("confirmation", null, values);
    }
	
	
	/**
	 * Query the confirmation table for a record matching the value of
	 * the Message ID.
	 * 
	 * @param messageID - the message id stored in the history.
	 * @return ConfirmationRecord representing the result of
	 *     the query, or null if none matches.
	 */
	public ConfirmationRecord findRecord(long messageID)
	{
	    Cursor       cursor   = null;
	    String       query    = null;
	    
	    ConfirmationRecord record = null;
	    
	    // The match is on msg_id, and only the first row returned is used. The query has no ORDER
	    // BY, so if several records share an id it does not decide which one comes first. When no
	    // row matches, record stays null.
	    query = String.format("SELECT * FROM %s WHERE %s = %s",
	                                         "confirmation", "msg_id", messageID);
	    cursor = db.rawQuery(query, null);
	    
	    if (cursor.moveToFirst())
	    {
	        // Columns are looked up by name, so the physical column order in the table does not
	        // matter.
	        record = new ConfirmationRecord(
	                         cursor.getLong(cursor.getColumnIndex("msg_id")),
	                         cursor.getString(cursor.getColumnIndex("title")),
	                            cursor.getInt(cursor.getColumnIndex("type")),
	                            cursor.getInt(cursor.getColumnIndex("start_time")),
	                            cursor.getInt(cursor.getColumnIndex("sent_time")),
	                            cursor.getString(cursor.getColumnIndex("form_html")),
	                            cursor.getInt(cursor.getColumnIndex("calendar_day")));
	    }
	    
	    cursor.close();
	    return record;
	}
	
	
	/**
     * Builds the type filter for the history query from the settings.
     * 
     * @param  settings - Settings object
     * @return String object containing the filter, or null if no type is enabled
     */
    public String buildTypeFilter(Settings settings)
    {
        // Each history_* setting that equals 1 adds one "type = N" clause, joined by OR. Example:
        // with only history_panic and history_forms on, the result is "type = 0 OR type = 3 ". The
        // string is placed straight into getHistory's WHERE clause.
        StringBuilder strBuilder = new StringBuilder();
        
        if (settings.getInt("history_panic") == 1)
            strBuilder.append("type = 0 ");

        if (settings.getInt("history_timekeeping") == 1)
        {
            // An OR is needed only when an earlier clause was added, so the filter never starts
            // with OR.
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 1 ");
        }

        if (settings.getInt("history_orders") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 2 ");
        }

        if (settings.getInt("history_forms") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 3 ");
        }

        if (settings.getInt("history_ws") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 4 ");
        }
        
        if (settings.getInt("history_landmarks") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 5 ");
        }

        if (settings.getInt("history_ste") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 6 ");
        }
        
        if (settings.getInt("history_timepunch") == 1)
        {
            if (strBuilder.length() > 0)
                strBuilder.append("OR ");
            strBuilder.append("type = 7 ");
        }

        // When every type is off, the method returns null rather than an empty string, and
        // getHistory then returns without querying.
        if (strBuilder.length() > 0)
        {
            return strBuilder.toString();
        }
        else
        {
            return null;
        }
    }
	
    public void openTable()
	{
		// The version number and column list go to DataStore.open together with the table name.
		super.open("confirmation", 4, columns);
	}
	
	/**
	 * Marks a particular record "sent" to the server.
	 * 
	 * @param messageID - the message id of the record to mark
	 * @param forceSet - stores -1 instead of the current time
	 */
    public synchronized void markSent(long messageID, boolean forceSet)
    {
        try
        {
            // The value stored is -1 when forceSet is true and the current Unix time otherwise.
            // The subquery with LIMIT 1 picks a single rowid, so only one row is updated even if
            // several share the msg_id. Errors are caught and ignored.
            db.execSQL(String.format(
                                "UPDATE confirmation SET sent_time = '" + 
                                    (forceSet ? -1 : MiscUtils.getUnixTime()) +
                                    "' WHERE rowid = " + 
                                "(SELECT rowid FROM confirmation WHERE msg_id = " 
                                        + messageID + " LIMIT 1)"));
        }
        catch (Exception e)
        {}
    }
	
    public long getMaxMsgId()
    {
        Cursor       cursor   = null;
        String       query    = null;
        
        // The value stays -1 only if the aggregate returns no row. MAX over an empty table still
        // returns one row holding NULL, and getLong reads that NULL.
        long  maxId           = -1;
        
        query  = String.format("SELECT MAX(%s) FROM %s ",
                                                 "msg_id", "confirmation");
        cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            maxId = cursor.getLong(0);
            cursor.close();
        }
        else
        {
            cursor.close();
            maxId = -1;
        }

        return maxId;
    }
    
	public Vector getHistory()
	{	    
	    Cursor       cursor   = null;
	    String       query    = null;
	    ConfirmationRecord histItem = null;
	    Vector   vector       = new Vector();
	    int      maxRecords = 0;
	        
	    // Settings is re-read on each call, so changes to the history flags or to history_max
	    // apply to the next call.
	    settings   = Settings.getInstance();
	    
	    maxRecords = settings.getInt("history_max");
	    
	    String filter = buildTypeFilter(settings);

	    // With no type enabled, the empty vector is returned without running any query.
	    if (filter != null)
	        vector = new Vector();
	    else
	        return vector;
	    
	    // Rows are returned newest first by rowid, and there are at most history_max of them.
	    query = String.format("SELECT * from %s WHERE %s ORDER BY rowid DESC LIMIT %s",
	            "confirmation", filter, maxRecords);
	    
	    cursor = db.rawQuery(query, null);
	    
	    if (cursor.moveToFirst()) 
	    {
	        do 
	        {
	            if (cursor != null)
	            {
	                histItem  = new ConfirmationRecord(
	                               cursor.getLong(cursor.getColumnIndex("msg_id")),
                                   cursor.getString(cursor.getColumnIndex("title")),
                                      cursor.getInt(cursor.getColumnIndex("type")),
                                      cursor.getInt(cursor.getColumnIndex("start_time")),
	                                  cursor.getInt(cursor.getColumnIndex("sent_time")),
                                  cursor.getString(cursor.getColumnIndex("form_html")),
                                      cursor.getInt(cursor.getColumnIndex("calendar_day")));
    	        vector.addElement(histItem);
	            } else {
	                break;
	            }
	        } while (cursor.moveToNext());
	    }
	    
	    cursor.close();
	    
		return vector;
	}
	
	public void clearAll()
	{
	    try
	    {
	        // Removes every confirmation row. Any exception is caught and ignored.
	        db.execSQL(String.format("DELETE FROM confirmation"));
	    }
	    catch (Exception e)
	    {}
	}
}
