/*
 * Describes one field of a page: its id, type codes, caption, mask, default value, an ordered
 * key-to-value lookup and two integer lists. readFrom fills it from a binary stream, and writeTo
 * writes the same fields in the same order. parseXml builds it from an XML field element and
 * rejects out-of-range types and malformed masks. valueMap holds the lookup pairs while keyOrder
 * keeps their keys in order, because Hashtable has no order. writeTo relies on keyOrder having at
 * least as many entries as valueMap, and addValue and removeValue edit the lookup and keep
 * itemCount in step.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

/**
 * This handles the field object, and defines the meta data
 * about each field.
 */
public class FieldDef implements Serializable {
    /**
     * Stays -1 until it is read from a stream or set by an i tag.
     */
    public int fieldId;
    public int groupIndex;
    public int fieldType;
    public int dataType;
    public int columnNo;
    public boolean readOnly;
    public int columnLength;
    public int itemCount;
    public String defaultValue;      // The default value for this field
    public String caption;              // The caption for this field
    public String mask;               // The mask for this field
    public Vector pickValues;         // The pick values
    public Vector codes;
    public int unusedFlag;
    public Hashtable valueMap;       // The mapping of lookup keys to values
    public Vector keyOrder;          // The keys in the order received

    public FieldDef() {
        fieldId = -1;
        groupIndex = -1;
        dataType = -1;
        unusedFlag = -1;
        itemCount = 0;

        valueMap = new Hashtable();
        keyOrder = new Vector();
    }

    /**
     * Strings that were null on write are stored as the text null, so a caption, mask or default
     * value whose real text is null reads back as null. Lists with a count of 0 come back as null
     * rather than as an empty Vector. Pairs are added to valueMap and keyOrder without clearing
     * what was already there.
     */
    public void readFrom(DataInputStream s) throws IOException {
        caption = s.readUTF();

        if (caption.equals("null")) {
            caption = null;
        }

        fieldType = s.readInt();

        fieldId = s.readInt();
        groupIndex = s.readInt();
        dataType = s.readInt();
        columnNo = s.readInt();
        readOnly = s.readBoolean();
        columnLength = s.readInt();
        itemCount = s.readInt();
        mask = s.readUTF();

        if (mask.equals("null")) {
            mask = null;
        }

        defaultValue = s.readUTF();

        if (defaultValue.equals("null")) {
            defaultValue = null;
        }

        // Each pair is a UTF key followed by a UTF value. A repeated key keeps its last value in
        // valueMap but appears twice in keyOrder.
        int count = s.readInt();

        for (int i=0; i<count; i++) {
            String key = s.readUTF();
            String value = s.readUTF();
            valueMap.put(key, value);
            keyOrder.addElement(key);
        }

        count = s.readInt();

        if (count > 0) {
            pickValues = new Vector(count);
        } else {
            pickValues = null;
        }

        for (int i=0; i<count; i++) {
            pickValues.addElement(new Integer(s.readInt()));
        }

        count = s.readInt();

        if (count > 0) {
            codes = new Vector(count);
        } else {
            codes = null;
        }

        for (int i=0; i<count; i++) {
            codes.addElement(new Integer(s.readInt()));
        }
    }

    /**
     * Mirrors readFrom field for field; any reordering here must be matched there, or the stream
     * shifts out of step.
     */
    public void writeTo(DataOutputStream s) throws IOException {
        if (caption == null) {
            s.writeUTF("null");
        } else {
            s.writeUTF(caption);
        }

        s.writeInt(fieldType);

        s.writeInt(fieldId);
        s.writeInt(groupIndex);
        s.writeInt(dataType);
        s.writeInt(columnNo);
        s.writeBoolean(readOnly);
        s.writeInt(columnLength);
        s.writeInt(itemCount);

        if (mask == null) {
            s.writeUTF("null");
        } else {
            s.writeUTF(mask);
        }

        if (defaultValue == null) {
            s.writeUTF("null");
        } else {
            s.writeUTF(defaultValue);
        }

        // The pair count comes from valueMap, but keys are taken from keyOrder by position.
        // keyOrder therefore needs at least that many entries, or get throws
        // ArrayIndexOutOfBoundsException.
        int count = valueMap.size();
        s.writeInt(count);

        for (int i=0; i<count; i++) {
            String key = (String) keyOrder.get(i);
            s.writeUTF(key);
            s.writeUTF((String) valueMap.get(key));
        }

        // A null list is written as count 0, the same as an empty one, so both read back as null.
        if (pickValues == null) {
            count = 0;
        } else {
            count = pickValues.size();
        }

        s.writeInt(count);

        for (int i=0; i<count; i++) {
            s.writeInt(((Integer) pickValues.elementAt(i)).intValue());
        }

        if (codes == null) {
            count = 0;
        } else {
            count = codes.size();
        }

        s.writeInt(count);

        for (int i=0; i<count; i++) {
            s.writeInt(((Integer) codes.elementAt(i)).intValue());
        }
    }

    // Add a single value to the Vector
    public void addValue(String pValue) {
        // The new key goes to the front of keyOrder and maps to itself. Adding a value that is
        // already present leaves valueMap's size unchanged, but it adds a second keyOrder entry
        // and still raises itemCount.
        keyOrder.add(0, pValue);
        valueMap.put(pValue, pValue);

        itemCount = itemCount + 1;
    }

