/*
 * Cancels the update service job with id 4 when the dialog this listener is attached to is
 * cancelled.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.mcomet.MainApp;

class OrderCancelLockListener implements DialogInterface.OnCancelListener {

  final OrderActivity activity;
  
  /**
   * Constructor.
   * 
   * @param activity activity responsible for locking orders
   */
  OrderCancelLockListener(OrderActivity activity) {
    this.activity = activity;
  }

  @SuppressWarnings("boxing")
  @Override
  public void onCancel(DialogInterface dialog) {
    MainApp.getUpdateService().cancel(4L);
  }
}
