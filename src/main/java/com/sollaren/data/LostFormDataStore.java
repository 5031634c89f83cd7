/*
 * Stores one snapshot of form and order values in the SQLite table "lostformdata". insertRecord
 * first calls clearAll, so the table holds at most the row written last. findLatest reads that row
 * back as a LostFormData, with the int columns stored as 1 or 0 turned back into booleans.
 * clearAll returns the timestamp of the row it removes. The single instance is created lazily and
 * opens the table when it is constructed.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;

public class LostFormDataStore extends DataStore 
{
    private static LostFormDataStore instance = null;

    /**
     * Every column except order_status_candidate is declared non-null, so insertRecord must supply
     * each of them.
     */
    private ColumnDef columns[] =
    {
        new ColumnDef(1, "timestamp",                ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "field_set_id",             ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "order_status_candidate",   ColumnType.TEXT,    Nullability.TRUE),
        new ColumnDef(1, "order_status_id_candidate",ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "order_purge_candidate",    ColumnType.INT,     Nullability.FALSE),
        new ColumnDef(1, "order_id_candidate",       ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "order_id",                 ColumnType.LONG,    Nullability.FALSE),
        new ColumnDef(1, "order_form_only",          ColumnType.INT,     Nullability.FALSE),
        new ColumnDef(1, "form_type",                ColumnType.INT,     Nullability.FALSE),
        new ColumnDef(1, "worker_candidate",         ColumnType.LONG,    Nullability.FALSE),
    };

    LostFormDataStore()
    {
        openTable();
    }

    public static synchronized LostFormDataStore getInstance()
    {
        if (instance == null)
        {
            instance = new LostFormDataStore();
        }

        return instance;
    }

    public synchronized long insertRecord(long timestamp,
            long fieldSetId, String orderStatusCandidate,
            long orderStatusIdCandidate, boolean orderPurgeCandidate,
            long orderIdCandidate, long orderId, boolean orderFormOnly, int formType, long workerCandidate)
    {
        // Clearing the table first keeps at most one row. The timestamp that clearAll returns is
        // not used here.
        clearAll();

        ContentValues values = new ContentValues();

        values.put("timestamp", timestamp);
        values.put("field_set_id", fieldSetId);
        values.put("order_status_candidate", orderStatusCandidate);
        values.put("order_status_id_candidate", orderStatusIdCandidate);
        // The two boolean fields are stored as 1 or 0, and findLatest reads any value above 0 as
        // true.
        values.put("order_purge_candidate", orderPurgeCandidate ? 1 : 0);
        values.put("order_id_candidate", orderIdCandidate);
        values.put("order_id", orderId);
        values.put("order_form_only", orderFormOnly ? 1 : 0);
        values.put("form_type", formType);
        values.put("worker_candidate", workerCandidate);

        return db.insert("lostformdata", null, values);
    }

    public void openTable()
    {
        super.open("lostformdata", 1, columns);
    }
    
    public long clearAll()
    {
        // The current row is read before deleting, so the caller gets its timestamp back. That
        // value is 0 when the table is already empty.
        LostFormData data = findLatest();
        long timestamp = 0;
        if (data != null)
            timestamp = data.timestamp;
        try
        {
            db.execSQL(String.format("DELETE FROM lostformdata"));
        }
        catch (Exception e)
        {
        }
        
        return timestamp;
    }
    
    public LostFormData findLatest()
    {
        // There is no ordering, so this returns the first row. Because insertRecord clears the
        // table first, that is the one row it wrote.
        Cursor cursor = db.rawQuery("SELECT * FROM lostformdata", null);
        LostFormData data = null;
        
        if (cursor != null && cursor.moveToFirst())
        {
            data = new LostFormData(
                    cursor.getLong(cursor.getColumnIndex("timestamp")),
                    cursor.getLong(cursor.getColumnIndex("field_set_id")),
                    cursor.getString(cursor.getColumnIndex("order_status_candidate")),
                    cursor.getLong(cursor.getColumnIndex("order_status_id_candidate")),
                    cursor.getInt(cursor.getColumnIndex("order_purge_candidate")) > 0, 
                    cursor.getLong(cursor.getColumnIndex("order_id_candidate")),
                    cursor.getLong(cursor.getColumnIndex("order_id")),
                    cursor.getInt(cursor.getColumnIndex("order_form_only")) > 0,
                    cursor.getInt(cursor.getColumnIndex("form_type")),
                    cursor.getLong(cursor.getColumnIndex("worker_candidate")));
        }
        // The cursor is closed before returning.
        if (cursor != null)
            cursor.close();
        return data;
    }
}
