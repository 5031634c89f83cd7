/*
 * Singleton holding timekeeping entries, persisted as the "Timekeeping" record store through
 * RecordStore. The header carries status and activeIndex, and each record is one TimekeepingEntry.
 * The constructor loads everything with readStore, and updateCount saves using the current entry
 * count.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TimekeepingStore extends RecordStore
{
    private static TimekeepingStore instance = new TimekeepingStore();

    public int status = 0;
    public int activeIndex = 0;
    public TimekeepingEntry openEntry = null;
    public Vector entries = null;

    private TimekeepingStore()
    {
        super("Timekeeping", "2");
        // Created before readStore so that readRecord can append to it.
        entries = new Vector();
        readStore();
    }

    public static TimekeepingStore getInstance()
    {
        if (null == instance)
        {
            instance = new TimekeepingStore();
        }
        return instance;
    }

    @Override
    protected void writeRecord(int recordNumber, DataOutputStream out) throws IOException
    {
        // Record numbers start at 1, so record n maps to entries index n-1.
        TimekeepingEntry e = (TimekeepingEntry)entries.elementAt(recordNumber - 1);
        DebugLog.log("Saving: " + e.startKind + " " + e.stopKind);
        e.writeTo(out);
    }

    @Override
    protected void readHeader(DataInputStream in) throws IOException
    {
        // The read order (status, then activeIndex) must match writeHeader.
        status = in.readInt();
        activeIndex = in.readInt();
    }

    @Override
    protected void writeHeader(DataOutputStream out) throws IOException
    {
        out.writeInt(status);
        out.writeInt(activeIndex);
    }

    public void updateCount()
    {
        // Saves the header and one record per entry.
        super.saveStore(entries.size());
    }

    @Override
    protected boolean readRecord(DataInputStream in) throws IOException
    {
        TimekeepingEntry e = new TimekeepingEntry();
        DebugLog.log("Loading: " + e.startKind + " " + e.stopKind);
        e.readFrom(in);
        entries.addElement(e);
        // A stopKind of -1 marks a running entry. The last such entry loaded becomes openEntry.
        if (-1 == e.stopKind)
        {
            openEntry = e;
        }
        return true;
    }

    /**
     * Empties the list and saves, which leaves a store with zero records.
     */
    public void clearAll()
    {
        DebugLog.log("ES:Delete all");
        entries.removeAllElements();
        updateCount();
    }
}
