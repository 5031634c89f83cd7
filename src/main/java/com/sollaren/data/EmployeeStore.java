/*
 * Keeps employee punch records in one shared store, held both in a sortable list and in a
 * name-keyed table, loaded from the "Employee" record store when the instance is built.
 * addOrUpdate is the main entry: it finds or creates a record, optionally checks the status
 * transition against settings, then sets status and start time. The list and table must change
 * together, as removeRecord and clearAll do. Changes only mark the store dirty; saveIfDirty, or a
 * caller that runs it, writes the whole list back. compare sorts by status or by name, chosen by a
 * flag.
 */
package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import com.sollaren.mcomet.DemoData;
import com.sollaren.util.DebugLog;
import com.sollaren.util.SortPredicate;
import com.sollaren.util.SortableVector;

public class EmployeeStore extends RecordStore implements SortPredicate {
    private static EmployeeStore instance = new EmployeeStore();
    public boolean dirty;
    public SortableVector records;
    private Hashtable recordsByName;
    /**
     * Chooses the sort key used by compare; getSortedRecords sets it to true, and nothing here
     * sets it back.
     */
    boolean sortByStatus;

    public static EmployeeStore getInstance() {
	return instance;
    }

    private EmployeeStore() {
	super("Employee", "1");
	dirty = false;
	records = null;
	records = new SortableVector(this);
	recordsByName = new Hashtable();
	readStore();
    }

    /**
     * Here i is the new status code and j the punch time. For each new code, setStatus runs only
     * when the current status is not one of the codes listed as allowed before it. Codes 9 and 10
     * also append j to timeEvents, and 13 and 14 append it to breakEvents. A record whose status
     * is 0 goes to setStatus for any code but 7 and gets no events appended, because the later
     * branches are skipped.
     */
    private void checkStatusChange(int i, int j, EmployeeRecord employeerecord) {
	if(employeerecord.status == 0) {
	    if(i != 7) setStatus(j, employeerecord);
	} else if(i == 7) {
	    if(employeerecord.status != 8) setStatus(j, employeerecord);
	} else if(i == 9) {
	    if(employeerecord.status != 7 && employeerecord.status != 10 && employeerecord.status != 14) setStatus(j, employeerecord);
	    employeerecord.timeEvents.addElement(new Integer(j));
	} else if(i == 10) {
	    if(employeerecord.status != 9) setStatus(j, employeerecord);
	    employeerecord.timeEvents.addElement(new Integer(j));
	} else if(i == 8) {
	    if(employeerecord.status != 7 && employeerecord.status != 10 && employeerecord.status != 14) setStatus(j, employeerecord);
	} else if(i == 13) {
	    if(employeerecord.status != 7 && employeerecord.status != 10 && employeerecord.status != 14) setStatus(j, employeerecord);
	    employeerecord.breakEvents.addElement(new Integer(j));
	} else if(i == 14) {
	    if(employeerecord.status != 13) setStatus(j, employeerecord);
	    employeerecord.breakEvents.addElement(new Integer(j));
	}
    }

    /**
     * When enforce_emp_status is above zero, this throws "Invalid change in status" unchecked
     * through rethrow, which aborts addOrUpdate before the record is stored or changed; otherwise
     * it only records the time as lastPunch.
     */
    private void setStatus(int i, EmployeeRecord employeerecord) {
	try {
	    if(Settings.getInstance().getInt("enforce_emp_status") > 0) throw new Exception("Invalid change in status");
	    employeerecord.lastPunch = i;
	} catch(Throwable throwable) {
	    throw rethrow(throwable);
	}
    }

    public EmployeeRecord getRecord(int i) {
	return (EmployeeRecord) records.elementAt(i);
    }

    public EmployeeRecord findRecord(String s) {
	return (EmployeeRecord) recordsByName.get(s);
    }

