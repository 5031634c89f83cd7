/*
 * Map action callback for the order map screen. Cancelling redraws all orders. Choosing an order's
 * location opens its popup with the id, note and coordinates. Picking a bare position does
 * nothing.
 */
package com.sollaren.ui.activity;

class OrderMapListener implements ActionCallback {
    final OrderMapActivity activity;

    OrderMapListener(OrderMapActivity mapActivity) {
        this.activity = mapActivity;
    }

    @Override
    public void onCancel() {
        this.activity.plotOrders();
    }

    @Override
    public void onLocationSelected(String orderId, String note, double latitude, double longitude) {
        this.activity.showOrderPopup(orderId, note, latitude, longitude);
    }

    @Override
    public void onPositionSelected(double latitude, double longitude) {
    }
}
