package com.sollaren.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollaren.data.Order;
import com.sollaren.data.OrderStore;
import com.sollaren.mcomet.R;

/**
 * The orders that have coordinates, as markers on a map; a tap on a marker shows its order.
 */
public class OrderMapActivity extends BaseActivity {
    private MapController mapController;

    public OrderMapActivity() {
        super(R.layout.order_map_activity, R.string.map);
    }

    /** One marker per order with LAT and LON lines, then the camera takes them all in. */
    void plotOrders() {
        OrderStore store = OrderStore.getInstance();
        for (int i = 0; i < store.getCount(); i++) {
            Order order = (Order) store.orders.elementAt(i);
            String latitude = OrderActivity.getOrderField(order, "LAT", 0);
            String longitude = OrderActivity.getOrderField(order, "LON", 0);
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                continue;
            }
            try {
                mapController.addCustomMarker(order.orderNumber, order.note, Double.parseDouble(latitude),
                        Double.parseDouble(longitude));
            } catch (NumberFormatException e) {
                // an order with unreadable coordinates is left off the map
            }
        }
        // Called once after the loop, so the camera covers every marker that was placed.
        mapController.zoomToMarkers();
    }

    void showOrderPopup(String orderId, String note, double latitude, double longitude) {
        new AlertDialog.Builder(this)
                .setTitle(orderId)
                .setMessage(note + "\n" + latitude + ", " + longitude)
                .setPositiveButton(R.string.ok, new DismissDialogListener(this))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the layout views it looks up by id already exist.
        mapController = new MapController(this, handler, R.id.orderMap, R.id.orderMapLayers, MapController.NO_ZOOM, false,
                true, new OrderMapListener(this));
    }
}
