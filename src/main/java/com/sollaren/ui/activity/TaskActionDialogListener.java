/*
 * Handles the choice made in the task action dialog. Item 0 sends the form and item 1 saves or
 * discards it. Item 2, when saving is offered, drops the form and finishes. Any other item, or
 * item 2 without saving, restarts the auto-save timer when the scanner is enabled.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.data.LostFormDataStore;
import com.sollaren.data.Settings;

class TaskActionDialogListener implements DialogInterface.OnClickListener {
    final TaskActivity activity;
    
    TaskActionDialogListener(final TaskActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
        switch (n) {
            case 0: {
                // Sends with no new form and no name, so SendFormTask does not chain a save
                // afterwards.
                new SendFormTask(this.activity).execute(new SaveFormParams[] { new SaveFormParams(this.activity, false, null, false) });
                return;
            }
            case 1: {
                // Stored lost-form data is cleared before saving when an order update is pending.
                if (TaskActivity.pendingOrderUpdate) {
                    LostFormDataStore.getInstance().clearAll();
                }
                // Copies the current worker status from the activity's settings into the shared
                // Settings field before the save or discard.
                Settings.selectedStatusId = this.activity.settings.getLong("current_worker_status");
                if (this.activity.showSave) {
                    // A save_as setting of 1 asks the user for a name; otherwise the form is saved
                    // under the activity's current title.
                    if (this.activity.settings.getInt("save_as") == 1) {
                        this.activity.showSaveAsDialog(false);
                        return;
                    }
                    new SaveFormTask(this.activity).execute(new SaveFormParams[] { new SaveFormParams(this.activity, false, this.activity.title, false) });
                    return;
                }
                else {
                    // Without a save option, the binary files and cached files are deleted and the
                    // order launch state is reset before finishing.
                    BaseFieldsActivity.deleteBinaryFiles(this.activity.binaryDataRecs);
                    ChildTaskActivity.deleteCachedFiles();
                    OrderActivity.taskLaunched = false;
                    OrderActivity.pendingOrderId = -1L;
                    OrderActivity.timeTracking = false;
                    this.activity.finishTask(false);
                    return;
                }
            }
            case 2: {
                if (this.activity.showSave) {
                    if (TaskActivity.pendingOrderUpdate) {
                        LostFormDataStore.getInstance().clearAll();
                    }
                    // Files are deleted only for an editable form; the task is finished either
                    // way.
                    if (this.activity.editable) {
                        BaseFieldsActivity.deleteBinaryFiles(this.activity.binaryDataRecs);
                        ChildTaskActivity.deleteCachedFiles();
                    }
                    this.activity.finishTask(false);
                    return;
                }
                // without a save option this falls through to the default handling
            }
            default: {
                if (this.activity.scannerEnabled) {
                    this.activity.startAutoSaveTimer();
                    return;
                }
                break;
            }
        }
    }
}
