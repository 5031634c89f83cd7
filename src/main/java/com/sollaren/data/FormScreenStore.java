package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.sollaren.mcomet.DemoData;
import com.sollaren.util.DebugLog;
import com.sollaren.util.SortPredicate;
import com.sollaren.util.SortableVector;

/**
 * Singleton store of form screens, sorted by lowercase name; the header holds the saved format
 * version.
 */
public class FormScreenStore extends RecordStore implements SortPredicate {
    private static FormScreenStore instance = new FormScreenStore();
    public static int formatVersion = 0;
    public SortableVector screens;
    public int savedVersion;
    FormScreen currentForm;

    public static FormScreenStore createTable3() {
	return instance;
    }

    private FormScreenStore() {
	super("FieldSets", "3");
	screens = null;
	savedVersion = 0;
	screens = new SortableVector(this);
	readStore();
    }

    private void deleteById(int i) {
	int j = screens.size();
	for(int k = 0; k < j; k++)
	    if(((FormScreen) screens.elementAt(k)).taskId == i) {
		DebugLog.log(new StringBuffer("FS:Delete ").append(i).toString());
		screens.removeElementAt(k);
		break;
	    }
    }

    public FormScreen findById(long l) {
	for(int i = 0; i < screens.size(); i++) {
	    FormScreen formscreen = (FormScreen) screens.elementAt(i);
	    if(formscreen.taskId == l) return formscreen;
	}
	return null;
    }

    public final Vector getScreens(boolean flag) {
	Vector vector = new Vector();
	int i = screens.size();
	for(int j = 0; j < i; j++) {
	    FormScreen formscreen = (FormScreen) screens.elementAt(j);
	    // Lists forms with task id -2 or time-mask bit 1, never task id -3; hidden forms only when
	    // flag is true.
	    if((formscreen.taskId == -2L || (formscreen.timeMask & 1) == 1) && formscreen.taskId != -3L && (flag || !flag && formscreen.visible))
		vector.addElement(formscreen);
	}
	return vector;
    }

    @Override
    protected void writeRecord(int i, DataOutputStream dataoutputstream) throws IOException {
	// Record numbers start at 1.
	FormScreen formscreen = (FormScreen) screens.elementAt(i - 1);
	formscreen.writeTo(dataoutputstream);
    }

    @Override
    protected void readHeader(DataInputStream datainputstream) throws IOException {
	savedVersion = datainputstream.readInt();
    }

    @Override
    protected void writeHeader(DataOutputStream dataoutputstream) throws IOException {
	dataoutputstream.writeInt(savedVersion);
    }

    public void setFormatVersion(String s) {
	formatVersion = Integer.parseInt(s);
    }

