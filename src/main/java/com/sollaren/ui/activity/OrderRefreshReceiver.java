package com.sollaren.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Class that runs when order list is to be refreshed. */
class OrderRefreshReceiver extends BroadcastReceiver {

  /** Activity responsible for handling order list. */
  final OrderActivity activity;

  /**
   * Constructor.
   * 
   * @param activity activity responsible for handling order list
   */
  OrderRefreshReceiver(OrderActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings({ "boxing", "synthetic-access" })
  @Override
  public void onReceive(Context context, Intent intent) {
    // Trigger reload
    activity.handler.postDelayed(new OrderRefreshTask(this), 0L);
  }
}
