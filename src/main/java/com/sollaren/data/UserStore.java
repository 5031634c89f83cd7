/*
 * Eagerly created singleton holding UserRecords from the "UserStore" record store, in a
 * SortableVector that uses this class as its ordering predicate. The header has no data. toString
 * lists the ids of selected users.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;
import com.sollaren.util.SortPredicate;
import com.sollaren.util.SortableVector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserStore extends RecordStore implements SortPredicate
{
    private static UserStore instance = new UserStore();
    public SortableVector sortedUsers = null;

    private UserStore()
    {
        super("UserStore", "1");
        // Built before readStore so that readRecord can append loaded users to it.
        sortedUsers = new SortableVector(this);
        readStore();
    }

    public static UserStore getInstance()
    {
        // return the current instance
        return instance;
    }

    @Override
    protected void writeRecord(int recordNumber, DataOutputStream out) throws IOException
    {
        // Record numbers start at 1, so record n is element n-1.
        UserRecord user = (UserRecord)sortedUsers.elementAt(recordNumber - 1);
        user.writeTo(out);
    }

    @Override
    protected void readHeader(DataInputStream in)
    {
    }

    @Override
    protected void writeHeader(DataOutputStream out)
    {
    }

    /* (non-Javadoc)
    * @see SortPredicate#compare(java.lang.Object, java.lang.Object)
    */
    @Override
    public boolean compare(Object o1, Object o2)
    {
        UserRecord cw1 = (UserRecord)o1;
        UserRecord cw2 = (UserRecord)o2;
        // True when o1's name sorts before o2's by String.compareTo, which is case-sensitive. A
        // null name on o1 throws.
        return cw1.name.compareTo(cw2.name) < 0;
    }

    public void updateCount()
    {
        // Saves one record per user in sortedUsers.
        super.saveStore(sortedUsers.size());
    }

    /* (non-Javadoc)
    * @see RecordStore#readRecord(java.io.DataInputStream)
    */
    @Override
    protected boolean readRecord(DataInputStream in) throws IOException
    {
        UserRecord wr = new UserRecord();
        wr.readFrom(in);
        sortedUsers.addElement(wr);
        return true;
    }

    public void clearAll()
    {
        DebugLog.log("Delete All Users");
        sortedUsers.removeAllElements();
        // Saves with zero records after emptying the list.
        updateCount();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        int count = sortedUsers.size();
        for (int i = 0; i < count; i++)
        {
            UserRecord userRecord = (UserRecord) sortedUsers.elementAt(i);
            if (userRecord.selected)
            {
                sb.append(userRecord.id).append('\u00a0');
            }
        }
        if (sb.length() > 0)
        {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
