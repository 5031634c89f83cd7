/*
 * Keeps one shared panic state for the app and drives what a panic does on the device: a
 * vibration, a change of position hold mode and uploads, and a tagged message to the server. The
 * state lives both in the panicActive field and in the "panic_activated" setting. togglePanic and
 * forcePanicOff write the setting first and then call applyPanicState, which reads it back.
 * startTriggerTimer starts a 5-second Timer that toggles the panic, and stopTriggerTimer can
 * cancel it first; the start is gated by developer option 0x10000. scheduleResume arms a named
 * "PANIC_RESUME" timer whose callback posts a notification, and a broadcast to resumeReceiver or a
 * call to forcePanicOff cancels it.
 */
package com.sollaren.mcomet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Vibrator;

import com.sollaren.data.Settings;
import com.sollaren.position.PositionFix;
import com.sollaren.position.PositionManagerService;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

import java.util.Timer;

public class PanicEventHandler {
    /**
     * Created eagerly, so the constructor reads the settings the first time the class is used.
     */
    private static PanicEventHandler instance = new PanicEventHandler();
    private Timer triggerTimer = null;
    private Settings settings = null;
    /**
     * Checked by scheduleResume: when true, the resume timer is not armed and any pending one is
     * cancelled.
     */
    private boolean resumeDisabled = false;
    private boolean panicActive = false;
    public BroadcastReceiver resumeReceiver = new ResumeReceiver(this);
    /**
     * Tracks whether a "PANIC_RESUME" timer is armed, so cancelResume cancels the timer and
     * notification 4 only when something is pending.
     */
    private boolean resumePending = false;

    private PanicEventHandler() {
        settings = Settings.getInstance();
        // Restores the state saved by an earlier togglePanic or forcePanicOff.
        panicActive = settings.getInt("panic_activated") == 1;
    }

    /**
     * Treats the stored setting as the source of truth and copies it into panicActive; both
     * branches vibrate for 500 ms. When the position service is null its calls are skipped, but
     * the state still changes.
     */
    private void applyPanicState(boolean sendPanicMsg) {
        DebugLog.log(new StringBuffer("PE:").
                append(settings.getInt("panic_activated")).toString());
        final Vibrator vibrator = (Vibrator)MainApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        final PositionManagerService gpsService = MainApp.getPositionManagerService();
        if (settings.getInt("panic_activated") == 1) {
            panicActive = true;
            vibrator.vibrate(500);
            if (gpsService != null) {
                gpsService.applyHoldMode(5);
                gpsService.requestUploads(true);
            }
        } else {
            if (gpsService != null) {
                gpsService.applyHoldMode(2);
                gpsService.requestUploads(false);
            }
            vibrator.vibrate(500);
            panicActive = false;
        }
        // Only togglePanic passes true; refreshPanicState and forcePanicOff update the device
        // without sending a message.
        if (sendPanicMsg == true) {
            sendPanicMessage(isPanicActive());
        }
    }

    /**
     * Builds the "d" payload as eight comma-separated fields: "PANIC", 0, the action, three zero
     * offsets, latitude and longitude. For example, activating with a fix at "1.5","2.5" gives
     * "PANIC,0,1,0,0,0,1.5,2.5", and deactivating with no fix gives "PANIC,0,2,0,0,0,,".
     */
    private void sendPanicMessage(boolean activate) {
        StringBuffer buff = new StringBuffer(XmlWriter.emptyString);
        final int payloadType = 2054; // 0x806
        XmlWriter.appendOpenTag(buff, "tsk");
        XmlWriter.appendUserId(buff, settings.getInt("user_id"));
        XmlWriter.appendIntElement(buff, "rt",  payloadType);
        XmlWriter.appendIntElement(buff, "st", MiscUtils.getUnixTime());
        XmlWriter.appendOpenTag(buff, "d");
        final char delimiter = ',';
        final String panicType = "PANIC";
        final int tozType = 0;
        // 1 is sent when activating and 2 when deactivating.
        final int panicAction = (activate == false ? 2 : 1);
        final int gmtOffset = 0;
        String lat = "";
        String lon = "";
        // Both coordinates stay empty when no valid fix exists yet.
        PositionFix pf = MainApp.getPositionManagerService().getLastValidPosition();
        if (pf != null) {
            lat = pf.latitude;
            lon = pf.longitude;
        }
        buff.append(panicType).append(delimiter).
                append(tozType).append(delimiter).
                append(panicAction).append(delimiter).
                append(gmtOffset).append(delimiter).
                append(gmtOffset).append(delimiter).
                append(gmtOffset).append(delimiter).
                append(lat).append(delimiter).append(lon);
        XmlWriter.appendEndTag(buff, "d");
        XmlWriter.appendEndTag(buff, "tsk");

        // The uploader is started before the message is queued on the HTTP poster.
        MainApp.getPositionManagerService().startUploader();
        MainApp.getHttpPosterService().enqueueTagged(MainApp.getAccountInfo(),
                buff.toString(), false, null, null, 0);
    }

