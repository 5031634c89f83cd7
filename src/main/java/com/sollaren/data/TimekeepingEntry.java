package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TimekeepingEntry
{
	public int startKind = -1;
	public int stopKind = -1;
	public int startTime = 0;
	public int stopTime = 0;
	
	/**
	 * Field order on the stream is startKind, startTime, stopKind, stopTime. readFrom and writeTo
	 * must stay in step.
	 */
	public void readFrom(DataInputStream in) throws IOException
	{
		startKind = in.readInt();
		startTime = in.readInt();
		stopKind = in.readInt();
		stopTime = in.readInt();
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(startKind);
		out.writeInt(startTime);
		out.writeInt(stopKind);
		out.writeInt(stopTime);
	}
}
