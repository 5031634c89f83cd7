package com.sollaren.ui.component;

/**
 * One option of a drop-down list. A record index of -1 marks an item the user added.
 */
public class ChoiceItem {
	public String text;
	public boolean selected;
	public int recordIndex;

	public ChoiceItem(String text, boolean selected, int recordIndex, boolean isHeader) {
		this.text = text;
		this.selected = selected;
		this.recordIndex = recordIndex;
	}

	@Override
	public String toString() {
		// Returns the option text, so adapters and logs that call toString show the option's
		// words.
		return text;
	}
}
