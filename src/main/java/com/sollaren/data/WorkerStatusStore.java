/*
 * Keeps the list of worker statuses in static state backed by a record store, and drives the
 * repeat timer and notification tied to the status saved under current_worker_status. The single
 * instance is built at class load and loads saved records through readRecord. loadFromXml replaces
 * the list from XML, checks that the current status still exists and that its timer still matches,
 * and then saves. scheduleStatusTimer is the only method here that starts the status timer, and it
 * always cancels both timers first, so callers can run it after any change.
 */
package com.sollaren.data;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.UtilityTimerService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WorkerStatusStore extends RecordStore {
    public static Vector statuses = null;

    public static boolean hasStatuses = false;
    public static int noStatusId = -1;
    public static int expiredId = -2;

    /**
     * Header value handled by readHeader and writeHeader; loadFromXml sets it from statusCount
     * before saving.
     */
    private static int savedCount = 0;

    public static int statusCount = 0;

    /**
     * Created during class initialization, after the static fields above have their initial
     * values. Its constructor sets statuses and prefs and loads the store, so a static field
     * declared below with an initializer would be reset after that load.
     */
    private static WorkerStatusStore instance = new WorkerStatusStore();

    private static Settings prefs;

    public static boolean loading = false;

    public static ServiceRequest findStatus(long pID) {
        ServiceRequest status = null;

        // Linear scan by id; returns null when no entry matches.
        for (int i = 0; i < statuses.size(); i++) {
            status = (ServiceRequest) statuses.elementAt(i);

            if (status.id == pID) {
                break;
            }

            status = null;
        }

        return status;
    }

    public static WorkerStatusStore getInstance() {
        return instance;
    }

    /**
     * An id of -1 gives the no-status text when statuses exist and an empty string otherwise. An
     * id with no matching status leaves status null, and the resulting exception is caught to give
     * the no-status text as well.
     */
    public static String getCurrentStatusText() {
        String result = "";

        try {
            long statusID = Settings.getInstance().getLong("current_worker_status");

            if (statusID != -1) {
                ServiceRequest status = findStatus(statusID);

                result = status.name;
            } else {
                if (hasStatuses) {
                    result = MainApp.getAppContext().getResources().getString(R.string.no_status);
                } else {
                    result = "";
                }
            }
        } catch (Exception ex) {
            result = MainApp.getAppContext().getResources().getString(R.string.no_status);
        }

        return result;
    }

    public static boolean isStatusTimerRunning() {
        return MainApp.getUtilityTimerService().getTimerCount("status timer") > 0;
    }

    public static int getStatusTimerRemaining() {
        return MainApp.getUtilityTimerService().getTimeRemaining("status timer");
    }

    /**
     * Returns the current status's taskSetId, or -2L when no status is set or its id is not in the
     * list.
     */
    public static long getCurrentStatusTime() {
        long statusID = Settings.getInstance().getLong("current_worker_status");

        if (statusID != -1) {
            ServiceRequest status = WorkerStatusStore.findStatus(statusID);

            if (status != null) {
                return status.taskSetId;
            }
        }

        return -2L;
    }

    /**
     * Same lookup as getCurrentStatusTime but keyed on Settings.selectedStatusId.
     */
    public static long getLastStatusTime() {
        if (Settings.selectedStatusId != -1) {
            ServiceRequest status = WorkerStatusStore.findStatus(Settings.selectedStatusId);

            if (status != null) {
                return status.taskSetId;
            }
        }

        return -2L;
    }

    public static int getStatusCount() {
        return statuses.size();
    }

    /**
     * Example: a current status with repeatTimer 15 starts a repeating status timer of 900. With
     * no statuses, no current status, or a repeat of 0 or less, no timer runs and notification 3
     * is cleared.
     */
    public static void scheduleStatusTimer() {
        MainApp.getUtilityTimerService().cancelTimer("status timer");
        MainApp.getUtilityTimerService().cancelTimer("nag status timer");

        long statusID = Settings.getInstance().getLong("current_worker_status");

        if (hasStatuses && (statusID != -1)) {
            ServiceRequest status = findStatus(statusID);

            int time = status != null ? status.repeatTimer : 0;

            DebugLog.log("Setting WS Repeat Timer: " + time);

            if (time > 0) {
                UtilityTimerService utilTimer = MainApp.getUtilityTimerService();

                WorkerStatusAlarm alarm = new WorkerStatusAlarm(statusID, utilTimer);
                utilTimer.startTimer("status timer", time * 60, true, alarm);
            } else {
                Dialogs.cancelNotification(3L);
            }
        } else {
            Dialogs.cancelNotification(3L);
        }
    }

    /**
     * Instance field initialized before the constructor body runs, so the receiver exists as soon
     * as the singleton does.
     */
    public BroadcastReceiver checkinReceiver = new WorkerStatusReceiver(this);

    private WorkerStatusStore() {
        super("WorkerStatuses", "1");

        statuses = new Vector();
        prefs = Settings.getInstance();
        readStore();
    }

    /**
     * Pair each call with unregisterCheckinReceiver; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void registerCheckinReceiver() {
        IntentFilter filter = new IntentFilter("com.sollaren.mcomet.WorkerStatusStore.CHECKIN");
        MainApp.getAppContext().registerReceiver(checkinReceiver, filter);
    }

    /**
     * Record indexes are one-based: index 1 writes statuses element 0.
     */
    @Override
    protected void writeRecord(int index, DataOutputStream s) throws IOException {
        ((ServiceRequest) statuses.elementAt(index - 1)).writeTo(s);
    }

    @Override
    protected void readHeader(DataInputStream s) throws IOException {
        savedCount = s.readInt();
    }

    @Override
    protected void writeHeader(DataOutputStream s) throws IOException {
        s.writeInt(savedCount);
    }

    public void setStatusCount(String pValue) {
        statusCount = Integer.parseInt(pValue);
    }

    /**
     * Each child start tag becomes a ServiceRequest until the enclosing end tag is reached. The
     * parsed list replaces statuses even when pClearStores is false, so the flag only decides
     * whether stored records are deleted first.
     */
    public void loadFromXml(XmlPullParser parser, boolean pClearStores)
            throws IOException, XmlPullParserException {


        if (pClearStores) {
            clearStatuses();
        }

        Vector result = new Vector();

        while (parser.nextTag() != XmlPullParser.END_TAG) {
            ServiceRequest status = new ServiceRequest();
            status.parseXml(parser);
            result.addElement(status);
            hasStatuses = true;
        }

        statuses = result;

        // If statuses is 0, then drop the
        // current status back to none, and
        // reset the status timer
        if (statuses.isEmpty()) {
            prefs.setInt("current_worker_status", -1);
            WorkerStatusStore.hasStatuses = false;
            WorkerStatusStore.scheduleStatusTimer();
        } else {
            long statusID = prefs.getLong("current_worker_status");

            // The remaining time plus the timer value is compared with repeatTimer * 60, for
            // example 600 when repeatTimer is 10. Any difference restarts the timer with the
            // current repeat.
            if (findStatus(statusID) != null) {
                // If the timer no longer matches the
                // current status, reset the timer
                if (WorkerStatusStore.getStatusTimerRemaining() + MainApp.getUtilityTimerService().getTimerValue("status timer")
                        != findStatus(statusID).repeatTimer * 60) {
                    WorkerStatusStore.scheduleStatusTimer();
                }
            } else {
                prefs.setInt("current_worker_status", -1);
                scheduleStatusTimer();
            }
        }

        // statusCount must be set by setStatusCount before this point. It becomes the header
        // count, and updateCount saves the store with the number of parsed statuses.
        savedCount = statusCount;
        updateCount();

        DebugLog.log("WS:Done");
    }

    public void unregisterCheckinReceiver() {
        MainApp.getAppContext().unregisterReceiver(checkinReceiver);
    }

    @Override
    protected boolean readRecord(DataInputStream s) throws IOException {
        ServiceRequest status = new ServiceRequest();
        status.readFrom(s);
        // Records are appended in stored order, so list positions follow the store's record order.
        statuses.addElement(status);

        return true;
    }

    public void updateCount() {
        super.saveStore(statuses.size());
    }

    public int getSavedCount() {
        return savedCount;
    }

    /**
     * This order leaves hasStatuses false before scheduleStatusTimer runs, so that call cancels
     * both timers and the notification instead of starting a new timer.
     */
    public void clearStatuses() {
        DebugLog.log("WS:Delete all");
        WorkerStatusStore.hasStatuses = false;
        prefs.setInt("current_worker_status", -1);

        statuses.removeAllElements();

        deleteStore();
        WorkerStatusStore.scheduleStatusTimer();
    }
}
