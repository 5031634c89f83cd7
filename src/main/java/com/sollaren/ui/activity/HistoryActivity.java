/*
 * Shows the confirmation history as a searchable list and lets the user choose which record
 * categories are kept, through an options dialog. refreshList does all the reloading: it fetches
 * records from the ConfirmationStore singleton, marks where each group starts, drops rows that
 * fail the lowercased searchQuery and installs a new HistoryAdapter. onCreate, the search button
 * and the options dialog's OK button all go through it. Option values are stored in settings as
 * ints, with checkboxes saved as 1 or 0. Tapping a row opens FormPreviewActivity, but only for
 * records that carry form data.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.data.ConfirmationStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.component.HistoryAdapter;

import java.util.Vector;

public class HistoryActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Assigned in onCreate before the first refreshList call, which reads it straight away.
	 */
	ConfirmationStore historyStore;
	/**
	 * Holds the Vector last returned by getHistory; refreshList removes non-matching rows from
	 * this same Vector in place.
	 */
	private Vector historyEntries;
	private EditText searchText;
	private ImageButton searchButton;
	// If null, not searching, else search for this
	private String searchQuery = null;

	public HistoryActivity()
	{
		super(R.layout.list_activity, R.string.history);
	}

	/**
	 * A record gets showHeader 1 when its group differs from the previous record's group, and 0
	 * otherwise. Because prevGroup starts at 0, groups 0,3,3,5 give flags 0,1,0,1. Flags are set
	 * on the full list before filtering, so after a search the first visible row of a group can
	 * carry 0.
	 */
	final void refreshList()
	{
		historyEntries = historyStore.getHistory();
		int prevGroup = 0;
		for (int i = 0; i < historyEntries.size(); i++)
		{
			ConfirmationRecord dr = (ConfirmationRecord)historyEntries.elementAt(i);
			if (dr.group != prevGroup)
			{
				prevGroup = dr.group;
				dr.showHeader = 1;
			}
			else
			{
				dr.showHeader = 0;
			}
		}

		// Search
		if (searchQuery != null && searchQuery.length() > 0)
		{
			// Matching is a substring test against the lowercased text, and onClick already
			// lowercases the query. After a removal i is decremented so that the element shifted
			// into slot i is checked next.
			for (int i = 0; i < historyEntries.size(); i++)
			{
				ConfirmationRecord dr = (ConfirmationRecord)historyEntries.elementAt(i);
				String subj_name = dr.text;
				if (subj_name.toLowerCase().contains(searchQuery)) continue;

				historyEntries.removeElementAt(i);
				i--;
			}
		}
		if (historyEntries != null)
		{
			// A new adapter is built on every refresh, so the list always shows the current,
			// filtered Vector.
			HistoryAdapter messages = new HistoryAdapter(getApplicationContext(), 0, historyEntries);
			setListAdapter(messages);
		}
		else
		{
			setListAdapter(null);
		}
	}

	/**
	 * Each control in the dialog is seeded from its settings key; nothing is written back unless
	 * OK is pressed.
	 */
	private void showOptionsDialog()
	{
		LayoutInflater li = (LayoutInflater)MainApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.history_options_dialog, (ViewGroup)this.findViewById(R.id.history_group));
		final EditText maxResultsEdit = (EditText)layout.findViewById(R.id.max_results_value);

		maxResultsEdit.setText(Integer.toString(settings.getInt("history_max")));

		final Button setHistoryDeletionBtn = (Button)layout.findViewById(R.id.delete_history);
		setHistoryDeletionBtn.setOnClickListener(this);

		final CheckBox showForms = (CheckBox)layout.findViewById(R.id.history_forms);
		showForms.setChecked(settings.getInt("history_forms") == 1);

		final CheckBox showPanic = (CheckBox)layout.findViewById(R.id.history_panic);
		showPanic.setChecked(settings.getInt("history_panic") == 1);

		final CheckBox showTimekeeping = (CheckBox)layout.findViewById(R.id.history_timekeeping);
		showTimekeeping.setChecked(settings.getInt("history_timekeeping") == 1);

		final CheckBox showOrders = (CheckBox)layout.findViewById(R.id.history_orders);
		showOrders.setChecked(settings.getInt("history_orders") == 1);

		final CheckBox showMessages = (CheckBox)layout.findViewById(R.id.history_ws);
		showMessages.setChecked(settings.getInt("history_ws") == 1);

		final CheckBox showLandmarks = (CheckBox)layout.findViewById(R.id.history_landmarks);
		showLandmarks.setChecked(settings.getInt("history_landmarks") == 1);

		final CheckBox showSte = (CheckBox)layout.findViewById(R.id.history_ste);
		showSte.setChecked(settings.getInt("history_ste") == 1);

		final CheckBox showTimepunches = (CheckBox)layout.findViewById(R.id.history_timepunch);
		showTimepunches.setChecked(settings.getInt("history_timepunch") == 1);

		// When this setting is on, six of the eight checkboxes are hidden and only forms and panic
		// stay visible. On OK the hidden ones are still saved, keeping the values loaded above.
		if (settings.isCmwEnabled(8))
		{
			showTimekeeping.setVisibility(View.GONE);
			showOrders.setVisibility(View.GONE);
			showMessages.setVisibility(View.GONE);
			showLandmarks.setVisibility(View.GONE);
			showSte.setVisibility(View.GONE);
			showTimepunches.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.options);
		builder.setView(layout);
		builder.setIcon(R.drawable.icon_history_dialog);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					try
					{
						// Empty or non-numeric text keeps the previous history_max, and the
						// checkbox settings below are still saved.
						int maxHistory = Integer.parseInt(maxResultsEdit.getText().toString());
						settings.setInt("history_max", maxHistory);
					}
					catch (NumberFormatException e)
					{
					}
					settings.setInt("history_forms", showForms.isChecked() ? 1 : 0);
					settings.setInt("history_panic", showPanic.isChecked() ? 1 : 0);
					settings.setInt("history_timekeeping", showTimekeeping.isChecked() ? 1 : 0);
					settings.setInt("history_orders", showOrders.isChecked() ? 1 : 0);
					settings.setInt("history_ws", showMessages.isChecked() ? 1 : 0);
					settings.setInt("history_landmarks", showLandmarks.isChecked() ? 1 : 0);
					settings.setInt("history_ste", showSte.isChecked() ? 1 : 0);
					settings.setInt("history_timepunch", showTimepunches.isChecked() ? 1 : 0);

					refreshList();
				}
				finally
				{
					// Runs in finally so the dialog closes even if saving or refreshList throws.
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		// Replaces the listener set on this button earlier in the method; the list is refreshed
		// once the user confirms.
		setHistoryDeletionBtn.setOnClickListener(new HistoryRefreshClickListener(this));
		builder.show();
	}

	/**
	 * Yes hands the work to HistoryClearConfirmListener with this activity. Cancel has an empty
	 * handler, so the dialog simply closes.
	 */
	final void showClearHistoryDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.clear_history_warning));
		builder.setPositiveButton(R.string.yes, new HistoryClearConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		builder.show();
	}

	public void onClick(View source)
	{
		// Only the search button is handled here. The query is lowercased once, and empty text
		// resets it to null, so the next refresh shows the whole list.
		if (source.getId() == R.id.search_button)
		{
			searchQuery = searchText.getText().toString().toLowerCase();
			if (searchQuery == null || searchQuery.length() == 0) searchQuery = null;
			refreshList();
		}
	}

	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Until first setup is done, the main menu is opened with this class as the "class" extra
		// so it can return here.
		if (!MainApp.firstSetupCompleted)
		{
			Intent startIntent = new Intent(this, MainMenuActivity.class);
			startIntent.putExtra("class", HistoryActivity.class);
			startActivity(startIntent);
			finish();
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		historyStore = ConfirmationStore.getInstance();
		LinearLayout llSearch = (LinearLayout)findViewById(R.id.history_search_container);
		llSearch.setVisibility(View.VISIBLE);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		searchText = (EditText)findViewById(R.id.search_text);
		// Needs historyStore, which is assigned above.
		refreshList();
		getListView().setOnItemClickListener(this);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Item id 1 is the one onMenuItemSelected maps to the options dialog.
		menu.add(0, 1, 0, R.string.options);
		return true;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The adapter items are ConfirmationRecords; one with null formData only produces a toast.
		ConfirmationRecord drum = (ConfirmationRecord)parent.getItemAtPosition(position);
		if (drum.formData != null)
		{
			Intent intent = new Intent(this, FormPreviewActivity.class);
			intent.putExtra("id",drum.id);
			intent.putExtra("type","Form Review");
			this.startActivity(intent);
		}
		else
		{
			Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_form_data), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Returns true for every item, including ids other than 1.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1:
			showOptionsDialog();
			break;
		}
		return true;
	}
}
