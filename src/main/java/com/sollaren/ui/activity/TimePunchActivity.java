/*
 * Sends time punches for the employee entered in the form, with one button per punch status.
 * onCreate loads the punch field set and tags six buttons with action codes. onClick maps the tag
 * to a status and validates required fields. buildFieldsString then packs the field values into a
 * comma-separated d element and captures the employee number. sendTimePunch wraps these in a tsk
 * XML request, updates the employee store and queues the request for HTTP posting. Send times stay
 * strictly increasing across calls through the static Settings.lastSentTime.
 */
package com.sollaren.ui.activity;

import static com.sollaren.util.XmlWriter.appendEndTag;
import static com.sollaren.util.XmlWriter.appendUserId;
import static com.sollaren.util.XmlWriter.appendIntElement;
import static com.sollaren.util.XmlWriter.appendLongElement;
import static com.sollaren.util.XmlWriter.appendOpenTag;
import static com.sollaren.util.XmlWriter.emptyString;
import static com.sollaren.util.XmlWriter.escapeXml;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.Settings;
import com.sollaren.data.TimekeepingStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

public class TimePunchActivity extends BaseFieldsActivity implements View.OnClickListener {

  protected Button lunchOnButton;
  protected Button clockOutButton;
  protected Button breakOffButton;
  protected Button lunchOffButton;
  int pendingCount = 0;
  TimekeepingStore punchSession = TimekeepingStore.getInstance();
  /**
   * Filled by buildFieldsString from the field whose index is the emp_num_field setting; onClick
   * passes it on to sendTimePunch.
   */
  String employeeNumber = "";

  public TimePunchActivity() {
    super(R.layout.time_punch_activity);
  }

  /**
   * Status 5 omits the rt element and leaves the employee store untouched. Other statuses record
   * the punch under employeeNumber with the local punch time, and sort and save the store when
   * saveRecord is set. With usePendingRequest, the sp and du elements are left out.
   */
  public static void sendTimePunch(int timestamp, int punchStatus, StringBuffer fieldString, boolean saveRecord, String employeeNumber, boolean usePendingRequest, boolean paymentRequired, boolean hasClerkID, String typeOfFormTask, String punchTitle) {
    Settings settings = Settings.getInstance();
    StringBuffer buf = new StringBuffer(emptyString);
    appendOpenTag(buf, "tsk");
    
    int userId = settings.getInt("user_id");
    appendUserId(buf, userId);
    
    // keep punch times strictly increasing across consecutive punches
    int punchTime = MiscUtils.getUnixTime();
    int startTime;
    // If the clock has not moved past the last punch, this punch is bumped to one second after it.
    // For example, with lastSentTime 100 and a clock of 100, punchTime and startTime both become
    // 101. With lastSentTime 100 and a clock of 99, they also both become 101, because startTime
    // is greater than punchTime.
    if(punchTime <= Settings.lastSentTime) {
      startTime = Settings.lastSentTime + 1;
      if(startTime > punchTime) {
        punchTime = startTime;
      } else {
        int previous = punchTime;
        punchTime = startTime;
        startTime = previous;
      }
    } else {
      startTime = punchTime;
    }
    // Stored before sending, so the next punch compares against this one.
    Settings.lastSentTime = punchTime;
    if(punchStatus != 5) {      
      appendIntElement(buf, "rt", punchStatus);      
      EmployeeStore employees = EmployeeStore.getInstance();
      employees.addOrUpdate(employeeNumber, punchStatus, MiscUtils.toLocalTime(punchTime));
      if(saveRecord) {
        employees.getSortedRecords();
        employees.saveIfDirty();
      }
    }
    
    appendIntElement(buf, "st", punchTime);
    appendLongElement(buf, "ti", -1L);
    if(!usePendingRequest) {
      appendIntElement(buf, "sp", startTime);
      appendIntElement(buf, "du", -1);
    } 
    if(fieldString != null) {
      buf.append(fieldString);
    }
    appendEndTag(buf, "tsk");
    try{ 
      // A failed position request is only logged; the punch is still queued.
      MainApp.getPositionManagerService().forceGetPos();
    }catch(Exception e){      
      DebugLog.log("sendTaskEx: MainApp.getPositionManagerService().forceGetPos(); == null");         
    }
    MainApp.getHttpPosterService().enqueueFull(MainApp.getAccountInfo(), buf.toString(), false, null, "TimePunch: " + punchTitle, 7, typeOfFormTask);
  }

