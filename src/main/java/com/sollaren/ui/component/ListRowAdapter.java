package com.sollaren.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Rows of a list dialog: each row is the given layout (a recycled row is reused) filled from its
 * item by bind.
 */
abstract class ListRowAdapter<T> extends ArrayAdapter<T> {
	private final int layout;

	ListRowAdapter(Context context, int layout, T[] items) {
		super(context, layout, items);
		this.layout = layout;
	}

	public T getChoice(int position) {
		return getItem(position);
	}

	abstract void bind(View row, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the list itself adds the row; the parent only supplies
		// layout params.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// bind must set every view, since the row may be recycled.
		bind(row, getItem(position));
		return row;
	}
}
