package com.sollaren.ui.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;

import com.sollaren.ui.filtering.FilteredEditField;

import java.math.BigDecimal;

/**
 * Input held to a mask. A numeric mask has '9' for a digit, '.' for the decimal point and '*' to
 * repeat the preceding '9'; a literal in position 0 (such as '$') is shown but not stored. The
 * mask "US" takes a ten-digit phone number, shown as (___) ___-____. Text that does not fit the
 * mask is refused. A formula result is shown with the mask's number of decimals.
 */
public class MaskField extends FilteredEditField implements InputFilter {
	private final boolean phone;
	private String prefix = "";
	// -1: any number of digits
	private int intDigits = 0;
	// -1: no decimal point, -2: any number of decimals
	private int decimals = -1;
	private final String defaultValue;
	private boolean calculating = false;

	public MaskField(Context context, String mask, String defaultValue, boolean secure) {
		super(context);
		// Only the exact, case-sensitive "US" makes a phone field.
		phone = mask.equals("US");
		if (phone) {
			setInputType(InputType.TYPE_CLASS_PHONE);
			setHint("(___) ___-____");
		} else {
			parseMask(mask);
			// The decimal key is offered only when the mask has a point.
			setInputType(InputType.TYPE_CLASS_NUMBER | (decimals != -1 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
			setHint(mask);
		}
		setFilters(new InputFilter[] {this});
		if (secure) {
			setSecure();
		}
		this.defaultValue = defaultValue;
		reset();
	}

	private void parseMask(String mask) {
		int i = 0;
		// Only the first character can be a prefix; later literals are skipped. "$999.99" gives
		// prefix "$", three integer digits and two decimals.
		if (mask.length() > 0 && "9.*".indexOf(mask.charAt(0)) < 0) {
			prefix = mask.substring(0, 1);
			i = 1;
		}
		boolean inDecimals = false;
		for (; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (c == '9') {
				if (inDecimals) {
					if (decimals >= 0) decimals++;
				} else if (intDigits >= 0) {
					intDigits++;
				}
			} else if (c == '.') {
				inDecimals = true;
				decimals = 0;
			} else if (c == '*') {
				// A '*' after the point allows any number of decimals, before it any number of
				// integer digits. Later 9s then no longer count.
				if (inDecimals) decimals = -2; else intDigits = -1;
			}
		}
	}

	/**
	 * Whether the whole text fits the mask; partial input such as "12." does.
	 */
	public boolean fits(String text) {
		if (phone) {
			// A phone number holds digits only, up to ten.
			return text.matches("\\d{0,10}");
		}
		String whole = intDigits < 0 ? "\\d*" : "\\d{0," + intDigits + "}";
		String fraction = decimals == -1 ? "" : decimals == -2 ? "(\\.\\d*)?" : "(\\.\\d{0," + decimals + "})?";
		// "999.99" gives \d{0,3}(\.\d{0,2})?, so "12." fits and "1234" does not.
		return text.matches(whole + fraction);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Formula results skip the mask check.
		if (calculating) {
			return null;
		}
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// Returning the replaced span keeps the old text, refusing the edit; null accepts it.
		return fits(result) ? null : dest.subSequence(dstart, dend);
	}

	/**
	 * The value: for a phone, with literals the filled pattern, otherwise the digits; for a number
	 * the number as typed.
	 */
	public String getRawText(boolean withLiterals) {
		String text = getText().toString();
		if (phone && withLiterals) {
			StringBuilder sb = new StringBuilder("(___) ___-____");
			for (int i = 0, j = 1; i < text.length(); i++, j++) {
				// Skips ") " and "-" in the pattern: 5551234567 becomes (555) 123-4567.
				if (j == 4 || j == 5 || j == 9) j += (j == 4) ? 2 : 1;
				sb.setCharAt(j, text.charAt(i));
			}
			return sb.toString();
		}
		return text;
	}

	public void setValue(String value, boolean notify) {
		String text = value == null ? "" : value;
		if (phone) {
			// Only the digits are kept: "(555) 123-4567" is stored as 5551234567.
			text = text.replaceAll("[^0-9]", "");
		} else if (prefix.length() > 0 && text.startsWith(prefix)) {
			// The prefix is stripped: "$12.50" is stored as "12.50".
			text = text.substring(prefix.length());
		}
		if (notify) {
			setText(text);
		} else {
			setTextEx(text);
		}
	}

	/**
	 * Shows a formula result; null shows a calculation error.
	 */
	public void setCalcValue(BigDecimal value) {
		calculating = true;
		try {
			if (value == null) {
				setTextEx("");
				setHint("Calculation error");
			} else {
				// A fixed count of decimals is used as the scale; no point gives 0 (2.5 shows 3);
				// '*' keeps the value's own scale. Stripping can give a negative scale (100 gives
				// -2), hence max(scale, 0).
				int scale = decimals >= 0 ? decimals : decimals == -1 ? 0 : value.stripTrailingZeros().scale();
				setTextEx(value.setScale(Math.max(scale, 0), BigDecimal.ROUND_HALF_UP).toPlainString());
			}
		} finally {
			calculating = false;
		}
		// The listener is told of the result even though the text was set silently; dirty is not
		// set.
		if (changes.listener != null) {
			changes.listener.fieldChanged(this, 0);
		}
	}

	public void reset() {
		setValue(defaultValue, false);
		// Cleared after setValue, so the default does not count as a change.
		changes.dirty = false;
	}
}
