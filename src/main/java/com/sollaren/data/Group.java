/*
 * Represents a named group with an enabled flag and a list of integer form ids. It reads and
 * writes itself in a binary layout: the name as UTF, the flag, an int count, and then that many
 * ints.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Group {

	public String  name = null;
	public boolean enabled = false;
	public Vector  formIds = new Vector();
	
	public Group(String name) 
	{
		if (name != null)
			this.name = name;
	}
	
	public void readFrom(DataInputStream in) throws IOException
	{
		name 	 = in.readUTF();
		enabled	 = in.readBoolean();
		int numIds = in.readInt();
		// Any existing ids are discarded first, so reading a group replaces its list instead of
		// adding to it.
		formIds.removeAllElements();
		for (int i=0; i < numIds;  i++)
		{
			int id = in.readInt();
			formIds.addElement(id);
		}
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		out.writeUTF(name);
		out.writeBoolean(enabled);
		int size = formIds.size();
		out.writeInt(size);
		for (int i=0; i < size; i++)
		{
			out.writeInt(((Integer) formIds.elementAt(i)).intValue());
		}
	}
	
}
