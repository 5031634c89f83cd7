/*
 * Empty type; FilteredEditField only stores an instance of it.
 */
package com.sollaren.ui.filtering;

public class FilterHolder {
}
