package com.sollaren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.AutoLogoutAlarm;
import com.sollaren.mcomet.DataTestApp;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.PanicEventHandler;

import java.io.StringReader;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/** The named timers of UtilityTimerService: worker-status reminders, auto-logout, panic resume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataTimerTest {
    private Settings settings;
    private UtilityTimerService timers;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        ShadowLooper.idleMainLooper();
        settings = Settings.getInstance();
        timers = MainApp.getUtilityTimerService();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static int count(String action) {
        int n = 0;
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Loads the worker status Driving, with a one-minute reminder, from a setup (full or not). */
    private static void loadDriving(boolean full) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<ws><s><rid>2</rid><n>Driving</n><tid>0</tid><rt>1</rt><co>0</co></s></ws>"));
        parser.nextTag();
        WorkerStatusStore.getInstance().loadFromXml(parser, full);
    }

    @Test
    public void statusReminderExpiresNagsAndRestartsOnCheckin() throws Exception {
        loadDriving(true);
        settings.setLong("current_worker_status", 2);
        WorkerStatusStore.scheduleStatusTimer();
        assertEquals(60, WorkerStatusStore.getStatusTimerRemaining());

        idle(60);
        assertNotNull(shadowOf(notifications).getNotification(3));
        assertEquals(1, count("com.sollaren.mcomet.WorkerStatusStore.EXPIRED"));
        assertEquals(0, timers.getTimerCount("status timer"));
        assertEquals(1, timers.getTimerCount("nag status timer"));

        notifications.cancel(3);
        idle(30);
        assertNotNull(shadowOf(notifications).getNotification(3));

        // tapping the reminder checks in: it goes away and the repeat timer starts over
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sollaren.mcomet.WorkerStatusStore.CHECKIN"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(3));
        assertEquals(0, timers.getTimerCount("nag status timer"));
        assertEquals(60, WorkerStatusStore.getStatusTimerRemaining());
    }

    @Test
    public void setupKeepsARunningReminderOfTheSameLength() throws Exception {
        loadDriving(true);
        settings.setLong("current_worker_status", 2);
        WorkerStatusStore.scheduleStatusTimer();
        idle(20);

        loadDriving(false);
        assertEquals(40, WorkerStatusStore.getStatusTimerRemaining());
    }

    @Test
    public void aStatusMissingFromTheListSetsNoReminder() throws Exception {
        loadDriving(true);
        settings.setLong("current_worker_status", 5);
        WorkerStatusStore.scheduleStatusTimer();
        assertEquals(0, timers.getTimerCount("status timer"));
        Settings.selectedStatusId = 5;
        assertEquals(-2L, WorkerStatusStore.getLastStatusTime());
    }

    @Test
    public void autoLogoutClocksOutAtTheStopTime() {
        settings.setInt("ctrl_mask", 32);
        settings.addStatus(1);
        settings.setInt("track_stop_time", MiscUtils.getLocalNow() % 86400);
        AutoLogoutAlarm.setAutoLogoutMonitor(true);
        assertEquals(1, timers.getTimerCount("AUTOLOGOUT"));

        idle(5);
        assertEquals(1, count("com.sollaren.mcomet.AutoLogoutMonitor.AUTO_CLOCK_OUT"));
        assertEquals(0, timers.getTimerCount("AUTOLOGOUT"));
    }

    @Test
    public void autoLogoutWaitsWhileBeforeTheStopTime() {
        settings.setInt("ctrl_mask", 32);
        settings.addStatus(1);
        settings.setInt("track_stop_time", (MiscUtils.getLocalNow() + 3600) % 86400);
        AutoLogoutAlarm.setAutoLogoutMonitor(true);

        idle(60);
        assertEquals(0, count("com.sollaren.mcomet.AutoLogoutMonitor.AUTO_CLOCK_OUT"));
        assertEquals(1, timers.getTimerCount("AUTOLOGOUT"));
    }

    @Test
    public void panicResumeReminderRepeatsUntilCancelled() {
        settings.setInt("dev_options_mask", 0x10000);
        settings.setInt("panic_resume_timeout", 1);
        PanicEventHandler panic = PanicEventHandler.getInstance();
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        panic.scheduleResume();
        assertEquals(60, timers.getTimeRemaining("PANIC_RESUME"));

        idle(60);
        assertNotNull(shadowOf(notifications).getNotification(4));
        assertEquals(30, timers.getTimeRemaining("PANIC_RESUME"));

        panic.cancelResume();
        assertNull(shadowOf(notifications).getNotification(4));
        assertEquals(0, timers.getTimerCount("PANIC_RESUME"));
    }
}
