/*
 * Checks the app's start under Robolectric with DataTestApp as the application. After setUp runs
 * the main looper, the three services must be bound. The contact import must keep only contacts
 * whose e-mail lookup gives a usable address. A boot-completed broadcast must open the main menu
 * with an autoStarted time. When the database file is gone, it must be rebuilt from a copy in
 * external storage. Contacts is registered as the contacts provider that the import reads.
 */
package com.sollaren.mcomet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.sollaren.data.DataStore;
import com.sollaren.data.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: its services, the contacts for e-mail fields, boot autostart, the database backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class DataStartupTest {

    /** The phone's contacts: two people, one with a usable e-mail address. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two kinds of query: e-mail lookups, where args[0] holds the contact id, and any
         * other URI, which gets the contact list with ids "1" and "2". Only id "1" gets a
         * well-formed address, so an import that checks addresses keeps exactly one contact.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
                // data1 and data2 are the raw column names behind the Email address and type
                // constants in the contacts data table.
                MatrixCursor c = new MatrixCursor(new String[] {"data1", "data2"});
                if ("1".equals(args[0])) {
                    c.addRow(new Object[] {"ann@example.com", ContactsContract.CommonDataKinds.Email.TYPE_WORK});
                } else {
                    c.addRow(new Object[] {"not an address", ContactsContract.CommonDataKinds.Email.TYPE_HOME});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
            c.addRow(new Object[] {"1", "Ann Field"});
            c.addRow(new Object[] {"2", "Bo Yard"});
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainApp app;

    @Before
    public void setUp() {
        // Runs the work that the app's start posted to the main looper, such as delivering the
        // service connections, before any test reads MainApp's static fields.
        ShadowLooper.idleMainLooper();
        app = MainApp.getInstance();
    }

    @Test
    public void startBindsTheServices() {
        assertNotNull(MainApp.getUtilityTimerService());
        assertNotNull(MainApp.getHttpPosterService());
        assertNotNull(MainApp.getUpdateService());
    }

    @Test
    public void contactsWithAddressesAreImported() throws Exception {
        // Registers Contacts under the contacts authority, so the task's content queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactImportTask task = new ContactImportTask(app);
        task.execute(new Void[0]);
        // get blocks until the background work ends, and the idle that follows runs whatever the
        // task posts back to the main thread before the form items are read.
        task.get();
        ShadowLooper.idleMainLooper();
        Vector items = MainApp.getFormItems();
        // One item: contact "1" has a valid address, while contact "2" has text that is not one.
        assertEquals(1, items.size());
    }

    @Test
    public void bootStartsTheMainMenu() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered when the main looper is idled, and the activity started by
        // its receiver is then read back from the application's shadow.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sollaren.ui.activity.MainMenuActivity", started.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing autoStarted extra fails this check just as a
        // zero value would.
        assertTrue(started.getLongExtra("autoStarted", 0) > 0);
    }

    @Test
    public void backupIsRestoredWhenTheDatabaseIsGone() throws Exception {
        // Writes a known value into the setup table, so the restored copy can be recognised.
        Settings.getInstance().setString("account_num", "4321");
        File db = app.getDatabasePath("data.db");
        File backup = new File(Environment.getExternalStorageDirectory(), "databackup.db");
        backup.getParentFile().mkdirs();
        // Closes the store's helper so the database file is not held open while it is copied and
        // deleted.
        DataStore.closeHelper();
        Files.copy(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(db.delete());
        assertFalse(app.hasDatabase());
        // hasExternalFile takes a path under external storage with a leading slash.
        assertTrue(app.hasExternalFile("/databackup.db"));

        app.restoreDatabaseBackup();
        assertTrue(app.hasDatabase());
        // Opens the restored file directly and read-only, bypassing DataStore, so the check sees
        // what is actually in the file.
        SQLiteDatabase restored = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = restored.rawQuery("SELECT account_num FROM setup", null);
        assertTrue(c.moveToFirst());
        assertEquals("4321", c.getString(0));
        c.close();
        restored.close();
    }
}
