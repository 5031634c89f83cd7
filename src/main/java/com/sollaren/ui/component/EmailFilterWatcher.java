/*
 * Filters the email list as the user types, ignoring letter case. Prefix matches come first, then
 * substring matches once two or more characters are typed. It then colours the input to show
 * whether the text is a valid address, matches something or matches nothing. The result goes to
 * setEmailChoices, and a new EmailAdapter is set on the list. filteredItems is nulled when each
 * pass ends.
 */
package com.sollaren.ui.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

class EmailFilterWatcher implements TextWatcher {
	EditText editText;
	CustomChoiceField choiceField;
	ListView listView;

	EmailFilterWatcher(CustomChoiceField c, EditText e, ListView l) {
		choiceField = c;
		editText = e;
		listView = l;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String compString = editText.getText().toString();

		choiceField.filteredItems = new Vector<>();
		for (int i = 0; i < choiceField.emailItems.size(); i++) {

			// Matching uses the email field only, not the name or detail.
			if (((EmailChoiceItem) choiceField.emailItems.elementAt(i)).email
					.toLowerCase().startsWith(
							compString.toLowerCase())) {
				choiceField.filteredItems.addElement(choiceField.emailItems
						.elementAt(i));
			}
		}
		// with more than one character also match inside the address
		if (compString.length() > 1) {
			for (int i = 0; i < choiceField.emailItems.size(); i++) {
				if (((EmailChoiceItem) choiceField.emailItems.elementAt(i)).email
						.toLowerCase().contains(compString.toLowerCase())
						&& !choiceField.filteredItems.contains(choiceField.emailItems
								.elementAt(i))) {
					choiceField.filteredItems.addElement(choiceField.emailItems
							.elementAt(i));
				}

			}
		}
		// filteredItems must still be filled at this point, because the colour check below reads
		// its size.
		choiceField.setEmailChoices(choiceField.filteredItems);

		// green: valid address, black: matches found, red: nothing matches
		if (MiscUtils.isValidEmail(compString)) {
			editText.setTextColor(0xFF00FF00);
		} else if (choiceField.filteredItems.size() > 0) {
			editText.setTextColor(0xFF000000);
		} else {
			editText.setTextColor(0xFFFF0000);
		}
		choiceField.emailAdapter = new EmailAdapter(
				choiceField.getContext(), R.layout.list_row_email, choiceField.emailAdapterItems);
		listView.setAdapter(choiceField.emailAdapter);
		choiceField.emailAdapter.notifyDataSetChanged();
		// Nulling after the adapter is built keeps filteredItems null between edits.
		choiceField.filteredItems.removeAllElements();
		choiceField.filteredItems = null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
