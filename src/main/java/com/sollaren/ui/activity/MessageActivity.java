/*
 * Shows one message and switches between reading it, composing a new one, replying and forwarding,
 * with the mode held in action. onCreate binds the views and listeners, then takes action and the
 * message id from the saved state or the starting intent. It loads the stored row with
 * loadMessage, and for compose, reply and forward it runs the matching click listener directly
 * with a null view. updateLayout turns views on and off for the current mode, and onCreateDialog
 * builds a multi-choice recipient picker from the system user names. onSaveInstanceState writes
 * action and id back so that a restart can reload a read-mode message.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaren.data.MessageStore;
import com.sollaren.data.SystemUserStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

public class MessageActivity extends BaseActivity implements TextView.OnEditorActionListener {
	// Actions: 0 = read, 1 = compose, 2 = reply, 3 = forward
	int action;
	MessageStore messageDb;
	/**
	 * Row id of the shown message. It stays null on the compose path from an intent, which returns
	 * before the id is read, and onSaveInstanceState skips it while it is null.
	 */
	Long messageId;
	/**
	 * Set by loadMessage from the sign of the stored id; it chooses between the received and the
	 * sent read layouts in updateLayout.
	 */
	private boolean isSent = false;
	View.OnClickListener replyListener = new ReplyClickListener(this);

	View.OnClickListener forwardListener = new ForwardClickListener(this);

	View.OnClickListener composeListener = new NewMessageClickListener(this);

	View.OnClickListener deleteListener = new DeleteMessageClickListener(this);

	private TextView fromLabel;

	TextView fromView;
	private TextView toLabel;
	TextView toView;
	EditText subjectField;
	EditText messageField;
	EditText originalMessageField;
	private TextView statusText;
	private TextView statusLabel2;
	private Button sendButton;
	private Button replyButton;
	private Button forwardButton;
	private Button composeButton;
	private Button deleteButton;
	View.OnClickListener sendListener = new SendMessageClickListener(this);

	/**
	 * Attached to toView in onCreate. updateLayout makes toView clickable only outside read mode.
	 */
	View.OnClickListener toClickListener = new ShowDialogClickListener(this);

	public MessageActivity() {
		// No title resource is given here; updateLayout sets the title for each mode.
		super(R.layout.message_activity, 0);
	}

	/**
	 * Builds the recipient picker whatever dialog id is asked for. Each system user name becomes a
	 * checkbox, and the same recipients array is handed to both the selection listener and the OK
	 * listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		SystemUserStore userStore = SystemUserStore.getInstance();
		final String[] users = userStore.getAllNames();
		final boolean[] recipients = new boolean[users.length];
		String getToUserString = toView.getText().toString();

		// Check off the recipients that have already been picked
		final String[] recipientString = getToUserString.split("\n");
		// A user is pre-checked when a line of the To text equals the name exactly. For example,
		// To text "Ann\nBob" against users [Ann, Cal, Bob] gives [true, false, true]; the break
		// stops at the first matching line.
		for (int i = 0; i < users.length; i++)
			for (int j = 0; j < recipientString.length; j++)
				if (users[i].equals(recipientString[j])) {
					recipients[i] = true;
					break;
				}

		AlertDialog.Builder onSelectClick = new AlertDialog.Builder(this).setTitle(R.string.select_to)
				.setMultiChoiceItems(users, recipients, new SelectionChangeListener(this, recipients))
				.setPositiveButton(R.string.ok, new RecipientSelectionListener(this, users, recipients))
				.setNegativeButton(R.string.cancel, new DialogCancelClickListener(this))
				.setOnKeyListener(new DialogKeyListener(this));

		recipientDialog = onSelectClick.create();
		return recipientDialog;
	}

	/**
	 * Holds the dialog built by the latest onCreateDialog call and stays null until the first one.
	 */
	AlertDialog recipientDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Before first setup is done, the main menu is started with the message list as its target
		// class. finish() does not end this method, so the view setup below still runs.
		if (!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", MessageListActivity.class);
			startActivity(intent);
			finish();
		}

		messageDb = MessageStore.getInstance();

		statusText = (TextView) findViewById(R.id.received);
		statusLabel2 = (TextView) findViewById(R.id.received_label);
		fromView = (TextView) findViewById(R.id.from);
		fromLabel = (TextView) findViewById(R.id.from_label);
		toView = (TextView) findViewById(R.id.to);
		toView.setOnClickListener(toClickListener);
		toLabel = (TextView) findViewById(R.id.to_label);
		subjectField = (EditText) findViewById(R.id.subject);
		messageField = (EditText) findViewById(R.id.message);
		originalMessageField = (EditText) findViewById(R.id.original_message);
		// Scrolling movement is left off on the handset that MiscUtils singles out.
		if (!MiscUtils.isSonimXp5700()) {
			messageField.setMovementMethod(new ScrollingMovementMethod());
			originalMessageField.setMovementMethod(new ScrollingMovementMethod());
		}
		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(sendListener);
		replyButton = (Button) findViewById(R.id.reply);
		replyButton.setOnClickListener(replyListener);
		forwardButton = (Button) findViewById(R.id.forward);
		forwardButton.setOnClickListener(forwardListener);
		composeButton = (Button) findViewById(R.id.compose);
		composeButton.setOnClickListener(composeListener);
		deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(deleteListener);
		// Read mode is the default when neither saved state nor extras give an action.
		action = 0;

		DebugLog.logDebugTagged("mComet Message", "onCreate");

		// Restore the saved state, or read the intent that started this activity
		if (savedInstanceState != null) {
			// Something else has destroyed us--restore
			// state
			DebugLog.logDebugTagged("mComet Message", "Loading settings");
			// Bundle.getLong gives 0 when no id was saved, as in compose mode. Only read mode
			// reloads the row from the store.
			action = savedInstanceState.getInt("action");
			messageId = savedInstanceState.getLong("_id");
			if (action == 0)
				loadMessage();
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				action = extras.getInt("action");
				// Compose needs no stored row, so it runs the compose listener and returns before
				// the id is read and before the refresh task is posted.
				if (action == 1) {
					composeListener.onClick(null);
					return;
				}
				// Reply and forward load the original first, so its subject and text are already
				// in the fields when their listener runs.
				messageId = extras.getLong("_id");
				loadMessage();
				if (action == 2)
					replyListener.onClick(null);
				else if (action == 3)
					forwardListener.onClick(null);
			}
		}

		// Queued on the BaseActivity handler rather than run inside onCreate.
		handler.post(new MessageRefreshTask(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows and hides views for the current action, and every branch ends with the subject field
	 * visible. Only read mode blocks recipient clicks and subject and message focus; the other
	 * modes make toView clickable and touch-focusable again. Reply and forward show
	 * originalMessageField in place of messageField, and compose does the reverse.
	 */
	final void updateLayout() {
		switch (action) {
		case 0: // read
			setScreenTitle(getString(R.string.read_message));

			statusText.setVisibility(View.VISIBLE);
			statusLabel2.setVisibility(View.VISIBLE);

			// A blank hint keeps the input prompt out of the read-only fields.
			messageField.setHint(" ");
			originalMessageField.setHint(" ");

			// Received messages show the sender and a reply button; sent ones show the recipient
			// instead, with no reply.
			if (!isSent) {

				// The returned EditText replaces the field, so every later use of messageField,
				// here and in other methods, gets the linkified one.
				messageField = MiscUtils.linkifyEditText(messageField);
				statusLabel2.setText(R.string.received);
				fromView.setVisibility(View.VISIBLE);
				fromLabel.setVisibility(View.VISIBLE);
				toView.setVisibility(View.GONE);
				toLabel.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
				replyButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				messageField.setVisibility(View.VISIBLE);
				originalMessageField.setVisibility(View.GONE);

				// Set focus on the reply button
				replyButton.requestFocus();
			} else {
				statusLabel2.setText(R.string.sent_1);
				fromView.setVisibility(View.GONE);
				fromLabel.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
				toLabel.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
				replyButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				messageField.setVisibility(View.VISIBLE);
				originalMessageField.setVisibility(View.GONE);

			}
			toView.setClickable(false);
			subjectField.setFocusable(false);
			messageField.setFocusable(false);
			// Read mode is the only branch that clears the in-progress state through Dialogs.
			Dialogs.setInProgress(this, false);
			break;
		case 1: // compose
			messageField.setHint(getResources().getString(R.string.enter_message));
			originalMessageField.setHint(getResources().getString(R.string.enter_message));
			setTitle(R.string.compose_message);
			statusText.setVisibility(View.GONE);
			statusLabel2.setVisibility(View.GONE);
			fromView.setVisibility(View.GONE);
			fromLabel.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
			toLabel.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			replyButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			messageField.setVisibility(View.VISIBLE);
			originalMessageField.setVisibility(View.GONE);

			// setFocusableInTouchMode(true) also makes a view focusable, which undoes the
			// setFocusable(false) that read mode applies.
			subjectField.setFocusableInTouchMode(true);
			messageField.setFocusableInTouchMode(true);
			messageField.setFocusable(true);
			toView.setClickable(true);
			toView.setFocusableInTouchMode(true);
			break;
		case 2: // reply
			messageField.setHint(getResources().getString(R.string.enter_message));
			originalMessageField.setHint(getResources().getString(R.string.enter_message));
			// Shows originalMessageField, which loadMessage filled with the stored text.
			messageField.setVisibility(View.GONE);
			originalMessageField.setVisibility(View.VISIBLE);
			setTitle(R.string.reply_message);
			statusText.setVisibility(View.GONE);
			statusLabel2.setVisibility(View.GONE);
			fromView.setVisibility(View.GONE);
			fromLabel.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
			toLabel.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			replyButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			subjectField.setFocusableInTouchMode(true);
			messageField.setFocusableInTouchMode(true);

			toView.setClickable(true);
			toView.setFocusableInTouchMode(true);
			break;
		case 3: // forward
			messageField.setHint(getResources().getString(R.string.enter_message));
			originalMessageField.setHint(getResources().getString(R.string.enter_message));
			setTitle(R.string.forward_message);
			statusText.setVisibility(View.GONE);
			statusLabel2.setVisibility(View.GONE);
			fromView.setVisibility(View.GONE);
			fromLabel.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
			toLabel.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.VISIBLE);
			replyButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			messageField.setVisibility(View.GONE);
			originalMessageField.setVisibility(View.VISIBLE);
			subjectField.setFocusableInTouchMode(true);
			messageField.setFocusableInTouchMode(true);

			toView.setClickable(true);
			toView.setFocusableInTouchMode(true);
			break;
		}
		subjectField.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the row for messageId into the views and hands the cursor to the activity to manage.
	 * The local messageId below holds the stored _id and shadows the field.
	 */
	private void loadMessage() {
		Cursor cursor = messageDb.queryById(messageId);
		startManagingCursor(cursor);
		int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		// Sent messages are stored with negative ids
		isSent = messageId < 0;
		int receivedTime = cursor.getInt(cursor.getColumnIndexOrThrow("rcvd_or_sent"));
		// The stored time goes through toLocalTime before formatUtcDateTime builds the shown text.
		receivedTime = MiscUtils.toLocalTime(receivedTime);
		statusText.setText(MiscUtils.formatUtcDateTime(receivedTime));
		fromView.setText(cursor.getString(cursor.getColumnIndexOrThrow("from_or_to")));
		// For sent rows, from_or_to holds the recipient, so it is copied into the To field that
		// sent read mode shows.
		if (isSent)
			toView.setText(fromView.getText());
		if ((cursor.getString(cursor.getColumnIndexOrThrow("subject"))).toString().equals(""))
			subjectField.setText(" ");
		else
			subjectField.setText(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
		// The text goes into both fields: messageField serves read and compose, and
		// originalMessageField serves reply and forward.
		messageField.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
		originalMessageField.setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
	}

	/**
	 * Returning false leaves every editor action to the default handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Stores action and, when set, the id that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.logDebugTagged("mComet Message", "onSaveInstanceState");
		outState.putInt("action", action);
		if (messageId != null)
			outState.putLong("_id", messageId);
	}
}
