/*
 * Saves the task record on a background thread, then on the main thread either finishes the task
 * or copies the database to external storage. These two outcomes never happen together.
 */
package com.sollaren.ui.activity;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

class SaveFormTask extends AsyncTask<SaveFormParams, Void, Void> {
    final TaskActivity activity;
    /**
     * Copied from the first parameter in the background step and read in the post-execute step,
     * which has no access to the parameters.
     */
    boolean backupDb;
    
    SaveFormTask(final TaskActivity activity) {
        this.backupDb = false;
        this.activity = activity;
    }
    
    /**
     * Only the first parameter object is used.
     */
    protected Void saveForm(final SaveFormParams... array) {
        this.backupDb = array[0].backupDb;
        this.activity.saveTaskRecord(array[0]);
        return null;
    }
    
    protected void finishSave(final Void void1) {
        // Without a backup request the task is finished; with one, the activity is left open after
        // the copy.
        if (!this.backupDb) {
            this.activity.finishTask(false);
            return;
        }
        // copy the app database to external storage
        try {
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // If external storage cannot be written, the copy is skipped and nothing is reported.
            if (externalStorageDirectory.canWrite()) {
                final File file = this.activity.getDatabasePath("data.db");
                final File file2 = new File(externalStorageDirectory, "/databackup.db");
                final FileChannel channel = new FileInputStream(file).getChannel();
                final FileChannel channel2 = new FileOutputStream(file2).getChannel();
                // Copies the whole database file, from position 0 to the input channel's size,
                // into databackup.db at the external storage root, replacing an existing file of
                // that name. Any exception during the copy is ignored.
                channel2.transferFrom(channel, 0L, channel.size());
                channel.close();
                channel2.close();
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    protected Void doInBackground(final SaveFormParams... params) {
        return this.saveForm(params);
    }
    
    @Override
    protected void onPostExecute(final Void result) {
        this.finishSave(result);
    }
}
