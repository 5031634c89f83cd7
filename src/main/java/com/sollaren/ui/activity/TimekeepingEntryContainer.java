package com.sollaren.ui.activity;

/**
 * The timekeeping list's row model under the name TimekeepingActivity uses, which imports the
 * stored record of the same simple name.
 */
class TimekeepingEntryContainer extends TimekeepingEntry {
    /**
     * Adds nothing; every row behaviour comes from TimekeepingEntry.
     */
    TimekeepingEntryContainer(TimekeepingActivity activity) {
        super(activity);
    }
}
