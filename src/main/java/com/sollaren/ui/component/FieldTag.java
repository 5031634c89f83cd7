package com.sollaren.ui.component;

/**
 * Per-field state kept with View.setTag() on each form field. BaseFieldsActivity sets the type and
 * flag members while it builds a form; the other classes read them.
 */
public class FieldTag {
	// position in the activity's field array; binary records use it as their field index
	public int index = -1;
	// data page of the field; legacy fields keep -1
	public int pageNumber = -1;
	/**
	 * -1 until the form builder sets it.
	 */
	public int fieldId = -1;
	public int parentId = -1;

	/**
	 * The type flags are false unless the builder sets them.
	 */
	public boolean isChoice;
	public boolean isEditableChoice;
	public boolean allowsBarcode;
	public boolean allowMultiple;
	public boolean isChoiceList;
	public boolean isRadio;
	public boolean isCheckBox;
	public boolean isLabel;
	/**
	 * CustomNodeField treats a change of a repeat field as opening the page in repeatCount.
	 */
	public boolean isRepeat;
	public boolean isMasked;
	public boolean isSecure;
	public boolean isImage;
	public boolean isSignature;
	public boolean isDrawing;
	public boolean isDate;
	public boolean alwaysSubmit;
	public boolean isTemplated;
	public boolean isRequired;
	public boolean requiresAttachment;
	public boolean autoCapture;
	// a capture was already launched from this field
	public boolean launched;
	public boolean hasImageButton;
	public boolean hasImage;
	public boolean hasAttachment;
	// the user changed the value since the last reset
	public boolean changed;
	// per-record enabled snapshot
	public boolean filled;
	public boolean isLarge;
	public boolean isOffset;
}
