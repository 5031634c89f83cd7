/*
 * Runs the setup screen, where an account number and a user number are entered, and decides when
 * the screen may close. onCreate first looks at flag 32, the marketing_setup extra and the
 * marketing_tour setting. If none of them applies, it hands off to MarketingActivity and finishes.
 * Otherwise it fills and limits the fields. On a first run it leaves the buttons unbound, and
 * while setupPending stays true, menu items and back are ignored; bindButtons clears that.
 * finishSetup saves settings, may renew push registration, picks the location service and closes
 * with RESULT_OK. The license, GPS and data-agreement dialogs pass their answers to listener
 * classes that are built with this activity.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.LRService;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.mcomet.push.PushIdListenerService;
import com.sollaren.position.PositionManagerService;
import com.sollaren.ui.filtering.CharFilterKeyListener;
import com.sollaren.update.UpdateListener;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.util.Vector;

public class SetupActivity extends BaseActivity {
  /**
   * Pairs each carrier name with its license text resource. showLicense and onCreateOptionsMenu
   * match these names as substrings of deviceName, and onCreateOptionsMenu indexes entries 0 and 1
   * directly, so it relies on both being present.
   */
  private static StringIntPair licenses[] = { new StringIntPair("VERIZON", R.string.eula_verizon),
      new StringIntPair("AT&T", R.string.eula_att) };

  EditText accountNumber;

  EditText userNumber;

  Button doneButton;
  private Button optionsButton;
  private Button devicesButton;

  /**
   * Set in onCreate to the stored account and user numbers joined by a space, or, if both are
   * blank, to the value of a PTN entry in dev_info.
   */
  String deviceId;

  boolean hasPendingSetup;
  private GestureDetector gestureDetector3;

  boolean firstTime = false;

  private boolean marketingSetup = false;

  int launchCount = 0;
  /**
   * Stays true until bindButtons runs. While it is true, onMenuItemSelected ignores every item and
   * onBackPressed does nothing when flag 32 is enabled.
   */
  private boolean setupPending = true;

  /**
   * Built once per instance: the operator name with apostrophes removed and upper-cased, so
   * "Verizon Wireless" becomes "VERIZON WIRELESS" and contains the license key "VERIZON".
   */
  private String deviceName = MiscUtils.getOperatorName2().replaceAll("'", "").toUpperCase();
  private String savedAccount = null;
  private String savedUser = null;
  int retryCount = 0;
  UpdateListener updateChecker = null;
  boolean eulaAccepted = false;

  static int maxRetries = 10;

  public SetupActivity() {
    super(R.layout.setup_activity, R.string.setup);
  }

  /**
   * These listeners are created with each instance but are attached to the buttons only in
   * bindButtons.
   */
  View.OnClickListener devicesListener = new DevicesClickListener(this);
  View.OnClickListener doneListener = new SetupSubmitListener(this);
  View.OnClickListener optionsListener = new OptionsClickListener(this);

  /**
   * Static so that any activity can ask before the app ends. If the HTTP poster still holds
   * messages, the prompt gives their count, for example 3 gives "There are 3 message(s) left to
   * transmit - Really exit?", and yes goes to TerminateAppListener. Otherwise the generic
   * really_exit text is used with TerminateAppDialogListener. The finish flag is passed on to
   * whichever listener is chosen.
   */
  public static void confirmExit(final Activity context, final boolean finish) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    if (MainApp.getHttpPosterService().getQueueSize() > 0) {
      String msg = "There are " + MainApp.getHttpPosterService().getQueueSize()
          + " message(s) left to transmit - Really exit?";
      dialog.setMessage(msg).setPositiveButton(R.string.yes, new TerminateAppListener(context, finish))
          .setNegativeButton(R.string.no, null).show();
    } else {
      dialog.setMessage(R.string.really_exit)
          .setPositiveButton(R.string.yes, new TerminateAppDialogListener(context, finish))
          .setNegativeButton(R.string.no, null).show();
    }
  }

  /**
   * true stops PositionManagerService and starts LRService. false only stops LRService and leaves
   * PositionManagerService as it is.
   */
  private void switchLocationService(Boolean localActive) {
    if (localActive) {
      stopService(new Intent(this, PositionManagerService.class));
      startService(new Intent(this, LRService.class));
    } else {
      stopService(new Intent(this, LRService.class));
    }
  }

  /**
   * Complete the setup and close this screen.
   */
  void finishSetup(boolean prepareHome) {
    int size;// Size of the screen
    // Any exception in this block, such as one from the manufacturer lookup, is swallowed so that
    // setup still completes.
    try {
      // Masking screenLayout leaves only the size class, so "greater than NORMAL" means LARGE or
      // XLARGE.
      size =
          getResources().getConfiguration().screenLayout
              & Configuration.SCREENLAYOUT_SIZE_MASK;
      if (MiscUtils.getDeviceManufacturer().equals("HTC")) {
        // htc_pen is changed only while it still holds -1, so a value set earlier is kept.
        if ((FeatureFlags.getInt("htc_pen") == -1)
            && size > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
          FeatureFlags.setInt("htc_pen", 1);// Enable pen if the device has a big screen
        }
      }
    } catch (Exception e) {
    }
    // Devices at SDK 7 or below never register for push; they get "Unsupported OS" recorded as the
    // push error instead.
    if ((MiscUtils.getSdkVersion() > 7)) {
      if ((FeatureFlags.getInt("marketing_tour") != 1) && !MiscUtils.getDeviceModel().equals("Kindle Fire")) {
        // Register for push messages again depending on the last registration result
        String errorMessage = FeatureFlags.getString("c2dm_error_message");
        int responseCode = FeatureFlags.getInt("c2dm_response_code");
        // If the last registration recorded an error other than SERVICE_NOT_AVAILABLE,
        // registration restarts with true, but only when the stored response code is not 200.
        // Otherwise an existing registration id leads to startRegistration(false). For example,
        // the error "SERVICE_NOT_AVAILABLE" with id "abc" takes the second path. force_new_gcm_id
        // set to 1 suppresses both paths.
        if (!errorMessage.equals("")
            && !errorMessage.equals("SERVICE_NOT_AVAILABLE")
            && (FeatureFlags.getInt("force_new_gcm_id") != 1)) {
          if (responseCode != 200) PushIdListenerService.startRegistration(true);
        } else if (!FeatureFlags.getString("c2dm_registration_id").equals("")
            && (FeatureFlags.getInt("force_new_gcm_id") != 1)) {
          PushIdListenerService.startRegistration(false);
        }
      }
    } else {
      FeatureFlags.setString("c2dm_error_message", "Unsupported OS");
    }
    // On a full finish, settings are saved and the position service is bound before the
    // first-setup flag is raised. Then the marketing tour or flag 8 stops LRService, and any other
    // case moves from PositionManagerService to LRService.
    if (prepareHome || MainApp.formsLocked) {
      // Save MainApp state.
      FeatureFlags.save();
      MainApp.getInstance().bindPositionService();
      MainApp.firstSetupCompleted = true;
      if ((FeatureFlags.getInt("marketing_tour") == 1) || FeatureFlags.isFlagSet(8)) {
        switchLocationService(false);
      } else {
        switchLocationService(true);
      }

    } else if (FeatureFlags.getInt("marketing_tour") == 1) {
      MainApp.getInstance().bindPositionService();
    }
    // Every path reaches this line, so the caller always receives RESULT_OK.
    setResult(RESULT_OK);
    // On a first run, the app_review counter goes up by one unless it holds -1, which stops
    // counting.
    if (firstTime != false && (FeatureFlags.getInt("app_review") != -1)) {
      FeatureFlags.setInt("app_review", FeatureFlags.getInt("app_review") + 1);
    }
    // elapsedRealtime counts from boot and is unaffected by wall-clock changes.
    MainApp.lastSyncTime = SystemClock.elapsedRealtime();
    finish();
  }

  /**
   * Called from onCreate on later runs and from checkGpsEnabled. Clearing setupPending here is
   * what unlocks menu and back handling.
   */
  final void bindButtons() {
    setupPending = false;
    doneButton.setOnClickListener(doneListener);
    optionsButton.setOnClickListener(optionsListener);
    devicesButton.setOnClickListener(devicesListener);
  }

  /**
   * Display carrier license.
   * 
   * @return true if a license is required.
   */
  final boolean showLicense() {
    boolean licenseFound = false;
    int i = 0;
    // The loop variable goes unread; the index i tracks the position instead. After a break, i
    // points at the match. With no match, licenseFound stays false, so licenses[i] is never read
    // past the end.
    for (@SuppressWarnings("unused")
    StringIntPair ll : licenses) {
      if (deviceName.contains(licenses[i].name)) {
        licenseFound = true;
        break;
      }
      i++;
    }
    if (licenseFound) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.license);
      builder.setMessage(licenses[i].value);
      // On a first run the license must be accepted, and rejecting or cancelling goes to the
      // terminate listeners. Opened later from menu item 5, it only offers a close button.
      if (firstTime) {
        builder.setPositiveButton(R.string.accept, new SetupConfirmListener(this));
        builder.setNegativeButton(R.string.reject, new TerminateDialogListener(this));
        builder.setOnCancelListener(new TerminateCancelListener(this));
      } else {
        builder.setPositiveButton(R.string.close, new NoOpDialogListener(this));
      }
      builder.show();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check if GPS is enabled
   * 
   * @return true if it's required by prompting an alert dialog
   */
  final boolean checkGpsEnabled() {
    boolean ret;
    if (!FeatureFlags.isFlagSet(8)
        && (!DemoData.isDemoMode())
        && !((LocationManager) getSystemService(Context.LOCATION_SERVICE))
            .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.gps_disabled);
      builder.setMessage(R.string.gps_disabled_msg);
      builder.setPositiveButton(R.string.gps_settings, new LocationSettingsListener(this));
      builder.setNegativeButton(R.string.close, new GpsPromptCloseListener(this));
      builder.show();
      bindButtons();
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  /**
   * Yes goes to RetryDialogListener; both no and cancel go to the marketing listeners.
   */
  final void showDataEula() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.data_eula_title);
    builder.setMessage(R.string.data_eula);
    builder.setPositiveButton(R.string.yes, new RetryDialogListener(this));
    builder.setNegativeButton(R.string.no, new MarketingOkListener(this));
    builder.setOnCancelListener(new MarketingCancelListener(this));
    builder.show();
  }

  /**
   * Called only when there is no saved state, so text the framework restores after recreation is
   * not overwritten.
   */
  private void restoreFields() {
    accountNumber.setText(FeatureFlags.getString("account_num"));
    userNumber.setText(FeatureFlags.getString("user_num"));
  }

  @Override
  public boolean isFieldEmpty(EditText field) {
    String value = null;

    if (field.getText() != null) {
      value = field.getText().toString();
    }
    return ((value == null) || (value.trim().length() == 0));
  }

  /**
   * Display standalone mode confirmation dialog
   */
  public void confirmStandalone() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    if (FeatureFlags.isFlagSet(8)) {
      dialog.setMessage(R.string.confirm_fullDemo);
    } else {
      dialog.setMessage(R.string.confirm_standalone);
    }
    dialog.setPositiveButton(R.string.yes, new PtnToggleListener(this));
    dialog.setNegativeButton(R.string.cancel, null).show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 1:
        if (resultCode == RESULT_OK) finish();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // With flag 32 off, back leaves for MarketingActivity. With it on, back completes setup once
    // setupPending is false, passing firstTime as prepareHome.
    if (!FeatureFlags.isFlagEnabled(32)) {
      startActivity(new Intent(SetupActivity.this, MarketingActivity.class));
      finish();
    } else if (!setupPending) {
      if (FeatureFlags.isFlagEnabled(32)) {
        finishSetup(firstTime);
      } else {
        confirmExit(this, true);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    firstTime = getIntent().getBooleanExtra("first_time", false);
    marketingSetup = getIntent().getBooleanExtra("marketing_setup", false);
    // Only these conditions show the setup form; every other case redirects to MarketingActivity
    // below.
    if (FeatureFlags.isFlagEnabled(32) || marketingSetup
        || (FeatureFlags.getInt("marketing_tour") == 1)) {
      // For example, account "123456" and user "42" give "123456 42". If both are empty the result
      // is a single space, which trims to nothing and triggers the dev_info fallback.
      deviceId =
          new StringBuffer(FeatureFlags.getString("account_num")).append(' ')
              .append(FeatureFlags.getString("user_num")).toString();
      if (deviceId.trim().length() == 0) {
        String devInfo = FeatureFlags.getString("dev_info");
        if (devInfo != null && devInfo.length() > 0) {
          @SuppressWarnings("unchecked")
          Vector<String> values = MiscUtils.splitString(devInfo, ',');
          // dev_info is split on commas. The last entry starting with PTN wins, taking the text
          // after its first '=', so "PTN=5551234" gives "5551234". With no '=', indexOf returns -1
          // and the whole entry is kept.
          for (final String value : values) {
            if (value.startsWith("PTN")) {
              deviceId = value.substring(value.indexOf('=') + 1);
            }
          }
        }

      }
      String anm = FeatureFlags.getString("anm");
      // The "using" section appears only when a stored anm exists, and it shows the stored anm and
      // unm.
      if (anm.length() > 0) {
        ((TextView) findViewById(R.id.using_anm)).setText(String.format("Account Number: %s", anm));
        ((TextView) findViewById(R.id.using_unm)).setText(String.format("User Number: %s",
            FeatureFlags.getString("unm")));
        ((LinearLayout) findViewById(R.id.using_section)).setVisibility(View.VISIBLE);
      }
      // Load widgets.
      accountNumber = (EditText) findViewById(R.id.account_number);
      // Typing is restricted by filter modes 2 and 3, and length is capped at 6 and 12 characters
      // respectively.
      accountNumber.setKeyListener(new CharFilterKeyListener((byte) 2));
      accountNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
      userNumber = (EditText) findViewById(R.id.user_number);
      userNumber.setKeyListener(new CharFilterKeyListener((byte) 3));
      userNumber.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
      doneButton = (Button) findViewById(R.id.done);
      optionsButton = (Button) findViewById(R.id.options);
      devicesButton = (Button) findViewById(R.id.devices);
      // A first run hides the options button.
      if (firstTime) {
        optionsButton.setVisibility(View.GONE);
      }
      DebugLog.logDebugTagged("mComet Setup", "onCreate");
      if (null == savedInstanceState) {
        restoreFields();
      }

      /*
       * Set up gesture detectors.
       */
      gestureDetector3 = new GestureDetector(SetupActivity.this, new SetupDoubleTapListener(SetupActivity.this));
      // SetupResumeRunnable is posted on the inherited handler and runs 500 ms later.
      handler.postDelayed(new SetupResumeRunnable(SetupActivity.this), 500);
      // A first run leaves the buttons unbound and setupPending true.
      if (!firstTime) {
        bindButtons();
      }
    } else {
      Intent i = new Intent(this, MarketingActivity.class);
      startActivity(i);
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The four blocks cover every combination of demo mode and flag 8, so exactly one of them adds
    // items. The item ids match onMenuItemSelected: 1 PIN, 2 exit, 3 about, 4 mode, 5 license, 6
    // devices. About and devices need SDK above 4.
    if (!FeatureFlags.isFlagSet(8) && (DemoData.isDemoMode())) {
      menu.add(0, 1, 0, R.string.set_pin);
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 3, 0, R.string.about);
      }
      menu.add(0, 4, 0, R.string.mode);
      menu.add(0, 2, 0, R.string.exit);
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 6, 0, R.string.devices);
      }
    }
    if ((DemoData.isDemoMode()) && FeatureFlags.isFlagSet(8)) {
      menu.add(0, 4, 0, R.string.mode);
      menu.add(0, 2, 0, R.string.exit);
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 6, 0, R.string.devices);
      }
    }
    if (!(DemoData.isDemoMode()) && FeatureFlags.isFlagSet(8)) {
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 3, 0, R.string.about);
      }
      menu.add(0, 2, 0, R.string.exit);
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 6, 0, R.string.devices);
      }
    }
    if (!(DemoData.isDemoMode()) && !FeatureFlags.isFlagSet(8)) {
      // Outside demo mode with flag 8 unset, PIN and devices are offered only after the first run.
      if (!firstTime) {
        menu.add(0, 1, 0, R.string.set_pin);
        if (MiscUtils.getSdkVersion() > 4) {
          menu.add(0, 6, 0, R.string.devices);
        }
      }
      if (MiscUtils.getSdkVersion() > 4) {
        menu.add(0, 3, 0, R.string.about);
      }
    }
    // The license item appears when deviceName contains either carrier name.
    if (deviceName.contains(licenses[0].name) || deviceName.contains(licenses[1].name)) {
      menu.add(0, 5, 0, R.string.eula);
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onMenuItemSelected(int featureID, MenuItem item) {
    // Every selection is ignored while setupPending is true, and the method returns true in all
    // cases.
    if (!setupPending) {
      switch (item.getItemId()) {
        case 1: {
          Intent intent = new Intent(this, PinCodeActivity.class);
          intent.putExtra("pinCodeID", "SETUP");
          intent.putExtra("setPinCode", true);
          startActivity(intent);
        }
          break;
        case 2:
          confirmExit(this, true);
          break;
        case 3: {
          startActivity(new Intent(this, AboutActivity.class));
        }
          break;
        case 6: {
          startActivity(new Intent(this, DeviceActivity.class));
        }
          break;
        case 4: {
          confirmStandalone();
        }
          break;
        case 5: {
          showLicense();
        }
          break;

      }
    }
    return true;
  }

  @Override
  public void onPause() {
    DebugLog.logDebugTagged(this.getClass().getName(), "onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    DebugLog.logDebugTagged(this.getClass().getName(), "onResume");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    DebugLog.logDebugTagged("mComet Setup", "onSaveInstanceState");
    outState.putInt("dummy", 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The detector sees each touch first, but its result is ignored, so the superclass still
    // decides the return value.
    gestureDetector3.onTouchEvent(event);
    return super.onTouchEvent(event);
  }
}
