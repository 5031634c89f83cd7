package com.sollaren.ui.activity;

import com.sollaren.transport.ResponseListener;
import com.sollaren.util.DebugLog;

import java.io.InputStream;

/**
 * Hears the server's reply to an order status update; a reply marks the order synced on the
 * order screen.
 */
class OrderUpdateListener implements ResponseListener {
    @Override
    public void onResponse(String contentType, InputStream is) {
        // The content type and stream are not read, so any reply counts as a successful update.
        OrderActivity.onOrderUpdateSent();
    }

    @Override
    public void onError(String message) {
        // On failure the error is only logged and the order is not marked synced.
        DebugLog.log("OrderActivity -- order update failed: " + message);
    }
}
