/*
 * Stores messages in the SQLite table "messages", together with rows created on the device that
 * use negative _id values. Imported messages keep the ids from the XML. Read receipts and deletion
 * markers take ids from findMinId, one below the lowest id present, so local ids count down from
 * -1. queryUnsent returns the negative rows whose sent flag is 0, and markAllSent sets that flag
 * on the same set. markRead and deleteMessage add a receipt or a marker that points at the
 * original message through read_receipt_id.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.sollaren.mcomet.DemoData;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

public class MessageStore extends DataStore 
{

	private static MessageStore instance = null;

	/**
	 * read, sent, read_receipt_id and deleted also take a default of 0 as their last argument.
	 */
	private ColumnDef columns[] =
	{
		new ColumnDef(1, "_id",             ColumnType.PRIMARY_KEY,     Nullability.FALSE),
		new ColumnDef(1, "from_or_to",      ColumnType.TEXT,            Nullability.FALSE),
		new ColumnDef(1, "subject",         ColumnType.TEXT,            Nullability.TRUE),
		new ColumnDef(1, "message",         ColumnType.TEXT,            Nullability.TRUE),
		new ColumnDef(1, "rcvd_or_sent",    ColumnType.INT,             Nullability.FALSE),
		new ColumnDef(1, "task_id",         ColumnType.INT,             Nullability.TRUE),
		new ColumnDef(1, "read",            ColumnType.INT,             Nullability.FALSE, 0),
		new ColumnDef(1, "sent",            ColumnType.INT,             Nullability.FALSE, 0),
		new ColumnDef(1, "read_receipt_id", ColumnType.INT,             Nullability.FALSE, 0),  
		new ColumnDef(1, "deleted", ColumnType.INT, Nullability.FALSE, 0)
	};

	/* Singleton pattern */
	private MessageStore() 
	{
		openTable();
	}
    
    public static synchronized MessageStore getInstance() 
	{
    	if (instance == null)
    		instance = new MessageStore();
        
		return instance;
	}
	
	/* Inserts a read receipt for an unread message.
	 * Returns the new row id, or 0 if nothing was inserted.
	 */
	private long insertReadReceipt(long messageId)
	{
		long receiptId = 0;
		// Negative ids belong to local rows, so they get no receipt and 0 is returned.
		if (messageId >= 0)
		{
			Cursor    cursor = null;
			cursor = queryById(messageId);
			try 
			{
				// A receipt is added only while the message is unread. For a message already read,
				// 0 is returned and markRead changes nothing.
				if (cursor.getInt(cursor.getColumnIndex("read")) == 0)
				{
					// The receipt takes the next negative id and the message's from_or_to. It has
					// no subject or body, its time is the current Unix time, and its task id is 0.
					// read_receipt_id points back at the message.
					receiptId = insertMessage(
									findMinId(), 
									cursor.getString(cursor.getColumnIndex("from_or_to")), 
									null, 
									null, 
									MiscUtils.getUnixTime(),
									0, 
									messageId);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		return receiptId;
	}
	
	private long insertDeletedMarker(long messageID)
	{
		// The deletion marker takes the next negative id, has an empty from_or_to and a time of 0,
		// carries the deleted message's id in read_receipt_id, and has deleted set to 1.
		return insertMessageFull(findMinId(), "", null, null, 0, 0, messageID, true);
	}
	
	/**
	 * Calls insertMessageFull, setting the deleted flag to false
	 *
	 */
    public long insertMessage(long messageId, String from, String subject,
            String body, int sentRcvd, long taskId, long readReceiptId)
    {
        return insertMessageFull(messageId, from, subject,
                                 body, sentRcvd, taskId,
                                 readReceiptId, false);
    }
	
	public long insertMessageFull(long messageId, String from, String subject, 
		    String body, int sentRcvd, long taskId, long readReceiptId, boolean deleted)
	{
		ContentValues values = new ContentValues();
		
		values.put("_id", messageId);
		values.put("from_or_to", from);
		// A null subject or body is left out of the values, so the column keeps its NULL. read and
		// sent always start at 0.
		if (subject != null) {
			values.put("subject", subject);
		}
		if (body != null) {
			values.put("message", body);
		}
		values.put("rcvd_or_sent", sentRcvd);
		values.put("task_id", taskId);
		values.put("read", 0);
		values.put("sent", 0);
		values.put("read_receipt_id", readReceiptId);
		values.put("deleted", deleted ? 1 : 0);

		return db.insert("messages", null, values);
	}
	
	/** 
	 * Queries for a cursor with and id greater than or equal to zero, that is, 
	 * one representing an actual message, or less than zero, that is, 
	 * one representing a read receipt.
     */
    public Cursor queryByDirection(int messageOrReceipt)
    {
        // Passing 0 selects rows with _id of 0 or more, and any other value selects negative ids.
        // Both cases keep only rows whose read_receipt_id is 0, and results are newest first by
        // rcvd_or_sent.
        return db.query("messages",
                        new String[]
                            {"_id","from_or_to","subject",
                                "message", "rcvd_or_sent",
                                "task_id", "read", "sent", "read_receipt_id"
                            },
                            String.format("%s%s AND %s=0",
                                          "_id",
                                          messageOrReceipt == 0
                                              ? " >= 0"
                                              : " < 0",
                                          "read_receipt_id"),
                                          null, null, null,
                                          "rcvd_or_sent DESC");
    }
	
	public Cursor queryById(long messageId)
	{
	    Cursor cursor = db.query(
                                 true, 
                                 "messages",
                                 new String[]
                                     {"_id","from_or_to","subject",
                                      "message", "rcvd_or_sent",
                                      "task_id", "read", "sent", "read_receipt_id"
                                     },
                                  "_id=" + messageId,
                                  null, null, null, null, null);
        // The cursor is moved to the first row, if there is one, so callers can read columns
        // directly. The caller is responsible for closing it.
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
	}
	
	/** 
	 * Opens the messages table. */
	public void openTable()
	{
		super.open("messages", 1, columns);
	}

    // Parses a list of messages and inserts them.
	public boolean importXml(XmlPullParser xpp, boolean deleteAll) 
	throws IOException, XmlPullParserException 
	{
		DebugLog.logVerbose("MS:Parsing messages");

		SystemUserStore sysUserStore = SystemUserStore.getInstance();
		
		int count = 0;
	
		if (deleteAll)
		{
			deleteAll();
		}
		// Expects srm, then a c element giving a count, and then that many msg elements. The count
		// only decides whether any msg elements are parsed.
		xpp.require(XmlPullParser.START_TAG, null, "srm");
		xpp.nextTag();
		xpp.require(XmlPullParser.START_TAG, null, "c");
		count = Integer.parseInt(xpp.nextText());
		
		boolean msgArrived = false;
		
		if (count > 0) 
		{
			xpp.nextTag();
			ContentValues values = new ContentValues();
			do 
			{
				xpp.require(XmlPullParser.START_TAG, null, "msg");

				// Reads each child's text by tag name. Tags other than id, si, st, s, m and ti are
				// read and skipped.
				while (xpp.nextTag() != XmlPullParser.END_TAG) 
				{
					
					String name = xpp.getName();
					String val = xpp.nextText();
					if (name.equals("id"))
					{
						values.put("_id", Integer.parseInt(val));
					}
					else if (name.equals("si"))
					{					
						values.put("from_or_to", sysUserStore.idsToNames(val));
					}
					else if (name.equals("st"))
					{
						int sentOrReceived = Integer.parseInt(val);
						// In demo mode the received time is replaced with the current Unix time.
						if (DemoData.isDemoMode()) sentOrReceived = MiscUtils.getUnixTime();
						values.put("rcvd_or_sent", sentOrReceived);
					}
					else if (name.equals("s"))
					{
						values.put("subject", val);
					}
					else if (name.equals("m"))
					{
						values.put("message", val);
					}
					else if (name.equals("ti"))
					{
						values.put("task_id", Long.parseLong(val));
					}
				}
				values.put("read", 0);
				values.put("sent", 0);
				
				xpp.require(XmlPullParser.END_TAG, null, "msg");
				xpp.nextTag();
				db.insert("messages", null, values);
				msgArrived = true;
				// A single ContentValues is reused, so it is cleared after every insert to keep
				// fields from one message out of the next.
				values.clear();
				
			} while (xpp.getName().equals("msg"));

			xpp.require(XmlPullParser.END_TAG, null, "srm");
		}
		
		// The max message id
		if (count > 0){
			// Stores the highest _id after the import as max_msg_id in Settings.
			Settings.getInstance().setLong("max_msg_id", findMaxId());
		}
		
		return msgArrived;
	}
	
	public void deleteMessage(long msgId)
	{
		// Delete the message and record a deletion marker for it.
		deleteById(msgId);
		// The marker is left as an unsent negative row, so the deletion appears in queryUnsent.
		insertDeletedMarker(msgId);
	}
	
	public boolean markRead(long msgId) 
	{
		boolean result = false;
		
		// The read flag is set only when a receipt was inserted. The extra read=0 condition in the
		// WHERE clause limits the update to rows that are still unread.
		if (insertReadReceipt(msgId) != 0)
		{
			ContentValues values = new ContentValues();
			values.put("read", 1);
			db.update(
						"messages", 
						values, 
						String.format(Locale.ROOT, "%s=%d and %s=0", "_id", msgId, "read"),
						null);
			result = true;
		}
		return result;
	}
	
	public Cursor queryUnsent() 
	{
		// Returns the locally created receipts and deletion markers that are not yet sent, already
		// positioned on the first row. The caller is responsible for closing the cursor.
		Cursor cursor = db.query(
								true, 
								"messages",
								new String[] {
										"_id",
			                            "from_or_to",
									    "subject", 
									    "message",
									    "rcvd_or_sent", 
									    "task_id",
									    "read", 
									    "sent", 
									    "read_receipt_id",
									    "deleted"
								},
								String.format("%s=0 and %s<0", "sent", "_id"), 
								null, null, null, null, null);
								
		if (cursor != null) {
			cursor.moveToFirst();	
		}
		return cursor;
	}
	
	public void deleteRead() 
	{
		int deleted   = 0;
		// Deletes every row whose read_receipt_id is above 0. That includes the receipts and
		// deletion markers made for messages with positive ids.
		deleted = db.delete(
							"messages",
							String.format("%s>0", "read_receipt_id"),
							null);
		DebugLog.log(String.format("Deleted %d msgs", deleted));
	}
	
	public long findMinId()
	{
		long val = 0;
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT min(_id) from messages", null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			val = cursor.getLong(0);
			cursor.close();
		}
		// A positive minimum, meaning there are no local rows yet, is treated as 0, so the first
		// local id is -1. Example: if the minimum is -3, the result is -4.
		if (val > 0)
			val = 0;
		return (val-1);
	}
	
	public long findMaxId()
	{
		long val = 0;
		Cursor cursor = null;
		cursor = db.rawQuery("SELECT max(_id) from messages", null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			val = cursor.getLong(0);
			cursor.close();
		}
		return val;
	}

	public int countUnread() 
	{
		int     count  = 0;
		Cursor  cursor = null;

		// Counts unread rows with a positive _id, so local rows and an _id of 0 are not counted.
		cursor = db.rawQuery(
			String.format(
				"SELECT * from %s where %s=0 and %s>0",
			    "messages",
			    "read",
			    "_id"),
			null);

		if (cursor != null) 
		{
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	public boolean markAllSent()
	{
		ContentValues values = new ContentValues();
		values.put("sent", 1);
		// Uses the same condition as queryUnsent. Returns true if at least one row changed.
		return (db.update(
				"messages",
				values,
				String.format("%s=0 and %s<0", "sent", "_id"), 
				null) > 0);
	}
	
}
