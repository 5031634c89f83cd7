/*
 * Wraps one value view (a filtered edit field or a choice field, or a view swapped in later
 * through setGenericField) in a vertical layout with an optional horizontal label row, and passes
 * value, reset, dirty and listener calls on to that view. Each value constructor builds the value
 * view first, then the label row through initLayout, then appends the value view to the row when
 * one exists, or else to this layout directly. Most accessors cast valueView to the type they
 * expect without checking, so calling one that does not match the installed view throws
 * ClassCastException. Methods that branch on kind (resetByTag, isFieldFilled, hasChanges,
 * setFieldChangeListener, addImagePreview) read a FieldTag from getTag(), so the tag must be set
 * before they are called. Image previews are decoded by decodeFile, scaled by loadScaledBitmap and
 * shown in a scrolling row that replaces any earlier one.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.filtering.FilteredEditField;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class CustomField extends LinearLayout {
	
	/**
	 * rowLayout holds the label, leading views, value view and icons, and stays null when there is
	 * no label and no surround, in which case the value view is a direct child; wrapperLayout
	 * exists only with surroundLabel; imageRow is rebuilt by every addImagePreview call.
	 */
	private LinearLayout rowLayout, wrapperLayout, imageRow;

	// Optional lookup applied to the current choice values
	protected Hashtable displayMap;
	
	public Vector choiceList;
	
	public Vector choiceValues;
	
	/**
	 * Set only by initLayout, and only for a non-empty label; getLabel prefers it over the label
	 * view's text.
	 */
	public String label = null;
	
	/**
	 * Set true by each of the three choice constructors.
	 */
	public boolean choiceMode = false;
	/**
	 * Set true only by the context-only constructor, which builds no value view.
	 */
	public boolean plain = false;
	/**
	 * One of the conditions under which getMaxOffset returns maxOffset instead of 0.
	 */
	public boolean offsetEnabled = false;
	public boolean dirty = false;
	
	/**
	 * Put back to -1 by resetByTag after every reset.
	 */
	public int lastIndex = -1;
	
	/**
	 * Mirrors the last setEnabled call and is what isEnabled returns; it starts at true.
	 */
	private boolean enabledState = true;

	/**
	 * Only stored by setSurroundLabel; initLayout uses its own parameter, not this field.
	 */
	private boolean surroundLabel = false;
	
	private int offsetBase = 0;
	/**
	 * Recorded by setLabelOffset alongside the label width it applies.
	 */
	public int labelOffset = 0;
	
	public boolean locked = false;
	
	// Text restored by resetText()
	String initialText;
	
	/**
	 * Long.MIN_VALUE is the same "no date" marker that getDate and getDateHTML test for.
	 */
	public long dateValue = Long.MIN_VALUE;

	/**
	 * Builds a plain container: initLabelLayout(null) creates no row and no value view, so
	 * getField later finds the value by scanning child views.
	 */
	public CustomField(Context context) {
		super(context);
		this.plain = true;
		initLabelLayout(null);
		this.setPadding(Dialogs.dpToPx(2), Dialogs.dpToPx(5), Dialogs.dpToPx(5), 0);
	}
	
	/**
	 * Text field with no surrounding wrapper; a length of 0 or less means no length limit.
	 */
	public CustomField(Context context, String label, String initialValue, int length) {
		super(context);
		initEditField(label, initialValue, length, false);
	}
	
	public CustomField(Context context, String label, String initialValue, int length, boolean surroundLabel) {
		super(context);
		initEditField(label, initialValue, length, surroundLabel);
	}
		
	/**
	 * Indexed choice with a fixed maximum length of 30 and no header; save is passed as true, and
	 * it only reaches the choice view when selectedIndex is negative.
	 */
	public CustomField(Context context, String label, Vector choiceList, int selectedIndex,
			int fieldType, boolean isSecureField, boolean allowCustomValues,
			com.sollaren.data.FieldDef fd) {
		super(context);
		choiceMode = true;

		initIndexedChoiceField(label, choiceList, selectedIndex,
				30, fieldType, null, isSecureField,
				true, allowCustomValues, fd);

	}

	/**
	 * Copies the choices, casting each to String, and finds the one-based position of
	 * selectedValue, e.g. "B" in [A, B, C] gives 2. With duplicates the last match wins; a null or
	 * absent value leaves -1, so the unselected choice constructor is used.
	 */
	public CustomField(Context context, String label, Vector choiceList, String selectedValue, 
			int maxLength, int fieldType, String header,
			boolean isSecureField, boolean allowCustomValues, com.sollaren.data.FieldDef fd) {
		super(context);
		choiceMode = true;
		Vector tempList = new Vector();
		int index = -1;
		for (int i = 0; i < choiceList.size(); i++) {
			String value = (String) choiceList.elementAt(i);
			tempList.addElement(value);
			if (selectedValue != null && selectedValue.equals(value)) {
				index = i + 1; // selection index is offset by one
			}
		}
		
		initIndexedChoiceField(label, tempList, index, maxLength, fieldType, header, isSecureField, false, allowCustomValues, fd);
	}
	
	/**
	 * The value list and save flag go straight to the choice view; no index is worked out here.
	 */
	public CustomField(Context context, String label, Vector choiceValues, 
			boolean save, int maxLength, int fieldType, String headerText,
			boolean isSecureField, boolean allowCustomValues, com.sollaren.data.FieldDef fd) {
		super(context);
		choiceMode = true;

		initChoiceField(label, choiceValues, save, maxLength, fieldType, headerText, isSecureField, allowCustomValues, fd);
	}
	
	/**
	 * valueView must exist before it is added, and it is added after initLayout so that the label,
	 * added first, sits to its left in the row.
	 */
	private void initEditField(String label, String initialValue, int length, boolean surroundLabel) {
		valueView = new FilteredEditField(this.getContext());
		// A positive length installs a LengthFilter, replacing any filters already on the field.
		if (length > 0) {
			((FilteredEditField) valueView).setFilters(new InputFilter[]{ new InputFilter.LengthFilter(length) });
		}
		// Kept even when null, so that resetText can tell "restore this text" from "clear".
		initialText = initialValue;
		if (initialValue != null) {
			((BaseEditText) valueView).setTextEx(initialValue);
		}
		initLayout(label, surroundLabel);
		this.setPadding(Dialogs.dpToPx(5), Dialogs.dpToPx(5), Dialogs.dpToPx(5), 0);
		
		if (rowLayout != null) {
			rowLayout.addView(valueView);
		} else {
			this.addView(valueView);
		}
	}

	protected View valueView;
	
	/**
	 * An index of 0 or more takes the selecting constructor, so 0 counts as a selection; only
	 * negative values take the one that also receives save and no index.
	 */
	private void initIndexedChoiceField(String label, Vector choiceList, int selectedIndex, int maxLength, int fieldType, 
			String headerText, boolean isSecureField, boolean save, boolean allowCustomValues, com.sollaren.data.FieldDef fd) {
		if (selectedIndex >= 0) {
			valueView = new CustomChoiceField(getContext(), choiceList, selectedIndex, maxLength, fieldType, headerText, isSecureField, allowCustomValues, fd);
		} else {
			valueView = new CustomChoiceField(getContext(), choiceList, maxLength, fieldType, headerText, isSecureField, save, allowCustomValues, fd);
		}
		initLabelLayout(label);
		this.setPadding(Dialogs.dpToPx(5), Dialogs.dpToPx(5), Dialogs.dpToPx(5), 0);
		
		if (rowLayout != null) {
			rowLayout.addView(valueView);
		} else {
			this.addView(valueView);
		}
	
	}

	
	/**
	 * Same build order as the other choice path: view first, then label row, then the view is
	 * appended after the label.
	 */
	private void initChoiceField(String label, Vector choiceList, boolean save, int maxLength, int fieldType, 
			String headerText, boolean isSecureField, boolean allowCustomValues, com.sollaren.data.FieldDef fd) {
		valueView = new CustomChoiceField(getContext(), choiceList, save, maxLength, fieldType, isSecureField, allowCustomValues, fd);
		initLabelLayout(label);
		this.setPadding(Dialogs.dpToPx(5), Dialogs.dpToPx(5), Dialogs.dpToPx(5), 0);
		
		if (rowLayout != null) {
			rowLayout.addView(valueView);
		} else {
			this.addView(valueView);
		}
	
	}
	
	/**
	 * Starts from the parent, so startingView itself is never matched, and it walks all the way to
	 * the root, keeping the last match; the result is the outermost CustomField ancestor, or null.
	 */
	public static CustomField findOuterField(View startingView) {
		CustomField cf = null;
		ViewParent vp = startingView.getParent();
		while (vp != null) {
			if (vp instanceof CustomField) {
				cf = (CustomField) vp;
			}
			vp = vp.getParent();
		}
		
		return cf;
	}
	
	/**
	 * Same walk, but it stops at the first CustomField ancestor.
	 */
	public static CustomField findNearestField(View startingView) {		
		CustomField cf = null;
		ViewParent vp = startingView.getParent();
		while (vp != null) {
			if (vp instanceof CustomField) {
				cf = (CustomField) vp;
				break;
			}
			vp = vp.getParent();
		}
		
		return cf;
	}

	/**
	 * The row is built when the label is non-empty or surroundLabel is true; with surroundLabel
	 * and an empty label, the row exists but has no label view, so value views still go into the
	 * row.
	 */
	private void initLayout(String label, boolean surroundLabel) {
		this.setOrientation(VERTICAL);
		LayoutParams llParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.setLayoutParams(llParams);

		// Fill-parent width lets the row, and any weighted view inside it, stretch across the
		// screen.
		if ((label!= null && label.length() > 0) || surroundLabel) {
			rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
	
			LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rowLayout.setLayoutParams(rowLayoutParams);

			rowLayout.setGravity(Gravity.CENTER_VERTICAL);

			if (surroundLabel) {
				wrapperLayout = new LinearLayout(getContext());
				wrapperLayout.setOrientation(LinearLayout.VERTICAL);
				wrapperLayout.addView(rowLayout);
				this.addView(wrapperLayout);

				
			} else {
				this.addView(rowLayout);
			}
			
			if (label != null && label.length() > 0) {
				this.label = label;
				labelField = new CustomLabelField(getContext(), label);
				labelField.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				labelField.setPadding(0, 0, Dialogs.dpToPx(5), 0);
				rowLayout.addView(labelField);
			}
		}
	}
		
	private CustomLabelField labelField;
	
	/**
	 * Never wraps the row; used by the choice and plain paths.
	 */
	private void initLabelLayout(String label) {
		initLayout(label, false);
	}
	
	private int pendingIndex = -1;
	
	// return -1 if all images were added, otherwise the position reached when adding failed
	public int addImagePreview(Vector targetUri) {
		// index counts up through the loop and is set to -1 only after everything has been added;
		// if an exception stops the loop at image i, i is returned. A missing tag or a context
		// that is not an OnClickListener ends in the catch as well.
		int index = 0;
		Bitmap candidateIcon=null;
		
		try {
			// isLarge only chooses the image padding: 5 or 2 raw pixels, not dp.
			FieldTag ft = (FieldTag) getTag();
			
			imageRow = new LinearLayout(getContext());
			imageRow.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lrl = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageRow.setLayoutParams(lrl);
			imageRow.setGravity(Gravity.CENTER);
			// The horizontal scroll view lets a row with many previews scroll sideways.
			android.widget.HorizontalScrollView foo = new android.widget.HorizontalScrollView(getContext());
			foo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			for(index = 0; index < targetUri.size(); index++) {
				ImageView iconPreview = new ImageView(getContext());
				if (ft.isLarge)
					iconPreview.setPadding(5, 5, 5, 5);
				else
					iconPreview.setPadding(2, 2, 2, 2);
				// Passing true scales each image so its shorter side is one fifth of the screen's
				// shorter side.
				candidateIcon = this.loadScaledBitmap(true, (Uri) targetUri.elementAt(index));
	
				iconPreview.setImageBitmap(candidateIcon);
				
				iconPreview.setClickable(true);
		        iconPreview.setOnClickListener((OnClickListener)getContext());
		        // The Uri is stored as the tag so the context's click listener can tell which
		        // image was tapped.
		        iconPreview.setTag(targetUri.elementAt(index));
		        iconPreview.setBackgroundResource(R.drawable.drop_shadow_selector);
				iconPreview.setFocusable(true);
				
				imageRow.addView(iconPreview);
			}
			
			// remove any preview row and separator already in this field
			View existingImages;
			String viewName; 
			// Only child positions 0 to 3 are checked, and views are matched by exact class name;
			// after a removal, later children shift down, so i-- checks the same position again.
			for(int i = 0; i < 4; i++){
				existingImages = this.getChildAt(i);
				if(existingImages != null){
					viewName = existingImages.getClass().getName();
					if(viewName.equals("com.sollaren.ui.component.Separator") ||
						viewName.equals("android.widget.HorizontalScrollView")) {
						this.removeViewAt(i);
						i--;		// revisit this index after the removal
					}
				}
			}
			
			// add the preview row and a separator into this field
			foo.addView(imageRow);
			// The new preview row and then a separator go at the end of this layout, after the
			// label row or value view.
			this.addView(foo);
			Separator sep = new Separator(getContext());
			this.addView(sep);
			// Reached only when no exception was thrown, marking full success.
			index = -1;
		} catch (Exception e) {
			DebugLog.log("CustomField.addImagePreview error adding image: " + MiscUtils.getErrorMessage(e));
		}
		
		return index;
	}

	/**
	 * Returns null when the file cannot be opened or every decode attempt runs out of memory; the
	 * close in finally also swallows the NullPointerException when the stream never opened.
	 */
	public Bitmap decodeFile(File f){
		Bitmap b = null;
		// A file over 1230000 bytes (as reported by available()) is decoded with inSampleSize 2,
		// e.g. a 2,000,000-byte file at half width and height; the options are applied only then.
		int IMAGE_MAX_SIZE = 1230000, scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;

		InputStream fis = null;
		try {         
			try{
				fis = new FileInputStream(f);
				int size = fis.available();
				DebugLog.log("Image raw size:" + size);
				if(size > IMAGE_MAX_SIZE) {
					scale = 2;
					DebugLog.log("Image too big, scaling by 2");
				}
				b = BitmapFactory.decodeStream(fis, null, (scale == 2) ? options : null);
			}catch(OutOfMemoryError e){
	        	// On OutOfMemoryError it decodes again from the path with a sample size of 4, then
	        	// 8; these options also take effect only when scale is 2.
	        	options.inSampleSize = 4;
	        	if (scale == 2) DebugLog.log("Image too big, scaling by 4");
	        	try{
		        	b = BitmapFactory.decodeFile(f.getPath(), (scale == 2) ? options : null);
	        	}catch(OutOfMemoryError e2){
	        		options.inSampleSize = 8;
	        		if (scale == 2) DebugLog.log("Image too big, scaling by 8");
	            	try{
		        		b = BitmapFactory.decodeFile(f.getPath(), (scale == 2) ? options : null);
	            	}catch(OutOfMemoryError e3){
	            		DebugLog.log("CustomField.decodeFile: " + MiscUtils.getErrorMessage(e3));
	            	}
	           }
	        }
		} catch (FileNotFoundException e) {
			DebugLog.log("CustomField.decodeFile: " + MiscUtils.getErrorMessage(e));
		} catch (IOException e){
			DebugLog.log("CustomField.decodeFile: " + MiscUtils.getErrorMessage(e));
		} finally {
			try{
				fis.close();
			}catch(Exception e){
				
			}
		}

	   return b;
	}
	
	/**
	 * The divisor is 5 when img is true and 1 otherwise. On a 1080x1920 screen with img true, the
	 * target is 1080/5 = 216, and a 3000x2000 bitmap gets ratio 216/2000 = 0.108, giving 324x216.
	 */
	public Bitmap loadScaledBitmap(Boolean img, Uri targetUri){
		Bitmap candidateIcon = null, bp = null;
		
		int iconSize = img ? 5 : 1;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		int height_size = height < width?(height / iconSize):(width / iconSize);
		double h_ratio = 0;
		
		try {
			// Only spaces are escaped before the URI is parsed; a URISyntaxException is logged and
			// null is returned.
			File file = new File(new java.net.URI(targetUri.toString().replace(" ", "%20")));
			bp = decodeFile(file);
			// Scaling by the shorter side makes that side equal to height_size and keeps the
			// aspect ratio. A null result from decodeFile throws NullPointerException here, which
			// is not caught in this method.
			if(bp.getHeight() < bp.getWidth()){
				h_ratio = (height_size / (double)bp.getHeight());
			}else{
				h_ratio = (height_size / (double)bp.getWidth());
			}
			int final_width = (int)(bp.getWidth() * h_ratio);
			int final_height = (int)(bp.getHeight() * h_ratio);
			candidateIcon = Bitmap.createScaledBitmap(bp, final_width, final_height, true);
			// createScaledBitmap can return its input unchanged, so the source is recycled only
			// when a separate bitmap was made.
			if(candidateIcon != bp) bp.recycle();
		} catch (URISyntaxException e) {
			DebugLog.log("Error formating image - " + e);
		}
		return candidateIcon;
	}
	
	/**
	 * Needs a MaskField as the value view, e.g. one installed through setGenericField.
	 */
	public String getMaskValue(boolean labels) {
		return ((MaskField) valueView).getRawText(labels);
	}

	public void resetMaskField(){
		((MaskField) valueView).reset();
	}
	
	/**
	 * Does nothing without a row. The view looked up uses this layout's child count as an index
	 * into the row: with a labelled field, this has 1 child, so row index 1 is the value view,
	 * which gets weight 1 and fills the width, pushing the icon to the right edge.
	 */
	public void addIconResource(int resource) {
		if (rowLayout != null) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(resource);
			LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			newParams.leftMargin = Dialogs.dpToPx(2);
			icon.setLayoutParams(newParams);
			rowLayout.addView(icon);
			View lastView = rowLayout.getChildAt(this.getChildCount());
			
			if (!(lastView instanceof ImageView)) {
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.weight = 1;
				lastView.setLayoutParams(lParams);
			}
		}
	}
	
	/**
	 * Index 0 places the view before the label; there is no effect when no row exists.
	 */
	public void addLeadingView(View view) {
		if (rowLayout != null) {
			rowLayout.addView(view, 0);
		}
	}
	
	public void setMaskValue(String value) {
		((MaskField) valueView).setValue(value, false);
	}
	
	public void setCalculatedValue(BigDecimal value) {
		((MaskField) valueView).setCalcValue(value);
	}
	
	/**
	 * With a display map and showIds false, the whole multi-choice result is used as one lookup
	 * key, and the entry is cast to a Vector; a missing entry gives null.
	 */
	public Vector getMultiChoices(boolean showIds) {
		return (displayMap != null && !showIds)
			? (Vector) displayMap.get(((CustomChoiceField) valueView).getMultiChoices())
			: ((CustomChoiceField) valueView).getMultiChoices();
	}
	
	public void resetDateField(){
		((CustomDateTimeField) valueView).clear();
	}

	/**
	 * The first true flag, in this order, chooses the reset. For checkboxes and radios it calls
	 * the hook methods, which are empty in this class. Any non-zero enable disables the field;
	 * zero leaves it as it was.
	 */
	public void resetByTag(int enable){
		FieldTag fieldTag = (FieldTag)this.getTag();
		
		if(fieldTag.isChoice){
			this.resetChoice();
		}else if(fieldTag.isCheckBox){
			this.refreshHook();
		}else if(fieldTag.isRadio){
			this.setRadioIndex("");
		}else if(fieldTag.isDate){
			this.resetDateField();
		}else if(fieldTag.isMasked){
			this.resetMaskField();
		}else if(fieldTag.isRepeat || fieldTag.isLabel){
			// nothing to reset
		}else{
			this.resetText();
		}
		
		lastIndex = -1;
		
		if (enable != 0) {
			setEnabled(false);			
		}
	}

	public boolean hasChoice(String value) {
		return ((CustomChoiceField) valueView).hasChoice(value);
	}
	
	/**
	 * Like getMultiChoices: when a display map is present and id is false, the current choice is
	 * mapped through it, and a missing entry gives null.
	 */
	public String getChoiceText(boolean id) {
		return (displayMap != null && !id)
			? (String) displayMap.get(((CustomChoiceField) valueView).getCurrentChoice())
			: ((CustomChoiceField) valueView).getCurrentChoice();
	}

	/**
	 * Empty here; resetByTag calls it for checkbox fields.
	 */
	public void refreshHook() {
		
	}

	public void clearFieldHook() {

	}
	
	/**
	 * Restores the constructor's initial text, or clears the field through setText when there was
	 * none.
	 */
	public void resetText() {
		if (initialText != null) {
			((BaseEditText) valueView).setText(initialText);
		} else {
			setText("");
		}
	}
	
	public Vector getCheckedValues(boolean b) {
		return null;
	}	

	public void resetChoice(){
		((CustomChoiceField) valueView).resetChoice();
	}

	public String getRawText(boolean b) {
		return null;
	}

	public boolean isChoiceSet() {
		return ((CustomChoiceField) valueView).isChoiceSet();
	}

	/**
	 * Long.MIN_VALUE means unset and gives "". Modes 2, 3 and 4 give date, time, or both joined by
	 * "T", with unpadded fields ("yyyy-M-d", "H:m:s"); any other mode also gives "".
	 */
	public String getDate() {
		CustomDateTimeField dateTimeField = (CustomDateTimeField) valueView;

		StringBuffer dateBuf = new StringBuffer();
		long d1 = dateTimeField.getDate();
		
		// don't return anything if value is not set
		if (d1 != Long.MIN_VALUE) {
			switch (dateTimeField.getMode()) {
			case 2:		// date
				dateBuf.append(MiscUtils.formatDate(d1, "yyyy-M-d", true));
				break;
			case 3:		// time
				dateBuf.append(MiscUtils.formatDate(d1, "H:m:s", true));
				break;
			case 4:		// date and time
				dateBuf.append(MiscUtils.formatDate(d1, "yyyy-M-d" + "T" + "H:m:s", true));
				break;
			}
		}
		
		return dateBuf.toString();
	}
	
	/**
	 * Unlike getDate, this returns null when the date is unset or the mode is not 2, 3 or 4; mode
	 * 4 joins the date and time parts with two spaces.
	 */
	public String getDateHTML() {
		CustomDateTimeField cDateTimeField = (CustomDateTimeField) getField();
		if (cDateTimeField.getDate() != Long.MIN_VALUE)	{
			switch(cDateTimeField.getMode()){
			case 2: 
				return cDateTimeField.getDateFieldHTML();
			case 3:
				return cDateTimeField.getTimeFieldHTML();
			case 4:
				return (cDateTimeField.getDateFieldHTML() +"  "+cDateTimeField.getTimeFieldHTML());
			}
		}
		return null;
	}

	public long getDateLong() {
		CustomDateTimeField dateTimeField =  (CustomDateTimeField) getField();
		return dateTimeField.getDate();
	}

	public List getDropDownList() {
		return ((CustomChoiceField)valueView).getDropDownList();
	}
	
	public Vector getDropDownVectorChanges() {
		return ((CustomChoiceField)valueView).getDropDownVectorChanges();
	}
	
	public LinkedHashMap getDropDownVectorMap() {
		return ((CustomChoiceField)valueView).getDropDownVectorMap();
	}

	/**
	 * A container built by the plain constructor has no valueView. For it, the first nested
	 * CustomField supplies its own value view, or its first child if it has none; label and
	 * separator children are skipped, and the first other child is returned.
	 */
	public View getField() {
		if (valueView != null) {
			return valueView;
		}

		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			
			if (child instanceof CustomField) {
				CustomField field = (CustomField) child;
				
				if (field.valueView != null) {
					return field.valueView;
				} else {
					return field.getChildAt(0);
				}
			} else if (!(child instanceof CustomLabelField || child instanceof Separator)) {
				return child;
			}
		}
		
		return null;
	}
	
	/**
	 * A nested field with a null label falls through to "" without checking labelField. setLabel
	 * changes only the label view's text, so this still returns the constructor's label.
	 */
	public String getLabel() {
		if (label != null) {
			return label;
		} else if (this.getChildAt(0) instanceof CustomField) {
			if (((CustomField) this.getChildAt(0)).label != null) {
				return ((CustomField) this.getChildAt(0)).label;
			}
		} else if(labelField != null) {
			return labelField.getText().toString();
		}
		
		return "";
	}
	
	/**
	 * Throws NullPointerException when the field was built without a label.
	 */
	public int getLabelWidth() {
		return labelField.getLabelWidth();
	}
	
	public String getMask() {
		return getMaskValue(false);
	}
	
	/**
	 * No tag gives 0; offsetEnabled or the tag's isLarge or isOffset flag gives maxOffset (15
	 * unless set); otherwise 0.
	 */
	public int getMaxOffset() {
		FieldTag tag = (FieldTag) this.getTag();
		
		if (tag == null) {
			return 0;
		} else if (offsetEnabled || tag.isLarge || tag.isOffset) {
			return maxOffset;
		}
		
		return 0;
	}

	public int getSelectedIndex() {
		return ((CustomChoiceField)valueView).getSelectedIndex();
	}
	
	public Vector getSelectedIndexes() {
		return ((CustomChoiceField)valueView).getSelectedIndexes();
	}
	
	public int getSize() {
		return ((CustomChoiceField)valueView).getSize();
	}

	public String getText() {
		return ((BaseEditText) valueView).getText().toString();
	}
	
	public void onFieldReset() {
		
	}
	
	/**
	 * Checkbox fields focus their first box and radio pairs their first button;
	 * returns false only when there is no field view.
	 */
	public boolean requestFieldFocus() {
		View fieldView = getField();
		
		if (fieldView != null) {
			if (fieldView instanceof CustomCheckboxField) {
				((CustomCheckboxField)fieldView).focusFirst();
			} else if (fieldView instanceof RadioButtonPairField) {
				((RadioButtonPairField)fieldView).focusFirst();
			} else {
				// Any other view just receives a standard focus request.
				fieldView.requestFocus();
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reports the flag from this wrapper's last setEnabled call, not the state of the inner views.
	 */
	@Override
	public boolean isEnabled() {
		return enabledState;
	}

	
	/**
	 * Repeat tags never count as filled; every non-choice tag is read through a FilteredEditField
	 * cast.
	 */
	public boolean isFieldFilled() {
		FieldTag ft = (FieldTag) this.getTag();
		
		if (ft.isRepeat) {
			return false;
		} else if (ft.isChoice) {
			return ((CustomChoiceField) getField()).isFilled();
		}
		
		return ((FilteredEditField) getField()).isFilled();
	}
	
	/**
	 * Same dispatch as isFieldFilled: repeats report no changes, and all non-choice tags are cast
	 * to FilteredEditField.
	 */
	public boolean hasChanges() {
		FieldTag ft = (FieldTag) this.getTag();
		
		if (ft.isRepeat) {
			return false;
		} else if (ft.isChoice) {
			return ((CustomChoiceField) getField()).hasChanges();
		}
		
		return ((FilteredEditField) getField()).hasChanges();
	}
	
	
	public void setCheckedBoxes(Vector values) {
	}	
	
	public void setChoices(Vector newChoices) {
		((CustomChoiceField)valueView).setChoices(newChoices);
	}
	
	public void setCustomEditField(String value, boolean selected) {
		((CustomChoiceField)valueView).setCustomEditField(value, selected);
	}
	
	public void setDate(long date) {
		((CustomDateTimeField) valueView).setDate(date);
	}
	
	/**
	 * The choice check sits outside the else-if chain, so a choice view is marked even if it also
	 * matches a later type. This class's own dirty field is not changed here.
	 */
	public void setDirty(boolean dirty) {
		View field = getField();
		
		if (field != null) {
			if (field instanceof CustomChoiceField) {
				((CustomChoiceField) field).setDirty(dirty);
			}
			
			if (field instanceof BaseEditText) {
				((BaseEditText) field).setDirty(dirty);
			} else if (field instanceof CustomCheckboxField) {
				((CustomCheckboxField) field).setDirty(dirty);
			} else if (field instanceof CustomDateTimeField) {
				((CustomDateTimeField) field).setDirty(dirty);
			} else if (field instanceof RadioButtonPairField) {
				((RadioButtonPairField) field).setDirty(dirty);
			} else if (field instanceof MaskField) {
				((MaskField) field).setDirty(dirty);
			}
		}
	}
	
	/**
	 * The flag is stored first so that isEnabled reflects the call, and then this view and its
	 * descendants are updated.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		enabledState = enabled;
		super.setEnabled(enabled);
		setChildrenEnabled(this, enabled);
	}

	/**
	 * Does not descend into a nested CustomField by itself; calling setEnabled on one runs its
	 * override, which handles its own subtree.
	 */
	static void setChildrenEnabled(ViewGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup && !(child instanceof CustomField)) {
				setChildrenEnabled((ViewGroup) child, enabled);
			}
		}
	}

	/**
	 * Does nothing for an empty group.
	 */
	static void focusFirstChild(ViewGroup group) {
		if (group.getChildCount() > 0) {
			group.getChildAt(0).requestFocus();
		}
	}
	
	/**
	 * An explicit fView takes priority over getField(). The tag flags pick the cast;
	 * GradientButton is matched by type, and label or repeat fields get no listener.
	 */
	public void setFieldChangeListener(View fView, FieldChangeListener fcl) {
		View fieldView = (fView != null ? fView : getField());
		
		if (fieldView != null) {
			FieldTag ft = (FieldTag) this.getTag();
			
			if (ft.isChoice) {
				((CustomChoiceField) fieldView).setFieldChangeListener(fcl);
			} else if (ft.isCheckBox) {
				((CustomCheckboxField) fieldView).setFieldChangeListener(fcl);
			} else if (ft.isRadio) {
				((RadioButtonPairField) fieldView).setFieldChangeListener(fcl);
			} else if (ft.isDate) {
				((CustomDateTimeField) fieldView).setFieldChangeListener(fcl);
			} else if (ft.isMasked) {
				((MaskField) fieldView).setFieldChangeListener(fcl);
			} else if (fieldView instanceof GradientButton) {
				((GradientButton) fieldView).setFieldChangeListener(fcl);
			} else if (!(ft.isLabel || ft.isRepeat)) {
				((BaseEditText) fieldView).setFieldChangeListener(fcl);
			}
		}
	}
	
	public void setFieldChangeListener(FieldChangeListener fcl) {
		this.setFieldChangeListener(null, fcl);
	}
	
	public void setFieldColor() {
		((FilteredEditField)valueView).setBackgroundResource(0);
	}
	
	public void setFilter(com.sollaren.ui.filtering.CharFilterKeyListener fh) {
		((FilteredEditField)valueView).setFilter(fh);
	}
	
	/**
	 * valueView's parent is read before the null check, so valueView must already be set and
	 * attached. The new view takes the old one's position in the same parent.
	 */
	public void setGenericField(View newField) {
		ViewGroup parent = (ViewGroup) valueView.getParent();
		
		int index = 0;
		
		if (valueView != null) {
			index = parent.indexOfChild(valueView);
			parent.removeView(valueView);
		}
		
		valueView = newField;
		parent.addView(valueView, index);
	}
	/**
	 * Changes only the label view's text, not the label field that getLabel returns.
	 */
	public void setLabel(String label) {
		labelField.setText(label);
	}
	
	/**
	 * Fixes the label view's pixel width so value views in stacked fields line up; it needs a
	 * label view.
	 */
	public void setLabelOffset(int offset) {
		labelOffset = offset;
		labelField.setWidth(offset);
	}
	
	public void setMaskFilter(com.sollaren.ui.filtering.FilterHolder fh) {
		((FilteredEditField)valueView).setFilter(fh);
	}	
	
	public void setMaxOffset(int num) {
		maxOffset = num;
	}
	
	public void setRadioIndex(String index){

	}

	public void setReadOnly() {
		((FilteredEditField) valueView).setClickable(false);
		((FilteredEditField) valueView).setFocusable(false);		
	}
	
	public void setResultHint() {
		((FilteredEditField) valueView).setHint("Result");
	}
	
	public void setRightAlign() {
		((FilteredEditField) valueView).setGravity(Gravity.RIGHT);
	}

	public void setSecure() {
		((FilteredEditField) valueView).setSecure();
	}
	
	public void setSelectedIndexes(Vector values) {
		((CustomChoiceField) valueView).setSelectedIndexes(values);
	}
	
	/**
	 * Only stores the flag; a layout that has already been built is not changed.
	 */
	public void setSurroundLabel(boolean label) {
		surroundLabel = label;
	}
	
	public void setText(String message) {
		((BaseEditText) valueView).setTextEx(message);
	}
	
	public boolean isBlank() {
		return !isFieldFilled();
	}

	/**
	 * The value as text: a masked value through the mask, a radio or choice value, or the text.
	 */
	public String getValueText(boolean b) {
		// Type checks run in this order and the first match decides; a view of none of these
		// types, or no view, gives "".
		View v = getField();
		if (v instanceof MaskField) return ((MaskField) v).getRawText(b);
		if (v instanceof RadioButtonPairField) return ((RadioButtonPairField) v).getValue();
		if (v instanceof CustomChoiceField) return ((CustomChoiceField) v).getCurrentChoice();
		if (v instanceof BaseEditText) return ((BaseEditText) v).getText().toString();
		return "";
	}

	/**
	 * True only for a choice view whose keywordMode is set.
	 */
	public boolean isEmailField() {
		View v = getField();
		return v instanceof CustomChoiceField && ((CustomChoiceField) v).keywordMode;
	}

	/**
	 * Returned by getMaxOffset only when offsets apply; setMaxOffset replaces it.
	 */
	int maxOffset = 15;

}
