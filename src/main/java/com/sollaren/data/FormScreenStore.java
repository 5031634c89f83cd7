/*
 * Holds the shared list of FormScreen records, loaded from the "FieldSets" record store when the
 * instance is built, with a saved format version kept in the store header. parseXml rebuilds the
 * list from an XML document. It parses each fs element into a new screen and carries visibility
 * and ordering over from matching old screens. For old screens without a match it drops saved
 * field values and templates, then sorts and saves the screens and formulas. Other methods find a
 * screen by task id, list the screens to show, or pick a default screen.
 */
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

public class FormScreenStore extends RecordStore implements SortPredicate {
    private static FormScreenStore instance = new FormScreenStore();
    /**
     * Static and set by setFormatVersion; each parse copies it into savedVersion so the header
     * stores it.
     */
    public static int formatVersion = 0;
    public SortableVector screens;
    public int savedVersion;
    FormScreen currentForm;

    public static FormScreenStore getInstance() {
	return instance;
    }

    private FormScreenStore() {
	super("FieldSets", "3");
	screens = null;
	savedVersion = 0;
	screens = new SortableVector(this);
	readStore();
    }

    /**
     * Removes only the first screen with this id.
     */
    private void deleteById(int id) {
	int j = screens.size();
	for(int k = 0; k < j; k++)
	    if(((FormScreen) screens.elementAt(k)).taskId == id) {
		DebugLog.log(new StringBuffer("FS:Delete ").append(id).toString());
		screens.removeElementAt(k);
		break;
	    }
    }

    public FormScreen findById(long id) {
	for(int i = 0; i < screens.size(); i++) {
	    FormScreen formscreen = (FormScreen) screens.elementAt(i);
	    if(formscreen.taskId == id) return formscreen;
	}
	return null;
    }

    public final Vector getScreens(boolean includeHidden) {
	Vector vector = new Vector();
	int i = screens.size();
	for(int j = 0; j < i; j++) {
	    FormScreen formscreen = (FormScreen) screens.elementAt(j);
	    // Lists forms with task id -2 or time-mask bit 1, never task id -3; hidden forms only when
	    // includeHidden is true.
	    if((formscreen.taskId == -2L || (formscreen.timeMask & 1) == 1) && formscreen.taskId != -3L && (includeHidden || !includeHidden && formscreen.visible))
		vector.addElement(formscreen);
	}
	return vector;
    }

