package com.sollaren.ui.activity;

import com.sollaren.data.OrderStore;

class OrderStatusUpdateTask implements Runnable {
  /** Activity responsible for orders. */
  final OrderActivity activity;
  
  /**
   * Constructor.
   * 
   * @param activity activity responsible for orders
   */
  OrderStatusUpdateTask(OrderActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void run() {
    // Mark the current order as synced, save the order store and refresh orders
    OrderActivity.currentOrder.synced = true;

    // Marked dirty so saveIfDirty always writes the synced flag.
    OrderStore.getInstance().dirty = true;
    OrderStore.getInstance().saveIfDirty();

    activity.reloadOrders();
  }
}
