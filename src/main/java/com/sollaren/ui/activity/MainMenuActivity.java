/*
 * Shows the main menu as a grid of buttons, chooses which buttons appear from settings and store
 * contents, and sends the user on to other screens. onCreate uses the static MainApp.gpsEnabled
 * flag to stop a second live instance. It binds each button to a click listener, registers one
 * receiver for four broadcast actions, and launches setup for a result unless setup was shown less
 * than 3 seconds ago. onResume does one of three things: after a data restore it goes to the home
 * screen, it reopens an interrupted form found in LostFormDataStore, or it refreshes button
 * visibility and then copies the database file to external storage. onDestroy clears the flag and
 * unregisters the receiver, unless onCreate quit early.
 */
package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.data.FieldValueStore;
import com.sollaren.data.FormScreenStore;
import com.sollaren.data.LostFormData;
import com.sollaren.data.LostFormDataStore;
import com.sollaren.data.MessageStore;
import com.sollaren.data.OrderStore;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.MainApp;
import com.sollaren.mcomet.R;
import com.sollaren.ui.component.GridLayout;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MainMenuActivity extends BaseActivity {
   /**
    * Static table of carrier-name fragments, each paired with a license string resource id and
    * filled in the static block; showEulaDialog and onCreateOptionsMenu read entries 0 and 1.
    */
   private static LabelCount[] eulas;
   private ImageButton directionsButton;
   private ImageView messagesStar;
   /**
    * Set to true only when onCreate quits early because another instance is already showing.
    * onDestroy then leaves the shared flag and the receiver alone, since this instance never
    * registered the receiver.
    */
   private boolean finishing;
   private TextView orderCount;
   private BroadcastReceiver receiver;
   /**
    * Operator name with single quotes stripped and upper-cased, computed once at construction; it
    * is compared to "AT&T" and searched for the eulas labels.
    */
   private String carrier;
   private ImageButton supervisorButton;
   private ImageButton formsButton;
   private ImageButton timeClockButton;
   private ImageButton updateButton;
   private ImageButton statusButton;
   private ImageButton setupButton;
   private ImageButton historyButton;
   private ImageButton ordersButton;
   private ImageButton messagesButton;
   private ImageButton landmarksButton;
   private ImageButton myLocationButton;
   private ImageButton timePunchButton;

   public MainMenuActivity() {
      super(R.layout.main_menu_activity, R.string.main_menu);
      this.finishing = false;
      this.carrier = MiscUtils.getOperatorName2().replaceAll("'", "").toUpperCase();
      // Created here but registered only in onCreate's normal path.
      this.receiver = new MainMenuReceiver(this);
   }

   /**
    * Sets the visibility of each button's container from settings bits and store contents. The
    * container is the parent, or the grandparent for orders and messages. Order matters: the time
    * punch test reads the supervisor visibility set just above it, and the setup test at the end
    * reads all the others through hasOtherVisibleButton.
    */
   final void refreshButtons() {
      boolean restricted = false;
      // True when either the ctrl bit or the status bit is set; only the status and forms buttons
      // depend on it.
      if(settings.isCtrlEnabled(1024) || settings.isStatusSet(1)) {
         restricted = true;
      }

      boolean hasStatuses;
      if(WorkerStatusStore.getStatusCount() > 0 && !settings.isCmwEnabled(8)) {
         hasStatuses = true;
      } else {
         hasStatuses = false;
      }

      // Status button and its label show only when at least one worker status exists, cmw option 8
      // is off, and restricted is true.
      if(hasStatuses && restricted) {
         ((View)this.statusButton.getParent()).setVisibility(View.VISIBLE);
         if(this.statusLabel != null) {
            this.statusLabel.setVisibility(View.VISIBLE);
         }
      } else {
         ((View)this.statusButton.getParent()).setVisibility(View.GONE);
         if(this.statusLabel != null) {
            this.statusLabel.setVisibility(View.GONE);
         }
      }

      // Reused for several buttons in turn, holding View.VISIBLE or View.GONE.
      byte visibility;
      if(FormScreenStore.getInstance().getScreens(true).size() > 0 && restricted) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      ((View)this.formsButton.getParent()).setVisibility(visibility);
      if(settings.isDevOptionEnabled(1024)) {
         visibility = View.GONE;
      } else {
         visibility = View.VISIBLE;
      }

      ((View)this.timeClockButton.getParent()).setVisibility(visibility);
      if(settings.isDevOptionEnabled(32768)) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      ((View)this.supervisorButton.getParent()).setVisibility(visibility);
      // Time punch shows only when its option is on and the supervisor container is hidden, so the
      // two are never visible together.
      if(settings.isDevOptionEnabled(1048576) && ((View)this.supervisorButton.getParent()).getVisibility() == View.GONE) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      ((View)this.timePunchButton.getParent()).setVisibility(visibility);
      if(settings.isCtrlEnabled(8)) {
         visibility = View.GONE;
      } else {
         visibility = View.VISIBLE;
      }

      ((View)this.updateButton.getParent()).setVisibility(visibility);
      if(settings.getInt("show_history_button") == 1) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      ((View)this.historyButton.getParent()).setVisibility(visibility);
      byte otherVisibility;
      if(settings.isCtrlEnabled(8)) {
         otherVisibility = View.GONE;
      } else {
         otherVisibility = View.VISIBLE;
      }

      ((View)this.myLocationButton.getParent()).setVisibility(otherVisibility);
      if(settings.isDevOptionEnabled(1)) {
         otherVisibility = View.VISIBLE;
      } else {
         otherVisibility = View.GONE;
      }

      ((View)this.directionsButton.getParent()).setVisibility(otherVisibility);
      if(settings.isDevOptionEnabled(131072)) {
         otherVisibility = View.VISIBLE;
      } else {
         otherVisibility = View.GONE;
      }

      ((View)this.landmarksButton.getParent()).setVisibility(otherVisibility);
      // Here visibility is reused as a plain 0/1 flag, not a View constant. It is 1 when either
      // the "oed" or the "marketing_tour" setting equals 1, and it drives both the orders
      // container and its count text.
      if(settings.getInt("oed") == 1 || settings.getInt("marketing_tour") == 1) {
         visibility = 1;
      } else {
         visibility = 0;
      }

      if(visibility != 0) {
         otherVisibility = View.VISIBLE;
      } else {
         otherVisibility = View.GONE;
      }

      ((View)this.ordersButton.getParent().getParent()).setVisibility(otherVisibility);
      if(visibility != 0) {
         this.orderCount.setText(String.valueOf(OrderStore.getInstance().getCount()));
      }

      // Messages container shows only with this ctrl bit; inside it, the star shows while
      // countUnread is above zero.
      if(settings.isCtrlEnabled(262144)) {
         ((View)this.messagesButton.getParent().getParent()).setVisibility(View.VISIBLE);
         byte starVisibility;
         if(MessageStore.getInstance().countUnread() > 0) {
            starVisibility = View.VISIBLE;
         } else {
            starVisibility = View.GONE;
         }
         this.messagesStar.setVisibility(starVisibility);
      } else {
         ((View)this.messagesButton.getParent().getParent()).setVisibility(View.GONE);
      }

      // The clock icon comes from the base class and may be null, so it is only touched when
      // present.
      if(super.clockInOutIcon != null) {
         byte iconVisibility;
         if(settings.isDevOptionEnabled(1024)) {
            iconVisibility = View.GONE;
         } else {
            iconVisibility = View.VISIBLE;
         }

         super.clockInOutIcon.setVisibility( iconVisibility);
      }

      byte setupVisibility;
      // Setup is hidden only if the ctrl bit is set and some other grid child is visible, so
      // hiding setup never leaves the grid with nothing visible.
      if(settings.isCtrlEnabled(32768) && this.hasOtherVisibleButton()) {
         setupVisibility = View.GONE;
      } else {
         setupVisibility = View.VISIBLE;
      }

      ((View)this.setupButton.getParent()).setVisibility(setupVisibility);
   }

   /**
    * Scans the direct children of buttonGrid, skips the setup button's container, and returns true
    * at the first child whose visibility is 0 (View.VISIBLE). An empty grid returns false. Results
    * are only correct after the other containers have been updated.
    */
   private boolean hasOtherVisibleButton() {
      GridLayout grid = (GridLayout)findViewById(R.id.buttonGrid);
      int childCount = grid.getChildCount();

      for(int index = 0; index < childCount; ++index) {
         if(!grid.getChildAt(index).equals(this.setupButton.getParent()) && grid.getChildAt(index).getVisibility() == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks eulas in order, and the first entry whose label occurs in carrier wins. For example,
    * "VERIZON WIRELESS" matches entry 0, a dialog shows that entry's license text, and the method
    * returns true. If nothing matches, index reaches count, found stays false, and no dialog is
    * shown.
    */
   private boolean showEulaDialog() {
      boolean found = false;
      int count = eulas.length;
      int index = 0;

      while(true) {
         AlertDialog.Builder builder;
         if(index < count) {
            if(this.carrier.contains(eulas[index].label)) {
               found = true;
            } else {
               ++index;
               continue;
            }
         }

         if(found) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.license);
            // The LabelCount's count field holds the string resource id here.
            builder.setMessage(eulas[index].count);
            builder.setPositiveButton(R.string.close, new MainMenuNoOpListener(this));
            builder.show();
         }

         return found;
      }
   }

   /**
    * Request code 1 is the setup screen launched from onCreate.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A screen that sent the user here for setup (extra "class") opens again once setup is done.
      if(requestCode == 1 && resultCode == RESULT_OK && this.getIntent().hasExtra("class")) {
         // Reopens the screen whose class was passed in the "class" extra once setup succeeds.
         this.startActivity(new Intent(this, (Class)this.getIntent().getSerializableExtra("class")));
         // Removing the extra keeps later setup results from reopening the same screen again.
         this.getIntent().removeExtra("class");
      }
      // Checked independently of the "class" extra, so both screens can be started after one setup
      // result.
      if(requestCode == 1 && resultCode == RESULT_OK && (settings.isStatusSet(4) || settings.isStatusSet(256))) {
         Intent timekeepingIntent = new Intent(this, TimekeepingActivity.class);
         this.startActivity(timekeepingIntent);
      }

   }

   /**
    * In demo mode the user confirms exit through SetupActivity; on one device model the task moves
    * to the back instead of going home.
    */
   public void onBackPressed() {
      if(DemoData.isDemoMode()) {
         SetupActivity.confirmExit(this, false);
      } else if(!MiscUtils.isSonimXp5700()) {
         MiscUtils.goToHome(this);
      } else {
         this.moveTaskToBack(true);
      }

   }

   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      Intent intent = this.getIntent();
      // gpsEnabled serves as the "menu already shown" flag, set at the end of onCreate and cleared
      // in onDestroy. When it is set and forms are not locked, this new instance finishes at once.
      if(MainApp.gpsEnabled && !MainApp.formsLocked) {
         DebugLog.logDebugTagged(this.getClass().getName(), "Already displayed");
         this.finishing = true;
         this.finish();
      } else {
         // Launches from LRService or TimekeepingActivity reset the shared flag and log where the
         // start came from.
         if(intent != null && intent.hasExtra("LRService")) {
            MainApp.gpsEnabled = false;
            Log.d("LRService", "MainMenuActivity onCreate() called from LRService");
            intent.getLongExtra("LRService", 0L);
            DebugLog.log("LRService: " + "MainMenuActivity autostart detected from LRService");
            Log.d("LRService", "MainMenuActivity autostart detected from LRService");
         }

         if(intent != null && intent.hasExtra("TimekeepingAutostart")) {
            MainApp.gpsEnabled = false;
            Log.d("LRService", "MainMenuActivity onCreate() called from TimekeepingActivity");
            intent.getLongExtra("TimekeepingAutostart", 0L);
            DebugLog.log("LRService: " + "MainMenuActivity autostart detected from TimekeepingActivity");
            Log.d("LRService", "MainMenuActivity autostart detected from TimekeepingActivity");
         }

         // The extra holds the auto-start time in ms. For example, started at T and arriving at
         // T+4000 gives 4000 < 10000, so setup is marked in progress; at T+15000 the start is
         // logged and ignored.
         if(intent != null && intent.hasExtra("autoStarted")) {
            long autoStartTime = intent.getLongExtra("autoStarted", 0L);
            long currentTime = System.currentTimeMillis();
            DebugLog.log(String.format("AS:then=%s", new Object[]{MiscUtils.formatDate(autoStartTime, "M/d H:m:s", false)}));
            DebugLog.log(String.format("AS:now=%s", new Object[]{MiscUtils.formatDate(currentTime, "M/d H:m:s", false)}));
            currentTime -= autoStartTime;
            if(currentTime < 10000L) {
               DebugLog.log("AS:Autostart detected");
               MainApp.setupInProgress = true;
            } else {
               DebugLog.log(String.format("AS:Old autostart detected(%d) - ignoring", new Object[]{Long.valueOf(currentTime)}));
            }
         }

         this.statusButton = (ImageButton)this.findViewById(R.id.statusButton);
         this.timeClockButton = (ImageButton)this.findViewById(R.id.timeClockButton);
         this.timePunchButton = (ImageButton)this.findViewById(R.id.timePunchButton);
         this.formsButton = (ImageButton)this.findViewById(R.id.formsButton);
         this.ordersButton = (ImageButton)this.findViewById(R.id.ordersButton);
         this.messagesButton = (ImageButton)this.findViewById(R.id.messagesButton);
         this.supervisorButton = (ImageButton)this.findViewById(R.id.supervisorButton);
         this.landmarksButton = (ImageButton)this.findViewById(R.id.landmarksButton);
         this.myLocationButton = (ImageButton)this.findViewById(R.id.myLocationButton);
         this.directionsButton = (ImageButton)this.findViewById(R.id.directionsButton);
         this.setupButton = (ImageButton)this.findViewById(R.id.setupButton);
         this.updateButton = (ImageButton)this.findViewById(R.id.updateButton);
         this.historyButton = (ImageButton)this.findViewById(R.id.historyButton);
         this.orderCount = (TextView)this.findViewById(R.id.order_count);
         this.messagesStar = (ImageView)this.findViewById(R.id.messages_star);
         this.directionsButton.setOnClickListener(new DirectionsClickListener(this));
         this.ordersButton.setOnClickListener(new MainMenuOrderClickListener(this));
         this.landmarksButton.setOnClickListener(new MainMenuLandmarkClickListener(this));
         this.myLocationButton.setOnClickListener(new MainMenuMyLocationClickListener(this));
         this.timePunchButton.setOnClickListener(new MainMenuTimePunchClickListener(this));
         this.supervisorButton.setOnClickListener(new MainMenuSupervisorClickListener(this));
         this.timeClockButton.setOnClickListener(new MainMenuTimekeepingClickListener(this));
         this.statusButton.setOnClickListener(new MainMenuWorkerStatusClickListener(this));
         this.formsButton.setOnClickListener(new MainMenuLogOutClickListener(this));
         this.setupButton.setOnClickListener(new MainMenuSetupClickListener(this));
         this.messagesButton.setOnClickListener(new MainMenuMessagesClickListener(this));
         this.updateButton.setOnClickListener(new MainMenuTrackingClickListener(this));
         this.historyButton.setOnClickListener(new MainMenuHistoryClickListener(this));
         // One receiver is registered under four filters; the single unregisterReceiver call in
         // onDestroy removes all of them.
         this.registerReceiver(this.receiver, new IntentFilter("com.sollaren.mcomet.MessagesUpdatger.NEW_MESSAGES"));
         this.registerReceiver(this.receiver, new IntentFilter("com.sollaren.mcomet.SetupUpdater.NEW_SETUP"));
         this.registerReceiver(this.receiver, new IntentFilter("com.sollaren.mcomet.OrderUpdater.NEW_ORDERS"));
         this.registerReceiver(this.receiver, new IntentFilter("com.sollaren.mcomet.TERMINATE"));
         // Uses elapsed realtime. A lastSyncTime of 0 means setup was never shown. Shown at 100000
         // and recreated at 101500 gives an age of 1500 < 3000, so it is skipped.
         long displayAge = SystemClock.elapsedRealtime() - MainApp.lastSyncTime;
         if(MainApp.lastSyncTime != 0L && displayAge < 3000L) {
            DebugLog.logVerbose("Skipping setup screen display - last display age: " + String.valueOf(displayAge));
         } else {
            DebugLog.logVerbose("Displaying setup screen");
            Intent setupIntent = new Intent(this, SetupActivity.class);
            setupIntent.putExtra("first_time", true);
            // Request code 1 routes the result to onActivityResult; the timestamp is taken right
            // after launch.
            this.startActivityForResult(setupIntent, 1);
            MainApp.lastSyncTime = SystemClock.elapsedRealtime();
         }

         // The button is found by tag anywhere in the window and stays visible only when carrier
         // is exactly "AT&T".
         FloatingActionButton fab = (FloatingActionButton)this.getWindow().getDecorView().getRootView().findViewWithTag("FAB");
         if(fab != null && !this.carrier.equals("AT&T")) {
            fab.setVisibility(View.GONE);
         }

         // Set last, so only an instance that got through setup counts as displayed.
         MainApp.gpsEnabled = true;
      }
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      // Item id 1 (About) and id 2 (EULA) are handled in onMenuItemSelected.
      if(MiscUtils.getSdkVersion() > 4 && this.carrier.equals("AT&T")) {
         menu.add(0, 1, 0, R.string.about);
      }

      if((this.carrier.contains(eulas[0].label) || this.carrier.contains(eulas[1].label)) && this.carrier.equals("AT&T")) {
         menu.add(0, 2, 0, R.string.eula);
      }

      return true;
   }

   public void onDestroy() {
      if(!this.finishing) {
         MainApp.gpsEnabled = false;
         this.unregisterReceiver(this.receiver);
      }

      super.onDestroy();
   }

   /**
    * Returns true for every item, so any selection counts as handled.
    */
   public boolean onMenuItemSelected(int featureId, MenuItem item) {
      int itemId = item.getItemId();
      if(itemId == 1) {
         this.startActivity(new Intent(this, AboutActivity.class));
      }

      if(itemId == 2) {
         this.showEulaDialog();
      }

      return true;
   }

   public void onResume() {
      super.onResume();
      // The flag is cleared before the redirect so it fires once; the home screen starts in a new
      // task.
      if(MainApp.isDataRestored()) {
         MainApp.setDataRestored(false);
         Intent homeIntent = new Intent("android.intent.action.MAIN");
         homeIntent.addCategory("android.intent.category.HOME");
         homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.startActivity(homeIntent);
      } else if(MainApp.firstSetupCompleted) {
         LostFormData lostForm = LostFormDataStore.getInstance().findLatest();
         if(lostForm != null) {
            DebugLog.log("MainMenuActivity.onResume() lost form detected");
            // Type 2 is an order form and reopens only if the order still exists. Otherwise its
            // saved field values, keyed by timeStarted, are removed, changes are saved, and every
            // lost-form record is cleared. Types 1 and 0 restart the task activity, type 1 after
            // restoring the selected worker status; any other type does nothing.
            if(lostForm.type == 2) {
               if(OrderStore.getInstance().findOrderById(lostForm.orderId, true) != null) {
                  Intent orderIntent = new Intent(this, OrderActivity.class);
                  orderIntent.putExtra("orderStatusCandidate", lostForm.orderStatus);
                  orderIntent.putExtra("orderStatusIdCandidate", lostForm.orderStatusId);
                  orderIntent.putExtra("orderPurgeCandidate", lostForm.orderPurge);
                  orderIntent.putExtra("orderIdCandidate", lostForm.orderIdCandidate);
                  orderIntent.putExtra("timeStarted", lostForm.timeStarted);
                  orderIntent.putExtra("fieldSetId", lostForm.fieldSetId);
                  orderIntent.putExtra("orderId", lostForm.orderId);
                  orderIntent.putExtra("formOnly", lostForm.formOnly);
                  this.startActivity(orderIntent);
               } else {
                  FieldValueStore.removeById(lostForm.timeStarted, true);
                  FormScreenStore.getInstance().saveChanges();
                  LostFormDataStore.getInstance().clearAll();
               }
            } else if(lostForm.type == 1) {
               com.sollaren.data.Settings.selectedStatusId = lostForm.workerStatusId;
               MainApp.getInstance().startTaskActivity(this, lostForm.fieldSetId, false, true, false, lostForm.timeStarted, false, true);
            } else if(lostForm.type == 0) {
               MainApp.getInstance().startTaskActivity(this, lostForm.fieldSetId, false, false, false, lostForm.timeStarted, false, true);
            }
         } else if(this.settings.isCmwEnabled(8)) {
            MainApp.getInstance().openFormOrArchive(this, false);
         } else {
            this.refreshButtons();
         }

         // On each resume after setup, data.db is copied byte for byte (0 to source.size()) to
         // databackup.db at the external storage root, only if that directory is writable. Any
         // exception is swallowed so resume continues.
         try {
            File storageDir = Environment.getExternalStorageDirectory();
            if(storageDir.canWrite()) {
               File dbFile = MainApp.getAppContext().getDatabasePath("data.db");
               File backupFile = new File(storageDir, "/databackup.db");
               FileChannel source = (new FileInputStream(dbFile)).getChannel();
               FileChannel target = (new FileOutputStream(backupFile)).getChannel();
               target.transferFrom(source, 0L, source.size());
               DebugLog.log("DB: backing up database");
               source.close();
               target.close();
            }
         } catch (Exception ignored) {
            ;
         }
      }

   }

   static {
      // Order matters: onCreateOptionsMenu reads indices 0 and 1, and showEulaDialog takes the
      // first match.
      LabelCount[] entries = eulas = new LabelCount[2];
      entries[0] = new LabelCount("VERIZON", R.string.eula_verizon);
      entries[1] = new LabelCount("AT&T", R.string.eula_att);
   }
}
