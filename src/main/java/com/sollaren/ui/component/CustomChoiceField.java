package com.sollaren.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaren.data.FieldDef;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.filtering.CharFilterKeyListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Shows the chosen values of a list; a tap opens the list in a dialog. In drop-down mode the items
 * are ChoiceItems, single or multiple choice, and an editable list takes typed values that are
 * kept in the field's definition. In keyword mode the items are e-mail addresses (EmailChoiceItem)
 * together with the device's contacts, and typed addresses are added.
 */
public class CustomChoiceField extends TextView implements DialogInterface.OnCancelListener {

	Vector dropDownItems = new Vector();
	Vector emailItems = new Vector();
	Vector filteredItems;
	ChoiceItem[] dropDownAdapterItems;
	ChoiceItem[] dropDownItemArray;
	EmailChoiceItem[] emailAdapterItems;
	EmailChoiceItem[] emailItemArray;
	ChoiceAdapter dropDownAdapter;
	EmailAdapter emailAdapter;

	Vector selectedIndexes = new Vector();
	Vector selectedValues = new Vector();
	Vector selectedRecordIndexes = new Vector();
	Vector changedValues = new Vector();

	boolean multiSelect;
	boolean dialogShown = false;
	boolean localOnly;
	boolean focusOnClick = false;
	boolean keywordMode = false;
	boolean editable;
	boolean dirty = false;

	FieldChangeListener selectListener;
	FieldDef valueStore;
	EditText alternateInput = null;

	private final EditText editField;

	/**
	 * Drop-down with the item at the one-based selectedIndex chosen.
	 */
	public CustomChoiceField(Context context, Vector choices, int selectedIndex, int maxLength, int filterFlags,
			String header, boolean editable, boolean multiSelect, FieldDef valueStore) {
		this(context, maxLength, filterFlags, header, editable, multiSelect, valueStore);
		for (int i = 0; i < choices.size(); i++) {
			// Items start unchosen with their list position as record index; setSelectedItems then
			// sets the flags from selectedValues.
			dropDownItems.addElement(new ChoiceItem((String) choices.elementAt(i), false, i, false));
			// selectedIndex is one-based: 1 chooses the first choice, and 0 or less chooses
			// nothing.
			if (i == selectedIndex - 1) {
				selectedValues.addElement(choices.elementAt(i));
			}
		}
		setSelectedItems();
	}

	/**
	 * Drop-down with nothing chosen.
	 */
	public CustomChoiceField(Context context, Vector choices, int maxLength, int filterFlags, String header,
			boolean editable, boolean save, boolean multiSelect, FieldDef valueStore) {
		// Index 0 matches no one-based position, so nothing is chosen.
		this(context, choices, 0, maxLength, filterFlags, header, editable, multiSelect, valueStore);
	}

	/**
	 * E-mail list: items are EmailChoiceItem, the selected ones chosen; the device's contacts follow.
	 */
	public CustomChoiceField(Context context, Vector items, boolean hasDefault, int maxLength, int filterFlags,
			boolean editable, boolean multiSelect, FieldDef valueStore) {
		this(context, maxLength, filterFlags, null, editable, multiSelect, valueStore);
		keywordMode = true;
		emailItems.addAll(items);
		// The form's own entries come first and the contacts after them, so list positions follow
		// that order.
		Vector contacts = MainApp.getFormItems();
		if (contacts != null) {
			emailItems.addAll(contacts);
		}
		for (int i = 0; i < emailItems.size(); i++) {
			EmailChoiceItem item = (EmailChoiceItem) emailItems.elementAt(i);
			// An address listed both by the form and among the contacts is chosen only once.
			if (item.selected && !selectedValues.contains(item.email)) {
				selectedValues.addElement(item.email);
			}
		}
		setSelectedItems();
	}

	private CustomChoiceField(Context context, int maxLength, int filterFlags, String header, boolean editable,
			boolean multiSelect, FieldDef valueStore) {
		super(context);
		this.editable = editable;
		this.multiSelect = multiSelect;
		this.valueStore = valueStore;
		localOnly = valueStore == null;
		editField = new EditText(context);
		// The flags are cast to byte, so only their low eight bits reach the filter.
		CharFilterKeyListener filter = filterFlags != 0 ? new CharFilterKeyListener((byte) filterFlags) : null;
		if (filter != null) {
			editField.setKeyListener(filter);
		}
		// A maxLength of 0 or less means no length limit. The length filter runs before the
		// character filter.
		editField.setFilters(filter == null ? new InputFilter[] {new InputFilter.LengthFilter(maxLength > 0 ? maxLength : Integer.MAX_VALUE)}
				: new InputFilter[] {new InputFilter.LengthFilter(maxLength > 0 ? maxLength : Integer.MAX_VALUE), filter});
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundResource(R.drawable.bkgnd_edit_text_selector);
		setMinHeight(48);
		setTextSize(18f);
		setFocusable(true);
		setClickable(true);
		setOnClickListener(new FieldClickListener(this));
		setOnFocusChangeListener(new FieldFocusChangeListener(this));
	}

