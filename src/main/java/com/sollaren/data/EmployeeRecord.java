/*
 * Holds one named person's punch state (a status code, a start time and a last-punch time) plus
 * two lists of Integer event times. It reads and writes that state in a fixed binary order: the
 * UTF name, three ints, then each list as a count followed by that many ints, so readFrom and
 * writeTo must stay in step.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EmployeeRecord {
    public String name;
    public int status;
    public int startTime;
    public int lastPunch;
    public Vector timeEvents;
    public Vector breakEvents;
    
    public EmployeeRecord(String s) {
	name = null;
	status = 0;
	startTime = 0;
	lastPunch = 0;
	timeEvents = new Vector();
	breakEvents = new Vector();
	name = s;
    }
    
    /**
     * Appends to the existing lists rather than replacing them, so it expects a freshly built
     * record; a count of zero or less reads no elements for that list.
     */
    public void readFrom(DataInputStream datainputstream) throws IOException {
	name = datainputstream.readUTF();
	status = datainputstream.readInt();
	startTime = datainputstream.readInt();
	lastPunch = datainputstream.readInt();
	int i = datainputstream.readInt();
	if(i > 0) {
	    for(int k = 0; k < i; k++)
		timeEvents.addElement(new Integer(datainputstream.readInt()));
	    
	}
	i = datainputstream.readInt();
	if(i > 0) {
	    for(int l = 0; l < i; l++)
		breakEvents.addElement(new Integer(datainputstream.readInt()));
	    
	}
    }
    
    public void writeTo(DataOutputStream dataoutputstream) throws IOException {
	dataoutputstream.writeUTF(name);
	dataoutputstream.writeInt(status);
	dataoutputstream.writeInt(startTime);
	dataoutputstream.writeInt(lastPunch);
	dataoutputstream.writeInt(timeEvents.size());
	int i = timeEvents.size();
	for(int j = 0; j < i; j++)
	    dataoutputstream.writeInt(((Integer) timeEvents.elementAt(j)).intValue());
	
	dataoutputstream.writeInt(breakEvents.size());
	int k = breakEvents.size();
	for(int l = 0; l < k; l++)
	    dataoutputstream.writeInt(((Integer) breakEvents.elementAt(l)).intValue());
	
    }
}
