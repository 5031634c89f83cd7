/*
 * Edits are filtered by bit flags in mode: 0x10 admits digits and '.', 2 digits, 1 ASCII letters,
 * 4 space characters and 8 symbols. With strictSymbols the symbols come from a fixed list;
 * otherwise isSymbol decides. filter strips rejected characters from each edit, and getInputType
 * chooses the keyboard from the same mode.
 */
package com.sollaren.ui.filtering;

import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.TextKeyListener;

public class CharFilterKeyListener extends TextKeyListener implements InputFilter {
	private byte mode = 0;
	private CharSequenceValidator validator = null;
	private boolean strictSymbols;

	public CharFilterKeyListener(byte mode) {
		this(mode, false);
	}

	public CharFilterKeyListener(byte mode, boolean strictSymbols) {
		super(TextKeyListener.Capitalize.SENTENCES, false);
		this.mode = mode;
		this.strictSymbols = strictSymbols;
	}

	public boolean isSymbol(char c) {
		// Covers ASCII punctuation between the digit and letter blocks, plus U+0080 to U+00FF; '#'
		// passes through the '!'..'/' range.
		return (c >= '!' && c <= '/') || (c >= ':' && c <= '@') || (c >= '[' && c <= '`') || (c >= '{' && c <= '~') || (c >= '\u0080' && c <= '\u00ff');
	}

	public boolean isAllowed(char c) {
		// Flags combine by OR, so mode 3 admits digits and ASCII letters. 'é' fails because of the
		// c < 128 test.
		return ((mode & 0x10) > 0 && (Character.isDigit(c) || c == '.')) || ((mode & 2) > 0 && Character.isDigit(c)) || ((mode & 1) > 0 && Character.isLetter(c) && c < 128) || ((mode & 4) > 0 && Character.isSpaceChar(c)) || ((mode & 8) > 0 && ((strictSymbols && "+-*/=#.?!@&_(){}[]%$^|\\~".indexOf(c) > -1) || (!strictSymbols && isSymbol(c))));
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// A validator that rejects the whole source discards the edit by returning an empty
		// replacement.
		if (this.validator != null && !this.validator.isValid(source)) {
			return "";
		}
		// keep the double space instead of the keyboard's automatic ". "
		if ((mode & 1) > 0 && source.length() == 2 && source.toString().equals(". ")) {
			return new SpannableStringBuilder("  ");
		}

		int i = start;

		// Stops at the first rejected character, so i == end means every character passed.
		for (i = start; i < end; i++) {
			if (!isAllowed(source.charAt(i)))
				break;
		}

		// Returning null tells the framework to keep the source unchanged.
		if (i == end) {
			// It was all OK.
			return null;
		}

		if (end - start == 1) {
			// It was not OK, and there is only one char, so nothing remains.
			return "";
		}

		SpannableStringBuilder sb = new SpannableStringBuilder(source, start, end);
		if (source instanceof Spanned) {
			TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sb, 0);
		}
		i -= start;
		start = 0;
		end = sb.length();

		// Deleting from the end backwards keeps the indexes still to be visited from shifting.
		for (int j = end - 1; j >= i; j--) {
			if (!isAllowed(source.charAt(j))) {
				sb.delete(j, j + 1);
			}
		}

		return sb;
	}

	@Override
	public int getInputType() {
		// The phone keypad is used when 0x10 is set or the mode is exactly 2. Mode 3 gets a text
		// keyboard, and mode 0 yields input type 0.
		if ((mode & 0x10) > 0 || mode == 2) {
			return InputType.TYPE_CLASS_PHONE;
		}
		return mode > 0 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0;
	}
}
