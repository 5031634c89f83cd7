package com.sollaren.ui.activity;

import android.app.Activity;
import android.view.View;

import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.MiscUtils;

/** Class that handles mouse clicks for the Send Message button. */
class SendMessageClickListener implements View.OnClickListener {
	/** Activity to update. */
	final MessageActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to update
	 */
	SendMessageClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void onClick(View v) {
		// Recipient is checked first, then subject; the body may be empty.
		if (activity.toView.getText().length() == 0) {
			Dialogs.showMessage(activity, R.string.misisng_to_error);
		} else if (activity.subjectField.getText().length() == 0) {
			Dialogs.showMessage(activity, R.string.missing_subject_error);
		} else {
			Dialogs.setBusy(activity, false);
			// Actions 1, 2 and 3 send. A reply or forward sends the original message field, which
			// holds the typed text and the quote. For any other action the activity closes without
			// sending and without a result.
			if (activity.action == 1) {
				activity.messageDb.insertMessage(
						activity.messageDb.findMinId(),
						activity.toView.getText().toString(),
						activity.subjectField.getText().toString(),
						activity.messageField.getText().toString(),
						MiscUtils.getUnixTime(),
						0L,
						0L);
				activity.setResult(Activity.RESULT_OK);
			}
			
			if (activity.action == 2 || activity.action == 3) {
				activity.messageDb.insertMessage(
						activity.messageDb.findMinId(),
						activity.toView.getText().toString(),
						activity.subjectField.getText().toString(),
						activity.originalMessageField.getText().toString(),
						MiscUtils.getUnixTime(),
						0L,
						0L);
				activity.setResult(Activity.RESULT_OK);
			}
			
			activity.finish();
		}
	}
}
