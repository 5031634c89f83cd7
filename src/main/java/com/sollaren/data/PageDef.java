/*
 * Holds a page's name, index and ordered list of FieldDef objects. It reads them from or writes
 * them to a binary stream, and parseXml fills them from an XML page element, handing each field
 * element to FieldDef.parseXml.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class PageDef implements Serializable {
    public String pageName;
    public int pageIndex;

    /**
     * Transient, so Java serialization skips it, and neither readFrom nor writeTo touches it.
     */
    public transient Vector cache;
    public Vector fields;

    public PageDef() { 
        fields = new Vector(); 
    }

    /**
     * A name stored as the text null reads back as null, and fields are appended after any already
     * present.
     */
    public void readFrom(DataInputStream s) throws IOException {
        pageName = s.readUTF();

        if (pageName.equals("null")) {
            pageName = null;
        }

        pageIndex = s.readInt();

        int count = s.readInt();

        for (int i=0; i<count; i++) {
            FieldDef fd = new FieldDef();
            fd.readFrom(s);
            fields.addElement(fd);
        }
    }

    public void writeTo(DataOutputStream s) throws IOException {
        if (pageName == null) {
            s.writeUTF("null");
        } else {
            s.writeUTF(pageName);
        }

        s.writeInt(pageIndex);
        s.writeInt(fields.size());

        for (int i=0; i<fields.size(); i++) {
            ((FieldDef) fields.elementAt(i)).writeTo(s);
        }
    }

    /**
     * Walks the page's children until the pa end tag: n sets the name, pi sets the index, and f
     * holds field elements parsed one after another until the f end tag. Any other tag name
     * throws, and the error is rethrown unchanged as in FieldDef.
     */
    final void parseXml(XmlPullParser parser) {
        try {
            String tag = null;

            do {
                parser.nextTag();
                tag = parser.getName();
                if (tag.equals("n")) {
                    pageName = parser.nextText();
                } else {
                    if (tag.equals("pi")) {
                        pageIndex = Integer.parseInt(parser.nextText());
                    } else {
                        if (tag.equals("f")) {
                            // Moves onto the first field start tag, which FieldDef.parseXml
                            // expects.
                            parser.nextTag();
                            do {
                                FieldDef fd = new FieldDef();
                                fd.parseXml(parser);
                                fields.addElement(fd);
                            } while (!parser.getName().equals("f"));
                        }else if (tag==null){}else if (tag.equalsIgnoreCase("pa")){ }else{throw new Exception("Unknown Page Tag Found:"+tag);}
                    }
                }
            } while (!parser.getName().equals("pa"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
