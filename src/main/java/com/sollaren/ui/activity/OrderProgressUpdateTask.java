/*
 * Runs on the order activity's handler after an update finishes: restarts position updates, then,
 * unless the progress dialog was cancelled, dismisses it and shows the status message for a
 * nonzero result code.
 */
package com.sollaren.ui.activity;

import com.sollaren.ui.Dialogs;

class OrderProgressUpdateTask implements Runnable {

  final OrderProgressUpdateListener listener;
  final int resultCode;
  final String statusMessage;


  /**
   * Constructor.
   * 
   * @param resultCode code resulting from updating
   * @param statusMessage status message to display
   */
  OrderProgressUpdateTask(OrderProgressUpdateListener listener, int resultCode, String statusMessage) {
    this.listener = listener;
    this.resultCode = resultCode;
    this.statusMessage = statusMessage;
  }
  
  @SuppressWarnings("synthetic-access")
  @Override
  public void run() {
    // Position updates restart even when the dialog was cancelled.
    listener.activity.startPositionUpdates();
    if (!listener.dialog.isCancelled()) { 
      listener.dialog.dismiss();
      if (resultCode != 0) {
        Dialogs.showMessage(listener.activity, statusMessage);
      }
    }
  }
}
