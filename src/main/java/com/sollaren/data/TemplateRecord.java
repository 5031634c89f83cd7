/*
 * Holds one saved form template, made of a form id, a variant and a list of field values, and
 * converts it to and from a data stream. writeTo tags each value by its type, and readFrom
 * rebuilds the same list from those tags.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TemplateRecord
{
    /**
     * Package-private, so FormTemplateStore reads these fields directly when it matches templates.
     */
    long formId = -1;
    long variant = -1;

    public final Vector values;

    public TemplateRecord()
    {
        values = new Vector();
    }

    /**
     * Keeps the caller's vector itself, not a copy, so later changes to that vector show in this
     * record.
     */
    public TemplateRecord(long variant, long formId, Vector values)
    {
        this.values = values;
        this.formId = formId;
        this.variant = variant;
    }

    /**
     * Leaves variant at -1, the value FormTemplateStore's lookups use in place of variant 0.
     */
    public TemplateRecord(long formId, Vector values)
    {
        this.values = values;
        this.formId = formId;
    }

    /**
     * Appends to values, so the record must be fresh for its list to match the stream.
     */
    public void readFrom(DataInputStream stream) throws IOException
    {
        formId = stream.readLong();
        variant = stream.readLong();
        int count = stream.readInt();

        for (int i = 0; i < count; i++)
        {
            // These tags differ from FieldValueRecord's: 3 stands for a null value with no payload
            // and 4 for a Long, so the two encodings are not interchangeable.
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
                    values.addElement(null);
                    break;

                case 4:
                	values.addElement(new Long(stream.readLong()));
                	break;
            }
        }
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        out.writeLong(formId);
        out.writeLong(variant);
        out.writeInt(values.size());

        for (int i = 0; i < values.size(); i++)
        {
            // null fails every instanceof test and is written as tag 3, which readFrom turns back
            // into null.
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
            else if(values.elementAt(i) instanceof Long)
            {
            	out.writeInt(4);
            	out.writeLong( ((Long) values.elementAt(i)).longValue());
            }
            else if (values.elementAt(i) instanceof Vector)
            {
                out.writeInt(1);

                out.writeInt(((Vector) values.elementAt(i)).size());

                int n = ((Vector) values.elementAt(i)).size();
                for (int j = 0; j < n; j++)
                    out.writeUTF((String) ((Vector) values.elementAt(i)).elementAt(j));

            }
            else
            {
                out.writeInt(3);
            }

        }
    }
}
