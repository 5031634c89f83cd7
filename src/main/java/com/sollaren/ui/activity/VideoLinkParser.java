package com.sollaren.ui.activity;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.DebugLog;
import com.android.volley.Response;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Class that parses video streaming links. */
class VideoLinkParser implements Response.Listener {
	final MarketingActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update.
	 */
	VideoLinkParser(MarketingActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onResponse(Object response) {
		parseVideoLinks((String)response);
	}
	
	/**
	 * Parses video streaming links.
	 * 
	 * @param response response to parse
	 */
	@SuppressWarnings("boxing")
	public void parseVideoLinks(String response) {
		// Any parse failure is logged and swallowed, so values set before the failure stay in
		// place.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			// Filter out line breaks and tabs
			response = response.replaceAll("\\r|\\n|\\t", "");
			parser.setInput(new StringReader(response.toString()));

			// Walks events until the first Android start tag, then stops reading the document.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// The three text reads below rely on a fixed layout: each value is the text
					// two events after the previous element, with no whitespace nodes between.
					// Removing line breaks and tabs above keeps that layout.
					if (name.equals("Android")) {
						parser.next();
						parser.next();
						String accountNumber = parser.getText();
						parser.next();
						MainApp.setAccountNumber(accountNumber);
						
						parser.next();
						parser.next();
						String userNumber = parser.getText();
						parser.next();
						MainApp.setUserNumber(userNumber);
						
						parser.next();
						parser.next();						
						MainApp.setDisplayName(parser.getText());
						
						// Only the first Android element is used; any later ones are ignored.
						break;
					}
				}
			}
		} catch (Exception e) {
			// Nothing to do if there's an error parsing the response
			DebugLog.log("Error parsing video links: " + e.toString());
		}
	}
}
