/*
 * Application singleton that owns process-wide state: service references, session values, printer
 * flags and the form navigation helpers. onCreate restores a database backup if needed, acquires a
 * wake lock and binds the utility, transport and update services. Their ServiceConnection objects
 * fill the static service fields asynchronously, so the getters return null until then. Printer
 * handling switches between two timers: a connect starts the connection monitor, and a detected
 * disconnect starts a reconnect timer whose ticks cancel the monitor. resetAppData and terminate2
 * undo setup, and terminate2 also ends the process.
 */
package com.sollaren.mcomet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.DataStore;
import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FieldValueRecord;
import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.LostFormDataStore;
import com.sollaren.data.MessageStore;
import com.sollaren.data.Order;
import com.sollaren.data.OrderStore;
import com.sollaren.data.PinCodeStore;
import com.sollaren.data.Settings;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.data.UrlStore;
import com.sollaren.data.UserStore;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.position.PositionManagerService;
import com.sollaren.transport.HttpPosterService;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.activity.ArchivedFormsActivity;
import com.sollaren.ui.activity.FormsActivity;
import com.sollaren.ui.activity.TaskActivity;
import com.sollaren.ui.component.EmailChoiceItem;
import com.sollaren.ui.component.CustomField;
import com.sollaren.update.UpdateService;
import com.sollaren.util.AppLifecycle;
import com.sollaren.util.DebugLog;
import com.sollaren.util.ErrorReporter;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.SignaturePrinter;
import com.sollaren.util.UtilityTimerService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Vector;

public class MainApp extends Application {

    public static String prefsName = "mcomet_prefs";
    private static MainApp instance = null;

    /**
     * The system constructs the Application once per process, so getInstance returns this object
     * from then on, even before onCreate runs.
     */
    public MainApp() {
        instance = this;
    }

    /**
     * Unbinds services and receivers, wipes data in demo mode, closes the database helper and
     * releases the wake lock before System.exit, because the exit skips all later lifecycle
     * callbacks.
     */
    public static void terminate2(Context ctxt) {
        DebugLog.logDebugTagged(ctxt.getClass().getName(), "terminate():Enter");
        MainApp app = getInstance();
        app.unbindAllServices();
        if (DemoData.isDemoMode()) {
            MainApp.resetAppData();
        }
        DataStore.closeHelper();
        MiscUtils.releaseWakeLock(wakeLock);
        System.exit(0);
    }

    public static void setFormItems(Vector items) {
        formItems = items;
    }

    public static void setDataRestored(boolean restored) {
        dataRestored = restored;
    }

    public static void setAccountNumber(String s) {
        accountNumber = s;
    }

    public static void setClockedIn(boolean clockedIn2) {
        clockedIn = clockedIn2;
    }

    public static MainApp getInstance() {
        return instance;
    }

