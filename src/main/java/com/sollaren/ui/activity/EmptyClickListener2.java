package com.sollaren.ui.activity;

import android.view.View;

/**
 * Click listener that does nothing, for a view that needs a listener but no action.
 */
class EmptyClickListener2 implements View.OnClickListener {
	final SetupActivity activity;

	EmptyClickListener2(SetupActivity context) {
		activity = context;
	}

	@Override
	public void onClick(View view) {
	}
}
