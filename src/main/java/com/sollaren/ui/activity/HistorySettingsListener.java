/*
 * Applies the history settings dialog to the activity's settings store when its button is pressed.
 * It reads a maximum entry count from a text field and eight checkboxes, and stores each checkbox
 * as 1 or 0 under its own history_ key. A value is written only when it differs from the stored
 * one. The list is redrawn last, so it reflects the new settings.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class HistorySettingsListener implements DialogInterface.OnClickListener {
    final HistoryActivity activity;
    final EditText historyMaxInput;
    final CheckBox timekeepingBox, ordersBox, formsBox, panicBox, wsBox, landmarksBox, steBox, timepunchBox;

    /**
     * Arguments come in a fixed order: text field, then the timekeeping, orders, forms, panic, ws,
     * landmarks, ste and timepunch boxes. Swapping two boxes would store each one under the
     * other's key.
     */
    HistorySettingsListener(HistoryActivity activity, EditText editText, CheckBox checkBox, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7) {
        this.activity = activity;
        this.historyMaxInput = editText;
        this.timekeepingBox = checkBox;
        this.ordersBox = checkBox1;
        this.formsBox = checkBox2;
        this.panicBox = checkBox3;
        this.wsBox = checkBox4;
        this.landmarksBox = checkBox5;
        this.steBox = checkBox6;
        this.timepunchBox = checkBox7;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts at 1 and drops to 0 only when the timepunch box is unchecked, which matches the
        // 1/0 encoding of the other boxes.
        int timepunchValue = 1;
        String str = historyMaxInput.getText().toString();
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text; the stored
        // maximum is then kept and the remaining settings are still applied.
        try {
            activity.settings.setInt("history_max", Integer.parseInt(str));
        } catch (NumberFormatException e) {
            // keep the stored maximum
        }
        // Reused for every checkbox in turn; each if/else assigns it before its comparison, so no
        // earlier box's value carries over.
        int value;
        if (timekeepingBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        // The write is skipped when the stored value already matches. For example, a checked box
        // with 1 stored makes no setInt call.
        if (activity.settings.getInt("history_timekeeping") != value)
            activity.settings.setInt("history_timekeeping", value);
        if (ordersBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_orders") != value)
            activity.settings.setInt("history_orders", value);
        if (formsBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_forms") != value)
            activity.settings.setInt("history_forms", value);
        if (panicBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_panic") != value)
            activity.settings.setInt("history_panic", value);
        if (wsBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_ws") != value)
            activity.settings.setInt("history_ws", value);
        if (landmarksBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_landmarks") != value)
            activity.settings.setInt("history_landmarks", value);
        if (steBox.isChecked()) {
            value = 1;
        } else {
            value = 0;
        }
        if (activity.settings.getInt("history_ste") != value)
            activity.settings.setInt("history_ste", value);
        if (!this.timepunchBox.isChecked())
            timepunchValue = 0;
        // The timepunch setting follows the same compare-then-write rule as the other boxes.
        int currentTimepunch = activity.settings.getInt("history_timepunch");
        if (currentTimepunch != timepunchValue)
            activity.settings.setInt("history_timepunch", timepunchValue);
        // Runs even when nothing changed or when the maximum failed to parse.
        activity.refreshList();
    }
}
