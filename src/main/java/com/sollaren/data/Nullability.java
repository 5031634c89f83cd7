/*
 * Renders nullability as SQL: FALSE gives "not null", TRUE gives "null".
 */
package com.sollaren.data;

public enum Nullability
{
	TRUE,
	FALSE;
	
	public String toString()
	{
		return ordinal() == FALSE.ordinal() ? "not null" : "null";
	}
}
