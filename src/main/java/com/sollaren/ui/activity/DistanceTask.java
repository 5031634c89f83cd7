/*
 * Computes, for every order row of the order activity, the distance and bearing from a device
 * location, then re-sorts the rows and refreshes the list. doInBackground passes the location
 * array to computeDistances, which runs off the UI thread. onPostExecute then calls
 * onDistancesComputed on the UI thread, which notifies the list adapter so the rows redraw with
 * the new values. execute must be given at least one Location, and only the first one is used.
 */
package com.sollaren.ui.activity;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ListView;

import com.sollaren.data.Order;

import java.util.Vector;

class DistanceTask extends AsyncTask {
    final OrderActivity activity;

    DistanceTask(OrderActivity activity) {
        this.activity = activity;
    }

    protected Void computeDistances(Location... locations) {
        // One Location object is reused for every order, and only its coordinates change on each
        // pass.
        Location orderLocation = new Location("");

        for (OrderItem item : (Vector<OrderItem>) this.activity.orderRows) {
            Order order = item.getRecord();
            String latitudeText = OrderActivity.getOrderField(order, "LAT", 0);
            String longitudeText = OrderActivity.getOrderField(order, "LON", 0);

            // An order that lacks either coordinate gets distance -1, which OrderRowHolder.bind
            // reads as "hide distance and direction".
            if ( (!TextUtils.isEmpty(latitudeText)) && (!TextUtils.isEmpty(longitudeText)) ) {
                // A field that is not numeric makes parseDouble throw NumberFormatException.
                double latitude = Double.parseDouble(latitudeText);
                double longitude = Double.parseDouble(longitudeText);

                orderLocation.setLatitude(latitude);
                orderLocation.setLongitude(longitude);
                // distanceTo gives metres and bearingTo gives degrees east of true north in the
                // range -180..180. Both values are stored on the order's record through OrderItem.
                item.setDistanceAndBearing(locations[0].distanceTo(orderLocation), locations[0].bearingTo(orderLocation));
            }
            else {
                item.setDistanceAndBearing(-1f, 0f);
            }
        }

        // Sorting happens here, before onPostExecute, so the adapter notification sees the rows
        // already in their new order.
        this.activity.applySort();

        return null;
    }

    protected void onDistancesComputed(Void result) {
        ListView list = this.activity.getListView();

        ((OrderListAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return computeDistances((Location[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onDistancesComputed((Void) obj);
    }
}
