/*
 * Presents the SteActivity's rows vector in a ListView with two view types. Header rows use
 * check_header_row bound by CheckHeaderHolder, and other rows use ste_row bound by SteRowHolder.
 * Each inflated view keeps its holder as its tag, so a recycled view is rebound without new
 * lookups. The adapter reads rows live, so callers must notify it after changing the vector.
 */
package com.sollaren.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollaren.mcomet.R;

class EntryAdapter extends BaseAdapter {
	final SteActivity activity;

	public EntryAdapter(SteActivity a) {
		activity = a;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return activity.rows.size();
	}

	@Override
	public Object getItem(int index) {
		return activity.rows.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an item's id changes when rows before it are inserted
		// or removed.
		return index;
	}

	@Override
	public int getItemViewType(int index) {
		// Type 0 is a header row and type 1 a normal row; these values must match the switch cases
		// in getView and stay below getViewTypeCount.
		if (activity.rows.get(index).isHeaderRow) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int index, View convertTo, ViewGroup container) {
		int type;

		type = getItemViewType(index);
		CheckHeaderHolder headerHolder;
		SteRowHolder rowHolder;

		// a new view needs to be inflated
		if (convertTo == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			switch (type) {
				case 0:
					convertTo = inflater.inflate(R.layout.check_header_row, null);
					headerHolder = new CheckHeaderHolder(activity, convertTo);
					convertTo.setTag(headerHolder);
					headerHolder.bindItem((SteEntry) getItem(index));
					break;
				case 1:
					convertTo = inflater.inflate(R.layout.ste_row, null);
					rowHolder = new SteRowHolder(activity, convertTo);
					convertTo.setTag(rowHolder);
					rowHolder.bindItem((SteEntry) getItem(index));
			}
		}
		else {
			switch (type) {
				case 0:
					headerHolder = (CheckHeaderHolder) convertTo.getTag();
					headerHolder.bindItem((SteEntry) getItem(index));
					break;
				case 1:
					rowHolder = (SteRowHolder) convertTo.getTag();
					rowHolder.bindItem((SteEntry) getItem(index));
			}
		}
		return convertTo;
	}

	@Override
	public int getViewTypeCount() {
		// With two types the ListView recycles headers and normal rows separately, so a convertTo
		// view always carries the holder class its case expects.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
}
