/*
 * Serializes one task's form data to and from a data stream in a fixed order: id, name, locked,
 * tagged values, child rows, form fields, sections, four ints, repeat rows, repeat groups, and
 * then three Java-serialized objects. readFrom and writeTo must keep exactly the same order, since
 * nothing in the stream marks where one section ends. Child rows and field records are handed to
 * ChildTaskRec and StoreRecord, and each of those reads and writes its own part of the record.
 */
package com.sollaren.data;

import com.sollaren.util.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Record holding a task's form field values, exposed as public fields.
 * Reading appends to the existing vectors.
 */

public class FieldValueRecord
{
    public long id = 0;
    public String name;
    public boolean locked;
    /**
     * Each element is an Integer, Long, String or Vector of Strings; these are the only kinds the
     * tagged encoding in readFrom and writeTo can carry.
     */
    public Vector values = new Vector();
    public Vector rows = new Vector();
    public Vector sections = new Vector();
    public Vector formFields = new Vector();
    /**
     * A Vector of Vectors of ChildTaskRec, with one inner Vector per repeat row.
     */
    public Vector repeatRows = new Vector();
    /**
     * A Vector of Vectors of StoreRecord, with one inner Vector per repeat group.
     */
    public Vector repeatGroups = new Vector();
    public int taskId, tabIndex, duration, groupIndex;
    public FormScreen formula;
    /**
     * extras and properties, like formula, start as null and are filled only by the object-stream
     * part of readFrom.
     */
    public Vector extras;
    public Hashtable properties;

    /**
     * Truncated or malformed binary sections raise IOException. Failures in the trailing
     * object-stream part are swallowed, leaving formula, extras and properties as they were.
     */
    public void readFrom(DataInputStream stream) throws IOException
    {
        id = stream.readLong();
        name = stream.readUTF();
        locked = stream.readBoolean();

        int count = stream.readInt();

        for (int i = 0; i < count; i++)
        {
            // Tags are 0 for Integer, 1 for a count-prefixed list of Strings, 2 for String and 3
            // for Long. Any other tag adds no element and reads no payload, so the rest of the
            // stream would then be read from the wrong position.
            switch (stream.readInt())
            {
                case 0:
                    values.addElement(new Integer(stream.readInt()));
                    break;

                case 1:
                    int nValues = stream.readInt();
                    Vector multiValue = new Vector();
                    for (int j = 0; j < nValues; j++)
                        multiValue.addElement(stream.readUTF());

                    values.addElement(multiValue);
                    break;

                case 2:
                    values.addElement(stream.readUTF());
                    break;

                case 3:
                    values.addElement(new Long(stream.readLong()));
                    break;
            }
        }

        count = stream.readInt();

        for (int i = 0; i < count; i++)
        {
            ChildTaskRec child = new ChildTaskRec();
            child.readFrom(stream);
            rows.addElement(child);
        }

        // Form fields come before sections here and in writeTo; swapping the order on only one
        // side would mix the two lists.
        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
            StoreRecord rec = new StoreRecord();
            rec.readFrom(stream);
            formFields.addElement(rec);
        }

        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
            StoreRecord rec = new StoreRecord();
            rec.readFrom(stream);
            sections.addElement(rec);
        }

        this.taskId = stream.readInt();
        this.tabIndex = stream.readInt();
        this.duration = stream.readInt();
        this.groupIndex = stream.readInt();


        // Each repeat row has its own element count first. For example, outer count 2, then 3 and
        // three records, then 1 and one record, gives two inner Vectors of sizes 3 and 1.
        count = stream.readInt();
        for (int i = 0; i < count; i++)
        {
            int subCount = stream.readInt();
            Vector row = new Vector();
            for (int j = 0; j < subCount; j++)
            {
                ChildTaskRec child = new ChildTaskRec();
                child.readFrom(stream);
                row.addElement(child);
            }
            repeatRows.addElement(row);
        }

        count = stream.readInt();

        for (int i = 0; i < count; i++)
        {
            int subCount = stream.readInt();
            Vector group = new Vector();
            for (int j = 0; j < subCount; j++)
            {
                StoreRecord rec = new StoreRecord();
                rec.readFrom(stream);
                group.addElement(rec);
            }
            repeatGroups.addElement(group);
        }

        try
        {
            // The object stream wraps the same underlying stream and first reads its own stream
            // header, so it pairs only with the ObjectOutputStream that writeTo creates.
            ObjectInputStream oos = new ObjectInputStream(stream);
            formula = (FormScreen) oos.readObject();
            extras = (Vector) oos.readObject();
            properties = (Hashtable) oos.readObject();
        }
        catch (Exception e)
        {}
    }

    /**
     * name must not be null, because writeUTF rejects null, and each String must encode to at most
     * 65535 bytes in modified UTF-8.
     */
    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeLong(id);
        out.writeUTF(name);
        out.writeBoolean(locked);
        out.writeInt(values.size());

        for (int i = 0; i < values.size(); i++)
        {
            // These type checks pick the tag that readFrom expects. Anything that is not a String,
            // Integer or Long is written as tag 1 and must be a Vector of Strings.
            if (values.elementAt(i) instanceof String)
            {
                out.writeInt(2);
                out.writeUTF((String) values.elementAt(i));
            }
            else if (values.elementAt(i) instanceof Integer)
            {
                out.writeInt(0);
                out.writeInt(((Integer) values.elementAt(i)).intValue());
            }
            else if (values.elementAt(i) instanceof Long)
            {
                out.writeInt(3);
                out.writeLong(((Long) values.elementAt(i)).longValue());
            }
            else
            {
                out.writeInt(1);

                out.writeInt(((Vector) values.elementAt(i)).size());
                for (int j = 0; j < ((Vector) values.elementAt(i)).size(); j++)
                    out.writeUTF((String) ((Vector) values.elementAt(i)).elementAt(j));

            }
        }

        out.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++)
        {
            ((ChildTaskRec) rows.elementAt(i)).writeTo(out);
        }

        out.writeInt(formFields.size());
        for (int i = 0; i < formFields.size(); i++)
        {
            ((StoreRecord) formFields.elementAt(i)).writeTo(out);
        }

        out.writeInt(sections.size());
        for (int i = 0; i < sections.size(); i++)
        {
            ((StoreRecord) sections.elementAt(i)).writeTo(out);
        }

        out.writeInt(taskId);
        out.writeInt(tabIndex);
        out.writeInt(duration);
        out.writeInt(groupIndex);

        DebugLog.log("repeat recs: " + repeatRows.size());
        out.writeInt(repeatRows.size());
        for (int i = 0; i < repeatRows.size(); i++)
        {
            out.writeInt(((Vector) repeatRows.elementAt(i)).size());
            for (int j = 0; j < ((Vector) repeatRows.elementAt(i)).size(); j++)
            {
                ((ChildTaskRec) ((Vector) repeatRows.elementAt(i)).elementAt(j)).writeTo(out);
            }
        }

        out.writeInt(repeatGroups.size());
        for (int i = 0; i < repeatGroups.size(); i++)
        {
            out.writeInt(((Vector) repeatGroups.elementAt(i)).size());
            for (int j = 0; j < ((Vector) repeatGroups.elementAt(i)).size(); j++)
            {
                ((StoreRecord) ((Vector) repeatGroups.elementAt(i)).elementAt(j)).writeTo(out);
            }
        }

        // Serialization errors are passed on as IOException, so a formula, extras or properties
        // that cannot be serialized makes the write fail.
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(formula);
            oos.writeObject(extras);
            oos.writeObject(properties);
        }
        catch (Exception e)
        {
            throw new IOException(e.toString());
        }

    }
}