  @Override
  public void onClick(View view) {
    // Tags 1 to 6 map to statuses 9, 7, 13, 10, 8 and 14; any other tag leaves -1 and a null
    // title.
    int punchStatus = -1;
    String title = null;
    switch(((Integer)view.getTag()).intValue()) {
      case 1:
        title = "On Break";
        punchStatus = 9;
        break;
      case 2:
        title = "Clocked In";
        punchStatus = 7;
        break;
      case 3:
        title = "On Lunch";
        punchStatus = 13;
        break;
      case 4:
        title = "Off Break";
        punchStatus = 10;
        break;
      case 5:
        title = "Clocked Out";
        punchStatus = 8;
        break;
      case 6:
        title = "Off Lunch";
        punchStatus = 14;
        break;
    }
    
    try{
      if(fields.length == 0) {
        Dialogs.showAlert(this, R.string.no_data_field_defined);
      } else {
        int timestamp = MiscUtils.getUnixTime();
        // Only the low ten bits of requiredFields are checked; a throw here stops the punch before
        // anything is sent.
        validateRequiredFields(fieldSetRec.requiredFields & 0x3ff, -1);
        // Must run before sendTimePunch, because it sets employeeNumber, which that call reads.
        StringBuffer fieldStr = buildFieldsString();
        sendTimePunch(timestamp, punchStatus, fieldStr, true, employeeNumber, false, false, false, buildFormHtml(), title);
        sendBinaryData(timestamp, false);
        resetFieldsAfterSave();
        fields[0].requestFocus();
        Toast.makeText(this, R.string.time_punch_sent, Toast.LENGTH_SHORT).show();
      }
    }catch(Exception e){
      // Exceptions whose message contains "no error" are dropped silently; any other is shown in
      // an error dialog.
      if(!MiscUtils.getErrorMessage(e).contains("no error")){
        Dialogs.showError(this, e);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
    if(!MainApp.firstSetupCompleted){
      Intent intent = new Intent(this, MainMenuActivity.class);
      intent.putExtra("class", TimePunchActivity.class);
      startActivity(intent);
      this.finish();
      return;
    }
    this.setTitle(R.string.time_punch);
    // Falls back to the -1 field set and then to an empty FormScreen, so initFields always
    // receives an object.
    if(fieldSetRec == null) {
      fieldSetRec = FormScreenStore.getInstance().findById(-1L);
      if(fieldSetRec == null) {
        fieldSetRec = new FormScreen();
      }
    }
    // The masks keep the low 32 bits of each constraint word as a non-negative long and the low
    // ten bits of requiredFields.
    initFields(fieldSetRec.headerFields, null, fieldSetRec.constraints & 0xFFffffffffL, fieldSetRec.constraints2 & 0xFFffffffffL, new int[]{30}, fieldSetRec.requiredFields & 0x3ff);
    this.lunchOnButton = (Button)this.findViewById(R.id.button_three);
    this.clockOutButton = (Button)this.findViewById(R.id.button_four);
    this.breakOffButton = (Button)this.findViewById(R.id.button_five);
    this.lunchOffButton = (Button)this.findViewById(R.id.button_six);
    this.buttonOne.setText(R.string.clock_in);
    this.buttonTwo.setText(R.string.break_on);
    this.lunchOnButton.setText(R.string.lunch_on);
    this.clockOutButton.setText(R.string.clock_out);
    this.breakOffButton.setText(R.string.break_off);
    this.lunchOffButton.setText(R.string.lunch_off);
    // Tags select the onClick case: clock in 2, break on 1, lunch on 3, clock out 5, break off 4,
    // lunch off 6.
    this.buttonOne.setTag(2);
    this.buttonTwo.setTag(1);
    this.lunchOnButton.setTag(3);
    this.clockOutButton.setTag(5);
    this.breakOffButton.setTag(4);
    this.lunchOffButton.setTag(6);
    this.buttonOne.setOnClickListener(this);
    this.buttonTwo.setOnClickListener(this);
    this.lunchOnButton.setOnClickListener(this);
    this.clockOutButton.setOnClickListener(this);
    this.breakOffButton.setOnClickListener(this);
    this.lunchOffButton.setOnClickListener(this);
    // Each break or lunch pair is hidden together when its setting is 0.
    if(settings.getInt("use_emp_break") == 0) {
      this.buttonTwo.setVisibility(View.GONE);
      this.breakOffButton.setVisibility(View.GONE);
    }
    if(settings.getInt("use_emp_lunch") == 0) {
      this.lunchOnButton.setVisibility(View.GONE);
      this.lunchOffButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPause() {
    // NFC foreground dispatch is active only while the activity is in front; Android requires
    // disabling it before the activity pauses.
    if(nfcAdapter != null) {
      nfcAdapter.disableForegroundDispatch(this);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if(nfcAdapter != null) {
      nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
    }
  }

  @Override
  protected StringBuffer buildFieldsString() {
    int i;
    String text;
    StringBuffer buf = new StringBuffer();
    boolean hasFields = false;
    int fieldNum = fields.length;
    appendOpenTag(buf, "d");
    for(i = 0; i < fieldNum; i++){
      if(fields[i].choiceMode) {
        text = fields[i].getValueText(true);
      } else {
        text = fields[i].getText();
      }
      text = escapeXml(text.trim());
      // Captured even when empty; if the setting's index matches no field, the earlier value
      // stays.
      if(i == settings.getInt("emp_num_field")) {
        this.employeeNumber = text;
      }
      if(text.length() > 0) {
        hasFields = true;
        buf.append(text);
      }
      buf.append(',');
    }

    if(!hasFields) {
      buf = null;
    } else {        
        // Pads to ten comma-separated slots; with more than ten fields no padding is added.
        while(i < 10) {
          buf.append(',');
          i++;
        }     
      buf.setLength(buf.length()-1);
      appendEndTag(buf, "d");
    }

    return buf;
  }
}
