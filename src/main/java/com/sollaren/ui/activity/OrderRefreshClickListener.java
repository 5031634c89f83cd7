package com.sollaren.ui.activity;

import android.content.DialogInterface;

class OrderRefreshClickListener implements DialogInterface.OnClickListener {

  /** Activity responsible for handling list of orders. */
  final OrderActivity activity;

  /**
   * Constructor.
   * 
   * @param activity activity responsible for handling list of orders
   */
  OrderRefreshClickListener(OrderActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Any button reloads the order list.
    activity.reloadOrders();
  }
}
