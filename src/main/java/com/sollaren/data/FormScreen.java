/*
 * Describes one form screen: ids, two constraint values, a required-fields value, header, footer
 * and grouped detail field names, an optional list of PageDef pages, and display ordering. It is
 * filled either from XML by parseXml or from the binary store by readFrom, and written back by
 * writeTo, which must keep readFrom's field order. isSameAs decides whether a newly parsed screen
 * matches a stored one so that visibility and ordering can carry over. toString gives the
 * lowercase name, which the store's compare uses for sorting.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

public class FormScreen implements Serializable {
    public long taskId;
    public long timestamp;
    public long constraints;
    public long constraints2;
    public int requiredFields;
    public String name;
    public boolean visible;
    public boolean invalid;
    public Vector detailFields;
    public Vector pages;
    public int sortOrder;
    public int displayOrder;
    public int layoutOrder;
    public int extraFlags;
    public int timeMask;
    public Vector headerFields;
    public Vector footerFields;
    // time the form was opened on screen
    public transient int openedAt;

    public FormScreen() {
	// -1 stands until a ts tag or stored data sets the timestamp.
	timestamp = -1L;
	name = "";
	visible = false;
	invalid = false;
	pages = null;
	sortOrder = 0;
	displayOrder = 0;
	layoutOrder = 0;
	extraFlags = 0;
	timeMask = 0;
	headerFields = new Vector();
	footerFields = new Vector();
	detailFields = new Vector();
    }

    public PageDef findField(int pageIndex) {
	// Pages is null when a form has no pages; no page is found then.
	if(pages == null) return null;
	// Linear scan; when page indices repeat, the first matching page is returned.
	for(int k = 0; k < pages.size(); k++) {
	    PageDef pagedef = (PageDef) pages.elementAt(k);
	    if(pagedef.pageIndex == pageIndex) return pagedef;
	}
	return null;
    }

    public void readFrom(DataInputStream datainputstream) throws IOException {
	timestamp = datainputstream.readLong();
	taskId = datainputstream.readLong();
	name = datainputstream.readUTF();
	constraints = datainputstream.readLong();
	constraints2 = datainputstream.readLong();
	requiredFields = datainputstream.readInt();
	int i = datainputstream.readInt();
	for(int k = 0; k < i; k++)
	    headerFields.addElement(datainputstream.readUTF());

	i = datainputstream.readInt();
	for(int l = 0; l < i; l++)
	    footerFields.addElement(datainputstream.readUTF());

	i = datainputstream.readInt();
	// Each detail group is stored as its size and then its names; a size of -1 stands for a null
	// group, which writeTo emits for null entries.
	for(int i1 = 0; i1 < i; i1++) {
	    int groupSize = datainputstream.readInt();
	    if(groupSize == -1)
		detailFields.addElement(null);
	    else {
		Vector group = new Vector();
		for(int k1 = 0; k1 < groupSize; k1++)
		    group.addElement(datainputstream.readUTF());

		detailFields.addElement(group);
	    }
	}

	visible = datainputstream.readBoolean();
	sortOrder = datainputstream.readInt();
	displayOrder = datainputstream.readInt();
	layoutOrder = datainputstream.readInt();
	timeMask = datainputstream.readInt();
	// A count of zero leaves pages null rather than empty, matching writeTo, which writes 0 for
	// null pages; isSameAs then uses the field-by-field comparison.
	int pageCount = datainputstream.readInt();
	if(pageCount > 0)
	    pages = new Vector();
	else
	    pages = null;
	for(int l1 = 0; l1 < pageCount; l1++) {
	    PageDef pagedef = new PageDef();
	    pagedef.readFrom(datainputstream);
	    pages.addElement(pagedef);
	}
	invalid = datainputstream.readBoolean();
    }

    public void writeTo(DataOutputStream dataoutputstream) throws IOException {
	dataoutputstream.writeLong(timestamp);
	dataoutputstream.writeLong(taskId);
	dataoutputstream.writeUTF(name);
	dataoutputstream.writeLong(constraints);
	dataoutputstream.writeLong(constraints2);
	dataoutputstream.writeInt(requiredFields);
	dataoutputstream.writeInt(headerFields.size());
	for(int i = 0; i < headerFields.size(); i++)
	    dataoutputstream.writeUTF((String) headerFields.elementAt(i));

	dataoutputstream.writeInt(footerFields.size());
	for(int j = 0; j < footerFields.size(); j++)
	    dataoutputstream.writeUTF((String) footerFields.elementAt(j));

	dataoutputstream.writeInt(detailFields.size());
	for(int k = 0; k < detailFields.size(); k++)
	    if(detailFields.elementAt(k) != null) {
		dataoutputstream.writeInt(((Vector) detailFields.elementAt(k)).size());
		for(int i1 = 0; i1 < ((Vector) detailFields.elementAt(k)).size(); i1++)
		    dataoutputstream.writeUTF((String) ((Vector) detailFields.elementAt(k)).elementAt(i1));

	    } else
		dataoutputstream.writeInt(-1);

	dataoutputstream.writeBoolean(visible);
	dataoutputstream.writeInt(sortOrder);
	dataoutputstream.writeInt(displayOrder);
	dataoutputstream.writeInt(layoutOrder);
	dataoutputstream.writeInt(timeMask);
	// Null pages are written as a count of 0, so they read back as null.
	int pageCount = pages != null ? pages.size() : 0;
	dataoutputstream.writeInt(pageCount);
	for(int l = 0; l < pageCount; l++) {
	    PageDef pagedef = (PageDef) pages.elementAt(l);
	    pagedef.writeTo(dataoutputstream);
	}

	dataoutputstream.writeBoolean(invalid);
    }

    /**
     * Steps tag by tag from the parser's current position until the closing fs tag, each child tag
     * setting one field. A form tag opens an inner loop over pa pages, the ts timestamp and
     * expressions until its closing tag. An unknown tag raises an exception that leaves through
     * rethrow unchecked. Number errors in rid, c, c2, tm and r are logged and replaced by
     * defaults, so they do not end the parse.
     */
    public void parseXml(XmlPullParser xmlpullparser) {
	try {
	    xmlpullparser.nextTag();
	    String s = null;
	    do {
		String tagName = xmlpullparser.getName();
		if(tagName.equals("form")) {
		    pages = new Vector();
		    do {
			tagName = xmlpullparser.getName();
			if(tagName.equals("pa")) {
			    PageDef pagedef = new PageDef();
			    pagedef.parseXml(xmlpullparser);
			    pages.addElement(pagedef);
			} else if(tagName.equals("ts"))
			    timestamp = Long.parseLong(xmlpullparser.nextText());
			else if(tagName.equals("expressions"))
			    FormulaStore.getInstance().parseFormulas(xmlpullparser, taskId);
			else if(tagName.equals("dver"))
			    xmlpullparser.nextText();
			else if(tagName != null && !tagName.equalsIgnoreCase("form") && !tagName.equalsIgnoreCase("dver"))
			    throw new Exception("Unknown Form Tag Found: ".concat(String.valueOf(tagName)));
			xmlpullparser.nextTag();
		    } while(!xmlpullparser.getName().equals("form"));
		} else if(tagName.equals("rid")) {
		    try {
			taskId = Long.parseLong(xmlpullparser.nextText());
		    } catch(Exception e) {
			DebugLog.log("Invalid FSI, defaulting task");
			// A non-numeric id falls back to -2, which the store's getScreens treats as listable.
			taskId = -2L;
		    }
		} else if(tagName.equals("n")) {
		    s = xmlpullparser.nextText();
		    // A missing or empty name becomes "Form Screen"; isSameAs treats that name as equal to
		    // an empty one.
		    if(s != null && !s.equals(""))
			name = s;
		    else
			name = "Form Screen";
		} else if(tagName.equals("c")) {
		    try {
			constraints = Long.parseLong(xmlpullparser.nextText());
		    } catch(Exception e) {
			DebugLog.log("FSR:Invalid constraints");
			// An unparseable value falls back to the fixed default below rather than zero; c2 does
			// the same.
			constraints = 0xfffffffffffffffL;
		    }
		} else if(tagName.equals("tm")) {
		    try {
			timeMask = Integer.parseInt(xmlpullparser.nextText());
		    } catch(Exception e) {
			// An invalid mask leaves timeMask at its previous value, 0 for a new screen.
			DebugLog.log("TM:Invalid bitmask");
		    }
		} else if(tagName.equals("c2")) {
		    try {
			constraints2 = Long.parseLong(xmlpullparser.nextText());
		    } catch(Exception e) {
			DebugLog.log("FSR:Invalid constraints");
			constraints2 = 0xfffffffffffffffL;
		    }
		} else if(tagName.equals("r")) {
		    try {
			requiredFields = Integer.parseInt(xmlpullparser.nextText());
		    } catch(Exception e) {
			DebugLog.log("FSR:Invalid req fields");
			requiredFields = 0;
		    }
		} else if(tagName.equals("f")) {
		    // The comma list must hold at least ten entries, since indices 0 to 9 are read without
		    // a size check. Non-empty entries among the first ten become header fields and later
		    // ones footer fields; e.g. twelve entries ending in x and y put x and y in the footer.
		    Vector names = MiscUtils.splitString(xmlpullparser.nextText(), ',');
		    int i = 0;
		    for(; i < 10; i++)
			if(((String) names.elementAt(i)).length() > 0)
			    headerFields.addElement(names.elementAt(i));

		    for(; i < names.size(); i++)
			if(((String) names.elementAt(i)).length() > 0)
			    footerFields.addElement(names.elementAt(i));

		} else if(tagName.equals("d")) {
		    // Reads exactly fifteen comma-separated groups, each split on ';'; a group yielding no
		    // names is stored as null, keeping fifteen slots in order.
		    Vector groups = MiscUtils.splitString(xmlpullparser.nextText(), ',');
		    for(int k = 0; k < 15; k++) {
			Vector groupNames = MiscUtils.splitString((String) groups.elementAt(k), ';');
			Vector group = new Vector();
			for(int l = 0; l < groupNames.size(); l++)
			    group.addElement(groupNames.elementAt(l));

			detailFields.addElement(group.isEmpty() ? null : group);
		    }

		} else {
		    // Logs the unknown tag with the last name text read; any tag other than fs then
		    // throws.
		    DebugLog.log(new StringBuffer("FSR:Not found ").append(tagName).append('=').append(s).toString());
		    if(tagName != null && !tagName.equalsIgnoreCase("fs")) throw new Exception("Unknown Rec Tag Found");
		}
		xmlpullparser.nextTag();
	    } while(!xmlpullparser.getName().equals("fs"));
	} catch(Throwable throwable) {
	    throw rethrow(throwable);
	}
    }

    /**
     * A screen with pages matches on equal timestamp and taskId alone. Otherwise ids, constraints,
     * required fields, name and list sizes must agree and each header and footer name must be
     * equal. A detail slot that is null on either side is skipped, so it matches any group. A cast
     * or index failure while comparing groups counts as no match.
     */
    public boolean isSameAs(FormScreen other) {
	boolean same = false;
	if(pages != null)
	    same = other.timestamp == timestamp && other.taskId == taskId;
	else if(other.taskId == taskId && other.constraints == constraints && other.constraints2 == constraints2 && other.requiredFields == requiredFields && (other.name.equals(name) || name.equals("Form Screen") && other.name.equals("")) && headerFields.size() == other.headerFields.size() && footerFields.size() == other.footerFields.size() && detailFields.size() == other.detailFields.size()) {
	    for(int i = 0; i < headerFields.size(); i++)
		if(!((String) headerFields.elementAt(i)).equals((String) other.headerFields.elementAt(i))) return false;

	    for(int j = 0; j < footerFields.size(); j++)
		if(!((String) footerFields.elementAt(j)).equals((String) other.footerFields.elementAt(j))) return false;

	    for(int k = 0; k < detailFields.size(); k++) {
		Vector group = (Vector) detailFields.elementAt(k);
		if(group == null || other.detailFields.elementAt(k) == null) continue;
		if(group.size() != ((Vector) other.detailFields.elementAt(k)).size()) return false;
		try {
		    for(int l = 0; l < group.size(); l++)
			if(!((String) group.elementAt(l)).equals((String) ((Vector) other.detailFields.elementAt(k)).elementAt(l))) return false;

		} catch(Exception e) {
		    return false;
		}
	    }

	    same = true;
	}
	return same;
    }

    @Override
    public String toString() {
	return name.toLowerCase();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