	/**
	 * The edit text that typed values pass through; it carries the field's character filter.
	 */
	public EditText getEditField() {
		return editField;
	}

	private EditText newInput() {
		EditText input = new EditText(getContext());
		// The dialog's input shares the field's key listener and filters, so typed values obey the
		// same rules.
		input.setKeyListener(editField.getKeyListener());
		input.setFilters(editField.getFilters());
		input.setSingleLine(true);
		return input;
	}

	void setDropDownChoices(Vector items) {
		dropDownAdapterItems = (ChoiceItem[]) items.toArray(new ChoiceItem[items.size()]);
		// Both names refer to the same array here.
		dropDownItemArray = dropDownAdapterItems;
	}

	void setEmailChoices(Vector items) {
		emailAdapterItems = (EmailChoiceItem[]) items.toArray(new EmailChoiceItem[items.size()]);
		emailItemArray = emailAdapterItems;
	}

	/**
	 * Makes the items' flags and positions follow selectedValues and shows the chosen values.
	 */
	void setSelectedItems() {
		// selectedIndexes is rebuilt from scratch as zero-based positions in list order.
		// selectedValues keeps the order of choosing, so the text can read "b, a" while the
		// indexes are 0, 1.
		selectedIndexes.removeAllElements();
		List items = getDropDownList();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			String value = keywordMode ? ((EmailChoiceItem) item).email : ((ChoiceItem) item).text;
			// A chosen value that no item holds still shows in the text but gets no index.
			boolean selected = selectedValues.contains(value);
			if (keywordMode) ((EmailChoiceItem) item).selected = selected; else ((ChoiceItem) item).selected = selected;
			if (selected) selectedIndexes.addElement(Integer.valueOf(i));
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectedValues.size(); i++) {
			if (i > 0) sb.append(", ");
			sb.append(selectedValues.elementAt(i));
		}
		setText(sb.toString());
	}

	void showDropDownDialog() {
		showListDialog(false);
	}

	void showKeywordDialog() {
		showListDialog(true);
	}

	/**
	 * The list in a dialog, under a row to type a value (always for e-mail addresses, for a
	 * drop-down only when it is editable) and over a Done button.
	 */
	private void showListDialog(boolean keyword) {
		// A second tap while the dialog is open does nothing; for a drop-down, onCancel clears the
		// flag.
		if (dialogShown) {
			return;
		}
		dialogShown = true;
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The input is always built but is added to the layout only for e-mail or editable lists.
		EditText input = newInput();
		Button add = new Button(getContext());
		add.setText(R.string.add);
		if (keyword || editable) {
			LinearLayout row = new LinearLayout(getContext());
			row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(add);
			layout.addView(row);
		}
		ListView listView = new ListView(getContext());
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		Button done = new Button(getContext());
		done.setText(R.string.done);
		layout.addView(done);
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).create();

		if (keyword) {
			// The adapter arrays are rebuilt from the current list each time, so items added since
			// the last opening show.
			setEmailChoices(emailItems);
			emailAdapter = new EmailAdapter(getContext(), R.layout.list_row_email, emailAdapterItems);
			listView.setAdapter(emailAdapter);
			input.addTextChangedListener(new EmailFilterWatcher(this, input, listView));
			add.setOnClickListener(new AddEmailClickListener(this, input, listView));
			listView.setOnItemClickListener(new EmailItemClickListener(this));
			listView.setOnItemLongClickListener(new EmailItemLongClickListener(this, listView));
			done.setOnClickListener(new EmailDialogDoneClickListener(this, dialog));
			dialog.setOnCancelListener(new EmailDialogCancelListener(this));
		} else {
			setDropDownChoices(dropDownItems);
			dropDownAdapter = new ChoiceAdapter(getContext(), R.layout.list_row_dropdown, dropDownAdapterItems);
			listView.setAdapter(dropDownAdapter);
			input.addTextChangedListener(new CaseInsensitiveDropDownFilter(this, input, listView));
			add.setOnClickListener(new AddDropDownItemClickListener(this, input, alternateInput, listView, dialog));
			listView.setOnItemClickListener(new DropDownItemClickListener(this, dialog));
			listView.setOnItemLongClickListener(new DropDownItemLongClickListener(this, listView));
			done.setOnClickListener(new DropDownDoneClickListener(this, dialog));
			dialog.setOnCancelListener(this);
		}
		dialog.show();
	}

	// The drop-down dialog was closed with back or a tap outside.
	@Override
	public void onCancel(DialogInterface dialog) {
		// Drops any filter and restores the full list before the flags and text are set again.
		dialogShown = false;
		filteredItems = null;
		setDropDownChoices(dropDownItems);
		setSelectedItems();
	}

	void setFocused(boolean focused) {
		setSelected(focused);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean hasChanges() {
		return dirty;
	}

	public boolean isFilled() {
		return selectedValues.size() > 0;
	}

	public boolean isChoiceSet() {
		return selectedValues.size() > 0;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		selectListener = listener;
	}

	/**
	 * The chosen values in the order they were chosen.
	 */
	public Vector getMultiChoices() {
		// A copy, so a caller cannot change the selection through it.
		return new Vector(selectedValues);
	}

	public String getCurrentChoice() {
		// Gives the first value chosen, or "" when nothing is chosen.
		return selectedValues.size() > 0 ? (String) selectedValues.elementAt(0) : "";
	}

	/**
	 * Chooses the value if the list holds it.
	 */
	public boolean hasChoice(String value) {
		List items = getDropDownList();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if (value.equals(keywordMode ? ((EmailChoiceItem) item).email : ((ChoiceItem) item).text)) {
				// A single choice replaces the earlier one.
				if (!multiSelect) selectedValues.removeAllElements();
				if (!selectedValues.contains(value)) selectedValues.addElement(value);
				setSelectedItems();
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a value that is not in the list as an item of this record and chooses it; with append
	 * the earlier choices stay.
	 */
	public void setCustomEditField(String value, boolean append) {
		if (keywordMode) {
			// The new item goes in front, which moves every other item one place down;
			// setSelectedItems recomputes the indexes. Record index -1 marks it as added by the
			// user.
			emailItems.add(0, new EmailChoiceItem("---", value, "-", true, -1));
		} else {
			dropDownItems.add(0, new ChoiceItem(value, true, -1, false));
		}
		// Without multiSelect the earlier choices are always dropped, whatever append says.
		if (!append || !multiSelect) selectedValues.removeAllElements();
		selectedValues.addElement(value);
		setSelectedItems();
	}

	public void resetChoice() {
		selectedValues.removeAllElements();
		selectedRecordIndexes.removeAllElements();
		setSelectedItems();
	}

	public List getDropDownList() {
		return keywordMode ? emailItems : dropDownItems;
	}

	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector getDropDownVectorChanges() {
		return changedValues;
	}

	/**
	 * Each item's value with whether it is chosen, in list order.
	 */
	public LinkedHashMap getDropDownVectorMap() {
		LinkedHashMap map = new LinkedHashMap();
		List items = getDropDownList();
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			if (keywordMode) map.put(((EmailChoiceItem) item).email, Boolean.valueOf(((EmailChoiceItem) item).selected));
			else map.put(((ChoiceItem) item).text, Boolean.valueOf(((ChoiceItem) item).selected));
		}
		return map;
	}

	/**
	 * One-based position of the first chosen item; 0 when nothing is chosen.
	 */
	public int getSelectedIndex() {
		// Turns the zero-based position into a one-based one: a first chosen item at position 2
		// gives 3.
		return selectedIndexes.size() > 0 ? ((Integer) selectedIndexes.elementAt(0)).intValue() + 1 : 0;
	}

	public Vector getSelectedIndexes() {
		// The live vector of zero-based positions.
		return selectedIndexes;
	}

	public int getSize() {
		return getDropDownList().size();
	}

	public void setChoices(Vector choices) {
		dropDownItems.removeAllElements();
		for (int i = 0; i < choices.size(); i++) {
			dropDownItems.addElement(new ChoiceItem((String) choices.elementAt(i), false, i, false));
		}
		// Chosen values that are no longer offered are dropped.
		selectedValues.retainAll(choices);
		setSelectedItems();
	}

	/**
	 * Chooses the given values (as getMultiChoices returns them); a value the list lacks is added
	 * as an item of this record.
	 */
	public void setSelectedIndexes(Vector values) {
		// Each value is chosen through hasChoice or added in front. In single choice each value
		// replaces the last one, so only the last value stays.
		selectedValues.removeAllElements();
		for (int i = 0; values != null && i < values.size(); i++) {
			String value = (String) values.elementAt(i);
			if (!hasChoice(value)) {
				setCustomEditField(value, true);
			}
		}
		setSelectedItems();
	}
}
