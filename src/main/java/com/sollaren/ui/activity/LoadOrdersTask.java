/*
 * Builds the order rows off the UI thread through the activity's buildOrderRows. Then, on the UI
 * thread, it stores them in orderRows and installs a fresh OrderListAdapter, which reads that
 * shared vector directly.
 */
package com.sollaren.ui.activity;

import android.os.AsyncTask;
import android.widget.ListView;

import java.util.Vector;

class LoadOrdersTask extends AsyncTask {
    final OrderActivity activity;

    LoadOrdersTask(OrderActivity activity) {
        this.activity = activity;
    }

    protected Vector loadOrders(Void... voids) {
        return this.activity.buildOrderRows();
    }

    protected void showOrders(Vector result) {
        ListView list = this.activity.getListView();

        // orderRows must be assigned before the adapter is created, because the adapter takes its
        // count and its items from this field.
        this.activity.orderRows = result;
        list.setAdapter(new OrderListAdapter(this.activity));
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadOrders((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showOrders((Vector) obj);
    }
}
