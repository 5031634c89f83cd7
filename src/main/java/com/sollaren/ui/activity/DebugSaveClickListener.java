/*
 * Saves a server URL typed in the debug dialog and refreshes the URL that is shown.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sollaren.data.UrlStore;

class DebugSaveClickListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;
    final EditText text;

    DebugSaveClickListener(DebugActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = text.getText().toString().trim();
        // An empty input box leaves the stored URL unchanged; otherwise the trimmed text is
        // stored.
        if (text.length() > 0) {
            UrlStore.getInstance().setUrl(url);
            activity.refreshUrl();
        }
    }
}
