/*
 * Click handler that reopens the forms list from the archived forms screen with the flags false,
 * true, true, where the open handler passes true, true, false.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.mcomet.MainApp;

class ArchivedFormsRefreshClickListener implements View.OnClickListener {
    final ArchivedFormsActivity activity;

    ArchivedFormsRefreshClickListener(ArchivedFormsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainApp.getInstance().openFormsList(activity, false, true, true);
    }
}
