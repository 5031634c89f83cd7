/*
 * Filters the drop-down list as the user types, matching case exactly; otherwise it works like the
 * case-insensitive filter. Prefix matches come first, then substring matches once two or more
 * characters are typed. The result goes to setDropDownChoices, and a new ChoiceAdapter is set on
 * the list. filteredItems is nulled when each pass ends.
 */
package com.sollaren.ui.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaren.mcomet.R;

import java.util.Vector;

class DropDownFilter implements TextWatcher {
	EditText editText;
	CustomChoiceField choiceField;
	ListView listView;

	DropDownFilter(CustomChoiceField c, EditText e, ListView l) {
		choiceField = c;
		editText = e;
		listView = l;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String compString = editText.getText().toString();

		choiceField.filteredItems = new Vector<>();
		for (int i = 0; i < choiceField.dropDownItems.size(); i++) {

			// startsWith is case-sensitive here, so "ap" matches "apple" but not "Apple".
			if (((ChoiceItem) choiceField.dropDownItems.elementAt(i)).text
					.startsWith(compString)) {
				choiceField.filteredItems.addElement(choiceField.dropDownItems
						.elementAt(i));
			}
		}
		// with more than one character also match inside the text
		if (compString.length() > 1) {
			for (int i = 0; i < choiceField.dropDownItems.size(); i++) {
				// For text of two or more characters, items containing it elsewhere are appended,
				// and the contains check keeps each item in the result only once.
				if (((ChoiceItem) choiceField.dropDownItems.elementAt(i)).text
						.contains(compString)
						&& !choiceField.filteredItems.contains(choiceField.dropDownItems
								.elementAt(i))) {
					choiceField.filteredItems.addElement(choiceField.dropDownItems
							.elementAt(i));
				}

			}
		}

		choiceField.setDropDownChoices(choiceField.filteredItems);
		choiceField.dropDownAdapter = new ChoiceAdapter(
				choiceField.getContext(), R.layout.list_row_dropdown,
				choiceField.dropDownAdapterItems);
		listView.setAdapter(choiceField.dropDownAdapter);
		choiceField.dropDownAdapter.notifyDataSetChanged();
		// Clearing and nulling after the adapter is built keeps filteredItems null between edits,
		// which is the state the done and cancel listeners test for.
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