    @Override
    protected void writeRecord(int i, DataOutputStream dataoutputstream) throws IOException {
	// The base store numbers records from 1, hence i - 1.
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

    /**
     * A full reload clears every screen; otherwise only the screen with id -1 is dropped before
     * merging. All formulas are cleared in both cases, since each form's expressions tag adds them
     * again.
     */
    public void parseXml(XmlPullParser xmlpullparser, boolean fullReload) throws IOException, XmlPullParserException {
	DebugLog.log("FS:Parsing field sets");
	if(fullReload) {
	    DebugLog.log("FS:Delete all");
	    screens.removeAllElements();
	} else
	    deleteById(-1);
	FormulaStore.getInstance().formulasById.clear();
	FormulaStore.getInstance().formulas.removeAllElements();
	SortableVector parsed = new SortableVector(this);
	String s = xmlpullparser.getName();
	int i;
	// skip ahead to the first <fs> start tag or the closing </tfs> tag
	for(i = xmlpullparser.getEventType(); (i != XmlPullParser.START_TAG || !"fs".equalsIgnoreCase(s)) && (!"tfs".equals(s) || i != XmlPullParser.END_TAG); i = xmlpullparser.getEventType(), s = xmlpullparser.getName())
	    xmlpullparser.next();

	// When the first stop is the closing tfs tag no form is parsed, so parsed stays empty and
	// every old screen counts as unmatched.
	if(i != XmlPullParser.END_TAG || !s.equals("tfs")) do {
	    currentForm = new FormScreen();
	    try {
		// A failed parse keeps the screen but empties its pages and marks it invalid; the finally
		// block adds it in every case, so each fs element yields exactly one entry.
		currentForm.parseXml(xmlpullparser);
	    } catch(Exception exception) {
		if(currentForm.pages != null) currentForm.pages.removeAllElements();
		currentForm.invalid = true;
		DebugLog.log("Invalid Form: " + currentForm.name + " detected: " + exception.getMessage());
	    } finally {
		parsed.addElement(currentForm);
	    }
	    for(i = xmlpullparser.getEventType(), s = xmlpullparser.getName(); (i != XmlPullParser.START_TAG || !"fs".equalsIgnoreCase(s)) && !"tfs".equalsIgnoreCase(s); i = xmlpullparser.getEventType(), s = xmlpullparser.getName())
		xmlpullparser.next();
	} while(!xmlpullparser.getName().equals("tfs"));
	Vector unmatched = new Vector();
	boolean valuesRemoved;
	if(screens == null || screens.size() == 0) {
	    screens = parsed;
	    valuesRemoved = false;
	} else {
	    // Each old screen takes the first new screen that isSameAs accepts. That new screen
	    // inherits the old layout, display and sort order, and its visible flag when the old one
	    // was visible. Old screens with no match are collected for cleanup.
	    boolean matched = false;
	    for(int j = 0; j < screens.size(); j++) {
		FormScreen oldScreen = (FormScreen) screens.elementAt(j);
		for(int j1 = 0; j1 < parsed.size(); j1++) {
		    FormScreen newScreen = (FormScreen) parsed.elementAt(j1);
		    if(!oldScreen.isSameAs(newScreen)) continue;
		    matched = true;
		    if(oldScreen.visible) newScreen.visible = true;
		    newScreen.layoutOrder = oldScreen.layoutOrder;
		    newScreen.displayOrder = oldScreen.displayOrder;
		    newScreen.sortOrder = oldScreen.sortOrder;
		    break;
		}

		if(!matched) unmatched.addElement(oldScreen);
		else matched = false;
	    }

	    valuesRemoved = false;
	    // For each unmatched screen, this gathers field-value records whose id equals its taskId
	    // and removes the form's templates. Each gathered record without a formula is then removed
	    // by its own taskId.
	    for(int k = 0; k < unmatched.size(); k++) {
		Vector savedValues = new Vector();
		for(int k1 = 0; k1 < FieldValueStore.records.size(); k1++)
		    if(((FormScreen) unmatched.elementAt(k)).taskId == ((FieldValueRecord) FieldValueStore.records.elementAt(k1)).id) savedValues.addElement(FieldValueStore.records.elementAt(k1));

		FormTemplateStore.removeByFormId(((FormScreen) unmatched.elementAt(k)).taskId);
		if(!savedValues.isEmpty()) {
		    for(int l1 = 0; l1 < savedValues.size(); l1++) {
			DebugLog.log(new StringBuffer("Removing saved values: ").append(((FieldValueRecord) savedValues.elementAt(l1)).id).toString());
			if(((FieldValueRecord) savedValues.elementAt(l1)).formula == null) FieldValueStore.removeById(((FieldValueRecord) savedValues.elementAt(l1)).taskId, true);
		    }

		    // Set whenever any records were gathered, even if all of them had formulas.
		    valuesRemoved = true;
		}
	    }

	    screens = parsed;
	}
	savedVersion = formatVersion;
	// Demo mode skips sorting by lowercase name, keeping the XML order.
	if(!DemoData.isDemoMode()) screens.sort();
	saveChanges();
	FormulaStore.getInstance().saveAll();
	// The count is refreshed only after saved values may have been removed.
	if(valuesRemoved) FieldValueStore.getInstance().refreshRecordCount();
	DebugLog.log(new StringBuffer("FS:Done ").append(screens.size()).append(" Formulas: ").append(FormulaStore.getInstance().formulas.size()).toString());
    }

    @Override
    public boolean compare(Object obj, Object obj1) {
	// Compares toString results, which for FormScreen are lowercase names, so sorting ignores
	// letter case.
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

    /**
     * The first screen whose time mask has the 8 bit set is returned at once. Otherwise the last
     * screen with task id -1 is returned, or null if there is none.
     */
    public FormScreen findDefaultScreen() {
	int i = screens.size();
	FormScreen fallback = null;
	for(int j = 0; j < i; j++) {
	    FormScreen screen = (FormScreen) screens.elementAt(j);
	    if((screen.timeMask & 8) > 0) return screen;
	    if(screen.taskId == -1L) fallback = screen;
	}

	return fallback;
    }

    public int getSavedVersion() {
	return savedVersion;
    }

}
