/*
 * Shows employees as a checkable list grouped under status header rows, and lets the user move one
 * checked employee to the next punch status. A button click stores its action code in
 * selectedAction. onClick finds the single checked row, and handleStatusChange runs the employee's
 * current status through getNextStatus and starts the punch form through launchPunch. When that
 * form returns, onActivityResult rebuilds the rows through LoadListTask and buildEntries and
 * rearms the periodic refresh, which only rewrites duration text. Status codes used throughout are
 * 7 clocked in, 8 clocked out, 9 on break, 10 off break, 13 on lunch and 14 off lunch.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.sollaren.data.EmployeeRecord;
import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class SteActivity extends BaseListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  private Button buttonOne;
  private Button buttonTwo;
  private Button buttonThree;
  /**
   * Shared employee store; handleStatusChange looks up the checked employee's record here by name.
   */
  EmployeeStore punchStore = EmployeeStore.getInstance();
  /**
   * Set by markUpdating before a full reload or status thread, and cleared again when
   * scheduleRefresh rearms the timer.
   */
  boolean updating = false;
  /**
   * Posted on handler one second after each scheduleRefresh call.
   */
  Runnable doSteRefresh = new PeriodicRefreshRunnable(this);
  boolean statusChanged = false;
  /**
   * List rows: a header row for each run of records with equal status, followed by one entry per
   * record. The refresh path of buildEntries pairs the non-header rows with store records by
   * index, in order.
   */
  Vector<SteEntry> rows;
  
  /**
   * Static action code of the last button pressed: 1 break, 2 clock, 3 lunch. getNextStatus reads
   * it, so onClick must store it before calling handleStatusChange.
   */
  private static int selectedAction = -1;

  public SteActivity() {
    super(R.layout.ste_activity, R.string.ste);
  }

  /**
   * Returns null after an alert when no punch form is defined. Otherwise it starts TaskActivity
   * for result with request code 0, so onActivityResult runs when that screen closes.
   */
  public static Intent launchPunch(Activity activity, int punchStatus) {
    FormScreen fieldSetRec = getPunchFields(activity);
    if(fieldSetRec == null){
      return null;
    }
    String statusLabel = getStatusLabel(punchStatus);
    Intent intent = TaskActivity.createTaskIntent(activity, statusLabel, fieldSetRec.taskId, false, punchStatus, false, false, false, -1L, true);
    activity.startActivityForResult(intent, 0);
    return intent;
  }

  /**
   * The field set with id -1 serves as the punch form; a missing set or one without header fields
   * counts as undefined.
   */
  public static FormScreen getPunchFields(Activity activity) {
    FormScreen fieldSetRec = FormScreenStore.getInstance().findById(-1L);
    if(fieldSetRec == null || fieldSetRec.headerFields.size() == 0) {
      Dialogs.showAlert(activity, R.string.no_data_field_defined);
      return null;
    }
    return fieldSetRec;
  }

  /**
   * Any code outside the six known statuses yields the literal "Unknown" instead of a resource
   * string.
   */
  public static String getStatusLabel(int punchStatus) {
    Resources res = MainApp.getAppContext().getResources();
    switch(punchStatus) {
      case 7:
        return res.getString(R.string.clock_in);
      case 8:
        return res.getString(R.string.clock_out);
      case 9:
        return res.getString(R.string.on_break);
      case 10:
        return res.getString(R.string.off_break);
      case 13:
        return res.getString(R.string.on_lunch);
      case 14:
        return res.getString(R.string.off_lunch);
      default:
        return "Unknown";
    }
  }

  /**
   * Sets every entry after the header at groupPosition, stopping at the next header or the end of
   * rows. For example, rows H, A, B, H2, C with groupPosition 0 change only A and B.
   */
  private void setGroupChecked(int groupPosition, boolean checked) {
    int n = groupPosition + 1;
    SteEntry nextRow;
    while(n != rows.size()) {
      nextRow = (SteEntry) rows.get(n);
      if(nextRow.isHeaderRow) {
        return;
      }
      nextRow.setChecked(checked);
      n++;
    }
  }

  final void confirmDeleteAll() {
    Dialogs.showConfirm(this, R.string.really_delete_all, new ClearListRunnable(this));
  }

  /**
   * Clears the updating flag and posts the refresh runnable one second later.
   */
  final void scheduleRefresh() {
    updating = false;
    handler.postDelayed(doSteRefresh, 1000L);
  }

  final void confirmDelete(int rowPos) {
    Dialogs.showConfirm(this, R.string.really_delete, new RemoveItemRunnable(this, rowPos));
  }

  private void markUpdating() {
    updating = true;
  }

  private void updateButtons() {
    buttonOne.setVisibility(View.VISIBLE);
    buttonOne.setText(getResources().getString(R.string.clock_in_out));

    if(settings.getInt("use_emp_break") == 1) {
      buttonTwo.setVisibility(View.VISIBLE);
      buttonTwo.setText(getResources().getString(R.string.break_on_off));
    } else {
      buttonTwo.setVisibility(View.GONE);
    }

    if(settings.getInt("use_emp_lunch") == 1) {
      buttonThree.setVisibility(View.VISIBLE);
      buttonThree.setText(getResources().getString(R.string.lunch_on_off));
    } else {
      buttonThree.setVisibility(View.GONE);
    }
  }

  /**
   * The cancellable progress dialog is handed to EntryProcessingRunnable on a new thread; updating
   * is marked before the thread starts.
   */
  final void startStatusUpdate() {
    CancellableProgressDialog dlg = CancellableProgressDialog.showDialog(this, "Updating status", "Please wait...", true, true, new NoOpCancelListener(this));
    markUpdating();
    (new Thread(new EntryProcessingRunnable(this, dlg))).start();
  }

  public void notifyListChanged() {
    EntryAdapter adapter = (EntryAdapter) getListView().getAdapter();
    adapter.notifyDataSetChanged();
  }

  /**
   * LoadListTask runs asynchronously; passing true asks for duration updates only, not a rebuild.
   */
  public void reloadEntries(boolean onlyUpdateDuration) {
    LoadListTask task = new LoadListTask(this);
    task.execute(onlyUpdateDuration);
  }

  /**
   * With refreshOnly it returns null and only rewrites the duration text of existing rows.
   * Otherwise it returns a new vector in which a header row precedes each run of records sharing a
   * status. The method is synchronized, so a refresh and a rebuild never run through it at the
   * same time.
   */
  public synchronized Vector<SteEntry> buildEntries(boolean refreshOnly) {    
    int lastStatus = -1;
    int entryIId = 0; 
    
    EmployeeStore employees = EmployeeStore.getInstance();
    Vector entries;
    if(refreshOnly) {
      entries = null;
      entryIId = 0;      
      SteEntry entry;
      for(int i=0; i<rows.size(); i++) {
        entry = (SteEntry)rows.get(i);
        if(entry.isHeaderRow) {
          continue;
        }
        // entryIId advances only for non-header rows, so the nth entry is paired with store record
        // n.
        EmployeeRecord punchRec = employees.getRecord(entryIId++);
        int duration;
        // Clocked-out records show startTime minus lastPunch; every other status shows time
        // elapsed since startTime. Negative results clamp to 0; for example, startTime 1000 and
        // now 1600 give 600.
        if(punchRec.status == 8) {
          duration = punchRec.startTime - punchRec.lastPunch;
        } else {
          duration = MiscUtils.getLocalNow() - punchRec.startTime;
        }
        if(duration < 0) {
          duration = 0;
        }
        String durationStr = MiscUtils.formatDuration(duration, true);
        // Writes only when the formatted text actually changed.
        if(!durationStr.equals(entry.getDuration())) {
          entry.setDuration(durationStr);
        }
      }
    } else {
      entries = new Vector();
      SteEntry entry;
      EmployeeRecord punchRec;
      SteEntry headerRow;
      for(int i=0; i < employees.size(); i++) {
        punchRec = employees.getRecord(i);
        // A header is added whenever the status differs from the previous record's. For example,
        // statuses 7, 7, 8 produce header, entry, entry, header, entry: five rows.
        if(lastStatus != punchRec.status) {
          headerRow = new SteEntry(this);
          switch(punchRec.status) {
            case 7:
              headerRow.setHeader("Clocked In ");
              break;
            case 8:
              headerRow.setHeader("Clocked Out ");
              break;
            case 9:
              headerRow.setHeader("On Break ");
              break;
            case 10:
              headerRow.setHeader("Off Break");
              break;
            case 13:
              headerRow.setHeader("On Lunch ");
              break;
            case 14:
              headerRow.setHeader("Off Lunch");
              break;
            // An unrecognised status still gets a header row, just with no header text.
            default:                    
              break;
          }
          lastStatus = punchRec.status;
          entries.add(headerRow);
          entryIId++;
        }
        
        int duration;
        if(punchRec.status == 8) {
          duration = punchRec.startTime - punchRec.lastPunch;
        } else {
          duration = MiscUtils.getLocalNow() - punchRec.startTime;
        }
        if(duration < 0) {
          duration = 0;
        }
        entry = new SteEntry(this);
        // Only clocked-in and clocked-out records get interval lists.
        if(punchRec.status == 7 || punchRec.status == 8){ 
          int start;
          int end;
          // timeEvents are read as start/end pairs of type 0 and breakEvents as pairs of type 1.
          // With an odd count, the final elementAt(j+1) throws and an open interval with end -1 is
          // added. For example, [100, 200, 300] gives 100–200 and 300–open.
          for(int j = 0; j < punchRec.timeEvents.size(); j+=2) {
            start = ((Integer)punchRec.timeEvents.elementAt(j)).intValue();
            try{
              end = ((Integer)punchRec.timeEvents.elementAt(j+1)).intValue();
              entry.addBreakEntry(start, end, 0);
            }catch(Exception e){
              entry.addBreakEntry(start, -1, 0);
            }
          }
          for(int j = 0; j < punchRec.breakEvents.size(); j+=2) {
            start = ((Integer)punchRec.breakEvents.elementAt(j)).intValue();
            try{
              end= ((Integer)punchRec.breakEvents.elementAt(j+1)).intValue();
              entry.addBreakEntry(start, end, 1);
            }catch(Exception e){
              entry.addBreakEntry(start, -1, 1);
            }
          }
          // Merges both kinds of interval into one sorted order when any exist.
          if(punchRec.timeEvents.size() > 0 || punchRec.breakEvents.size() > 0) {
            entry.sortEntries();
          }      
        }
        entry.setTitle(punchRec.name);
        entry.setTime(MiscUtils.formatWithPattern(punchRec.startTime, "M/d h:m:s a"));
        entry.setDuration(MiscUtils.formatDuration(duration, true));
        entries.add(entry);
        entryIId++;
      }
    }
    return entries;
  }

  /**
   * A null or empty name means adding an employee, so a clock-in (7) punch starts directly.
   * Otherwise the next status comes from selectedAction; -1 shows an alert and returns before
   * statusChanged is set. FieldValueUpdateRunnable is posted one second later only if the punch
   * screen actually started.
   */
  public void handleStatusChange(String employeeName) {    
    if(employeeName == null || employeeName.length() == 0) {
      launchPunch(this, 7);
    } else if(rows.size() > 0) {
      EmployeeRecord punchRec = punchStore.findRecord(employeeName);
      int newStatus = getNextStatus(punchRec.status);
      if(newStatus == -1) {
        Dialogs.showAlert(this, R.string.invalid_status_change);
        return;
      }
      Intent intent = launchPunch(this, newStatus);
      if(intent != null) {
        handler.postDelayed(new FieldValueUpdateRunnable(this, employeeName), 1000L);
      }
    }
    statusChanged = true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    markUpdating();
    reloadEntries(false);
    scheduleRefresh();
  }

  @Override
  public void onClick(View view) {
    // The button tag is the action code set in onCreate.
    int actionMode = ((Integer)view.getTag()).intValue();
    selectedAction = actionMode;
    int checkListRows = 0;
    String employeeName = null;
    SteEntry entry;
    // Scans from the bottom, so employeeName ends as the topmost checked title; it is only used
    // when exactly one row is checked. No checked rows does nothing, and several open a
    // confirmation dialog.
    for(int i = this.rows.size()-1; i>=0; i--) {
      entry = (SteEntry) this.rows.get(i);
      if(entry.checked){
        checkListRows += 1;
        entry = (SteEntry) this.rows.get(i);
        employeeName = entry.title;
      }
    }

    if(checkListRows != 0) {
      if(checkListRows == 1) {
        handleStatusChange(employeeName);
      } else {
        Dialogs.showConfirm(this, R.string.really, new SteRefreshRunnable(this));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without first setup it hands off to MainMenuActivity, naming this class in the "class"
    // extra, and calls finish().
    if(!MainApp.firstSetupCompleted){
      Intent intent = new Intent(this, MainMenuActivity.class);
      intent.putExtra("class", SteActivity.class);
      startActivity(intent);
      this.finish();
    }
    
    this.buttonOne = (Button) findViewById(R.id.button_one);
    // Tags are the action codes read by onClick and getNextStatus: 2 clock in/out, 1 break, 3
    // lunch.
    this.buttonOne.setTag(2);
    this.buttonOne.setOnClickListener(this);
    this.buttonTwo = (Button) findViewById(R.id.button_two);
    this.buttonTwo.setTag(1);
    this.buttonTwo.setOnClickListener(this);
    this.buttonThree = (Button) findViewById(R.id.button_three);
    this.buttonThree.setTag(3);
    this.buttonThree.setOnClickListener(this);
    // rows must exist before reloadEntries, the refresh timer and item clicks use it.
    rows = new Vector();
    updateButtons();
    EmployeeStore.getInstance().getSortedRecords();
    reloadEntries(false);
    this.getListView().setOnItemClickListener(this);
    this.getListView().setOnItemLongClickListener(this);
    scheduleRefresh();
    handler.postDelayed(new AddEmployeeHelpRunnable(this), 2000L);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Item ids 2 (add employee) and 1 (set PIN) are dispatched in onMenuItemSelected.
    menu.add(0, 2, 0, R.string.add_employee);
    menu.add(0, 1, 0, R.string.set_pin);
    return true;
  }

  @Override
  public void onItemClick(AdapterView adapter, View view, int position, long id) {
    // Clicking a header toggles it and copies its new checked state to its whole group.
    SteEntry entry = (SteEntry) this.getListView().getItemAtPosition(position);
    if(entry.isHeaderRow){
      this.setGroupChecked(position, entry.toggleChecked());
    }else{
      entry.toggleChecked();
    }
    this.notifyListChanged();
  }

  @Override
  public boolean onItemLongClick(AdapterView adapter, View view, int position, long id) {
    // A long press on an employee row offers deletion choices; header rows are ignored, and the
    // press is always consumed.
    SteEntry entry = (SteEntry) rows.get(position);
    if(!entry.isHeaderRow) {
      AlertDialog.Builder popup = new AlertDialog.Builder(this);
      popup.setItems(R.array.delete_employee, new EmployeeChoiceListener(this, position));
      popup.setNegativeButton(R.string.cancel, null);
      popup.show();
    }
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch(item.getItemId()){
      case 1:
        Intent intent = new Intent(this, PinCodeActivity.class);
        // Opens PIN entry in set mode for the "SUPERVISOR" code.
        intent.putExtra("pinCodeID", "SUPERVISOR");
        intent.putExtra("setPinCode", true);
        this.startActivity(intent);
        break;
      case 2:
        this.handleStatusChange(null);
    }
    return true;
  }
  
  
  /**
   * Transition table keyed by selectedAction. Break: 7, 10 and 14 go to 9, and 9 goes to 10.
   * Clock: 7 and 8 swap, and 10 and 14 go to 8. Lunch: 7, 10 and 14 go to 13, and 13 goes to 14.
   * Every other pair gives -1; for example, a clocked-in employee pressing lunch gets 13.
   */
  public static int getNextStatus(int currentStatus) {
    int nextStatus = -1;
    switch(selectedAction) {
    case 1:
      switch(currentStatus) {
        case 7:
        case 10:
        case 14:
          nextStatus = 9;
          break;
        case 8:
          nextStatus = -1;  //Init break when clocked out not valid
          break;
        case 9:
          nextStatus = 10;
          break;
        case 13:
          nextStatus = -1;  //Init break when on lunch not valid
          break;
         default:
           nextStatus = -1; 
          break;
      }
      break;
    case 2:
      switch(currentStatus) {
        case 7:
          nextStatus = 8;
          break;
        case 8:
          nextStatus = 7;
          break;
        case 10: //Clock out after break
          nextStatus = 8;
          break;
        case 14: //Clock out after lunch
          nextStatus = 8;
          break;
      }
      break;
    case 3:
      switch(currentStatus) {
        case 7:
          nextStatus = 13;
          break;
        case 10:  //Lunch begin after break
          nextStatus = 13;
          break;
        case 13:
          nextStatus = 14;
          break;
        case 14:
          nextStatus = 13;
          break;
      }
    }
    return nextStatus;
  }

}