    /**
     * Expects the parser on the field start tag, reads each child in turn until it reaches the
     * field end tag, and leaves the parser one tag past it. Checked parse errors and number errors
     * are rethrown unchanged through sneakyThrow rather than wrapped.
     */
    final void parseXml(XmlPullParser parser) {
        try {
            String tag = null;
            String key = null;
            String value = null;
            String faultTxt = null;

            parser.nextTag();
            do {
                // An empty child carries no value: one nextTag reaches its end tag and the next
                // moves to the following sibling.
                if (parser.isEmptyElementTag()) {
                    parser.nextTag();
                    parser.nextTag();
              } else {
                tag = parser.getName();
                // The v child holds groups that end in sv end tags, and event type 3 is
                // XmlPullParser.END_TAG. Within a group a pair is stored once both the k and vl
                // texts have been read, and parsing stops at the v end tag.
                if (tag.equals("v")) {
                    do {
                        parser.nextTag();
                        key = null;
                        value = null;
                        do {
                            tag = parser.getName();
                            if (tag.equals("k")) {
                                key = parser.nextText();
                            } else {
                                if (tag.equals("vl")) {
                                    value = parser.nextText();
                                }
                            }
                            if ((key != null) && (value != null)) {
                                valueMap.put(key, value);
                                keyOrder.addElement(key);
                            }
                            parser.nextTag();
                        } while (!((parser.getEventType() == 3) && (parser.getName().equals("sv"))));
                        parser.nextTag();
                    } while (!parser.getName().equals("v"));
                } else {
                    if (tag.equals("cp")) {
                        caption = parser.nextText();
                    } else {
                        if (tag.equals("i")) {
                            fieldId = Integer.parseInt(parser.nextText());
                        } else {
                            if (tag.equals("ft")) {
                                faultTxt = parser.nextText();
                                fieldType = Integer.parseInt(faultTxt);
                                // Field types above 11, and type 9, are rejected.
                                if ((fieldType > 11)||(fieldType==9)) {
                                    throw new Exception("Invalid field Type");
                                }
                            } else {
                                if (tag.equals("phnt")) {
                                    // phnt also sets mask, but unlike m its text is not validated.
                                    mask = parser.nextText();
                                } else {
                                    if (tag.equals("cn")) {
                                        columnNo = Integer.parseInt(parser.nextText());
                                    } else {
                                        if (tag.equals("cl")) {
                                            columnLength = Integer.parseInt(parser.nextText());
                                        } else {
                                            if (tag.equals("dv")) {
                                                defaultValue = parser.nextText();
                                            } else {
                                                if (tag.equals("p")) {
                                                    pickValues = new Vector();
                                                    // The text is parsed by MiscUtils.parseIntList, and
                                                    // its result replaces the Vector created just
                                                    // before.
                                                    pickValues = MiscUtils.parseIntList(parser.nextText());
                                                } else {
                                                    if (tag.equals("c")) {
                                                        codes = new Vector();
                                                        codes = MiscUtils.parseIntList(parser.nextText());
                                                    } else {
                                                        if (tag.equals("gi")) {
                                                            groupIndex =  Integer.parseInt(parser.nextText());
                                                        } else {
                                                            if (tag.equals("dt")) {
                                                                dataType =  Integer.parseInt(parser.nextText());
                                                                // Data types above 4 are rejected; negative values
                                                                // are accepted.
                                                                if (dataType > 4) {
                                                                    throw new Exception("Invalid data Type");
                                                                }
                                                            } else {
                                                                if (tag.equals("m")) {
                                                                    mask = parser.nextText();
                                                                    // Checks each mask character by position. A dot may
                                                                    // appear anywhere except last, though a
                                                                    // one-character mask of a dot passes; 9 may appear
                                                                    // anywhere; * only directly after a 9; and any other
                                                                    // character only first. Example: A99* passes, 99.
                                                                    // fails at index 2 with a dot last, and 9.* fails at
                                                                    // index 2 because * follows a dot.
                                                                    for (int mi = 0; mi <= mask.length() - 1; mi++) {
switch (mask.charAt(mi)) {
    case 0x2e /* '.' */:
        if (mi != 0 && mi == mask.length() - 1) {
            throw new Exception("Invalid Mask <.>");
        }
        break;

    case 0x39 /* '9' */:
        // No Action needed
        break;

    case 0x2a /* '*' */:
        if (mi == 0 || mask.charAt(mi - 1) != '9') {
            throw new Exception("Invalid Mask <*>");
        }
        break;

    default:
        if (mi != 0) {
            throw new Exception("Invalid Mask <unknown>");
        }
        break;
}
                                                                    }
                                                                } else {
                        // faultTxt holds the most recent ft text, or null if none has been read,
                        // and is logged alongside the unknown tag name.
                        DebugLog.log(new StringBuffer("DFR:Not found ").append(tag).append('=').append(faultTxt).toString());
                            // A null tag name or a tag named field in any letter case is
                            // tolerated; any other unknown tag aborts the parse.
                            if (tag == null) {
                            } else if (tag.equalsIgnoreCase("field")) {
                            } else {
                              throw new Exception("Unknown Field Tag Found");
                            }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Moves to the next child or to the field end tag, which ends the loop.
                parser.nextTag();
              }
            } while (!parser.getName().equals("field"));
            // Steps past the field end tag, so the caller sees the next field or the enclosing end
            // tag.
            parser.nextTag();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Remove a single value from the Vector
    public void removeValue(String pValue) {
        // Vector.remove(Object) drops only the first matching key, and itemCount is lowered even
        // when the value was not present.
        keyOrder.remove(pValue);
        valueMap.remove(pValue);

        itemCount = itemCount + -1;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the erased cast does no check, so
        // the original Throwable propagates. The method never returns; its return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
