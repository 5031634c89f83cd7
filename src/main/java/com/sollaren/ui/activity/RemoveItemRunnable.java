/*
 * Removes the non-header row at the stored index from the punch store and from the rows vector,
 * then notifies the adapter.
 */
package com.sollaren.ui.activity;

class RemoveItemRunnable implements Runnable {
	final SteActivity activity;
	final int index;

	RemoveItemRunnable(SteActivity a, int i) {
		activity = a;
		index = i;
	}

	@Override
	public void run() {
		SteEntry e = activity.rows.get(index);
		if (e.isHeaderRow) {
			return;
		}
		activity.punchStore.removeRecord(e.title);
		int i = activity.rows.indexOf(e);
		// A header left with no rows goes too. For example, with rows [H, A, H, B], removing A
		// gives i = 1; rows 0 and 2 are headers, so the header at 0 is removed.
		if (activity.rows.get(i - 1).isHeaderRow
				&& (i + 1 >= activity.rows.size() || activity.rows.get(i + 1).isHeaderRow)) {
			activity.rows.remove(i - 1);
		}
		activity.rows.remove(e);
		((EntryAdapter) activity.getListView().getAdapter()).notifyDataSetChanged();
	}
}
