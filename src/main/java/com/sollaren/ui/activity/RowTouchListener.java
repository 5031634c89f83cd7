package com.sollaren.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a horizontally scrolling row still act as a list item click. A tap is reported as a click
 * on the list row, and drags are left to the scroll view.
 */
class RowTouchListener implements View.OnTouchListener {
    final OrderListAdapter adapter;
    private float downX;
    final View row;
    final int position;

    RowTouchListener(OrderListAdapter adapter, View row, int position) {
        this.adapter = adapter;
        this.row = row;
        this.position = position;
        // NaN until the first down event. An up event with no down before it gives a NaN delta,
        // the comparison is false, and no click fires.
        this.downX = Float.NaN;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float delta = event.getX() - this.downX;

                // Treat the gesture as a tap on the list row only if the finger moved less than 15 units;
                // larger moves are left to the scroll view.
                if (Math.abs(delta)<15f) {
                    this.adapter.activity.getListView().performItemClick(row,position, 0);
                }
                break;

            default:
                // Returning false for move and other events lets the scroll view handle dragging.
                return false;
        }

        return true;
    }
}
