package com.sollaren.update;

import static com.sollaren.mcomet.DataTestApp.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Xml;

import com.sollaren.data.FormScreenStore;
import com.sollaren.data.MessageStore;
import com.sollaren.data.OrderStore;
import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.DataTestApp;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/** Setup, orders and messages sync through UpdateService against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataSyncTest {
    @Rule
    public DataTestApp.Server stand = new DataTestApp.Server();

    private final Settings settings = Settings.getInstance();

    @Test
    public void setupStoresSettingsStatusesAndForms() throws Exception {
        // sync returns {code, text}. A code of 0 means success, and the text is shown as the
        // failure message.
        Object[] result = sync(1L, true);
        assertEquals(String.valueOf(result[1]), 0, result[0]);
        // These values come from the server's setup reply.
        assertEquals(1001, settings.getInt("user_id"));
        assertEquals("1234", settings.getString("anm"));
        assertTrue(settings.isStatusSet(32));
        assertTrue(settings.isCtrlEnabled(262144));
        assertEquals(3, WorkerStatusStore.getStatusCount());
        assertNotNull(FormScreenStore.getInstance().findById(501));
    }

    @Test
    public void formsSentWithLineBreaksBetweenTagsAreStored() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // The line breaks between tags are text events the parser has to pass over. If they were
        // not, form 601 would not be stored.
        parser.setInput(new StringReader("<tfs>\n<fs><rid>601</rid><n>Checks</n><tm>1</tm><r>0</r></fs>\n</tfs>"));
        // Moves to <tfs> so parseXml starts on the root element.
        parser.nextTag();
        FormScreenStore.getInstance().parseXml(parser, true);
        assertNotNull(FormScreenStore.getInstance().findById(601));
    }

    @Test
    public void setupStartsTheAutoSetupTimer() throws Exception {
        assertEquals(0, sync(1L, true)[0]);
        // Four hours of looper time must bring exactly one NEED_UPDATE with mask 1. None, or a
        // second firing, fails.
        ShadowLooper.idleMainLooper(4, TimeUnit.HOURS);
        int requests = 0;
        for (android.content.Intent i : org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sollaren.mcomet.UpdateService.NEED_UPDATE".equals(i.getAction()) && i.getLongExtra(UpdateService.NOTIFY_MASK_KEY, 0) == 1L) {
                requests++;
            }
        }
        assertEquals(1, requests);
    }

    @Test
    public void badAccountIsRefusedWithServerText() throws Exception {
        // Account 999 is unknown to the server. The sync gives -1 with the server's text, and
        // status 32 stays unset.
        settings.setString("account_num", "999");
        Object[] result = sync(1L, true);
        assertEquals(-1, result[0]);
        assertNotNull(result[1]);
        assertTrue(!settings.isStatusSet(32));
    }

    @Test
    public void ordersSyncAddsTheUsersOrders() throws Exception {
        // Setup runs first so the orders sync has an account and user to ask for.
        assertEquals(0, sync(1L, true)[0]);
        assertEquals(0, sync(4L, false)[0]);
        assertEquals(2, OrderStore.getInstance().getCount());
        assertNotNull(OrderStore.getInstance().findOrderByNumber("WO-501"));
    }

    @Test
    public void messagesSyncImportsAndUploads() throws Exception {
        // Setup runs first so the messages sync has an account.
        assertEquals(0, sync(1L, true)[0]);
        assertEquals(0, sync(2L, false)[0]);
        MessageStore store = MessageStore.getInstance();
        Cursor c = store.queryById(1);
        assertTrue(c.moveToFirst());
        assertEquals("Welcome", c.getString(c.getColumnIndex("subject")));
        c.close();

        // an outgoing message to the office is uploaded and queued there for its recipient
        store.insertMessage(store.findMinId(), "Dana Office", "Parts", "Need two filters", 1700000100, 0, 0);
        // This sync uploads the new message. The server keeps it in messages.xml, and an empty
        // queryUnsent shows it was marked sent.
        assertEquals(0, sync(2L, false)[0]);
        String queued = new String(Files.readAllBytes(new File(stand.server.getDataDir(), "messages.xml").toPath()), "UTF-8");
        assertTrue(queued, queued.contains("Need two filters"));
        Cursor unsent = store.queryUnsent();
        assertTrue(unsent.isAfterLast());
        unsent.close();
    }
}
