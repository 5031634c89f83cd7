/*
 * Resets every field whose matching entry in the given record is non-null and leaves the others as
 * they are.
 */
package com.sollaren.ui.activity;

import com.sollaren.data.ChildTaskRec;

class ChildTaskRefreshItemsRunnable implements Runnable {
    final ChildTaskActivity activity;
    final ChildTaskRec items;

    ChildTaskRefreshItemsRunnable(ChildTaskActivity activity, ChildTaskRec items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void run() {
        // Field i pairs with values element i, so values needs at least as many elements as there
        // are fields.
        for (int i = 0; i < activity.fields.length; i++) {
            if (items.values.elementAt(i) != null) {
                activity.fields[i].onFieldReset();
            }
        }
    }
}
