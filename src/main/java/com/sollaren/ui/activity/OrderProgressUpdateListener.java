/*
 * Hands each update result to the order activity's handler as an OrderProgressUpdateTask, so the
 * dialog is handled on the handler's thread rather than the caller's.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.component.CancellableProgressDialog;
import com.sollaren.update.UpdateListener;

class OrderProgressUpdateListener implements UpdateListener {
  final OrderActivity activity;
  /**
   * Progress dialog that the posted task dismisses.
   */
  final CancellableProgressDialog dialog;

  /**
   * Constructor.
   * 
   * @param activity activity responsible for order updates
   * @param dialog dialog to update
   */
  OrderProgressUpdateListener(OrderActivity activity, CancellableProgressDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @SuppressWarnings("synthetic-access")
  @Override
  public void onResult(int resultCode, String statusMessage) {
    activity.handler.post(new OrderProgressUpdateTask(this, resultCode, statusMessage));
  }
}
