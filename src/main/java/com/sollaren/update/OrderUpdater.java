/*
 * Order synchronization. buildRequest writes an ord request with the user id, fixed m and mver
 * values and the store's encoded sequences. parseResponse hands the reply to OrderStore and, when
 * parseOrders returns true, broadcasts NEW_ORDERS and posts notification 1.
 */
package com.sollaren.update;

import com.sollaren.data.OrderStore;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.R;
import com.sollaren.ui.activity.OrderActivity;
import com.sollaren.util.XmlWriter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OrderUpdater extends BaseUpdater {
	@Override
	public void parseResponse(XmlPullParser parser, boolean fullSync) throws IOException, XmlPullParserException {
		OrderStore orderTable = OrderStore.getInstance();
		if (orderTable.parseOrders(parser)) {
			Broadcasts.sendAction("com.sollaren.mcomet.OrderUpdater.NEW_ORDERS");
			showNotification(1, OrderActivity.class, R.drawable.icon, R.string.new_orders_received);
		}
	}

	@Override
	public String buildRequest() {
		// Never returns null, so an order request is always posted.
		StringBuffer buff = new StringBuffer(XmlWriter.emptyString);
		XmlWriter.appendOpenTag(buff, "ord");
		XmlWriter.appendUserId(buff, settings.getInt("user_id"));
		XmlWriter.appendIntElement(buff, "m", 200);
		XmlWriter.appendIntElement(buff, "mver", 2);
		String seq = OrderStore.getInstance().encodeSequences();
		// The o element is left out when the store encodes no sequences.
		if (seq.length() > 0) {
			XmlWriter.appendStringElement(buff, "o", seq);
		}
		XmlWriter.appendEndTag(buff, "ord");
		return buff.toString();
	}
}
