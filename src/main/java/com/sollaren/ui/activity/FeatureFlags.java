package com.sollaren.ui.activity;

import com.sollaren.data.Settings;

/**
 * Static view of the settings row (Settings) for the setup, options and order screens: values by
 * column name, and the bit tests on the masks the server sends (ctrl_mask, dev_options_mask, cmw) and the local
 * status_mask.
 */
final class FeatureFlags {

	static int getInt(String column) {
		return Settings.getInstance().getInt(column);
	}

	/**
	 * The same settings read as getInt under another name.
	 */
	static int getIntSetting(String column) {
		return Settings.getInstance().getInt(column);
	}

	static void setInt(String column, int value) {
		Settings.getInstance().setInt(column, value);
	}

	static String getString(String column) {
		return Settings.getInstance().getString(column);
	}

	static void setString(String column, String value) {
		Settings.getInstance().setString(column, value);
	}

	static void beginUpdate() {
		Settings.getInstance().beginTransaction();
	}

	static void commitUpdate() {
		Settings.getInstance().commitTransaction();
	}

	static void endUpdate() {
		Settings.getInstance().endTransaction();
	}

	/** Values are written when set; nothing is left to save. */
	static void save() {
	}

	/** cmw bits (8 = standalone). */
	static boolean isFlagSet(int flag) {
		return Settings.getInstance().isCmwEnabled(flag);
	}

	/**
	 * The same cmw test as isFlagSet.
	 */
	static boolean isFeatureOn(int flag) {
		return Settings.getInstance().isCmwEnabled(flag);
	}

	/** status_mask bits (1 = clocked in, 32 = setup received). */
	static boolean isFlagEnabled(int flag) {
		return Settings.getInstance().isStatusSet(flag);
	}

	/**
	 * The same status_mask test as isFlagEnabled.
	 */
	static boolean hasOption(int flag) {
		return Settings.getInstance().isStatusSet(flag);
	}

	/** dev_options_mask feature bits. */
	static boolean hasFlag(int flag) {
		return Settings.getInstance().isDevOptionEnabled(flag);
	}

	/**
	 * The same dev_options_mask test as hasFlag.
	 */
	static boolean hasFeature(int flag) {
		return Settings.getInstance().isDevOptionEnabled(flag);
	}

	/** ctrl_mask bits. */
	static boolean hasPermission(int flag) {
		// Every read goes to Settings each time, so a change shows at the next call.
		return Settings.getInstance().isCtrlEnabled(flag);
	}
}
