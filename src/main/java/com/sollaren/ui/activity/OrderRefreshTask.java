package com.sollaren.ui.activity;

import android.content.Intent;

import com.sollaren.mcomet.Broadcasts;

/** Task that refreshes the order list. */
class OrderRefreshTask implements Runnable {
  /** Receiver responsible for handling list of orders. */
  final OrderRefreshReceiver receiver;

  /**
   * Constructor.
   * 
   * @param receiver receiver responsible for handling list of orders
   */
  OrderRefreshTask(OrderRefreshReceiver receiver) {
    this.receiver = receiver;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public void run() {
    // Skipped entirely while a task is launched or in form-only mode.
    if (OrderActivity.taskLaunched || OrderActivity.formOnly) {
      return;
    }
    
    // Save and send the current order
    if (OrderActivity.timeTracking) {
      receiver.activity.saveOrderChanges();
      OrderActivity.sendOrderUpdate(OrderActivity.currentOrder);
      OrderActivity.timeTracking = false;
    }

    if (OrderActivity.pendingFlag) {
      OrderActivity.pendingFlag = false;
      // When no order is available, the broadcast carries closeTask so receivers close the task.
      if (OrderActivity.isOrderAvailable()) {
        // Send field value update broadcast
        Broadcasts.sendAction("com.sollaren.mcomet.TaskActivity.FIELD_VALUE_UPDATE");
      } else {
        // Send field value update broadcast with the close task extra
        Intent intent = new Intent("com.sollaren.mcomet.TaskActivity.FIELD_VALUE_UPDATE");
        intent.putExtra("closeTask", 0);
        Broadcasts.sendBroadcast(receiver.activity, intent);
      }
    }

    // Refresh order queue
    OrderActivity.orderList.removeIfRemovable();

    // Refresh list of orders
    receiver.activity.reloadOrders();

    // Start invoking position updates
    receiver.activity.startPositionUpdates();
  }
}
