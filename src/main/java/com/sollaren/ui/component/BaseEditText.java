package com.sollaren.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Edit text that remembers whether the user changed it and tells a FieldChangeListener about each
 * change. Text set with setTextEx is neither marked nor reported.
 */
public class BaseEditText extends EditText implements TextWatcher {
	protected final FieldChanges changes = new FieldChanges();

	public BaseEditText(Context context) {
		super(context);
		// The field watches itself, so every text change, setText included, reaches
		// afterTextChanged.
		addTextChangedListener(this);
	}

	public void setTextEx(String text) {
		// Set first because setText calls the watcher synchronously. The flag keeps this change
		// from being marked dirty or reported.
		changes.silent = true;
		// Text set by the program is not typed, so the typing filters do not apply to it.
		InputFilter[] filters = getFilters();
		setFilters(new InputFilter[0]);
		try {
			setText(text);
		} finally {
			// Filters and the flag are restored in finally, so an exception from setText cannot
			// leave the field unfiltered or silent.
			setFilters(filters);
			changes.silent = false;
		}
	}

	public void setDirty(boolean dirty) {
		changes.dirty = dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changes.listener = listener;
	}

	public boolean isFilled() {
		// Text made only of whitespace counts as not filled.
		return getText().toString().trim().length() > 0;
	}

	public boolean hasChanges() {
		return changes.dirty;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		changes.changed(this);
	}
}
