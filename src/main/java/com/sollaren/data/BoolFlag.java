/*
 * Two-state flag; ColumnDef treats only TRUE as marking a column skipped.
 */
package com.sollaren.data;

public enum BoolFlag
{
	TRUE,
	FALSE
}
