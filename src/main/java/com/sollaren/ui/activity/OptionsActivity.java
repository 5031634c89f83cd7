/*
 * Shows configuration values from FeatureFlags in text fields and checkboxes, hides controls
 * according to feature and flag checks, and writes back only the values that changed. onCreate
 * fills the controls; saveOptions, run from the done button or the hardware back key, validates
 * the input and applies all writes between FeatureFlags.beginUpdate and commitUpdate/endUpdate, so
 * a failed check leaves them uncommitted. Changing the employee break or lunch setting also sends
 * a record for each employee in a matching status and saves the employee store. Touch events go to
 * a gesture detector built with OptionsGestureListener.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaren.data.EmployeeRecord;
import com.sollaren.data.EmployeeStore;
import com.sollaren.data.FormScreen;
import com.sollaren.data.FormScreenStore;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.Dialogs;
import com.sollaren.util.MiscUtils;

public class OptionsActivity extends BaseActivity implements View.OnClickListener
{
	public OptionsActivity()
	{
		super(R.layout.options_activity, 0);
	}
	
	/**
	 * onCreate sets each text field's tag to its label view, and parseRequiredInt reads that
	 * label's text to name the field in its error message.
	 */
	EditText pollIntervalField;
	EditText panicResumeTimeoutField;
	EditText employeeNumField;
	CheckBox useOrderStatusModeBox;
	CheckBox useEmployeeBreakBox;
	CheckBox useEmployeeLunchBox;
	CheckBox useTimekeepingBreakBox;
	CheckBox useTimekeepingLunchBox;
	CheckBox showHistoryButtonBox;
	CheckBox usePrintSendBox;
	CheckBox showArchiveButtonBox;
	CheckBox enforceTimepunchBox;
	CheckBox showOrderDistanceBox;
	
	private GestureDetector gestureDetector2;
	int counter = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Starts MainMenuActivity with this class under the "class" extra, then finishes this
		// activity.
		if(!MainApp.firstSetupCompleted) {
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("class", OptionsActivity.class);
			
			startActivity(intent);
			finish();
		}
		
		setTitle(R.string.options);

		pollIntervalField = (EditText) findViewById(R.id.standalone_poll_value);
		// "spi" is stored in seconds but shown in whole minutes by integer division, so 330 shows
		// as 5; saveOptions only writes it back when the minute value differs, so an untouched 330
		// stays 330.
		pollIntervalField.setText(String.valueOf(FeatureFlags.getInt("spi")/60));
		pollIntervalField.setTag(findViewById(R.id.standalone_poll_label));
		
		panicResumeTimeoutField = (EditText) findViewById(R.id.panic_resume_timeout);
		panicResumeTimeoutField.setTag(findViewById(R.id.panic_resume_timeout_label));
		panicResumeTimeoutField.setText(FeatureFlags.getString("panic_resume_timeout"));
		
		employeeNumField = (EditText) findViewById(R.id.employee_num_field);
		employeeNumField.setTag(findViewById(R.id.employee_num_field_label));
		// The stored employee number column is zero-based and shown one-based, so a stored 2 shows
		// as 3; saveOptions subtracts one again before storing.
		employeeNumField.setText(String.valueOf(FeatureFlags.getInt("emp_num_field")+1));
		
		int orderStatusOptions = FeatureFlags.getInt("use_order_status_mode");
		useOrderStatusModeBox = (CheckBox) findViewById(R.id.use_order_status_mode);
		useOrderStatusModeBox.setChecked(orderStatusOptions == 1);
		useEmployeeBreakBox = (CheckBox) findViewById(R.id.use_employee_break);
		useEmployeeBreakBox.setChecked(FeatureFlags.getInt("use_emp_break") == 1);
		useEmployeeLunchBox = (CheckBox) findViewById(R.id.use_employee_lunch);
		useEmployeeLunchBox.setChecked(FeatureFlags.getInt("use_emp_lunch") == 1);
		useTimekeepingBreakBox= (CheckBox) findViewById(R.id.use_timekeeping_break);
		useTimekeepingBreakBox.setChecked(FeatureFlags.getInt("use_time_break") == 1);
		useTimekeepingLunchBox = (CheckBox) findViewById(R.id.use_timekeeping_lunch);
		useTimekeepingLunchBox.setChecked(FeatureFlags.getInt("use_time_lunch") == 1);
		enforceTimepunchBox = (CheckBox) findViewById(R.id.enforce_timpunch_button);
		enforceTimepunchBox.setChecked(FeatureFlags.getInt("enforce_timepunch_status") == 1);
		showHistoryButtonBox = (CheckBox) findViewById(R.id.show_history_button);
		showHistoryButtonBox.setChecked(FeatureFlags.getInt("show_history_button") == 1);
		showArchiveButtonBox = (CheckBox) findViewById(R.id.show_archive_button);
		showArchiveButtonBox.setChecked(FeatureFlags.getInt("save_as") == 1);
		showOrderDistanceBox = (CheckBox) findViewById(R.id.show_order_distance);
		showOrderDistanceBox.setChecked(FeatureFlags.getInt("ord_dist_show") == 1);
		usePrintSendBox = (CheckBox) findViewById(R.id.use_print_send);
		// The print-send box is only set up when the SDK version is above 2; it is checked only if
		// its flag is 1 and the device is configured, and hidden when "use_print_form" is not 1.
		if(MiscUtils.getSdkVersion() > 2)
		{
			usePrintSendBox.setChecked(
					FeatureFlags.getInt("use_print_send") == 1 && DeviceActivity.isDeviceConfigured());
			
			if(FeatureFlags.getInt("use_print_form") != 1)
			{
				usePrintSendBox.setVisibility(View.GONE);
			}
		}
		
		// Feature 8 chooses between the poll section and the employee and timekeeping break and
		// lunch controls; saveOptions reads the poll field under the same check.
		if(!FeatureFlags.isFeatureOn(8)) {
			((ViewGroup) findViewById(R.id.standalone_poll)).setVisibility(View.GONE);			
		} else {
			useEmployeeBreakBox.setVisibility(View.GONE);
			useEmployeeLunchBox.setVisibility(View.GONE);
			useTimekeepingBreakBox.setVisibility(View.GONE);
			useTimekeepingLunchBox.setVisibility(View.GONE);
			employeeNumField.setVisibility(View.GONE);
			((TextView) findViewById(R.id.employee_num_field_label)).setVisibility(View.GONE);
		}
		
		// Uses the same flag check as saveOptions, so the panic timeout field is only parsed when
		// it is visible.
		if(!FeatureFlags.hasFlag(65536)) {
			((ViewGroup) findViewById(R.id.panic_resume)).setVisibility(View.GONE);
		}
		
		// Hidden unless either flag is set, the reverse of the check under which saveOptions
		// parses the employee number.
		if(!FeatureFlags.hasFlag(32768) && !FeatureFlags.hasFlag(1048576)) {
			((ViewGroup) findViewById(R.id.employee_num)).setVisibility(View.GONE);
			((ViewGroup) findViewById(R.id.employee_break)).setVisibility(View.GONE);
		}
		
		if(FeatureFlags.hasFlag(1024)) {
			((ViewGroup) findViewById(R.id.timekeeping_break)).setVisibility(View.GONE);
		}
		
		// Shown only when 1048576 is set and 32768 is not, but saveOptions still stores its
		// checked state when it is hidden.
		if(!FeatureFlags.hasFlag(1048576) || FeatureFlags.hasFlag(32768)) {
			enforceTimepunchBox.setVisibility(View.GONE);
		}
		
		((Button) findViewById(R.id.done_button)).setOnClickListener(this);
		// Receives every touch passed on by onTouchEvent.
		gestureDetector2 = new GestureDetector(this, new OptionsGestureListener(this));
	}
	
	
	/**
	 * Trims the text; an empty field takes focus and throws an exception whose message names the
	 * field's label, so the tag must be a TextView. Non-numeric text such as "5m" makes
	 * Integer.parseInt throw, and saveOptions shows that error too.
	 */
	private int parseRequiredInt(EditText editControl) throws Exception {

		String valueString = (((EditText)editControl).getText().toString()).trim();
		if(valueString.length() == 0)
		{
			editControl.requestFocus();
			throw new Exception(
				String.format(getString(R.string.field_must_have_value),
					((TextView)editControl.getTag()).getText()));
		}

		return Integer.parseInt(valueString);
	}

	/**
	 * Returns true once all changes are committed; any exception ends the update without
	 * committing, shows an error dialog and returns false.
	 */
	private boolean saveOptions() {
		FeatureFlags.beginUpdate();
		try {
			
			if(FeatureFlags.isFeatureOn(8)) {

				// Example: entering 5 when "spi" is 600 stores 300 seconds, sets the tracking
				// start and stop values and days mask 127, and sets the GPS request interval to
				// 300; entering 0 stores 0 and sets the days mask to 0.
				int standalonePollMinutes = parseRequiredInt(pollIntervalField);
				if(standalonePollMinutes != FeatureFlags.getInt("spi")/60) {
					int standalonePollInterval = standalonePollMinutes * 60;
					FeatureFlags.setInt("spi", standalonePollInterval);
					
					FeatureFlags.setInt("track_start_time", 1);
					FeatureFlags.setInt("track_stop_time", 86399);
					if(standalonePollInterval>0) {
						FeatureFlags.setInt("track_days_mask", 127);
						FeatureFlags.setInt("gps_req_interval", standalonePollInterval);
					} else {
						FeatureFlags.setInt("track_days_mask", 0);
					}
				}
			}
			
			// Each setting is written only when its stored value differs from the control's state.
			int enforceTimepunchOn = (enforceTimepunchBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("enforce_timepunch_status") != enforceTimepunchOn) {
				FeatureFlags.setInt("enforce_timepunch_status", enforceTimepunchOn);
			}
			
			int historyButtonShowState = (showHistoryButtonBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("show_history_button") != historyButtonShowState) {
				FeatureFlags.setInt("show_history_button", historyButtonShowState);
			}
			
			int archiveButtonShowState = (showArchiveButtonBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("save_as") != archiveButtonShowState) {
				FeatureFlags.setInt("save_as", archiveButtonShowState);
			}
			
			int orderStatusModeState = (useOrderStatusModeBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("use_order_status_mode") != orderStatusModeState) {
				FeatureFlags.setInt("use_order_status_mode", orderStatusModeState);
			}
			
			int useReportOptionState = (usePrintSendBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("use_print_send") != useReportOptionState) {
				FeatureFlags.setInt("use_print_send", useReportOptionState);
			}
			
			if(FeatureFlags.hasFlag(65536)) {
				int panicResumeTimeout = parseRequiredInt(panicResumeTimeoutField);
				if(panicResumeTimeout != FeatureFlags.getInt("panic_resume_timeout")) {
					FeatureFlags.setInt("panic_resume_timeout", panicResumeTimeout);
				}
			}
			
			if(FeatureFlags.hasFlag(32768) || FeatureFlags.hasFlag(1048576)) {
				int empNumField = parseRequiredInt(employeeNumField);
				
				// The upper limit is the header field count of form screen -1 when it has fields,
				// otherwise 10.
				FormScreen formScreen = FormScreenStore.getInstance().findById(-1L);
				int headerFieldCount = ((formScreen != null && formScreen.headerFields.size() > 0) ? formScreen.headerFields.size() : 10);
				
				// With a limit of 10, entering 0 or 11 throws an error that quotes the limit, and
				// entering 3 is stored as 2.
				if(empNumField <= 0 || empNumField > headerFieldCount ) {
					throw new Exception(String.format(getString(R.string.employee_num_error_1), headerFieldCount));
				}
				
				empNumField--;
				if(empNumField != FeatureFlags.getInt("emp_num_field")) {
					FeatureFlags.setInt("emp_num_field", empNumField);
				}
				
				int empUseBreaks = (useEmployeeBreakBox.isChecked() ? 1 : 0);
				if(FeatureFlags.getInt("use_emp_break") != empUseBreaks) {
					// Runs only when the break setting changes; emp_num_field has already been
					// updated, so the records use the new column.
					FeatureFlags.setInt("use_emp_break", empUseBreaks);

					EmployeeRecord employeeRecord;
					EmployeeStore employeeStore = EmployeeStore.getInstance();
					for(int recPos=0 ; recPos < employeeStore.size() ; recPos++)
					{
						employeeRecord = employeeStore.getRecord(recPos);
						StringBuffer stringBuffer = new StringBuffer();
						int targetColumn = FeatureFlags.getInt("emp_num_field");
						
						// For an employee in status 9 named "Ann" with target column 2, the loop
						// builds "<d>,,Ann,,,,,,,</d>": a comma for each of the other nine of the
						// ten fixed columns and the name in its place. It is then sent as a task
						// record with code 10.
						if(employeeRecord.status == 9) {
							stringBuffer.setLength(0);
							stringBuffer.append("<d>");
				            for(int column = 0 ; column < 10 ; column++) {
				                if(column == targetColumn) {
				                    stringBuffer.append(employeeRecord.name);
				                }
				                else
				                    stringBuffer.append(',');
				            }
				            stringBuffer.append("</d>");
				            TaskActivity.sendTaskRecord(null, 10, stringBuffer, false, employeeRecord.name, false, false, true, null, null);
						}
					}
					// Marks the store dirty so that saveIfDirty writes it.
					employeeStore.dirty = true;
					employeeStore.saveIfDirty();
				}
				
				int empUseLunch = (useEmployeeLunchBox.isChecked() ? 1 : 0);
				if(FeatureFlags.getInt("use_emp_lunch") != empUseLunch) {
					// Works the same way as the break case, but for employees in status 13,
					// sending code 14.
					FeatureFlags.setInt("use_emp_lunch", empUseLunch);
					
					EmployeeRecord employeeRecord;
					EmployeeStore employeeStore = EmployeeStore.getInstance();
					for(int recPos=0 ; recPos < employeeStore.size() ; recPos++)
					{
						employeeRecord = employeeStore.getRecord(recPos);
						StringBuffer stringBuffer = new StringBuffer();
						int targetColumn = FeatureFlags.getInt("emp_num_field");
						
						if(employeeRecord.status == 13) {
							stringBuffer.setLength(0);
							stringBuffer.append("<d>");
				            for(int column = 0 ; column < 10 ; column++) {
				                if(column == targetColumn) {
				                    stringBuffer.append(employeeRecord.name);
				                }
				                else
				                    stringBuffer.append(',');
				            }
				            stringBuffer.append("</d>");
				            TaskActivity.sendTaskRecord(null, 14, stringBuffer, false, employeeRecord.name, false, false, true, null, null);
						}
					}
					employeeStore.dirty = true;
					employeeStore.saveIfDirty();
				}
			}
			
			// Timekeeping break and lunch are saved only when flag 1024 is not set, the same check
			// onCreate uses to leave those controls shown.
			if(!FeatureFlags.hasFlag(1024)) {
				
				int empUseBreaks = (useTimekeepingBreakBox.isChecked() ? 1 : 0);
				if(FeatureFlags.getInt("use_time_break") != empUseBreaks) {
					FeatureFlags.setInt("use_time_break", empUseBreaks);
				}
				
				int empUseLunch = (useTimekeepingLunchBox.isChecked() ? 1 : 0);
				if(FeatureFlags.getInt("use_time_lunch") != empUseLunch) {
					FeatureFlags.setInt("use_time_lunch", empUseLunch);
				}
			}
			
			int showOrderDistanceState = (showOrderDistanceBox.isChecked() ? 1 : 0);
			if(FeatureFlags.getInt("ord_dist_show") != showOrderDistanceState) {
				FeatureFlags.setInt("ord_dist_show", showOrderDistanceState);
			}
			
			// Commit comes before endUpdate; the catch block calls only endUpdate, so nothing set
			// above is committed after a failure.
			FeatureFlags.commitUpdate();
			FeatureFlags.endUpdate();
		} 
		catch (Exception e) {
			FeatureFlags.endUpdate();
			Dialogs.showError(this, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Switches the order status box between GONE and VISIBLE only when feature 8 is off, and
	 * leaves any other visibility as it is.
	 */
	public void toggleOrderStatusBox() {
		if(!FeatureFlags.isFeatureOn(8)) {
			if(useOrderStatusModeBox.getVisibility() == View.GONE) {
				useOrderStatusModeBox.setVisibility(View.VISIBLE);
			}
			else if(useOrderStatusModeBox.getVisibility() == View.VISIBLE) {
				useOrderStatusModeBox.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The activity closes with RESULT_OK only after a successful save; on failure the error
		// dialog shows and the screen stays open.
		if(saveOptions()) {
			setResult( Activity.RESULT_OK );
			finish();
		}
	}

	/** Handle the HARDWARE back key. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back also saves, but finishes without setting a result, and it consumes the key even
		// when saving fails, so the user stays on the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(saveOptions()) {
				finish();
			}
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each event before the base class handles it and supplies the
		// return value.
		gestureDetector2.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
}
