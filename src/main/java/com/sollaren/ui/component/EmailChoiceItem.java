package com.sollaren.ui.component;

/**
 * One entry of an e-mail list: a contact's name, address and kind (Home, Work, Other), or "---",
 * the value and "-" for values of the form. A record index of -1 marks an entry the user added.
 */
public class EmailChoiceItem {
	public String name;
	public String email;
	public String detail;
	public boolean selected;
	public int recordIndex;

	public EmailChoiceItem() {
	}

	public EmailChoiceItem(String name, String email, String detail, boolean selected, int recordIndex) {
		this.name = name;
		this.email = email;
		this.detail = detail;
		this.selected = selected;
		this.recordIndex = recordIndex;
	}

	@Override
	public String toString() {
		// Lists that show items through toString show the address.
		return email;
	}
}
