package com.sollaren.ui.activity;

/**
 * StringIntPair holds a string and an integer value
 *
 */
class StringIntPair {
	/**
	 * Label shown for the value.
	 */
	public String name;
	public int value;

	public StringIntPair(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
