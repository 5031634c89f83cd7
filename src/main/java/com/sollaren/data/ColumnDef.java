package com.sollaren.data;

import java.util.Locale;

/**
 * One column of a table schema. sinceVersion is the table version that added the column, and
 * upgradeTable uses it to decide which columns to copy.
 */
class ColumnDef
{
	private int sinceVersion;
	private String name;
	private ColumnType type;
	private Nullability nullability;
	private BoolFlag skipFlag;
	private Object defaultValue;
	
	public ColumnDef(int sinceVersion, String name, ColumnType type, Nullability nullability)
	{
		this(sinceVersion, name, type, nullability, null);
	}

	public ColumnDef(int sinceVersion, String name, ColumnType type, Nullability nullability, Object defaultValue)
	{
		this.sinceVersion = sinceVersion;
		this.name = name;
		this.type = type;
		this.nullability = nullability;
		this.defaultValue = defaultValue;
	}
		
	public int getSinceVersion()
	{
		return this.sinceVersion;
	}

	/**
	 * skipFlag is never assigned in this class, so it stays null and this returns false.
	 */
	public boolean isSkipped()
	{
		return this.skipFlag == BoolFlag.TRUE;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Produces "name type nullability [default x]," with a trailing comma that createTable relies
	 * on. Defaults of other types emit " default " with no value.
	 */
	public String toString()
	{	
		StringBuffer sb = new StringBuffer(String.format("%s %s %s", name, type.toString(), nullability.toString()));
		if (null != defaultValue)
		{
			sb.append(" default ");
			if (defaultValue instanceof String)
				sb.append(String.format("'%s'", defaultValue.toString()));
			else if (defaultValue instanceof Integer || defaultValue instanceof Long)
				sb.append(String.format(Locale.ROOT, "%d", defaultValue));
		}
		sb.append(',');
		return sb.toString();
	}
}
