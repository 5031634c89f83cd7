package com.sollaren.update;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.MainApp;
import com.sollaren.transport.ResponseListener;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Updater bazovana trida, zde je zadekrirovana metoda pro zpracovani odpovedi
 * HTTP a ErrorResponse. Kazdopadne je to asynchroniozvany listener.
 * 
 */
public abstract class BaseUpdater implements ResponseListener {
	protected boolean running = false;
	protected long msgId = -1;
	protected UpdateListener listener;
	protected boolean fullSync;
	protected Settings settings = Settings.getInstance();

	/**
	 * Clears running first so a response arriving during cancellation is dropped.
	 */
	public void cancel() {
		DebugLog.log("BaseUpdater cancel() msgID = " + msgId);
		running = false;
		MainApp.getHttpPosterService().cancelRequest(msgId);
	}

	protected void showNotification(int id, Class activity, int iconID, int textID) {
		Dialogs.showNotification(id, activity, iconID, textID, null);
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Status codes passed to the listener: 0 success, -1 disabled or server or parse error, -2
	 * transport error.
	 */
	public void start(UpdateListener listener, boolean fullSync) {
		running = true;
		setListener(listener);
		this.fullSync = fullSync;
		String request = buildRequest();
		// A null request means the feature is off, so nothing is posted.
		if (request == null) {
			running = false;
			if (listener != null) {
				listener.onResult(-1, "Disabled");
			}
		}
		else {
			msgId = MainApp.getHttpPosterService().enqueueListened(MainApp.getAccountInfo(), request, false, this);
		}
	}

	@Override
	public void onError(String err) {
		if (running) {
			// cleared before the listener hears, so that a request made on its result starts this updater anew
			running = false;
			if (listener != null) {
				listener.onResult(-2, err);
			}
		}
	}

	/**
	 * running is cleared in every case, and before the listener hears, so that the next request,
	 * even one made on this result, starts this updater anew.
	 */
	@Override
	public void onResponse(String msg, InputStream xmlStr) {
		if (running) {
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(xmlStr, null);
				parser.nextTag();
				// A root element named err carries the server's error text instead of data.
				if (!parser.getName().equals("err")) {
					parseResponse(parser, fullSync);
					running = false;
					if (listener != null) {
						listener.onResult(0, null);
					}
				} else {
					running = false;
					if (listener != null) {
						listener.onResult(-1, parser.nextText());
					}
				}
			} catch (Exception e) {
				DebugLog.logError(getClass().getName(), "receiveHttpResponse()", e);
				running = false;
				if (listener != null) {
					listener.onResult(-1, MiscUtils.getErrorMessage(e));
				}
				e.printStackTrace();
			}
		}
	}

	public abstract void parseResponse(XmlPullParser parser, boolean fullSync) throws IOException, XmlPullParserException;

	public abstract String buildRequest();

	public boolean isRunning() {
		return running;
	}
}
