/*
 * Keeps every FieldValueRecord in one static vector, which the single instance loads from the
 * record store named "FieldValues" when the class is initialized. Lookups scan the vector linearly
 * by id or by task id. Callers that change the vector call refreshRecordCount, which saves through
 * the base store using the current record count. The header holds one int that is read in and
 * written back, and each record is written through FieldValueRecord.writeTo.
 */
package com.sollaren.data;

import com.sollaren.ui.activity.BaseFieldsActivity;
import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * Singleton holding a list of FieldValueRecords, which contain the form field values of tasks.
 */

public class FieldValueStore extends RecordStore
{
    /**
     * Declared above instance so that its null initializer runs before the constructor assigns the
     * list. Static initializers run in textual order, so placing instance first would reset
     * records to null.
     */
    public static Vector records = null;
    public static int UNSET = -1;
    public static int INVALID = -2;
    public static int ZERO = 0;

    //defeat instantiation
    private FieldValueStore()
    {
        // records is created before readStore because readRecord appends to it.
        super("FieldValues", "4");
        records = new Vector();
        readStore();
    }

    public static FieldValueStore getInstance()
    {
        return instance;
    }

    private static FieldValueStore instance = new FieldValueStore();

    /**
     * Read in readHeader and written back unchanged by writeHeader; no shown method alters it.
     */
    private int fieldSetModTime = 0;

    /**
     * Returns the first record whose id matches; findAllById covers ids that occur more than once.
     */
    public static FieldValueRecord findById(long id)
    {
        for (int i=0;i<records.size();i++)
            if (((FieldValueRecord)records.elementAt(i)).id == id)
                return (FieldValueRecord)records.elementAt(i);
        return null;

    }

    /**
     * Matches on taskId rather than id, and because the loop does not stop early, the last
     * matching record is removed. Only the in-memory list changes; this method does not save the
     * store.
     */
    public static boolean removeById(long id, boolean removerBinaryFiles)
    {
        boolean found = false;
        FieldValueRecord rec = null;
        for (int i=0;i<records.size();i++)
        {
            rec = ((FieldValueRecord)records.elementAt(i)).taskId == id ? ((FieldValueRecord)records.elementAt(i)) : rec;
        }

        if (rec != null)
        {
            // Binary files of form fields, sections and every repeat group are deleted before the
            // record leaves the list; rows and repeat rows are not passed to deleteBinaryFiles.
            if (removerBinaryFiles == true)
            {
                // Delete any binary files associated with the task before we delete the task.
                if (rec.formFields != null)
                {
                    BaseFieldsActivity.deleteBinaryFiles(rec.formFields);
                }
                if (rec.sections != null)
                {
                    BaseFieldsActivity.deleteBinaryFiles(rec.sections);
                }
                if (rec.repeatGroups != null)
                {
                    int n = rec.repeatGroups.size();
                    for (int i = 0; i < n; i++)
                    {
                        Vector stillToDelete = (Vector) rec.repeatGroups.elementAt(i);
                        if (stillToDelete != null)
                        {
                            BaseFieldsActivity.deleteBinaryFiles(stillToDelete);
                        }
                    }
                }
            }

            records.removeElement(rec);
            found = true;

        }

        return found;

    }

    // Returns every record with the given id, or null if there is none.
    public static Vector findAllById(long id)
    {
        Vector retval = new Vector();
       
        for (int i=0;i<records.size();i++)
            if (((FieldValueRecord)records.elementAt(i)).id == id) 
                retval.addElement((FieldValueRecord)records.elementAt(i));
        return retval.size() > 0 ? retval : null; 
    }

    public static FieldValueRecord findByTaskId(long id)
    {
    	for (int i=0;i<records.size();i++)
    		if (((FieldValueRecord)records.elementAt(i)).taskId == id)
    			return (FieldValueRecord)records.elementAt(i);
    	return null;

    }

    public void refreshRecordCount()
    {
        super.saveStore(records.size());
    }

    @Override
    protected void readHeader(DataInputStream dataInputStream)
            throws IOException
    {
        fieldSetModTime = dataInputStream.readInt();
        DebugLog.log("FieldValueStore taskFieldSetModTime: "+String.valueOf(fieldSetModTime));
    }

    @Override
    protected void writeHeader(DataOutputStream dataOutputStream)
            throws IOException
    {
        dataOutputStream.writeInt(fieldSetModTime);
    }

    /**
     * index is one-based: index 1 writes element 0 of records.
     */
    @Override
    protected void writeRecord(int index, DataOutputStream dataOutputStream)
            throws IOException
    {
        ((FieldValueRecord)records.elementAt(index - 1)).writeTo(dataOutputStream);
    }

    public Vector getRecords()
    {
        return records;
    }

    @Override
    protected boolean readRecord(DataInputStream dataInputStream)
            throws IOException
    {
        DebugLog.log("Reading field value store record");
        FieldValueRecord rec = new FieldValueRecord();
        rec.readFrom(dataInputStream);
        records.addElement(rec);

        DebugLog.log("Finished reading field value store record: " + String.valueOf(rec.id) + " " + rec.name);
        
        return true;
    }

    @Override
    public void deleteStore()
    {
        // The list is emptied before the base deletion, so lookups made afterwards find nothing.
        FieldValueStore instance = getInstance();
        instance.records.removeAllElements();
        super.deleteStore();
    }

}
