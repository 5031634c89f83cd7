/*
 * Holds one record's field values, each with enabled, modified and hidden flags, and turns them
 * into HTML rows, XML field elements or a binary stream. Index i of values and of the three flag
 * arrays lines up with element i of a PageDef's fields list. That element's FieldDef supplies the
 * caption, field type, data type, mask and value map that decide how each value is shown. A value
 * is a String, an Integer, a Vector of Strings or null, and readFrom and writeTo share one layout,
 * so a written record reads back with the same values and flags. The flag arrays must be at least
 * as long as values before toHtml, writeTo or appendXml run, since each method indexes them by
 * value position.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

public class ChildTaskRec {
    
    /**
     * Written and read as a single byte after the per-field flags; no other method here reads or
     * changes it.
     */
    public byte flags = 0;
    /**
     * Grows only through addElement in readFrom; neither constructor fills it, so a new record has
     * size 0 whatever capacity is given.
     */
    public Vector values;
    public boolean[] enabled;
    public boolean[] modified;
    public boolean[] hidden;
    
    /**
     * Leaves the three flag arrays null, so readFrom must run before any method that indexes them.
     */
    public ChildTaskRec() { 
        values = new Vector(); 
    } 

    /**
     * pCount sets the Vector's initial capacity and the lengths of the flag arrays, while values
     * itself stays empty until elements are added.
     */
    public ChildTaskRec(int pCount) {
        values = new Vector(pCount);
        
        enabled = new boolean[pCount];
        modified = new boolean[pCount];
        hidden = new boolean[pCount];
        
        // New boolean arrays already hold false, so this loop leaves the starting state unchanged.
        for (int i=0; i<pCount; i++) { enabled[i] = modified[i] = hidden[i] = false; }
    }

    /**
     * Builds HTML table-row fragments, without an enclosing table tag, for every visible field
     * that yields content. Each field's rows collect in temp and are copied to result only when
     * addRecord is set. A field with an empty string, an empty Vector or a null value, and no
     * matching image, therefore adds nothing. Example: caption Name with value Bob gives
     * <tr><td>Name</td><td>Bob</td></tr>, while the value "" leaves that field out.
     */
    public String toHtml(PageDef pPageDef, Vector pImageValues) {
        StringBuilder result;

        result = new StringBuilder();

        boolean addTable = false;

        for (int i=0; i<values.size(); i++) {
            boolean addRecord = false;
            
            StringBuilder temp = new StringBuilder();
            // The rest of the loop body, including the image rows, sits inside this test, so
            // hidden fields produce no HTML at all.
            if (!hidden[i]) {
                FieldDef fDef = (FieldDef) pPageDef.fields.elementAt(i);

                // Field type 4 gets a centred caption row spanning both columns and counts as
                // content by itself, so its row is kept even when it has no value.
                if (fDef.fieldType == 4) {
                    temp.append("<tr><td align='center' colspan ='2'>" + escapeHtml(fDef.caption) + "</td></tr>");
                    addRecord = true;
                } else {
                    temp.append("<tr><td>" + escapeHtml(fDef.caption) + "</td>");
                }

            // A value map counts only when it is non-empty and the field type is neither 1 nor 8;
            // for those types stored values are printed as they are.
            boolean hasValueMap = ((fDef.valueMap != null) && (fDef.valueMap.size() > 0)
                    && (fDef.fieldType != 1)
                    && (fDef.fieldType != 8));

            if (values.elementAt(i) != null) {
                if (values.elementAt(i) instanceof String) {
                    if (hasValueMap) {
                        // Looks the stored string up as a key. When no non-empty mapping exists
                        // the raw string is shown instead, and an empty raw string adds no cell.
                        String value = (String) fDef.valueMap.get((String) values.elementAt(i));
                        if ((value != null) && (value.length() > 0)) {
                            temp.append("<td>" + escapeHtml(value) + "</td></tr>"); 
                            addRecord = true;
                        } else {
                            if (((String) values.elementAt(i)).length() > 0) {
                                temp.append("<td>" + escapeHtml(values.elementAt(i)) + "</td></tr>");
                                addRecord = true;
                            }
                        }
                    } else {
                        String value = (String) values.elementAt(i);
                        if (value.length() > 0) { temp.append("<td>" + escapeHtml(value) + "</td></tr>"); addRecord = true; }
                    }
                } else {
                    if (values.elementAt(i) instanceof Integer) {
                        // Integer values are written as a plain number cell.
                        temp.append("<td>" + Integer.toString(((Integer) values.elementAt(i)).intValue()) + "</td></tr>");
                        addRecord = true;
                    } else {
                        if (values.elementAt(i) instanceof Vector) {
                            if (((Vector) values.elementAt(i)).size() > 0) {
                                // For data types 2, 3 and 4 only element 1 of the Vector is shown,
                                // so such a Vector needs at least two String elements.
                                if ((fDef.dataType == 4) || (fDef.dataType == 2) || (fDef.dataType == 3)) {
                                    Vector value = (Vector) values.elementAt(i);
                                    if (((String) value.elementAt(1)).length() > 0) {
                                        temp.append("<td>" + escapeHtml(value.elementAt(1)) + "</td></tr>");
                                        addRecord = true;
                                    }
                                } else {
                                    if (fDef.mask == null) {
                                        temp.append("<td>");
                                        // Without a mask every element is listed. With a value map
                                        // each element gets a bullet and a line break and shows
                                        // the stored element rather than its mapped text; without
                                        // one the elements are joined with no separator.
                                        for (int j=0; j<((Vector) values.elementAt(i)).size(); j++) {
                                            Vector tVec = (Vector) values.elementAt(i);
                                            if (hasValueMap) {
                                                temp.append("&#149; " + escapeHtml(tVec.elementAt(j)) + "<br />");
                                                addRecord = true; 
                                            } else {
                                                temp.append(escapeHtml(((Vector) values.elementAt(i)).elementAt(j)));
                                                addRecord = true;
                                            }
                                        }
                                        temp.append("</td></tr>");
                                    } else {
                                        // With a mask only element 0 is shown.
                                        Vector value = (Vector) values.elementAt(i);
                                        if (((String) value.elementAt(0)).length() > 0) {
                                            temp.append("<td>" + escapeHtml(value.elementAt(0)) + "</td></tr>"); 
                                            addRecord = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } 
            }

            // The image row is built for every visible field but appended only if at least one
            // image record matched this field.
            StringBuilder images = new StringBuilder("<tr><td colspan = '2'><div>");

            // now that the field values have been added write the images
            for (int l=0; l<pImageValues.size(); l++) {
                StoreRecord rec = (StoreRecord) pImageValues.elementAt(l);
                // An image belongs to a field when its StoreRecord type equals the field's
                // position in values. Its value, cast to String, goes through
                // MiscUtils.encodeImageBase64 and is embedded as a JPEG data URI. A matching image
                // keeps the field's rows even when the value itself was empty.
                if (rec.type == i) {
                    images.append("<img style='border:5px solid white' src='data:image/jpeg;base64," +
                            MiscUtils.encodeImageBase64((String) rec.value) + "'>");
                    addRecord = true;
                    addTable = true;
                }
            }

            if (addTable) { temp.append(images.toString() + "</div></td></tr>"); }

            // Reset so that one field's images never cause an image row to be added for the next
            // field.
            addTable = false;

            if (addRecord) { result.append(temp); }

            }
        }

        return result.toString();
    }

    /**
     * Converts any value with toString and escapes it with XmlWriter.escapeXml; a null argument
     * yields the literal text null instead of throwing.
     */
    private static String escapeHtml(Object pValue) {
        if (pValue == null) {
            return "null";
        }
        return String.valueOf(XmlWriter.escapeXml(pValue.toString()));
    }

    /**
     * Reads the layout writeTo produces: a count, that many enabled/modified/hidden triples, the
     * flags byte, then count tagged values. The flag arrays are replaced, but values is appended
     * to rather than cleared, so index alignment with the new arrays holds only when values starts
     * empty.
     */
    public void readFrom(DataInputStream s) throws IOException {
        int count = s.readInt();

        enabled = new boolean[count];
        modified = new boolean[count];
        hidden = new boolean[count];

        for (int i=0; i<count; i++) {
            enabled[i] = s.readBoolean();
            modified[i] = s.readBoolean();
            hidden[i] = s.readBoolean();
        }

        flags = s.readByte();

        for (int i=0; i<count; i++) {
            // The type tag tells which kind of value follows
            int valueCount = 0;
            int instanceType = s.readInt();
            // Tag 2 is a UTF string, 0 an int, and 1 an int count followed by that many UTF
            // strings; 999 stands for null. Any other tag adds no element and reads nothing
            // further.
            switch (instanceType) {
                // String
                case 2:
                    values.addElement(s.readUTF());
                    break;
                // Integer
                case 0:
                    values.addElement(new Integer(s.readInt()));
                    break;
                // String Vector
                case 1:
                    valueCount = s.readInt();
                    Vector tempVector = new Vector();
                    for (int si=0; si<valueCount; si++) {
                        tempVector.addElement(s.readUTF());
                    }
                    values.addElement(tempVector);
                    break;
                case 999:
                    values.addElement(null);
                    break;
            }
        }
    }

     /**
      * Writes the count, the three flags for each value, the flags byte, then each value with the
      * tag readFrom expects. Vector elements are cast to String, so a Vector holding anything else
      * throws ClassCastException partway through the stream.
      */
     public void writeTo(DataOutputStream s) throws IOException {
        s.writeInt(values.size());

        for (int i=0; i<values.size(); i++) {
            s.writeBoolean(enabled[i]); 
            s.writeBoolean(modified[i]);
            s.writeBoolean(hidden[i]);
        }

        s.writeByte(flags);

        for (int i=0; i<values.size(); i++) {
            // Anything that is not a String, Integer or Vector, null included, falls through to
            // tag 999 and reads back as null.
            if (values.elementAt(i) instanceof String) {
                s.writeInt(2);
                s.writeUTF((String) values.elementAt(i));
            } else {
                if (values.elementAt(i) instanceof Integer) {
                    s.writeInt(0);
                    s.writeInt(((Integer) values.elementAt(i)).intValue());
                } else {
                    if (values.elementAt(i) instanceof Vector) {
                        s.writeInt(1);
                        s.writeInt(((Vector) values.elementAt(i)).size());
                        for (int j=0; j<((Vector) values.elementAt(i)).size(); j++) {
                            s.writeUTF((String) ((Vector) values.elementAt(i)).elementAt(j));
                        }
                    } else {
                        // Marker for a null value
                        s.writeInt(999);
                    }
                }
            }
        }
    }
    
    /**
     * Appends one field element per visible value, using fDef.fieldId as the element index; hidden
     * fields are skipped entirely rather than written empty. The FieldDef rules used by toHtml
     * also pick what is written here, except that under a value map each Vector element is written
     * as its mapped text in its own v element.
     */
    public void appendXml(StringBuffer pBuf, PageDef pPageDef) {
        
        for (int i=0; i<values.size(); i++) {
            
            // Only output the value if not hidden
            if (! hidden[i]) {             
                int vl_pos;
                FieldDef fDef = (FieldDef) pPageDef.fields.elementAt(i);
                
                boolean hasValueMap = ((fDef.valueMap != null) && (fDef.valueMap.size() > 0) 
                                       && (fDef.fieldType != 1)
                                       && (fDef.fieldType != 8));
                
                // Write the Field data
                XmlWriter.appendOpenTagWithIndex(pBuf, "field", fDef.fieldId);
                
                // Buffer length just after the open tag; comparing against it later shows whether
                // any content was written for this field.
                vl_pos = pBuf.length();
                
                // This is to stop any errors being thrown if index is out of bounds 
                // in an invalid sized vector.
                try {
                    // A null value matches none of the instanceof tests, so it writes nothing and
                    // the field ends as an empty element.
                    if (values.elementAt(i) instanceof String) {
                        if (hasValueMap) {
                            String value = (String) fDef.valueMap.get((String) values.elementAt(i));
                            if (value != null) {
                                pBuf.append(XmlWriter.escapeXml(value));
                            } else {
                                pBuf.append(XmlWriter.escapeXml((String) values.elementAt(i)));
                            }
                        } else {
                            pBuf.append(XmlWriter.escapeXml((String) values.elementAt(i)));
                        }
                    } else {
                        if (values.elementAt(i) instanceof Integer) {
                            DebugLog.log("Adding an Integer");
                            pBuf.append((Integer) values.elementAt(i));
                        } else {
                            if (values.elementAt(i) instanceof Vector) {
                                // Data types 2, 3 and 4 write element 1. A shorter Vector throws
                                // here, the catch logs the error, and the field closes empty.
                                if ((fDef.dataType == 4) || (fDef.dataType == 2) || (fDef.dataType == 3)) {
                                    Vector tVec = (Vector) values.elementAt(i);
                                    pBuf.append(XmlWriter.escapeXml((String) tVec.elementAt(1)));
                                } else {
                                    // With a mask only element 0 is written.
                                    if (fDef.mask != null) {
                                        pBuf.append(XmlWriter.escapeXml((String) ((Vector) values.elementAt(i)).elementAt(0)));
                                    } else {
                                        for (int j=0; j<((Vector) values.elementAt(i)).size(); j++) {
                                            if (hasValueMap) {
                                                XmlWriter.appendStringElement(pBuf, "v", (String) fDef.valueMap.get((String) ((Vector) values.elementAt(i)).elementAt(j)));
                                            } else {
                                                XmlWriter.appendStringElement(pBuf, "v", (String) ((Vector) values.elementAt(i)).elementAt(j));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Log the error and skip the element
                    DebugLog.log("Error in ChildTaskRec.saveToXML():" + MiscUtils.getErrorMessage(e));
                }
                
                // Close off the XML Tag
                if (pBuf.length() > vl_pos) {
                    // Content was added, so a normal closing tag follows.
                    XmlWriter.appendCloseTag(pBuf, "field");
                } else {
                    // Nothing was added, so the final character of the opening tag is replaced by
                    // /> and the field becomes a self-closing element.
                    pBuf.deleteCharAt(vl_pos - 1).append("/>");
                }
            }
        }
    }

}
