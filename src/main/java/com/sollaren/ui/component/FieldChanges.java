package com.sollaren.ui.component;

import android.view.View;

/**
 * Whether the user changed a field view, and the listener told of each change. A change made
 * while silent (the program setting the value) is neither marked nor reported.
 */
class FieldChanges {
	boolean dirty = false;
	boolean silent = false;
	FieldChangeListener listener;

	void changed(View source) {
		// A silent change sets neither the mark nor the notice.
		if (!silent) {
			dirty = true;
			if (listener != null) {
				listener.fieldChanged(source, 0);
			}
		}
	}
}