    public static PanicEventHandler getInstance() {
        return instance;
    }

    /**
     * Schedules a PanicTimerTask that toggles the panic after 5000 ms, unless cancelTriggerTimer
     * runs first.
     */
    private synchronized void startResumeTimer() {
        DebugLog.log("PE:Start key timer");
        triggerTimer = new Timer();
        triggerTimer.schedule(new PanicTimerTask(this), 5000);
    }

    /**
     * Package-private so that PanicTimerTask can clear the timer after it fires; it is
     * synchronized with startResumeTimer so a start and a cancel cannot interleave.
     */
    final synchronized void cancelTriggerTimer() {
        if (triggerTimer != null) {
            DebugLog.log("PE:Stop trigger timer");
            triggerTimer.cancel();
            triggerTimer = null;
        }
    }

    /**
     * The action string must match the one PanicResumeCallback broadcasts.
     */
    public void registerResumeReceiver() {
        MainApp.getAppContext().registerReceiver(resumeReceiver,
                new IntentFilter("com.sollaren.mcomet.PanicEventHandler.RESUME"));
    }

    public void unregisterResumeReceiver() {
        MainApp.getAppContext().unregisterReceiver(resumeReceiver);
    }

    /**
     * Reapplies the saved active state (vibration and hold mode) without sending a message, and
     * does nothing while the panic is off.
     */
    public void refreshPanicState() {
        if (isPanicActive())
            applyPanicState(false);
    }

    public boolean isPanicActive() {
        return panicActive;
    }

    /**
     * Acts only while the app is in the foreground and outside demo mode; otherwise even a pending
     * resume is left alone. The stored timeout is multiplied by 60 before it is scheduled, so 5
     * becomes 300.
     */
    public synchronized void scheduleResume() {
        if (Dialogs.isAppForeground() && DemoData.isDemoMode() == false) {
            int resumeTimeout = settings.getInt("panic_resume_timeout");
            if (settings.isDevOptionEnabled(0x10000) && resumeTimeout > 0 && resumeDisabled == false) {
                DebugLog.log("PE:Resume timer start");
                MainApp.getUtilityTimerService().scheduleTimer("PANIC_RESUME", resumeTimeout * 60, true,
                                new PanicResumeCallback(this));
                resumePending = true;
            } else {
                // Also taken when the option is off or the timeout is zero or negative.
                cancelResume();
            }
        }
    }

    public synchronized void cancelResume() {
        if (resumePending == true) {
            resumePending = false;
            MainApp.getUtilityTimerService().cancelTimer("PANIC_RESUME");
            Dialogs.cancelNotification(4);
        }
    }

    public void startTriggerTimer() {
        // only when enabled in the developer options
        if (settings.isDevOptionEnabled(0x10000)) {
            startResumeTimer();
        }
    }

    public void stopTriggerTimer() {
        cancelTriggerTimer();
    }

    /**
     * Does nothing while the position service is null, because sendPanicMessage uses that service.
     */
    public void togglePanic() {
        if (MainApp.getPositionManagerService() != null) {
            // Flips the field and persists it; applyPanicState then rereads the setting and sends
            // the message for the new state.
            panicActive = panicActive == true ? false : true;
            settings.setInt("panic_activated", panicActive == true ? 1 : 0);
            applyPanicState(true);
        }
    }

    /**
     * Clears the setting so that applyPanicState takes the off branch, and drops any pending
     * resume timer before that.
     */
    public void forcePanicOff() {
        if (isPanicActive()) {   // nothing to do if already off
            DebugLog.log("PE:Force off");
            settings.setInt("panic_activated", 0);
            cancelResume();
            applyPanicState(false);
        }
    }
}
