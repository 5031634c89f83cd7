/*
 * Builds each row of the send history list from a ConfirmationRecord: an optional day header, the
 * record's text, and a status column that shows the send time, an error or a wait message. Rows
 * are recycled, so every call sets each view's text and the header's visibility again.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaren.data.ConfirmationRecord;
import com.sollaren.mcomet.R;
import com.sollaren.util.MiscUtils;

import java.util.List;

/**
 * The send history list: each record's title and when it was sent, under a day header on the
 * first record of each day (showHeader 1).
 */
public class HistoryAdapter extends ArrayAdapter<ConfirmationRecord> {
    public HistoryAdapter(Context context, int resource, List<ConfirmationRecord> records) {
        super(context, resource, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated only when there is no recycled row to reuse.
            row = LayoutInflater.from(getContext()).inflate(R.layout.history_row, null);
        }
        ConfirmationRecord record = getItem(position);
        TextView header = (TextView) row.findViewById(R.id.header);
        // The records arrive already marked; this adapter shows the header only where showHeader
        // is 1.
        if (record.showHeader == 1) {
            header.setText(MiscUtils.formatUtcWithPattern(record.startTime, "EEEE, MMMM d, yyyy"));
            header.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled row may still show the header from an earlier
            // record.
            header.setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.subject)).setText(record.text);
        String sent;
        // The sign of sentTime picks the status: positive is the send time shown as hour and
        // minute, negative is an error, and zero means still waiting.
        if (record.sentTime > 0) {
            sent = MiscUtils.formatWithPattern(record.sentTime, "h:mm a");
        } else if (record.sentTime < 0) {
            sent = getContext().getString(R.string.error);
        } else {
            sent = getContext().getString(R.string.please_wait);
        }
        ((TextView) row.findViewById(R.id.received)).setText(sent);
        return row;
    }
}
