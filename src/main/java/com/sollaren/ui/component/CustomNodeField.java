/*
 * Wires each non-caption child it is given to report changes back to this node. A report marks the
 * node's FieldTag changed and calls onFieldReset, which asks the activity to enable or disable
 * each id in conditionTarget and then hands the value text to each ExpressionNode in
 * expressionListeners. For a repeat-button tag a report only asks the activity to open page
 * repeatCount. Value reads and writes are handled here for radio and check-box children and passed
 * to the first CustomField child otherwise, so callers can treat every node alike.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.view.View;

import com.sollaren.data.ExpressionNode;
import com.sollaren.ui.activity.BaseFieldsActivity;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * One field of a data page: an optional caption and the value view (a CustomField, radio group,
 * check boxes, caption or repeat button). Value calls go to the value view. A change of the value
 * enables or disables the fields this one controls, feeds the formulas that read it, and a repeat
 * button opens its page. A node is shown only while it is enabled.
 */
public class CustomNodeField extends CustomField implements FieldChangeListener {
	public boolean hasLabel = false;
	public boolean labelAbove = false;
	/**
	 * Read by setCheckBoxOptions: 1 lays the boxes in a row, anything else stacks them.
	 */
	public int orientation = -1;
	public int conditionState = -1;
	// the page a repeat button opens
	public int repeatCount = 0;
	// choice positions of the controlling field that enable this field; null: always enabled
	public Vector condition;
	// field ids of the fields (with their groups) that this field's value enables
	public Vector conditionTarget;
	public int index = -1;
	/**
	 * Needed for conditions and repeat pages; while it is null, a change neither enables targets
	 * nor opens a page.
	 */
	public BaseFieldsActivity activity;
	/**
	 * ExpressionNode formulas that read this field; each gets the value text on every reset while
	 * this node is enabled.
	 */
	public Vector expressionListeners;

	public CustomNodeField(Context context) {
		super(context);
		// Every node starts disabled and therefore hidden until something enables it.
		setEnabled(false);
	}

	public void addChild(View child) {
		addView(child);
		// Captions only join the layout and get no change listener.
		if (child instanceof CustomLabelField) {
			return;
		}
		if (child instanceof CustomField) {
			// An untagged inner field takes this node's tag as it is now, so the node's tag must
			// be set before its children are added for them to share it.
			if (child.getTag() == null) child.setTag(getTag());
			((CustomField) child).setFieldChangeListener(this);
		} else if (child instanceof RadioButtonPairField) {
			((RadioButtonPairField) child).setFieldChangeListener(this);
		} else if (child instanceof CustomCheckboxField) {
			((CustomCheckboxField) child).setFieldChangeListener(this);
		} else if (child instanceof GradientButton) {
			((GradientButton) child).setFieldChangeListener(this);
		}
	}

	public void setCheckBoxOptions(Vector choices) {
		// Uses orientation as it is at this call, so it must be set first.
		addChild(new CustomCheckboxField(getContext(), choices, orientation));
	}

