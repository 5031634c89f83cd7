package com.sollaren.ui.activity;

import android.content.DialogInterface;

class OrderCancelListener implements DialogInterface.OnCancelListener {
  /** Activity responsible for orders. */
  final OrderActivity activity;

  /**
   * Constructor.
   * 
   * @param activity activity responsible for list of orders
   */
  OrderCancelListener(OrderActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling the dialog also reloads the orders.
    activity.reloadOrders();
  }
}
