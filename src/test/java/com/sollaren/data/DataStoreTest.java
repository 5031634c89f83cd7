/*
 * Exercises the data singletons against the test application: Settings.parseSetup on a setup
 * block, SystemUserStore import, ConfirmationStore history filtering, LostFormDataStore insert and
 * clear, and MessageStore under an Arabic default locale. Every test first runs what is queued on
 * the main looper, then works through getInstance, so a value written in one step is read back by
 * the next. The parse helper returns parseSetup's boolean, which the tests expect to be true only
 * when the block's uid differs from an earlier one.
 */
package com.sollaren.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Xml;

import com.sollaren.mcomet.DataTestApp;

import java.io.StringReader;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

/** Rules of the settings row, the send history and the lost-form record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataStoreTest {

    /**
     * nextTag moves the parser onto the block's root start tag, the position parseSetup is handed;
     * an empty ws element follows the block in the input.
     */
    private static boolean parse(String block) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(block + "<ws/>"));
        parser.nextTag();
        return Settings.getInstance().parseSetup(parser);
    }

    @Test
    public void setupKeepsAccountNumberAndStandaloneMask() throws Exception {
        ShadowLooper.idleMainLooper();
        Settings settings = Settings.getInstance();
        // spi is set to 120 first so the parse can be seen copying it into gps_req_interval below.
        settings.setInt("spi", 120);
        // The block carries oed 1, yet oed reads back 0 afterward, and anm comes back as the
        // string 1235.
        parse("<p><uid>7</uid><cm>32</cm><dm>1</dm><oed>1</oed><anm>1235</anm><unm>4</unm><cmf>8</cmf></p>");
        assertEquals("1235", settings.getString("anm"));
        // The cmf value of 8 in the block is what makes isCmwEnabled(8) true.
        assertTrue(settings.isCmwEnabled(8));
        // standalone: messaging masks set, auto-logout off, tracking every polling period, no orders
        assertEquals(0x10408, settings.getInt("ctrl_mask"));
        assertEquals(120, settings.getInt("gps_req_interval"));
        assertEquals(0, settings.getInt("oed"));
    }

    @Test
    public void setupWithoutMasksOrOedIsStored() throws Exception {
        ShadowLooper.idleMainLooper();
        Settings settings = Settings.getInstance();
        // With no cm, dm or oed elements the mask still ends at 0x10408, the same value the full
        // block gave.
        parse("<p><uid>7</uid><cmf>8</cmf></p>");
        assertEquals(0x10408, settings.getInt("ctrl_mask"));
        // Here uid changes from 7 to 8, so parseSetup returns true and the new anm is stored.
        assertTrue(parse("<p><uid>8</uid><anm>1236</anm></p>"));
        assertEquals("1236", settings.getString("anm"));
    }

    @Test
    public void anotherUserIsNewOnlyAfterAFirstOne() throws Exception {
        ShadowLooper.idleMainLooper();
        // The same uid twice returns false both times; only the change from 7 to 8 returns true.
        assertTrue(!parse("<p><uid>7</uid><oed>0</oed></p>"));
        assertTrue(!parse("<p><uid>7</uid><oed>0</oed></p>"));
        assertTrue(parse("<p><uid>8</uid><oed>0</oed></p>"));
    }

    @Test
    public void usersWithoutAnAdminRowAreAllListedBeforeADMIN() throws Exception {
        ShadowLooper.idleMainLooper();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<su><u><i>1</i><n>Alex</n></u><u><i>2</i><n>Dana</n></u></su><ws/>"));
        parser.nextTag();
        SystemUserStore users = SystemUserStore.getInstance();
        users.importFromXml(parser);
        // Neither user is an admin row, so getAllNames lists both in import order and appends
        // ADMIN last.
        assertArrayEquals(new String[] {"Alex", "Dana", "ADMIN"}, users.getAllNames());
    }

    @Test
    public void historyWithEveryTypeOffIsEmpty() {
        ShadowLooper.idleMainLooper();
        Settings settings = Settings.getInstance();
        // All eight history_ types are switched off, so no record type can pass the history
        // filter.
        for (String type : new String[] {"panic", "timekeeping", "orders", "forms", "ws", "landmarks", "ste", "timepunch"}) {
            settings.setInt("history_" + type, 0);
        }
        // The record has type 3 and a Form title; it stays hidden until history_forms is 1, with
        // no new insert needed between the two getHistory calls.
        ConfirmationStore.getInstance().insertRecord(1, "Form: A", 3, null);
        assertEquals(0, ConfirmationStore.getInstance().getHistory().size());
        settings.setInt("history_forms", 1);
        assertEquals(1, ConfirmationStore.getInstance().getHistory().size());
    }

    @Test
    public void lostFormIsKeptOnceAndClearedWithItsTime() {
        ShadowLooper.idleMainLooper();
        LostFormDataStore store = LostFormDataStore.getInstance();
        assertNull(store.findLatest());
        // Both records share field set 501; findLatest picks the later start, 200, whose formOnly
        // flag is true.
        store.insertRecord(100, 501, "On site", 13, true, 9001, 501, false, 2, 0);
        store.insertRecord(200, 501, null, 0, false, 0, 0, true, 0, 0);
        LostFormData lost = store.findLatest();
        assertNotNull(lost);
        assertEquals(200, lost.timeStarted);
        assertEquals(501, lost.fieldSetId);
        assertTrue(lost.formOnly);
        // clearAll returns the latest record's start time, 200, and leaves nothing for findLatest.
        assertEquals(200, store.clearAll());
        assertNull(store.findLatest());
    }

    @Test
    public void messageIsMarkedReadAndDeletedWhereDigitsAreArabic() {
        ShadowLooper.idleMainLooper();
        Locale locale = Locale.getDefault();
        // Under ar-EG, default-locale number formatting can produce Arabic-Indic digits; the
        // finally block restores the previous locale so later tests run under it.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            MessageStore store = MessageStore.getInstance();
            store.insertMessage(5, "Dana Office", "Parts", "Need two filters", 1700000100, 0, 0);
            store.insertMessage(6, "Dana Office", "Parts", "Done", 1700000200, 0, 0);
            // markRead and queryById must still find row 5 by its id under that locale, and
            // deleteById row 6.
            assertTrue(store.markRead(5));
            Cursor c = store.queryById(5);
            assertEquals(1, c.getInt(c.getColumnIndex("read")));
            c.close();
            assertTrue(store.deleteById(6));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
