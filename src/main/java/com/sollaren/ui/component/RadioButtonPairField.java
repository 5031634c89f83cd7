/*
 * Shows a Vector of option strings as radio buttons and reports the chosen option as the field's
 * value. A shared FieldChanges marks the field dirty and tells the listener when the user checks a
 * button. Values set by the program go through setValue, which silences that tracking.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Vector;

/**
 * One-of-N answer. The value is the chosen option's key; "" when nothing is chosen.
 */
public class RadioButtonPairField extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Each string is both the button's label and the value returned for it.
	 */
	private final Vector options;
	private final FieldChanges changes = new FieldChanges();

	public RadioButtonPairField(Context context, Vector options, String defaultValue, int orientation) {
		super(context);
		this.options = options;
		setOrientation(orientation == 1 ? HORIZONTAL : VERTICAL);
		for (int i = 0; i < options.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1, so button i has id i + 1 and getSelectedPosition maps it back; with
			// nothing checked the group's id of -1 gives a position of -2, which getValue turns
			// into "".
			button.setId(i + 1);
			button.setText((String) options.elementAt(i));
			addView(button);
		}
		// Runs before the listener is attached and is silent as well, so the default is neither
		// marked dirty nor reported.
		setValue(defaultValue);
		setOnCheckedChangeListener(this);
	}

	public String getValue() {
		int position = getSelectedPosition();
		return position < 0 ? "" : (String) options.elementAt(position);
	}

	public int getSelectedPosition() {
		return getCheckedRadioButtonId() - 1;
	}

	public void setValue(String value) {
		changes.silent = true;
		// A null value or one not among the options clears the check.
		int position = value == null ? -1 : options.indexOf(value);
		if (position < 0) {
			clearCheck();
		} else {
			check(position + 1);
		}
		changes.silent = false;
	}

	public void focusFirst() {
		CustomField.focusFirstChild(this);
	}

	public void setDirty(boolean dirty) {
		changes.dirty = dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changes.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// RadioGroup does not pass enabled on to its buttons, so each child is set too.
		CustomField.setChildrenEnabled(this, enabled);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		changes.changed(this);
	}
}
