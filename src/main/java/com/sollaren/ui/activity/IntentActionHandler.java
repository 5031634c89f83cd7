/*
 * Handles an intent received by TaskBroadcastReceiver, using its task activity. It either sets one
 * field's value, closes the activity, or saves and sends the form.
 */
package com.sollaren.ui.activity;

import android.content.Intent;

import com.sollaren.util.DebugLog;

class IntentActionHandler implements Runnable {
    final TaskBroadcastReceiver owner;
    final Intent intent;
    
    IntentActionHandler(final TaskBroadcastReceiver owner, final Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }
    
    public void run() {
        final String action = this.intent.getAction();
        // Any other action is ignored.
        if (action.equals("com.sollaren.mcomet.TaskActivity.FIELD_VALUE_UPDATE")) {
            // The extras are checked in order: fieldNumber first, then closeTask, and only if
            // neither is present does it fall back to saving and sending.
            if (this.intent.hasExtra("fieldNumber")) {
                final int fieldNumber = this.intent.getIntExtra("fieldNumber", -1);
                // A stored value of -1 is treated the same as a missing one, so the value is not
                // set.
                if (fieldNumber != -1) {
                    try {
                        // fieldNumber is used directly as an index into the activity's fields
                        // array, so an out-of-range number ends up in the catch below and is only
                        // logged.
                        owner.activity.setFieldValue(this.intent.getStringExtra("fieldValue"), owner.activity.fields[fieldNumber], false);
                    }
                    catch (Exception ex) {
                        DebugLog.log("Error setting emp num fld:" + ex.toString());
                    }
                }
            }
            else if (this.intent.hasExtra("closeTask")) {
                owner.activity.finish();
            }
            else {
                try {
                    // Failures are logged rather than rethrown.
                    owner.activity.saveAndSend(false, false, null);
                }
                catch (Exception ex2) {
                    DebugLog.log("failed to send orderStatus task -" + ex2);
                }
            }
        }
    }
}
