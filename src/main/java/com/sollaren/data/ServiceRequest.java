/*
 * Holds one service request and moves it three ways: read from a binary stream, written to a
 * binary stream, or parsed from an "s" XML element.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceRequest
{
	public long id = 0;
	public String name = "";
	public long taskSetId = 0;
	public int repeatTimer = 0;
	public int color = 0;
	
	/**
	 * The field order (long, UTF, long, int, int) must match writeTo exactly.
	 */
	public void readFrom(DataInputStream in) throws IOException
	{
		id = in.readLong();
		name = in.readUTF();
		taskSetId = in.readLong();
		repeatTimer = in.readInt();
		color = in.readInt();
		// Every successful read sets this shared static flag in WorkerStatusStore.
		WorkerStatusStore.hasStatuses = true;
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeLong(id);
		out.writeUTF(name);
		out.writeLong(taskSetId);
		out.writeInt(repeatTimer);
		out.writeInt(color);
	}
	
	public void parseXml(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// The parser must sit on <s>. nextText leaves it on each child's end tag, so nextTag steps
		// to the next child or to </s>.
		parser.require(XmlPullParser.START_TAG, null, "s");

		while (parser.nextTag() != XmlPullParser.END_TAG)
		{
			String name = parser.getName();
			String text = parser.nextText();
			DebugLog.log("<" + name + ">" + text);
			if (name.equals("rid"))
			{
				// Unlike the other numeric fields, a bad rid is not caught, and
				// NumberFormatException reaches the caller.
				id = Long.parseLong(text);
			}
			else if (name.equals("n"))       // name
			{
				this.name = text;
			}
			else if (name.equals("tid"))    // task set id
			{
				try {
					taskSetId = Long.parseLong(text);
				} catch (Exception e){
					DebugLog.log("FSR:Invalid taskSetID");
					taskSetId = 0;
				}
			}
			else if (name.equals("rt"))   // repeat timer
			{
				try {
					repeatTimer = Integer.parseInt(text);
				} catch (Exception e){
					DebugLog.log("FSR:Invalid repeatTimer");
					repeatTimer = 0;
				}
			}
			else if (name.equals("co"))   // color
			{
				try {
					color = Integer.parseInt(text);
				} catch (Exception e){
					DebugLog.log("FSR:Invalid color");
					color = 0;
				}
			}
			else
			{
				// Unknown children are logged and skipped.
				DebugLog.log(new StringBuffer("FSR:Not found ").append(name).append('=').append(text).toString());
			}
		}
		
		parser.require(XmlPullParser.END_TAG, null, "s");
	}
}
