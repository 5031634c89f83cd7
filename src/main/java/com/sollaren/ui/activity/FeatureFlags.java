package com.sollaren.ui.activity;

import com.sollaren.data.Settings2;

/**
 * Static view of the settings row (Settings2) for the setup, options and order screens: values by
 * column name, and the bit tests on the masks the server sends (ctrl_mask, dev_options_mask, cmw) and the local
 * status_mask.
 */
final class FeatureFlags {

	static int getInt(String column) {
		return Settings2.getInstance().getInt(column);
	}

	static int getIntSetting(String column) {
		return Settings2.getInstance().getInt(column);
	}

	static void setInt(String column, int value) {
		Settings2.getInstance().setInt(column, value);
	}

	static String getString(String column) {
		return Settings2.getInstance().getString2(column);
	}

	static void setString(String column, String value) {
		Settings2.getInstance().setString(column, value);
	}

	static void beginUpdate() {
		Settings2.getInstance().beginTransaction();
	}

	static void commitUpdate() {
		Settings2.getInstance().commitTransaction();
	}

	static void endUpdate() {
		Settings2.getInstance().endTransaction();
	}

	/** Values are written when set; nothing is left to save. */
	static void save() {
	}

	/** cmw bits (8 = standalone). */
	static boolean isFlagSet(int flag) {
		return Settings2.getInstance().isCmwEnabled(flag);
	}

	static boolean isFeatureOn(int flag) {
		return Settings2.getInstance().isCmwEnabled(flag);
	}

	/** status_mask bits (1 = clocked in, 32 = setup received). */
	static boolean isFlagEnabled(int flag) {
		return Settings2.getInstance().isStatusSet(flag);
	}

	static boolean hasOption(int flag) {
		return Settings2.getInstance().isStatusSet(flag);
	}

	/** dev_options_mask feature bits. */
	static boolean hasFlag(int flag) {
		return Settings2.getInstance().isDevOptionEnabled(flag);
	}

	static boolean hasFeature(int flag) {
		return Settings2.getInstance().isDevOptionEnabled(flag);
	}

	/** ctrl_mask bits. */
	static boolean hasPermission(int flag) {
		return Settings2.getInstance().isCtrlEnabled(flag);
	}
}
