package com.sollaren.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.sollaren.mcomet.R;

/** Class that handles adapting the message list view. */
class MessageListAdapter extends CursorAdapter {
	/** Activity to update. */
	final MessageListActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity to populate list
	 * @param cursor cursor to message list
	 */
	MessageListAdapter(MessageListActivity activity, Cursor cursor) {
		super(activity, cursor);
		this.activity = activity;
	}

	@Override
	public void bindView(View rowView, Context context, Cursor cursor) {
		((MessageRowHolder)rowView.getTag()).bindCursor(cursor);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each new row gets a holder stored in its tag; bindView relies on that tag being present.
		View row = activity.getLayoutInflater().inflate(R.layout.message_list_row, null);
		MessageRowHolder rowHolder = new MessageRowHolder(activity, row);
		row.setTag(rowHolder);
		// Binds once here as well, so a new row shows data at once.
		rowHolder.bindCursor(cursor);
		return row;
	}
}
