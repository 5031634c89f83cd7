/*
 * Click handler that asks the app singleton to open the forms list from the archived forms screen
 * with the flags true, true, false.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.mcomet.MainApp;

class ArchivedFormsOpenClickListener implements View.OnClickListener {
    final ArchivedFormsActivity activity;

    ArchivedFormsOpenClickListener(ArchivedFormsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainApp.getInstance().openFormsList(activity, true, true, false);
    }
}
