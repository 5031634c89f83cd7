package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TimekeepingEntry
{
	public int startTime = -1;
	public int stopTime = -1;
	public int kind = 0;
	public int flags = 0;
	
	/**
	 * Field order on the stream is start, kind, stop, flags. readFrom and writeTo must stay in
	 * step.
	 */
	public void readFrom(DataInputStream in) throws IOException
	{
		startTime = in.readInt();
		kind = in.readInt();
		stopTime = in.readInt();
		flags = in.readInt();
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(startTime);
		out.writeInt(kind);
		out.writeInt(stopTime);
		out.writeInt(flags);
	}
}
