/*
 * Full-width edit field with the selector background. It takes a CharFilterKeyListener as its key
 * listener and can mask input as a password.
 */
package com.sollaren.ui.filtering;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.sollaren.mcomet.R;
import com.sollaren.ui.component.BaseEditText;

public class FilteredEditField extends BaseEditText {
	FilterHolder filter;
	
	public FilteredEditField(Context context) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setBackgroundResource(R.drawable.bkgnd_edit_text_selector);
	}

	public void setFilter(CharFilterKeyListener filter) {
		// Overloads are chosen by static type: only this one installs a listener, while the
		// FilterHolder overload just keeps the reference.
		this.setKeyListener(filter);
	}
	
	public void setFilter(FilterHolder filter) {
		this.filter = filter;
	}
	
	public void setSecure() {
		// Stops the keyboard from opening its full-screen extract editor for this field.
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
