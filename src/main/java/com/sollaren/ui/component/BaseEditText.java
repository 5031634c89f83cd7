package com.sollaren.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Edit text that remembers whether the user changed it and tells a FieldChangeListener about each
 * change. Text set with setTextEx is neither marked nor reported.
 */
public class BaseEditText extends EditText implements TextWatcher {
	protected boolean dirty = false;
	private boolean silent = false;
	protected FieldChangeListener changeListener;

	public BaseEditText(Context context) {
		super(context);
		addTextChangedListener(this);
	}

	public void setTextEx(String text) {
		silent = true;
		try {
			setText(text);
		} finally {
			silent = false;
		}
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changeListener = listener;
	}

	public boolean isFilled() {
		return getText().toString().trim().length() > 0;
	}

	public boolean hasChanges() {
		return dirty;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!silent) {
			dirty = true;
			if (changeListener != null) {
				changeListener.fieldChanged(this, 0);
			}
		}
	}
}
