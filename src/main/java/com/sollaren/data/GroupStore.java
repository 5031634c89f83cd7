/*
 * Keeps the list of Group objects in a SortableVector, which uses this store's compare to order
 * groups by name. The list is persisted through RecordStore with a header holding revision. It is
 * built eagerly as a singleton and loaded during construction. toString combines the form ids of
 * all enabled groups into one string.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.sollaren.util.DebugLog;
import com.sollaren.util.SortPredicate;
import com.sollaren.util.SortableVector;

public class GroupStore extends RecordStore implements SortPredicate {

	private static GroupStore       instance = new GroupStore();
	public  SortableVector   groups = null;
	public  int   revision = 1;
	
	private GroupStore() 
	{
		super("GroupStore", "1");  
		groups = new SortableVector(this);
		readStore();
	}

	public static GroupStore getInstance() 
	{
		return instance;
	}
	
	
	@Override
	protected void readHeader(DataInputStream in) throws IOException
	{
		revision = in.readInt();		
	}
	
	@Override
	protected void writeHeader(DataOutputStream out) throws IOException 
	{
		out.writeInt(revision);
	}

	@Override
	protected void writeRecord(int index, DataOutputStream out) throws IOException 
	{
		// writeRecord receives 1-based indexes, so index 1 is element 0.
		Group group = (Group) groups.elementAt(index - 1);
		group.writeTo(out);
	}
	
	@Override
	protected boolean readRecord(DataInputStream in) throws IOException 
	{
		Group group = new Group(null);
		group.readFrom(in);
		groups.addElement(group);
		return true;
	}
	
	public void deleteAll(boolean save)
	{
		DebugLog.log("Delete All Groups");
		groups.removeAllElements();
		if (save)
			saveAll();
	}

	@Override
	public boolean compare(Object obj1, Object obj2) {
		// Returns true when the first group's name comes before the second's under case-sensitive
		// String.compareTo.
		return ((Group) obj1).name.compareTo(((Group) obj2).name) < 0;
	}
	
	public void saveAll() {
		super.saveStore(groups.size());
	}
	
	@Override
	public String toString()
	{
		Vector formIds = new Vector();
		int size = groups.size();
		for (int i=0; i < size; i++)
		{
			Group group = (Group) groups.elementAt(i);
			if (group.enabled)
			{
				int formIdsCount = group.formIds.size();
				for (int j=0; j < formIdsCount; j++)
				{
					formIds.addElement(group.formIds.elementAt(j));
				}
			}
		}
		// Take out duplicates
		for (int i= formIds.size() - 1; i >= 0; i--)
		{
			// indexOf finds the first position of an id, so every later copy is removed and the
			// first one is kept. Walking backwards keeps the positions not yet checked valid.
			if (formIds.indexOf(formIds.elementAt(i)) != i)
			{
				formIds.removeElementAt(i);
			}
		}
		StringBuffer buff = new StringBuffer();
		int formIdCount = formIds.size();
		for (int i=0; i < formIdCount; i++)
		{
			// Ids are joined with no-break spaces (U+00A0), and the separator after the last id is
			// removed below. Example: enabled groups holding 3, 5 and 5, 7 produce 3, 5 and 7 with
			// a no-break space between each.
			buff.append(formIds.elementAt(i)).append('\u00a0');
		}
		if (buff.length() > 0)
		{
			buff.deleteCharAt(buff.length() - 1);
		}
		return buff.toString();
	}
}