    public EmployeeRecord addOrUpdate(String s, int i, int j) {
	EmployeeRecord employeerecord = findRecord(s);
	if(employeerecord == null) {
	    DebugLog.log("ES:Added:".concat(String.valueOf(s)));
	    employeerecord = new EmployeeRecord(s);
	    // In demo mode or without time-punch enforcement, a new record's lastPunch is set 10000
	    // before the punch, e.g. a punch at 50000 gives 40000. Otherwise the transition is checked
	    // from status 0.
	    if(DemoData.isDemoMode() || Settings.getInstance().getInt("enforce_timepunch_status") == 0) employeerecord.lastPunch = j - 10000;
	    else checkStatusChange(i, j, employeerecord);
	    records.addElement(employeerecord);
	    recordsByName.put(s, employeerecord);
	} else {
	    DebugLog.log("ES:Updated:".concat(String.valueOf(s)));
	    if(!DemoData.isDemoMode() && Settings.getInstance().getInt("enforce_timepunch_status") != 0) checkStatusChange(i, j, employeerecord);
	}
	// Code 7 resets both times and clears both event lists. Codes 10 and 14 fold back to status 7,
	// with the start time taken from lastPunch; e.g. lastPunch 1200 and code 10 at 1500 give
	// startTime 1200. Any other code starts at the punch time.
	employeerecord.status = i;
	if(i == 7) {
	    employeerecord.lastPunch = j;
	    employeerecord.startTime = j;
	    employeerecord.timeEvents.removeAllElements();
	    employeerecord.breakEvents.removeAllElements();
	} else if(i == 10 || i == 14) {
	    employeerecord.startTime = employeerecord.lastPunch;
	    employeerecord.status = 7;
	} else employeerecord.startTime = j;
	// Marks the store dirty without saving; a later saveIfDirty, getSortedRecords, removeRecord or
	// clearAll writes it.
	dirty = true;
	return employeerecord;
    }

    @Override
    protected void writeRecord(int i, DataOutputStream dataoutputstream) throws IOException {
	// The base store numbers records from 1, hence i - 1.
	EmployeeRecord employeerecord = (EmployeeRecord) records.elementAt(i - 1);
	employeerecord.writeTo(dataoutputstream);
    }

    @Override
    protected void readHeader(DataInputStream datainputstream) {
    }

    @Override
    protected void writeHeader(DataOutputStream dataoutputstream) {
    }

    @Override
    public boolean compare(Object obj, Object obj1) {
	EmployeeRecord employeerecord = (EmployeeRecord) obj;
	EmployeeRecord employeerecord1 = (EmployeeRecord) obj1;
	return sortByStatus ? employeerecord.status < employeerecord1.status : employeerecord.name.compareTo(employeerecord1.name) < 0;
    }

    public int size() {
	return records.size();
    }

    /**
     * Sorts by status, saves if dirty, and returns the store's own list rather than a new one.
     */
    public Vector getSortedRecords() {
	sortByStatus = true;
	records.sort();
	saveIfDirty();
	return records;
    }

    public void removeRecord(String s) {
	EmployeeRecord employeerecord = findRecord(s);
	if(employeerecord != null) {
	    recordsByName.remove(s);
	    records.removeElement(employeerecord);
	    dirty = true;
	    saveIfDirty();
	    DebugLog.log("ES:Deleted:".concat(String.valueOf(s)));
	}
    }

    @Override
    protected boolean readRecord(DataInputStream datainputstream) throws IOException {
	// The name starts null and is filled by readFrom before the record is keyed by it; a repeated
	// name replaces the earlier table entry while both remain in the list.
	EmployeeRecord employeerecord = new EmployeeRecord(null);
	employeerecord.readFrom(datainputstream);
	records.addElement(employeerecord);
	recordsByName.put(employeerecord.name, employeerecord);
	return true;
    }

    public void saveIfDirty() {
	// Writes only when dirty is set, passing the current record count to the base store.
	if(dirty) super.saveStore(records.size());
    }

    public void clearAll() {
	DebugLog.log("ES:Delete all");
	recordsByName.clear();
	records.removeAllElements();
	dirty = true;
	saveIfDirty();
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
    }
}
