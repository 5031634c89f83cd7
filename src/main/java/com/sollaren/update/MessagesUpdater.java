/*
 * Message synchronization. When control flag 262144 is on, buildRequest writes an srm request
 * holding the user id, the highest known message id, every unsent message or read receipt, and the
 * ids of deleted messages. parseResponse imports the reply and announces new messages. It then
 * marks stored messages sent and removes read ones.
 */
package com.sollaren.update;

import android.database.Cursor;

import com.sollaren.data.DataStore;
import com.sollaren.data.MessageStore;
import com.sollaren.data.SystemUserStore;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.R;
import com.sollaren.ui.activity.MessageListActivity;
import com.sollaren.util.XmlWriter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Updater pro zpravy
 * 
 */
public class MessagesUpdater extends BaseUpdater {
	@Override
	public void parseResponse(XmlPullParser parser, boolean fullSync) throws IOException, XmlPullParserException {
		MessageStore store = MessageStore.getInstance();
		// A true result from importXml triggers the NEW_MESSAGES broadcast and notification 2.
		if (store.importXml(parser, fullSync)) {
			Broadcasts.sendAction("com.sollaren.mcomet.MessagesUpdatger.NEW_MESSAGES");
			showNotification(2, MessageListActivity.class, R.drawable.icon, R.string.new_messages_received);
		}
		// Runs only if the import threw nothing, and BaseUpdater calls parseResponse only for
		// replies other than err, so a failed exchange leaves rows unsent for the next request.
		store.markAllSent();
		store.deleteRead();
	}

	@Override
	public String buildRequest() {
		String result = null;
		// Returning null makes BaseUpdater.start report -1 "Disabled" without posting anything.
		if (settings.isCtrlEnabled(262144)) {
			MessageStore store = MessageStore.getInstance();
			StringBuffer buff = new StringBuffer(XmlWriter.emptyString);
			XmlWriter.appendOpenTag(buff, "srm");
			XmlWriter.appendUserId(buff, settings.getInt("user_id"));
			XmlWriter.appendLongElement(buff, "id", settings.getLong("max_msg_id"));
			
			StringBuffer d = new StringBuffer();
			Cursor c = store.queryUnsent();
            try {
                SystemUserStore sus = SystemUserStore.getInstance();
                // The loop reads from the cursor's current position, so queryUnsent must return it
                // already on the first row.
                while (!c.isAfterLast()) {
                    // Deleted rows contribute only their read_receipt_id to a comma list; ids 17
                    // and 42 give "17,42,".
                    if (DataStore.readInt(c, "deleted", 0) == 1) {
                        d.append(DataStore.readLong(c, "read_receipt_id", 0L)).append(',');
                    } else {
                        XmlWriter.appendOpenTag(buff, "msg");
                        XmlWriter.appendStringElement(buff, "si", sus.namesToIds(c.getString(c.getColumnIndex("from_or_to"))));
                        XmlWriter.appendIntElement(buff, "st", c.getInt(c.getColumnIndex("rcvd_or_sent")));
                        // A row with a positive read_receipt_id is sent as a receipt carrying only
                        // that id; any other row carries its subject and text.
                        if (c.getLong(c.getColumnIndex("read_receipt_id")) > 0) {
                            XmlWriter.appendIntElement(buff, "ri", c.getInt(c.getColumnIndex("read_receipt_id")));
                        } else {
                            XmlWriter.appendStringElement(buff, "s", c.getString(c.getColumnIndex("subject")));
                            XmlWriter.appendStringElement(buff, "m", c.getString(c.getColumnIndex("message")));
                        }
                        XmlWriter.appendEndTag(buff, "msg");
                    }
                    c.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even if writing a row throws.
                c.close();
            }
            if (d.length() > 0) {//vypis id zprav, ktera uzivatel smazal -> na serveru se maji smazat
                // Drops the trailing comma, so "17,42," becomes "17,42".
                d.setLength(d.length() - 1);
                XmlWriter.appendStringElement(buff, "d", d.toString());
            }
			XmlWriter.appendEndTag(buff, "srm");
			result = buff.toString();
		}
		return result;
	}
}
