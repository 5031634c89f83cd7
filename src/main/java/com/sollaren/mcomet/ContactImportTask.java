/*
 * Loads the device's contacts on a background thread and turns each valid email address into an
 * EmailChoiceItem, ordered by display name without regard to case. Contacts are read one at a
 * time, and for each one a second query fetches that contact's email rows. A partial list is
 * published every 50 email rows and the final list after the scan. Both reach MainApp.setFormItems
 * on the UI thread, but only when they are non-empty. The shared contactCount field counts email
 * rows across all contacts, valid or not, so it decides when progress is published.
 */
package com.sollaren.mcomet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.sollaren.ui.component.EmailChoiceItem;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class ContactImportTask extends AsyncTask<Void, Vector, Vector> {
    final MainApp app;
    /**
     * Counts every email row seen, including rows rejected as invalid; for example, 120 rows
     * trigger progress at rows 50 and 100.
     */
    int contactCount;

    public ContactImportTask(MainApp app) {
        contactCount = 0;
        this.app = app;
    }

    /**
     * Runs on the worker thread through doInBackground and returns the accumulated list, which is
     * empty when there are no contacts.
     */
    protected Vector loadContacts(Void... voids) {
        Vector contactList = new Vector();
        ContentResolver cr = app.getContentResolver();

        // A null projection and selection fetch all columns of all contacts; the sort clause gives
        // case-insensitive alphabetical order, which the resulting list keeps.
        Cursor cur = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                // The contact id is bound through the "?" placeholder, so one email query runs for
                // each contact.
                Cursor cur1 = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);

                while (cur1.moveToNext()) {
                    String email = cur1.getString(cur1.getColumnIndex(
                            ContactsContract.CommonDataKinds.Email.DATA));
                    // Rows that fail MiscUtils.isValidEmail add no item but are still counted
                    // below.
                    if (MiscUtils.isValidEmail(email)) {
                        String emailType = null;
                        int emailTypeInt = cur1.getInt(
                                cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        // Only the home and work types get their own label; every other type code
                        // becomes "Other".
                        switch (emailTypeInt) {
                            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                emailType = "Home";
                                break;
                            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                emailType = "Work";
                                break;
                            default:
                                emailType = "Other";
                                break;
                        }
                        EmailChoiceItem contactItem = new EmailChoiceItem(name, email, emailType, false, 1);
                        contactList.addElement(contactItem);
                    }
                    // The count sits outside the validity check, so the 50-row progress steps
                    // follow raw rows rather than added items.
                    ++contactCount;
                    if ((contactCount % 50) == 0) {
                        // Passes the same growing list to onProgressUpdate, which forwards it to
                        // the form once it holds at least one item.
                        publishProgress(contactList);
                    }
                }
                // Each email cursor is closed before the next contact's query opens.
                cur1.close();
            }
            cur.close();
        }

        return contactList;
    }

    /**
     * Runs on the UI thread through onPostExecute; a null or empty result leaves the form items
     * unchanged.
     */
    protected void onContactsLoaded(Vector contactList) {
        if (contactList != null && contactList.size() > 0) {
            MainApp.setFormItems(contactList);
        }
    }

    /**
     * Receives the varargs from publishProgress; only the first list is used, and only when it
     * holds items.
     */
    protected void onContactsProgress(Vector... contactList) {
        if (contactList != null && contactList.length > 0 &&
            contactList[0].size() > 0) {
            MainApp.setFormItems(contactList[0]);
        }
    }

    @Override
    protected Vector doInBackground(Void... voids) {
        return loadContacts(voids);
    }

    @Override
    protected void onPostExecute(Vector contactList) {
        onContactsLoaded(contactList);
    }

    @Override
    protected void onProgressUpdate(Vector... contactList) {
        onContactsProgress(contactList);
    }
}
