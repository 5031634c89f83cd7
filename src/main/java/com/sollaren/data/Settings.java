/*
 * Keeps the app's settings in a one-row setup table, reached through a lazily created shared
 * instance whose constructor defines the columns and makes sure the row with _id 0 exists.
 * parseSetup reads a setup element from an XML pull parser. It collects the recognised fields into
 * one set of values, passes some fields straight to other stores, optionally applies standalone
 * mode, and writes the values in a single update. The mask methods test or change bits in stored
 * integers, and scheduleAutoSetup starts the timer callback that reads dev_options_mask,
 * status_mask and elapsedSeconds from this instance.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.graphics.Color;

import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.component.FieldTag;
import com.sollaren.util.DebugLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Settings extends DataStore{
	
	private static Settings instance = null;
	
	private ColumnDef columns[];
	
	public static FieldTag focusedFieldTag;
	public static long selectedStatusId;
	public static int lastSentTime;
	
	/**
	 * In-memory seconds count, zero at construction and not stored in the table; AutoSetupCallback
	 * advances it and sets it back to zero when it requests an update.
	 */
	public int elapsedSeconds;
	
	/** Flag byte stored with each new child record. */
	public int recordFlags = 0;
	
	/**
	 * Synchronized so that concurrent first calls build only one instance, which opens the table
	 * in its constructor.
	 */
	public static synchronized Settings getInstance(){
		if(instance == null){
			instance = new Settings();
		}
		return instance;
	}
	
	private void initTable(){
		super.open("setup", 20, columns);

		//  If empty, create a new setup object
		if(count() == 0) {
			ContentValues values = new ContentValues();
			// The single row gets _id 0 so later reads and updates have a row to act on.
			values.put("_id", 0);
			db.insert("setup", null, values);
		}
	}
	
	private Settings (){
		elapsedSeconds = 0;
		
		ColumnDef [] lcl = {
				new ColumnDef(1, "_id", ColumnType.PRIMARY_KEY, Nullability.FALSE),
				new ColumnDef(1, "user_id", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "account_num", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(1, "user_num", ColumnType.TEXT, Nullability.TRUE),
								
				/** Control mask */
				new ColumnDef(1, "ctrl_mask", ColumnType.INT, Nullability.TRUE),

				new ColumnDef(1, "gps_req_interval", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "send_threshold", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "track_start_time", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "track_stop_time", ColumnType.INT, Nullability.TRUE),
				
				/** Used days mask. */
				new ColumnDef(1, "track_days_mask", ColumnType.INT, Nullability.TRUE),
				
				new ColumnDef(1, "time_zone_offset", ColumnType.INT, Nullability.TRUE),
				
				new ColumnDef(1, "use_dst", ColumnType.INT, Nullability.TRUE),
				
				
				/** Developer Options Mask */
				new ColumnDef(1, "dev_options_mask", ColumnType.INT, Nullability.TRUE),
				
				new ColumnDef(1, "start_dst", ColumnType.INT, Nullability.TRUE),
				
				new ColumnDef(1, "stop_dst", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "pde", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(1, "status_mask", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "dev_info", ColumnType.TEXT, Nullability.TRUE),				
				new ColumnDef(1, "current_worker_status", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "oed", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "enforce_emp_status", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(1, "input_device", ColumnType.INT, Nullability.TRUE),
				new ColumnDef(1, "emp_num_field", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "use_emp_break", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(1, "use_emp_lunch", ColumnType.INT, Nullability.TRUE, 1),				
				new ColumnDef(3, "use_time_break", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(3, "use_time_lunch", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(5, "use_print_send", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(6, "use_print_form", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "auto_form_timeout", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "panic_resume_timeout", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "ord_desc_sort", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "demo_name", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(1, "demo_email", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(1, "panic_activated", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "max_msg_id", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(1, "use_ptn", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(2, "anm", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(2, "unm", ColumnType.TEXT, Nullability.TRUE),
				new ColumnDef(3, "cmw", ColumnType.INT, Nullability.TRUE, 0),
				/** Polling interval (seconds) */
				new ColumnDef(4, "spi", ColumnType.INT, Nullability.TRUE, 300),
				
				new ColumnDef(7, "use_order_status_mode", ColumnType.INT, Nullability.TRUE, 0),

				/** Image editing preferences */
				new ColumnDef(8, "editimage_color", ColumnType.INT, Nullability.TRUE, Color.RED),
				new ColumnDef(8, "editimage_size", ColumnType.INT, Nullability.TRUE, 2),
				
				/** Push messaging */
				new ColumnDef(9, "c2dm_registration_id", ColumnType.TEXT, Nullability.TRUE, ""),
				new ColumnDef(10, "c2dm_response_code", ColumnType.INT, Nullability.TRUE, 200),
				new ColumnDef(10, "c2dm_error_message", ColumnType.TEXT, Nullability.TRUE, ""),
				new ColumnDef(10, "c2dm_push_time", ColumnType.TEXT, Nullability.TRUE, "none"),
				
				/** History settings **/
				new ColumnDef(10, "show_history_button", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_panic", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_timekeeping", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_orders", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_forms", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_ws", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_landmarks", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_ste", ColumnType.INT, Nullability.TRUE, 1),
				new ColumnDef(10, "history_max", ColumnType.INT, Nullability.TRUE, 100),
				new ColumnDef(10, "history_search", ColumnType.TEXT, Nullability.TRUE, ""),
				
				new ColumnDef(11, "marketing_tour", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(12, "htc_pen", ColumnType.INT, Nullability.TRUE, -1),
				new ColumnDef(13, "logger_count", ColumnType.INT, Nullability.TRUE, 0),
				
				new ColumnDef(14, "app_review", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(14, "save_as", ColumnType.INT, Nullability.TRUE, 0),
				
				new ColumnDef(15, "show_empty", ColumnType.INT, Nullability.TRUE, 0),
				
				new ColumnDef(16, "history_timepunch", ColumnType.INT, Nullability.TRUE, 1),
				
				new ColumnDef(17, "enforce_timepunch_status", ColumnType.INT, Nullability.TRUE, 1),
				
				new ColumnDef(18, "ord_dist_sort", ColumnType.INT, Nullability.TRUE, 0),
				new ColumnDef(18, "ord_dist_show", ColumnType.INT, Nullability.TRUE, 1),
				
				new ColumnDef(19, "force_new_gcm_id", ColumnType.INT, Nullability.FALSE, 1),
				
				new ColumnDef(20, "koamtac_barcode_scanner", ColumnType.INT, Nullability.FALSE, 0)
			};
		
		// The columns must be set before initTable, which passes them to open.
		this.columns = lcl;
		initTable();
	}
	
	private void applyStandaloneMode(ContentValues task) {
		
		DebugLog.log("Standalone mode detected");

		// A mask missing from the setup block falls back to the stored value.
		int mask = task.containsKey("ctrl_mask") ? task.getAsInteger("ctrl_mask") : getInt("ctrl_mask");
		// Sets bits 0x10408 and clears 0x20, e.g. a received 0x20 becomes 0x10408; bit 1024 is
		// among those set, which isCtrlEnabled(1024) accepts.
		mask |= 0x10408;
		task.put("ctrl_mask", mask & ~0x20);
		mask = task.containsKey("dev_options_mask") ? task.getAsInteger("dev_options_mask") : getInt("dev_options_mask");
		// Sets bit 1024 here too and clears 0x138003; bits 18 and 19, which AutoSetupCallback
		// reads as its interval mode, are left as they were.
		mask |= 0x200400;
		task.put("dev_options_mask", mask & ~0x138003);
		
		// The stored polling interval is used, since the setup block has no spi field; its column
		// default is 300.
		int intervalSeconds = getInt("spi");

		task.put("track_start_time", 1);
		task.put("track_stop_time", 86399);
		// A positive interval sets all seven low day bits and becomes the GPS request interval;
		// otherwise gps_req_interval and send_threshold keep whatever the block or the table
		// holds.
		if(intervalSeconds > 0) {
			// Send every polling period
			task.put("track_days_mask", 0x7F);
			task.put("gps_req_interval", intervalSeconds);
			task.put("send_threshold", 1);
		} else {
			// Never send
			task.put("track_days_mask", 0);
		}

		// Forcing oed to 0 means parseSetup never triggers the order store save in standalone
		// mode.
		task.put("oed", 0);
	}

	/**
	 * Parses the setup block and stores the received settings.
	 * @return True if a user other than the stored one was detected, false otherwise
	 */
	public boolean parseSetup(XmlPullParser xpp) throws IOException, XmlPullParserException {
		boolean newUser = false;
		
		DebugLog.logVerbose("SS:Parsing setup");
		try {
			// Throws unless the parser is on the start of a p element, so the caller must position
			// it there.
			xpp.require(XmlPullParser.START_TAG, null, "p");
			
			ContentValues task = new ContentValues();
			long configMask = 0;
			
			// Each child is read as a text-only element: nextText returns its text and leaves the
			// parser on that child's end tag, so the next nextTag reaches the following child or
			// the closing p.
			while(xpp.nextTag() != XmlPullParser.END_TAG) {
				String name = xpp.getName();
				String val = xpp.nextText();
				
				if(name.equals("uid")) {
					// A non-numeric value throws here or in any other parse; the catch logs and
					// rethrows it before updateValues runs, so none of the table values from this
					// block are stored, though calls already made to other stores keep their
					// effect.
					int uid = Integer.parseInt(val);
					int currentUid = getIntDefault("user_id", 0);
					// A stored id of 0 or less counts as no user, so a first setup never reports a
					// new user; e.g. stored 5 and received 7 returns true, stored 0 and received 7
					// returns false.
					if(currentUid > 0 && currentUid != uid) {
						DebugLog.log("SS:New user detected");
						newUser = true;
					} 
					task.put("user_id", uid);			
				} else if(name.equals("cm")) {
					task.put("ctrl_mask", Integer.parseInt(val));
				} else if(name.equals("gri")) {
					task.put("gps_req_interval", clampGpsInterval(Integer.parseInt(val)));
				} else if(name.equals("st")) {
					task.put("send_threshold", clampSendThreshold(Integer.parseInt(val)));			
				} else if(name.equals("tst")) {
					task.put("track_start_time", Integer.parseInt(val));
				} else if(name.equals("tsp")) {
					task.put("track_stop_time", Integer.parseInt(val));
				} else if(name.equals("tm")) {
					task.put("track_days_mask", Integer.parseInt(val));
				} else if(name.equals("tz")) {
					task.put("time_zone_offset", Integer.parseInt(val));
				} else if(name.equals("dst")) {
					task.put("use_dst", Integer.parseInt(val));
				} else if(name.equals("dm")) {
					task.put("dev_options_mask", Integer.parseInt(val));
				} else if(name.equals("oss")) {
					// These fields go straight to other store singletons as they are read, not
					// into the table values.
					OrderStore.getInstance().setOssNames(val);
				} else if(name.equals("osl")) {
					OrderStore.getInstance().setLimits(val);
				} else if(name.equals("osi")) {
					OrderStore.getInstance().setSourceIds(val);
				} else if(name.equals("stk")) {
					OrderStore.getInstance().setOssValues(val);
				} else if(name.equals("opm")) {
					OrderStore.getInstance().version = Long.parseLong(val);
				} else if(name.equals("tmo")) {
					FormScreenStore.getInstance().setFormatVersion(val);
				} else if(name.equals("wmo")) {
					WorkerStatusStore.getInstance().setStatusCount(val);
				} else if(name.equals("ps") || name.equals("av")) {
					// Ignored
				} else if(name.equals("zst")) {
					int d = Integer.parseInt(val);
					task.put("start_dst", d);
					// A zero start or stop overrides use_dst, but a dst tag later in the block
					// overrides it again, since each put replaces the earlier value.
					if(d == 0) {
						task.put("use_dst", 0);
					}
				} else if(name.equals("zsp")) {
					int d = Integer.parseInt(val);
					task.put("stop_dst", d);
					if(d == 0) {
						task.put("use_dst", 0);
					}
				} else if(name.equals("pde")) {
					task.put("pde", val);
				} else if(name.equals("oed")) {
					task.put("oed", Integer.parseInt(val));						
				} else if(name.equals("anm")) {
					task.put("anm", val);
				} else if(name.equals("unm")) {
					task.put("unm", val);
				} else if(name.equals("cmf")) {
					// The full long decides standalone mode below, but the int cast stores only
					// its low 32 bits in cmw.
					configMask = Long.parseLong(val);
					task.put("cmw", (int) configMask);
				}
			} // end while
			
			xpp.require(XmlPullParser.END_TAG, null, "p"); 
			// Moves past the closing p so the caller continues at the next tag.
			xpp.nextTag();
			
			// Without a cmf tag the mask stays 0 and standalone mode is skipped.
			if((configMask & 0x00000008) > 0) {
				// Applied before updateValues so its forced values are written in the same update
				// as the received ones.
				applyStandaloneMode(task);
			}
			updateValues(task);
			
			// Skipped if oed was neither sent nor set by standalone mode.
			if(task.containsKey("oed") && task.getAsInteger("oed") > 0) {
				OrderStore.getInstance().dirty = true;
				OrderStore.getInstance().saveIfDirty();
			}
			
			DebugLog.logVerbose("SS:Done");
		} catch(Exception e) {
			DebugLog.logVerbose("SSE:" + e.toString());
			throw e;
		}

		return newUser;
	}
	
	private int clampGpsInterval(int value) {
		// Values under 15 become 60, e.g. 10 gives 60 while 15 is kept.
		if(value < 15) {
			value = 60;
		}
		return value;
	}
	
	private int clampSendThreshold(int value) {
		// Anything outside 1 to 19 becomes 4, e.g. 0 or 20 gives 4 and 19 is kept.
		if(value <= 0 || value > 19) {
			value = 4;
		}
		return value;
	}
	
	public boolean isCmwEnabled(int flag) {
		// True only if every bit of flag is set, so a flag of 0 is always true.
		long mask = getInt("cmw");
		return (mask & flag) == flag;
	}
	
	public void scheduleAutoSetup() {
		// Passes this instance, so the callback reads live settings; it adds 60 to elapsedSeconds
		// per tick, the same 60 given here.
		MainApp.getUtilityTimerService().schedule("AUTOSETUP", 60, true, new AutoSetupCallback(this));		
	}
	
	public boolean isDevOptionEnabled(int option) {
		int mask = getInt("dev_options_mask");
		return (mask & option) == option;
	}
	
	public boolean isCtrlEnabled(int l) {
		
		// Only the exact value 1024 takes this shortcut; a combined flag such as 1025 is checked
		// against ctrl_mask alone.
		if(l == 1024) {
			/*
			 * This control flag is also enabled through the same bit
			 * of the developer options mask.
			 */
			if(isDevOptionEnabled(1024)) {
				return true;
			}
		}
		
		int msk = getInt("ctrl_mask");
		return (msk & l) == l;
	}
	
	public boolean isStatusSet(int bit) {
		// As in the other mask tests, all bits of the argument must be set.
		int mask = getInt("status_mask");
		return (mask & bit) == bit; 
	}
	
	public void addStatus(int flag) {
		// Read, combine and write back; adding a bit already set leaves the mask unchanged.
		int mask = getInt("status_mask");
		setInt("status_mask", mask | flag);
	}
	
	public void removeStatus(int flag) {
		int mask = getInt("status_mask");
		setInt("status_mask", mask & ~flag);
	}
}