    public static void setUserNumber(String s) {
        userNumber = s;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setDisplayName(String s) {
        displayName = s;
    }

    public static boolean isDataRestored() {
        return dataRestored;
    }

    public static UtilityTimerService getUtilityTimerService() {
        return utilityTimerService;
    }

    public static HttpPosterService getHttpPosterService() {
        return httpPosterService;
    }

    public static PositionManagerService getPositionManagerService() {
        DebugLog.log("Running: public static PositionManagerService getPositionManagerService() ");
        return positionManagerService;
    }

    public static UpdateService getUpdateService() {
        return updateService;
    }

    public static String getAccountInfo() {
        return UrlStore.getInstance().getUrl();
    }

    public static Vector getFormItems() {
        return formItems;
    }

    /**
     * Each element is cast to EmailChoiceItem, so the vector must hold only those; a null vector
     * is skipped.
     */
    public static void clearFormSelections() {
        if (formItems != null) {
            for (int i = 0; i < formItems.size(); i++) {
                ((EmailChoiceItem) formItems.elementAt(i)).selected = false;
            }
        }
    }

    public static String getAccountNumber() {
        return accountNumber;
    }

    public static String getUserNumber() {
        return userNumber;
    }

    public static String getDisplayName() {
        return displayName;
    }

    /**
     * With no monitor running, the cancel throws on the null field; the exception is caught and
     * logged, and the call still returns true.
     */
    public static boolean stopConnectionMonitor() {
        try {
            monitorTimer.cancel();
            monitorTimer = null;
            DebugLog.log("Stopping monitor");
        } catch (Exception e) {
            DebugLog.log(e + " --monitor catch block");
        }
        return true;
    }

    /**
     * Picks a form screen. An explicit taskId wins; a new order uses the current order id as the
     * screen id; a status form uses the last status time; anything else uses id -2. For example,
     * taskId -1 with newOrder false and isStatusForm false looks up screen -2. The result may be
     * null, and a toast appears only in the new-order case.
     */
    public FormScreen findFormOrder(long taskId, boolean newOrder, boolean isStatusForm) {
        FormScreen screen;
        if (taskId != -1) {
            return FormScreenStore.getInstance().findById(taskId);
        }
        if (newOrder) {
            long orderId = OrderStore.getInstance().getCurrentValue();
            screen = FormScreenStore.getInstance().findById(orderId);
            if (screen == null) {
                Toast.makeText(getAppContext(), R.string.no_form_order_status, Toast.LENGTH_LONG).show();
            }
        } else {
            if (isStatusForm) {
                taskId = WorkerStatusStore.getLastStatusTime();
            } else {
                taskId = -2;
            }
            screen = FormScreenStore.getInstance().findById(taskId);
        }
        return screen;
    }

    /**
     * Copies databackup.db from external storage over the app's data.db, creating the database
     * folder first if needed; nothing happens when external storage is not writable.
     */
    public void restoreDatabaseBackup() {
        File sd = Environment.getExternalStorageDirectory();
        try {
            if (sd.canWrite()) {
                File data = getDatabasePath("data.db").getParentFile();
                if (!data.exists()) {
                    if (!data.mkdirs()) {
                        System.out.println("Could not create folder");
                    }
                }
                File backupData = getDatabasePath("data.db");
                File backupDB = new File(sd, "/databackup.db");
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(backupData).getChannel();
                dst.transferFrom(src, 0, src.size());
                DebugLog.log("DB: restoring backup database from " + backupDB.lastModified());
                src.close();
                dst.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Any failure deletes data.db, so a partly copied database is not left behind.
            getDatabasePath("data.db").delete();
        }
    }

    /**
     * With no archived field values this opens the form picker for new forms; otherwise it opens
     * the archive list.
     */
    public void openFormOrArchive(Context ctxt, boolean newScreen) {
        if (FieldValueStore.records.isEmpty()) {
            openFormsList(ctxt, true, newScreen, false);
        } else {
            ctxt.startActivity(new Intent(ctxt, ArchivedFormsActivity.class));
        }
    }

    /**
     * With fromForm true the screen comes from findFormOrder. Otherwise the archived record for
     * archId supplies it, falling back to findFormOrder if the record has no screen; a missing
     * record returns false. newOrder2 drives the lookup and the title, while newOrder is only
     * passed on to the task intent.
     */
    public boolean startTaskActivity(Context ctxt, long formId, boolean newOrder, boolean isStatusForm, boolean newOrder2, long archId, boolean fromForm, boolean closed) {
        String formName;
        FormScreen formScreen2 = null;
        if (fromForm) {
            formScreen2 = findFormOrder(formId, newOrder2, isStatusForm);
        } else {
            FieldValueRecord fvr = FieldValueStore.getInstance().findByTaskId(archId);
            if (fvr != null) {
                formScreen2 = fvr.formula;
                if (formScreen2 == null) {
                    formScreen2 = findFormOrder(formId, newOrder2, isStatusForm);
                }
            } else {
                return false;
            }
        }
        if (formScreen2 == null) {
            return false;
        }
        // Sets a default title on the returned screen object when it has none.
        if (formScreen2.name == null || formScreen2.name.equals("")) {
            formScreen2.name = "Form Screen";
        }
        if (newOrder2) {
            Order currentOrder = OrderStore.getInstance().getCurrent();
            if (currentOrder != null) {
                formName = currentOrder.orderNumber;
            } else {
                formName = "";
            }
        } else {
            formName = formScreen2.name;
        }
        Context context = ctxt;
        // The last argument is false for new orders; otherwise it is true only for non-status
        // forms.
        context.startActivity(TaskActivity.createTaskIntent(context, formName, formScreen2.taskId, newOrder, isStatusForm, newOrder2, archId, fromForm, newOrder2 ? false : !isStatusForm));
        return true;
    }

    public boolean openFormsList(Context ctxt, boolean fromForm, boolean newOrder, boolean startForResult) {
        Vector scrs = FormScreenStore.getInstance().getScreens(fromForm);
        // When new forms are wanted, at most one screen exists and cmw flag 8 is off, the picker
        // is skipped: zero screens returns false and one screen opens directly.
        if (scrs.size() <= 1 && fromForm && !Settings.getInstance().isCmwEnabled(8)) {
            if (scrs.size() != 1) {
                return false;
            }
            startTaskActivity(ctxt, ((FormScreen) scrs.elementAt(0)).taskId, false, false, false, -1, fromForm, false);
            return true;
        }
        Intent intent = new Intent(ctxt, FormsActivity.class);
        intent.putExtra("isNew", fromForm);
        if (ctxt instanceof ArchivedFormsActivity) {
            intent.putExtra("fromArchive", true);
        }
        // Result mode casts ctxt to Activity, so callers must pass an activity; the request code
        // is 0.
        if (startForResult) {
            ((Activity) ctxt).startActivityForResult(intent, 0);
        } else {
            ctxt.startActivity(intent);
        }
        return true;
    }

    /**
     * Builds the path by string concatenation; onCreate passes a leading slash, and File collapses
     * the doubled separator.
     */
    public boolean hasExternalFile(String fileName) {
        File sd = Environment.getExternalStorageDirectory();
        return new File(sd + "/" + fileName).exists();
    }

    public boolean hasDatabase() {
        return getDatabasePath("data.db").exists();
    }

    public boolean startFormTask(Context ctxt, boolean isStatusForm) {
        return startTaskActivity(ctxt, -1L, false, isStatusForm, false, -1L, true, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because getAppContext is used by code such as Broadcasts and DemoData.
        appContext = getApplicationContext();
        ErrorReporter.getInstance();
        Fabric.with(appContext, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        DebugLog.log("MainApp.onCreate()");
        // Reset on every process start, so LRService keeps starting the position service until
        // something sets this true.
        firstSetupCompleted = false;
        DebugLog.log("MainApp.onCreate(): firstSetupCompleted = " + firstSetupCompleted);

        // Runs before the stores below are touched, and only when no data.db exists yet, so this
        // call never overwrites an existing database.
        if (!hasDatabase() && hasExternalFile("/databackup.db")) {
            restoreDatabaseBackup();
        }

        DebugLog.logDebugTagged(getClass().getName(), String.format("onCreate():Enter ver=%s", new Object[]{MiscUtils.getAppVersion()}));
        AppLifecycle.getInstance().init(this);
        wakeLock = MiscUtils.acquireWakeLock(this);
        // Flag 1 is BIND_AUTO_CREATE, which creates each service if needed; each service field
        // stays null until the matching connection's onServiceConnected runs.
        bindService(new Intent(this, UtilityTimerService.class), utilityConnection, 1);
        bindService(new Intent(this, HttpPosterService.class), transportConnection, 1);
        bindService(new Intent(this, UpdateService.class), updateConnection, 1);
        WorkerStatusStore.getInstance().registerCheckinReceiver();
        PanicEventHandler.getInstance().registerResumeReceiver();
        ConfirmationStore.getInstance();
        ConfirmationStore.purgeOld();

        try {
            // A failure to start the contact import is logged and does not stop startup.
            new ContactImportTask(this).execute(new Void[0]);
        } catch (Exception e) {
            DebugLog.log("LoadEmailsTask -- " + e);
        }
    }

    @Override
    public void onTerminate() {
        DebugLog.logDebugTagged(getClass().getName(), "onTerminate():Enter");
        super.onTerminate();
    }

    /**
     * The position service is bound on demand here rather than in onCreate.
     */
    public void bindPositionService() {
        bindService(new Intent(this, PositionManagerService.class), positionConnection, 1);
    }

    public void unbindAllServices() {
        if (updateConnection != null) {
            unbindService(updateConnection);
        }
        if (transportConnection != null) {
            unbindService(transportConnection);
        }
        if (utilityConnection != null) {
            unbindService(utilityConnection);
        }
        if (positionConnection != null) {
            // Wrapped in a try because unbindService throws if the position service was never
            // bound through bindPositionService.
            try {
                unbindService(positionConnection);
            } catch (Exception e) {
            }
        }
        WorkerStatusStore.getInstance().unregisterCheckinReceiver();
        PanicEventHandler.getInstance().unregisterResumeReceiver();
        Dialogs.dismissAll();
    }

    /**
     * Package-private so that ConnectionMonitorTimer and ReconnectTimer can cancel and clear it
     * directly.
     */
    static CountDownTimer monitorTimer;
    private static CountDownTimer reconnectTimer;
    private static Context appContext = null;
    /**
     * These service fields are set and cleared by the matching ServiceConnection classes.
     */
    static UtilityTimerService utilityTimerService = null;
    static PositionManagerService positionManagerService = null;
    static HttpPosterService httpPosterService = null;
    static UpdateService updateService = null;
    public static boolean printerReady = false;
    public static boolean networkAvailable = false;
    public static boolean formsLocked = false;
    public static boolean gpsEnabled = false;
    public static boolean syncPending = false;
    public static Vector pendingForms = null;

    public static Vector formItems = null;

    public static CustomField[] customFields = null;

    public static boolean setupInProgress = false;

    public static boolean firstSetupCompleted = false;

    public static boolean clockedIn = false;

    public static boolean dataLoaded = false;

    /**
     * Acquired in onCreate and released in terminate2.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private static String accountNumber;
    private static String userNumber;
    private static String displayName;
    private static boolean dataRestored = false;

    public static long lastSyncTime = 0;

    private boolean initialized = false;

    public ServiceConnection utilityConnection = new UtilityServiceConnection(this);

    public ServiceConnection positionConnection = new PositionServiceConnection(this);

    public ServiceConnection transportConnection = new TransportServiceConnection(this);

    public ServiceConnection updateConnection = new UpdateServiceConnection(this);

    public static boolean startConnectionMonitor() {
        DebugLog.log("Starting connection monitoring");
        // Runs for 86400000 ms (24 hours) and checks every 10000 ms, about 8640 ticks in all.
        monitorTimer = new ConnectionMonitorTimer(86400000, 10000);
        monitorTimer.start();
        return true;
    }

    public static boolean startAutoReconnect() {
        DebugLog.log("Starting auto reconnect process");
        // 600000 ms is ten minutes of checks every ten seconds, about 60 attempts; when it ends,
        // onFinish only logs.
        reconnectTimer = new ReconnectTimer(600000, 10000);
        reconnectTimer.start();
        return true;
    }

    public static boolean stopAutoReconnect() {
        try {
            reconnectTimer.cancel();
            reconnectTimer = null;
            DebugLog.log("Stopping auto reconnect");
        } catch (Exception e) {
            DebugLog.log(e + " --reconnect catch block");
        }
        return true;
    }

    /** A printer connected: watch the connection, stop any reconnect attempts. */
    public static void onPrinterConnected() {
        printerReady = true;
        stopAutoReconnect();
        startConnectionMonitor();
    }

    /**
     * Stops both timers, so neither one keeps polling the printer.
     */
    public static void onPrinterDisconnected() {
        printerReady = false;
        stopConnectionMonitor();
        stopAutoReconnect();
    }

    public static void updatePrinterStatus() {
        // Status 0 is the same value that ConnectionMonitorTimer logs as connected.
        printerReady = SignaturePrinter.getPrinterStatus() == 0;
    }

    /**
     * Clears stored data: lost forms, confirmations, the two backup files on external storage,
     * every store listed below and the account settings.
     */
    public static void resetAppData() {
        LostFormDataStore.getInstance().clearAll();
        ConfirmationStore.getInstance().clearAll();
        String path = Environment.getExternalStorageDirectory() + "/databackup.db";
        File file = new File(path);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
        String path2 = Environment.getExternalStorageDirectory() + "/databackup2.db";
        File file2 = new File(path2);
        if (file2.exists()) {
            try {
                file2.delete();
            } catch (Exception e2) {
            }
        }
        OrderStore.getInstance().deleteStore();
        UserStore.getInstance().deleteStore();
        EmployeeStore.getInstance().deleteStore();
        FormScreenStore.getInstance().deleteStore();
        // Reset together with the store, so the saved version starts from 0 again.
        FormScreenStore.getInstance().savedVersion = 0;
        FieldValueStore.getInstance().deleteStore();
        WorkerStatusStore.getInstance().deleteStore();
        PinCodeStore.getInstance().deleteStore();
        MessageStore.getInstance().deleteAll();
        TimekeepingStore.getInstance().deleteStore();
        Settings.getInstance().setInt("max_msg_id", 0);
        Settings.getInstance().removeStatus(1);
        // Status 32 is kept in demo mode.
        if (!DemoData.isDemoMode()) {
            Settings.getInstance().removeStatus(32);
        }
        Settings.getInstance().setString("account_num", "");
        Settings.getInstance().setString("user_num", "");
        Settings.getInstance().setInt("user_id", 0);
        // Requires the transport service to be bound; a null httpPosterService throws here.
        httpPosterService.setSsl(false);
        // Cleared so that the next LRService creation starts the position service again.
        firstSetupCompleted = false;
    }
}
