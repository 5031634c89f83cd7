/*
 * Lists inbox or sent messages from MessageStore, with folder choosing what queryByDirection
 * returns, and keeps the ids the user has picked in selectedIds. Checkbox taps, row highlights and
 * row clicks add ids; list rebuilds and cancelled sub-screens clear them. Buttons and menu items
 * call openMessage, which starts MessageActivity with an action code and an id, or they delete the
 * picked rows, refresh from the server or swap folders. MainApp.printerReady marks a list screen
 * as showing, so a second one closes at once and only the first unregisters its receiver.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollaren.data.DataStore;
import com.sollaren.data.MessageStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.util.Iterator;
import java.util.Vector;

// Display a list of messages
public class MessageListActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Registered in onCreate for the new-messages broadcast, and unregistered in onDestroy only by
	 * an instance that did not close early.
	 */
	private BroadcastReceiver updateReceiver = new NewMessageReceiver(this);
	/**
	 * Holds Long row ids. Each add path checks indexOf first, so an id is held once.
	 */
	Vector selectedIds;
	private MessageStore messageDb;
	// 0 = inbox, 1 = sent items
	private int folder = 0;
	/**
	 * True when onCreate closed this screen because another list was showing; onDestroy then
	 * leaves the shared flag and the receiver alone.
	 */
	private boolean alreadyDisplayed = false;
	Typeface normalTypeface;
	Typeface boldTypeface;

	private Button composeButton;
	private Button refreshButton;
	private Button sentItemsButton;

	public MessageListActivity() {
		super(R.layout.message_list_activity, R.string.inbox);
	}

	// Open a message screen for the action matching the menu option
	private void openMessage(int menuOption, long id) {
		Intent intent;
		int action;

		// Actions: 0 = read, 1 = compose, 2 = reply, 3 = forward
		switch (menuOption) {
		case Menu.FIRST + 1:
			action = 1;
			break;
		case Menu.FIRST + 2:
			action = 2;
			break;
		case Menu.FIRST + 3:
			action = 3;
			break;
		default:
			action = 0;
			break;
		}

		// Long.MIN_VALUE means no message was chosen. Compose ignores the id, so its callers pass
		// 0.
		if ((action != 1) && (id == Long.MIN_VALUE)) {
			Dialogs.showError(this, R.string.select_message_error);
		} else {
			intent = new Intent(this, MessageActivity.class);
			intent.putExtra("action", action);
			if (action != 1) {
				// Opening a message marks it read, and a background update with code 2L is queued
				// only when markRead returns true.
				if (messageDb.markRead(id))
					MainApp.getUpdateService().enqueue(2L, false, null);
				intent.putExtra("_id", id);
			}
			// The action doubles as the request code; onActivityResult looks only at the result
			// code.
			startActivityForResult(intent, action);
		}
	}

	/**
	 * Clears the picked ids and, when changeSelection is true, picks every id in the current
	 * folder. It then tells the adapter that its data changed.
	 */
	void reloadList(boolean changeSelection) {
		selectedIds.removeAllElements();
		if (changeSelection) {
			Cursor cursor = null;

			cursor = messageDb.queryByDirection(folder);

			// The cursor may be closed by this helper, so the closed check below covers an empty
			// folder.
			DataStore.firstRowOrClose(cursor);

			if (cursor != null && !cursor.isClosed()) {
				try {
					while (!cursor.isAfterLast()) {
						long id = DataStore.readLong(cursor, "_id", 0L);
						selectedIds.add(Long.valueOf(id));
						cursor.moveToNext();
					}
				} finally {
					cursor.close();
				}
			}
		}
		((MessageListAdapter) getListView().getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Each call opens a new cursor and adapter for the current folder, sets the folder title and
	 * drops the selection.
	 */
	final void populateList() {
		setTitle(folder == 0 ? R.string.inbox : R.string.sent_items);
		Cursor cursor = messageDb.queryByDirection(folder);
		startManagingCursor(cursor);
		ListAdapter adapter = new MessageListAdapter(this, cursor);
		setListAdapter(adapter);
		selectedIds.removeAllElements();
		if (MiscUtils.isSonimXp5700())
			getListView().requestFocus();
	}

	/**
	 * The button names the folder it will switch to, so it reads as the inbox label while sent
	 * items are shown.
	 */
	private void toggleFolder() {
		if (folder == 0) {
			folder = 1;
			sentItemsButton.setText(R.string.inbox_button);
		} else {
			folder = 0;
			sentItemsButton.setText(R.string.sent_items);
		}
		populateList();
	}

	/**
	 * Shows a cancellable progress dialog and queues the same 2L update, passing it a listener
	 * that receives the dialog.
	 */
	public void refreshFromServer() {
		CancellableProgressDialog progress = CancellableProgressDialog.showDialog(MessageListActivity.this, getString(R.string.refreshing),
				getString(R.string.please_wait), true, true, new MessageListCancelListener(this));
		MainApp.getUpdateService().enqueue(2L, false, new ProgressUpdateListener(MessageListActivity.this, progress));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished sub-screen rebuilds the list and queues an update. A cancelled one only drops
		// the selection and, on the handset MiscUtils singles out, hands focus back to the list
		// after 100 ms.
		if (resultCode == RESULT_OK) {
			populateList();

			// Request a messages update in the background
			MainApp.getUpdateService().enqueue(2L, false, null);
		} else {
			selectedIds.removeAllElements();
			if (MiscUtils.isSonimXp5700()) {
				Handler handler = new Handler();
				handler.postDelayed(new FocusListViewTask(this), 100);
			}
		}
	}

	public void onClick(View v) {
		// Row checkboxes carry their message id as a Long tag; checking adds the id once, and
		// unchecking removes it.
		if (v instanceof CheckBox) {
			CheckBox cb = (CheckBox) v;
			long messageId = ((Long) v.getTag()).longValue();
			if (cb.isChecked()) {
				if (selectedIds.indexOf(Long.valueOf(messageId)) == -1)
					selectedIds.add(Long.valueOf(messageId));
			} else
				selectedIds.remove(Long.valueOf(messageId));
		} else {
			// The three bottom buttons are compose, refresh and the folder switch, as labelled in
			// onCreate.
			int id = v.getId();
			if (id == R.id.button_one) {
				openMessage(Menu.FIRST + 1, 0);
			} else if (id == R.id.button_two) {
				refreshFromServer();
			} else if (id == R.id.button_three) {
				toggleFolder();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same redirect as the message screen; finish() does not end this method.
		if (!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", MessageListActivity.class);
			startActivity(intent);
			finish();
		}

		// If the list is already displayed this screen finishes at once and its onDestroy skips
		// the unregister below.
		boolean alreadyDisplayed = MainApp.printerReady;
		// MainApp.printerReady is the static marker for a visible list. The instance that passes
		// this check sets it at the end of onCreate and clears it in onDestroy.
		if (alreadyDisplayed) {
			DebugLog.logDebugTagged(getClass().getName(), "Already displayed");
			this.alreadyDisplayed = true;
			finish();
			return;
		}

		messageDb = MessageStore.getInstance();
		selectedIds = new Vector();

		composeButton = (Button) findViewById(R.id.button_one);
		composeButton.setText(R.string.compose);
		composeButton.setOnClickListener(this);

		refreshButton = (Button) findViewById(R.id.button_two);
		refreshButton.setText(R.string.refresh);
		refreshButton.setOnClickListener(this);

		sentItemsButton = (Button) findViewById(R.id.button_three);
		sentItemsButton.setText(R.string.sent_items);
		sentItemsButton.setOnClickListener(this);

		normalTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

		getListView().setOnItemSelectedListener(this);
		getListView().setOnItemLongClickListener(this);

		populateList();
		// Only broadcasts with this exact action string reach updateReceiver.
		registerReceiver(updateReceiver, new IntentFilter("com.sollaren.mcomet.MessagesUpdatger.NEW_MESSAGES"));

		MainApp.printerReady = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, Menu.FIRST + 1, 0, R.string.compose);
		menu.add(0, Menu.FIRST + 4, 0, R.string.refresh);
		menu.add(0, Menu.FIRST + 2, 0, R.string.reply);
		menu.add(0, Menu.FIRST + 5, 0, R.string.delete);

		return true;
	}

	@Override
	public void onDestroy() {
		// Only the instance that set the shared flag clears it and unregisters the receiver.
		if (!alreadyDisplayed) {
			MainApp.printerReady = false;
			unregisterReceiver(updateReceiver);
		}
		// The 2L dialog is dismissed unless a sync is still pending.
		if (!MainApp.syncPending)
			Dialogs.dismissDialog(2L);
		super.onDestroy();
	}

	/**
	 * A highlighted row also joins the picked ids, so single-message menu items can act on it
	 * without a tap.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long rowid) {
		if (selectedIds.indexOf(Long.valueOf(rowid)) == -1)
			selectedIds.add(Long.valueOf(rowid));
	}

	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		new AlertDialog.Builder(this)
				.setItems(R.array.select_list, new MessageFilterClickListener(this))
				.setNegativeButton(R.string.cancel, null)
				.show();
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (selectedIds.indexOf(Long.valueOf(id)) == -1)
			selectedIds.add(Long.valueOf(id));
		// Menu.FIRST+6 matches no other case in openMessage, so a row click opens the message for
		// reading.
		openMessage(Menu.FIRST + 6, id);
	}

	/**
	 * Delete works on every picked id, while reply and other single-message items need exactly
	 * one. For example, picked [7] with Reply gives openMessage(Menu.FIRST+2, 7), which opens
	 * reply mode for row 7.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		if (id == Menu.FIRST + 4) {
			refreshFromServer();
		} else if (id == Menu.FIRST + 5) {
			if (selectedIds.size() == 0) {
				Dialogs.showError(this, R.string.select_one_or_more_message_error);
			} else {
				for (Iterator j = selectedIds.iterator(); j.hasNext();) {
					long messageId = ((Long) j.next()).longValue();
					messageDb.deleteMessage(messageId);
				}
				// populateList also clears selectedIds, so the deleted ids are not kept.
				populateList();
				MainApp.getUpdateService().enqueue(2L, false, null);
			}
		} else if (id == Menu.FIRST) {
			toggleFolder();
		} else if (id == Menu.FIRST + 1) {
			openMessage(Menu.FIRST + 1, 0);
		} else if (selectedIds.size() == 1) {
			openMessage(item.getItemId(), ((Long) selectedIds.get(0)).longValue());
		} else if (selectedIds.size() == 0) {
			Dialogs.showError(this, R.string.select_message_error);
		} else if (selectedIds.size() > 1) {
			Dialogs.showError(this, R.string.select_single_message_error);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Compose and reply are shown only for the inbox.
		if (folder == 0) {
			menu.findItem(Menu.FIRST + 1).setVisible(true);
			menu.findItem(Menu.FIRST + 2).setVisible(true);
		} else {
			menu.findItem(Menu.FIRST + 1).setVisible(false);
			menu.findItem(Menu.FIRST + 2).setVisible(false);
		}
		return true;
	}
}
