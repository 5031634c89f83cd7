/*
 * Maps column kinds to the SQLite type words that ColumnDef.toString writes into create-table
 * statements.
 */
package com.sollaren.data;

public enum ColumnType
{
	PRIMARY_KEY,
	INT,
	LONG,
	TEXT,
	BLOB;
	
	public String toString()
	{
		return
		ordinal() == PRIMARY_KEY.ordinal() ? 
		"integer primary key" :
		ordinal() == INT.ordinal() ?
		"integer" :
		ordinal() == TEXT.ordinal() ?
		"text" : "blob";
	}
}
