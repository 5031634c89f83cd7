package com.sollaren.ui.activity;

/**
 * One saved form in the archive list: the record key (start time), the form id and the saved
 * name; label is "name : date".
 */
class FormListItem {
	final int taskId;
	final String label;
	final long formId;
	/**
	 * The only field that is not final; the saved name can change after the item is built.
	 */
	String name;

	FormListItem(int taskId, String label, long formId, String name) {
		this.taskId = taskId;
		this.label = label;
		this.formId = formId;
		this.name = name;
	}

	@Override
	public String toString() {
		// List adapters that show items by toString display the label.
		return label;
	}
}