    public void parseXml(XmlPullParser xmlpullparser, boolean flag) throws IOException, XmlPullParserException {
	DebugLog.log("FS:Parsing field sets");
	if(flag) {
	    DebugLog.log("FS:Delete all");
	    // A full reload drops every screen; otherwise only the -1 form is removed before merging.
	    screens.removeAllElements();
	} else
	    deleteById(-1);
	// All formulas are cleared here because each parsed form loads its own expressions again.
	FormulaStore.getInstance().formulasById.clear();
	FormulaStore.getInstance().formulas.removeAllElements();
	SortableVector sortablevector = new SortableVector(this);
	String s = xmlpullparser.getName();
	int i;
	// skip ahead to the first <fs> start tag or the closing </tfs> tag
	for(i = xmlpullparser.getEventType(); (i != XmlPullParser.START_TAG || !"fs".equalsIgnoreCase(s)) && (!"tfs".equals(s) || i != XmlPullParser.END_TAG); i = xmlpullparser.getEventType(), s = xmlpullparser.getName())
	    xmlpullparser.next();

	// Every form is kept even when parsing fails, then marked invalid with no pages.
	if(i != XmlPullParser.END_TAG || !s.equals("tfs")) do {
	    currentForm = new FormScreen();
	    try {
		currentForm.parseXml(xmlpullparser);
	    } catch(Exception exception) {
		if(currentForm.pages != null) currentForm.pages.removeAllElements();
		currentForm.invalid = true;
		DebugLog.log("Invalid Form: " + currentForm.name + " detected: " + exception.getMessage());
	    } finally {
		sortablevector.addElement(currentForm);
	    }
	    for(i = xmlpullparser.getEventType(), s = xmlpullparser.getName(); (i != XmlPullParser.START_TAG || !"fs".equalsIgnoreCase(s)) && !"tfs".equalsIgnoreCase(s); i = xmlpullparser.getEventType(), s = xmlpullparser.getName())
		xmlpullparser.next();
	} while(!xmlpullparser.getName().equals("tfs"));
	Vector vector = new Vector();
	boolean flag2;
	// Old screens matching a new one hand over visibility and ordering; unmatched old forms lose
	// their templates and saved values.
	if(screens == null || screens.size() == 0) {
	    screens = sortablevector;
	    flag2 = false;
	} else {
	    boolean flag3 = false;
	    for(int j = 0; j < screens.size(); j++) {
		FormScreen formscreen = (FormScreen) screens.elementAt(j);
		for(int j1 = 0; j1 < sortablevector.size(); j1++) {
		    FormScreen formscreen1 = (FormScreen) sortablevector.elementAt(j1);
		    if(!formscreen.isSameAs(formscreen1)) continue;
		    flag3 = true;
		    if(formscreen.visible) formscreen1.visible = true;
		    formscreen1.layoutOrder = formscreen.layoutOrder;
		    formscreen1.displayOrder = formscreen.displayOrder;
		    formscreen1.sortOrder = formscreen.sortOrder;
		    break;
		}

		if(!flag3) vector.addElement(formscreen);
		else flag3 = false;
	    }

	    flag2 = false;
	    for(int k = 0; k < vector.size(); k++) {
		Vector vector1 = new Vector();
		for(int k1 = 0; k1 < FieldValueStore.records.size(); k1++)
		    if(((FormScreen) vector.elementAt(k)).taskId == ((FieldValueRecord) FieldValueStore.records.elementAt(k1)).id) vector1.addElement(FieldValueStore.records.elementAt(k1));

		FormTemplateStore.removeByFormId(((FormScreen) vector.elementAt(k)).taskId);
		if(!vector1.isEmpty()) {
		    for(int l1 = 0; l1 < vector1.size(); l1++) {
			DebugLog.log(new StringBuffer("Removing saved values: ").append(((FieldValueRecord) vector1.elementAt(l1)).id).toString());
			// Only values without a formula are removed.
			if(((FieldValueRecord) vector1.elementAt(l1)).formula == null) FieldValueStore.removeById(((FieldValueRecord) vector1.elementAt(l1)).taskId, true);
		    }

		    flag2 = true;
		}
	    }

	    screens = sortablevector;
	}
	// Records the current format version so saves carry it in the header.
	savedVersion = formatVersion;
	if(!DemoData.isDemoMode()) screens.sort();
	saveChanges();
	FormulaStore.getInstance().saveAll();
	if(flag2) FieldValueStore.getInstance().refreshRecordCount();
	DebugLog.log(new StringBuffer("FS:Done ").append(screens.size()).append(" Formulas: ").append(FormulaStore.getInstance().formulas.size()).toString());
    }

    @Override
    public boolean compare(Object obj, Object obj1) {
	return obj.toString().compareTo(obj1.toString()) < 0;
    }

    public void saveChanges() {
	super.saveStore(screens.size());
    }

    @Override
    protected boolean readRecord(DataInputStream datainputstream) throws IOException {
	FormScreen formscreen = new FormScreen();
	formscreen.readFrom(datainputstream);
	screens.addElement(formscreen);
	return true;
    }

    public FormScreen findDefaultScreen() {
	int i = screens.size();
	FormScreen formscreen = null;
	for(int j = 0; j < i; j++) {
	    FormScreen formscreen1 = (FormScreen) screens.elementAt(j);
	    // A form with time-mask bit 8 wins at once; otherwise the last form with task id -1 is
	    // returned, or null.
	    if((formscreen1.timeMask & 8) > 0) return formscreen1;
	    if(formscreen1.taskId == -1L) formscreen = formscreen1;
	}

	return formscreen;
    }

    public int getSavedVersion() {
	return savedVersion;
    }

}
