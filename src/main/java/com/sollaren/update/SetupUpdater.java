/*
 * Handles the setup exchange. buildRequest identifies the user by phone number or by account and
 * user numbers, and sends the saved form version, the worker-status count and device info.
 * parseResponse reads settings and then the optional ws, su and tfs sections in that order. It
 * then reconfigures timers, the position filter and the poster timeout, clears local stores on a
 * full sync, and queues message and order updates. lastWorkerFlag and lastDevInfo carry state from
 * each request to its response.
 */
package com.sollaren.update;

import android.os.Build;
import android.text.TextUtils;

import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.GroupStore;
import com.sollaren.data.MessageStore;
import com.sollaren.data.OrderStore;
import com.sollaren.data.SystemUserStore;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.data.UserStore;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.AutoLogoutAlarm;
import com.sollaren.mcomet.Broadcasts;
import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Updater pro setup
 * 
 */
public class SetupUpdater extends BaseUpdater {
	/**
	 * Holds dev option 16384 as it was when the request was built, so parseResponse refreshes the
	 * jump filter only when the option changed.
	 */
	private boolean lastWorkerFlag;
	private String devInfo = null;
	/**
	 * Set only after a response parses, so a failed setup sends device info again on the next
	 * request.
	 */
	private String lastDevInfo = null;

	@Override
	public void parseResponse(XmlPullParser parser, boolean fullSync) throws IOException, XmlPullParserException {
		// A root other than stp throws, and BaseUpdater turns that into result -1.
		parser.require(XmlPullParser.START_TAG, null, "stp");
		parser.nextTag();

		WorkerStatusStore wsStore = WorkerStatusStore.getInstance();
		SystemUserStore suStore = SystemUserStore.getInstance();
		FormScreenStore tfsStore = FormScreenStore.getInstance();

		// Either parseSetup returning true or demo mode forces a full sync; |= keeps a full sync
		// that was already requested.
		fullSync |= settings.parseSetup(parser) || DemoData.isDemoMode();

		if (parser.getName().equals("ws")) {
			wsStore.loadFromXml(parser, fullSync);
			parser.nextTag();
		} else if (fullSync) {
			// On a full sync with no ws section, the stored statuses are cleared.
			wsStore.clearStatuses();
		}

		if (parser.getName().equals("su")) {
			suStore.importFromXml(parser);
		} else {
			// Without an su section, system users are loaded from the database.
			suStore.loadFromDb();
		}

		if (parser.getName().equals("tfs")) {
			tfsStore.parseXml(parser, fullSync);
			if (fullSync) {
				// A full sync that brings new form screens also drops stored field values.
				FieldValueStore.getInstance().deleteStore();
			}
			parser.nextTag();
		}

		settings.addStatus(32);

		//dejme to spustit jen v pripade ze doslo ke zmene priznaku zapinajici tohle chovani
        if (lastWorkerFlag != settings.isDevOptionEnabled(16384)) {
            // Position-service failures are swallowed so that they cannot abort the rest of setup.
            try {
                MainApp.getPositionManagerService().updateJumpFilter();
            } catch (Exception e) {
            }

        }

        try {
            if (MainApp.getPositionManagerService().getJumpFilter() == null) {//rozbehne aktivni pozadavek o pozice (pokud tedy je povolen)
                if (settings.isDevOptionEnabled(16384)) {MainApp.getPositionManagerService().updateJumpFilter();}
            }
        } catch (Exception e) {}


        // The status timer is restarted when no status is set (-1) or the timer is not running.
        if (settings.getInt("current_worker_status") == -1 || !WorkerStatusStore.isStatusTimerRunning()) {
			WorkerStatusStore.scheduleStatusTimer();
		}

		// With oed set to 1, a full sync clears orders and timekeeping and a normal sync applies
		// the two sort flags; with any other oed value, orders are cleared.
		if (settings.getInt("oed") == 1) {
			if (fullSync) {
				OrderStore.getInstance().clearAll();
				TimekeepingStore.getInstance().clearAll();
			} else {
				OrderStore.getInstance().setSorting(settings.getInt("ord_desc_sort") == 1, settings.getInt("ord_dist_sort") == 1);
			}
		} else {
			OrderStore.getInstance().clearAll();
		}

		AutoLogoutAlarm.setAutoLogoutMonitor(true);
		settings.scheduleAutoSetup();
		if (!settings.isDevOptionEnabled(65536)) {
			PanicEventHandler.getInstance().forcePanicOff();
		}

		// Dev option 4096 switches the poster to its long timeout.
		MainApp.getHttpPosterService().setLongTimeout(settings.isDevOptionEnabled(4096));

		if (fullSync) {
			EmployeeStore.getInstance().clearAll();
			GroupStore.getInstance().deleteAll(true);
			MessageStore.getInstance().deleteAll();
			TimekeepingStore.getInstance().clearAll();
			UserStore.getInstance().clearAll();
            ConfirmationStore.getInstance().clearAll();
			// Resetting max_msg_id to 0 makes the next messages request send id 0.
			settings.setInt("max_msg_id", 0);
			settings.removeStatus(1);
			Dialogs.reset();
		}

		if (settings.isCtrlEnabled(262144)) {
			// Mask 2 reaches UpdateService through NeedUpdateReceiver and starts MessagesUpdater.
			UpdateService.requestUpdate(2L);
		}
		if (!settings.isCmwEnabled(8) && settings.getInt("oed") == 1) {
			// Mask 4 starts OrderUpdater, but only when oed is 1 and cmw bit 8 is off.
			UpdateService.requestUpdate(4L);
		}
		if (devInfo != null) {
			settings.setString("dev_info", devInfo);
		}
		// Copied even when null, so a request without device info leaves lastDevInfo null and the
		// next request sends device info again.
		lastDevInfo = devInfo;
		Broadcasts.sendAction("com.sollaren.mcomet.SetupUpdater.NEW_SETUP");
	}

