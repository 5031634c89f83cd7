package com.sollaren.ui.component;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Vector;

/**
 * One-of-N answer. The value is the chosen option's key; "" when nothing is chosen.
 */
public class RadioButtonPairField extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
	private final Vector options;
	private boolean dirty = false;
	private boolean silent = false;
	private FieldChangeListener changeListener;

	public RadioButtonPairField(Context context, Vector options, String defaultValue, int orientation) {
		super(context);
		this.options = options;
		setOrientation(orientation == 1 ? HORIZONTAL : VERTICAL);
		for (int i = 0; i < options.size(); i++) {
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setText((String) options.elementAt(i));
			addView(button);
		}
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
		silent = true;
		int position = value == null ? -1 : options.indexOf(value);
		if (position < 0) {
			clearCheck();
		} else {
			check(position + 1);
		}
		silent = false;
	}

	/**
	 * Clears the answer.
	 */
	public void reset() {
		setValue(null);
	}

	public void focusFirst() {
		if (getChildCount() > 0) {
			getChildAt(0).requestFocus();
		}
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean hasChanges() {
		return dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!silent) {
			dirty = true;
			if (changeListener != null) {
				changeListener.fieldChanged(this, 0);
			}
		}
	}
}
