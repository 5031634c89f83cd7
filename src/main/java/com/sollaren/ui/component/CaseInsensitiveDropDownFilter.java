/*
 * Filters the drop-down list as the user types, ignoring letter case. It rebuilds filteredItems
 * from dropDownItems, puts prefix matches first and substring matches after them, then hands the
 * result to setDropDownChoices and sets a fresh ChoiceAdapter on the list. filteredItems exists
 * only while afterTextChanged runs, and other listeners check it for null.
 */
package com.sollaren.ui.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.sollaren.mcomet.R;

import java.util.Vector;

class CaseInsensitiveDropDownFilter implements TextWatcher {
	EditText editText;
	CustomChoiceField choiceField;
	ListView listView;

	CaseInsensitiveDropDownFilter(CustomChoiceField c, EditText e, ListView l) {
		choiceField = c;
		editText = e;
		listView = l;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String compString = editText.getText().toString();

		// A new vector is built on every edit, so the result depends only on the current text.
		// Empty text matches every item, because any string starts with "".
		choiceField.filteredItems = new Vector<>();
		for (int i = 0; i < choiceField.dropDownItems.size(); i++) {

			if (((ChoiceItem) choiceField.dropDownItems.elementAt(i)).text
					.toLowerCase().startsWith(
							compString.toLowerCase())) {
				choiceField.filteredItems.addElement(choiceField.dropDownItems
						.elementAt(i));
			}
		}
		// with more than one character also match inside the text
		if (compString.length() > 1) {
			for (int i = 0; i < choiceField.dropDownItems.size(); i++) {
				// Substring matches are appended after the prefix matches and are skipped if
				// already present. Example: typing "ap" gives "Apple" (prefix) before "Grape"
				// (contains).
				if (((ChoiceItem) choiceField.dropDownItems.elementAt(i)).text
						.toLowerCase().contains(compString.toLowerCase())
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
		// The vector is cleared and nulled only after the adapter has been built from
		// dropDownAdapterItems, once setDropDownChoices has used it.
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