	@Override
	public String buildRequest() {
		StringBuffer buff = new StringBuffer(XmlWriter.emptyString);

		XmlWriter.appendOpenTag(buff, "stp");
		// A use_ptn value of 1 identifies the user by phone number; any other value, or no value,
		// uses the account and user numbers.
		boolean usePtn = settings.getIntDefault("use_ptn", 0) == 1;
		if (usePtn) {
			XmlWriter.appendPhoneNumber(buff, MiscUtils.getPhoneNumber(), settings.getIntDefault("user_id", 0));
		} else {
			XmlWriter.appendUserNames(buff, settings.getString("account_num"), settings.getString("user_num"));
		}
		XmlWriter.appendIntElement(buff, "mver", 16777231);
		// A full sync sends 0 instead of the saved form version and status count.
		if (fullSync) {
			XmlWriter.appendIntElement(buff, "tmo", 0);
			XmlWriter.appendIntElement(buff, "wmo", 0);
		} else {
			XmlWriter.appendIntElement(buff, "tmo", FormScreenStore.getInstance().getSavedVersion());
			XmlWriter.appendIntElement(buff, "wmo", WorkerStatusStore.getInstance().getSavedCount());
		}
		//pokud jde o plný sync nebo je to poprvé do setupu poslat i info o zařízení
		if (fullSync || TextUtils.isEmpty(lastDevInfo)) {
			// If any part of the device info throws, ERR= followed by the exception message is
			// sent instead.
			try {
					devInfo = new StringBuffer().append("MDL=").append(Build.MODEL)
																									 .append(",OS=Android ").append(Build.VERSION.RELEASE)
																									 .append(",MFR=").append(Build.BRAND)
																									 .append(",PTN=").append(MiscUtils.getPhoneNumber())
																									 .append(",CAR=").append(MiscUtils.getOperatorName2())
																									 .toString();
			} catch (Exception e) {
				devInfo = new StringBuffer("ERR=").append(e.getMessage()).toString();
			}
			XmlWriter.appendStringElement(buff, "dinf", devInfo);
		}
		XmlWriter.appendStringElement(buff, "aver", MiscUtils.getAppVersion());

		XmlWriter.appendEndTag(buff, "stp");


		// Recorded when the request is built so that parseResponse can tell whether the option
		// changed during the exchange.
		lastWorkerFlag = settings.isDevOptionEnabled(16384);

		return buff.toString();
	}
}
