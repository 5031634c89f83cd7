package com.sollaren.ui.component;

import android.view.View;

/**
 * Told when a field view changes: event 0 is a change or click, 5 a long click.
 */
public interface FieldChangeListener {
	/**
	 * source is the view that changed.
	 */
	void fieldChanged(View source, int event);
}
