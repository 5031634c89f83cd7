/*
 * Builds one CheckBox per option in list order, so child position i pairs with options element i,
 * and getChecked, getCheckedPositions and setChecked all rely on that pairing. Each tick goes
 * through onCheckedChanged to the FieldChanges helper, which setChecked mutes while it works.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * A group of check boxes, one per option; its value is the list of checked options.
 */
public class CustomCheckboxField extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private final Vector options;
	private final FieldChanges changes = new FieldChanges();

	public CustomCheckboxField(Context context, Vector options, int orientation) {
		super(context);
		this.options = options;
		// Orientation 1 lays the boxes in a row; any other value, such as CustomNodeField's
		// default of -1, stacks them.
		setOrientation(orientation == 1 ? HORIZONTAL : VERTICAL);
		for (int i = 0; i < options.size(); i++) {
			CheckBox box = new CheckBox(context);
			box.setText((String) options.elementAt(i));
			box.setOnCheckedChangeListener(this);
			addView(box);
		}
	}

	public Vector getChecked() {
		Vector checked = new Vector();
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked()) {
				checked.addElement(options.elementAt(i));
			}
		}
		return checked;
	}

	/**
	 * Positions are zero-based; for options A, B, C with B and C ticked this returns [1, 2].
	 */
	public Vector getCheckedPositions() {
		Vector checked = new Vector();
		for (int i = 0; i < getChildCount(); i++) {
			if (((CheckBox) getChildAt(i)).isChecked()) {
				checked.addElement(Integer.valueOf(i));
			}
		}
		return checked;
	}

	public void setChecked(Vector values) {
		// silent is raised around the loop because each setChecked call on a box fires
		// onCheckedChanged; null unticks every box, and options equal to a given value are all
		// ticked.
		changes.silent = true;
		for (int i = 0; i < getChildCount(); i++) {
			((CheckBox) getChildAt(i)).setChecked(values != null && values.contains(options.elementAt(i)));
		}
		changes.silent = false;
	}

	public void focusFirst() {
		CustomField.focusFirstChild(this);
	}

	public void setDirty(boolean dirty) {
		changes.dirty = dirty;
	}

	public void setFieldChangeListener(FieldChangeListener listener) {
		changes.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The boxes are enabled or disabled as well, since a layout's enabled state does not pass
		// to its children by itself.
		CustomField.setChildrenEnabled(this, enabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		changes.changed(this);
	}
}
