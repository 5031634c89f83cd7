/*
 * Accepts or rejects a whole piece of input text for CharFilterKeyListener.
 */
package com.sollaren.ui.filtering;

public interface CharSequenceValidator {
	public boolean isValid(CharSequence symbols);
}