	/**
	 * First CustomField child, or null; most value calls further down are passed to it.
	 */
	private CustomField inner() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof CustomField) return (CustomField) getChildAt(i);
		}
		return null;
	}

	/**
	 * First child that is neither caption nor separator, e.g. the CustomCheckboxField of a node
	 * built as caption plus check boxes.
	 */
	private View valueView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof CustomLabelField || child instanceof Separator)) return child;
		}
		return null;
	}

	@Override
	public void fieldChanged(View source, int event) {
		// Event 5 is ignored: the tag is not marked and neither conditions nor formulas run.
		if (event == 5) {
			return;
		}
		FieldTag tag = (FieldTag) getTag();
		// A repeat button's change only opens its page; conditions and formulas are not run.
		if (tag != null && tag.isRepeat) {
			if (activity != null) activity.onPageChanged(repeatCount);
			return;
		}
		if (tag != null) tag.changed = true;
		onFieldReset();
	}

	/**
	 * Runs the value's effects again: conditions, then formulas.
	 */
	@Override
	public void onFieldReset() {
		if (conditionTarget != null && activity != null) {
			for (int i = 0; i < conditionTarget.size(); i++) {
				int target = ((Integer) conditionTarget.elementAt(i)).intValue();
				// A disabled node passes false for every target, so hiding a controlling field
				// also disables the fields it controls.
				activity.setFieldsEnabled(this, target, enables(target));
			}
		}
		// A disabled node does not pass its value to formulas.
		if (expressionListeners != null && isEnabled()) {
			String value = getValueText(true);
			for (int i = 0; i < expressionListeners.size(); i++) {
				ExpressionNode node = (ExpressionNode) expressionListeners.elementAt(i);
				node.bound = true;
				node.parseValue(value);
			}
		}
	}

	/**
	 * Whether this field's value enables the target: one of the chosen positions is in the
	 * target's condition; a target without a condition is enabled by any value.
	 */
	private boolean enables(int target) {
		if (!isEnabled()) return false;
		Vector nodes = activity.getChildNodes(target);
		// The condition is taken from the first node under the target id only; no nodes counts as
		// no condition.
		Vector cond = nodes.size() > 0 ? (Vector) ((CustomNodeField) nodes.elementAt(0)).condition : null;
		// Without a condition, any filled value enables the target and an empty one disables it.
		if (cond == null) return isFieldFilled();
		View v = valueView();
		Vector chosen = new Vector();
		if (v instanceof RadioButtonPairField) {
			// A radio group gives one chosen position.
			chosen.addElement(Integer.valueOf(((RadioButtonPairField) v).getSelectedPosition()));
		} else if (v instanceof CustomCheckboxField) {
			chosen = ((CustomCheckboxField) v).getCheckedPositions();
		} else if (inner() != null && inner().getField() instanceof CustomChoiceField) {
			Vector indexes = inner().getSelectedIndexes();
			for (int i = 0; i < indexes.size(); i++) chosen.addElement(indexes.elementAt(i));
		} else {
			// Other value views have no positions, so filled or empty decides.
			return isFieldFilled();
		}
		// Example: condition [0, 2] with boxes B and C ticked gives chosen [1, 2]; 2 matches, so
		// the target is enabled.
		for (int i = 0; i < chosen.size(); i++) {
			if (cond.contains(chosen.elementAt(i))) return true;
		}
		return false;
	}

	@Override
	public String getLabel() {
		CustomField f = inner();
		// This node's own label wins; without one the inner field's label is used, and if that is
		// missing too the superclass decides.
		return label == null && f != null && f.label != null ? f.label : super.getLabel();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A locked node stays hidden even when enabled, and visibility is only recomputed here, so
		// setEnabled must run again after locked changes.
		setVisibility(enabled && !locked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isFieldFilled() {
		View v = valueView();
		if (v instanceof RadioButtonPairField) return ((RadioButtonPairField) v).getValue().length() > 0;
		if (v instanceof CustomCheckboxField) return ((CustomCheckboxField) v).getChecked().size() > 0;
		CustomField f = inner();
		if (f == null) return false;
		View fv = f.getField();
		// Long.MIN_VALUE is the date field's empty value.
		if (fv instanceof CustomDateTimeField) return ((CustomDateTimeField) fv).getDate() != Long.MIN_VALUE;
		if (fv instanceof MaskField) return ((MaskField) fv).getRawText(false).length() > 0;
		if (fv instanceof CustomChoiceField) return ((CustomChoiceField) fv).isFilled();
		// Any other field type counts as unfilled unless it is a BaseEditText with non-blank text.
		return fv instanceof BaseEditText && ((BaseEditText) fv).isFilled();
	}

	@Override
	public String getText() {
		// Text fields give their own text; every other kind gives the value text used for
		// formulas.
		return getField() instanceof BaseEditText ? inner().getText() : getValueText(true);
	}

	@Override
	public void setText(String message) {
		if (inner() != null) inner().setText(message);
	}

	@Override
	public void resetText() {
		if (inner() != null) inner().resetText();
	}

	@Override
	public Vector getCheckedValues(boolean b) {
		View v = valueView();
		// The flag is not used; views other than check boxes give an empty vector.
		return v instanceof CustomCheckboxField ? ((CustomCheckboxField) v).getChecked() : new Vector();
	}

	@Override
	public void setCheckedBoxes(Vector values) {
		View v = valueView();
		if (v instanceof CustomCheckboxField) ((CustomCheckboxField) v).setChecked(values);
	}

	@Override
	public void refreshHook() {
		// setChecked(null) unticks every box with the change reports muted.
		setCheckedBoxes(null);
	}

	@Override
	public String getRawText(boolean b) {
		View v = valueView();
		// Only radio groups have raw text here; other views give an empty string.
		return v instanceof RadioButtonPairField ? ((RadioButtonPairField) v).getValue() : "";
	}

	@Override
	public void setRadioIndex(String index) {
		View v = valueView();
		if (v instanceof RadioButtonPairField) ((RadioButtonPairField) v).setValue(index);
	}

	@Override
	public String getMaskValue(boolean labels) {
		// From here each call goes straight to the inner CustomField.
		return inner().getMaskValue(labels);
	}

	@Override
	public void resetMaskField() {
		inner().resetMaskField();
	}

	@Override
	public void setMaskValue(String value) {
		inner().setMaskValue(value);
	}

	@Override
	public void setCalculatedValue(BigDecimal value) {
		inner().setCalculatedValue(value);
	}

	@Override
	public void setReadOnly() {
		inner().setReadOnly();
	}

	@Override
	public void setFieldColor() {
		inner().setFieldColor();
	}

	@Override
	public void setResultHint() {
		inner().setResultHint();
	}

	@Override
	public int addImagePreview(Vector targetUri) {
		return inner().addImagePreview(targetUri);
	}

	@Override
	public void resetDateField() {
		inner().resetDateField();
	}

	@Override
	public String getDate() {
		return inner().getDate();
	}

	@Override
	public void setDate(long date) {
		inner().setDate(date);
	}

	@Override
	public Vector getMultiChoices(boolean showIds) {
		return inner().getMultiChoices(showIds);
	}

	@Override
	public boolean hasChoice(String value) {
		return inner().hasChoice(value);
	}

	@Override
	public String getChoiceText(boolean id) {
		return inner().getChoiceText(id);
	}

	@Override
	public void resetChoice() {
		inner().resetChoice();
	}

	@Override
	public java.util.List getDropDownList() {
		return inner().getDropDownList();
	}

	@Override
	public Vector getDropDownVectorChanges() {
		return inner().getDropDownVectorChanges();
	}

	@Override
	public int getSelectedIndex() {
		return inner().getSelectedIndex();
	}

	@Override
	public Vector getSelectedIndexes() {
		return inner().getSelectedIndexes();
	}

	@Override
	public void setCustomEditField(String value, boolean selected) {
		inner().setCustomEditField(value, selected);
	}

	@Override
	public void setSelectedIndexes(Vector values) {
		inner().setSelectedIndexes(values);
	}
}
