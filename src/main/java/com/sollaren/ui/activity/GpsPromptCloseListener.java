/*
 * Click handler for a SetupActivity dialog button that takes no action of its own beyond the
 * dialog's own handling of the click.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

class GpsPromptCloseListener implements android.content.DialogInterface.OnClickListener {
	final SetupActivity activity;

	GpsPromptCloseListener(SetupActivity context) {
		activity = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
