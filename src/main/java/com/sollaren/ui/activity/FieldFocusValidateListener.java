/*
 * Follows the same focus rule as FieldFocusRefreshListener: the first focus gain on a tag without
 * binary data sets launched and opens the camera app.
 */
package com.sollaren.ui.activity;

import android.view.View;

import com.sollaren.ui.component.FieldTag;

class FieldFocusValidateListener implements View.OnFocusChangeListener {
    final BaseFieldsActivity activity;
    final FieldTag editor;

    FieldFocusValidateListener(BaseFieldsActivity activity, FieldTag editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onFocusChange(final View view, boolean hasFocus) {
        if (!editor.launched && hasFocus && !activity.hasBinaryDataFor(editor)) {
            editor.launched = true;
            activity.showCameraApp();
        }
    }
}
