/*
 * When the status dialog is confirmed, applies the status in OrderActivity.statusIndex to the
 * order only if it differs from the status the dialog opened with. A true statusMode calls
 * applyStatusNow; otherwise applyStatusLater is called.
 */
package com.sollaren.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.sollaren.data.Order;
import com.sollaren.util.DebugLog;

final class StatusConfirmListener implements DialogInterface.OnClickListener {

  final int originalStatus;
  final Activity activity;
  final Order request;

  /**
   * Constructor.
   * 
   * @param originalStatus status of order
   * @param activity activity responsible for orders
   * @param request order to change status
   */
  StatusConfirmListener(int originalStatus, Activity activity, Order request) {
    this.originalStatus = originalStatus;
    this.activity = activity;
    this.request = request;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    DebugLog.log("OrderActivity -- statusDialog DONE");
    // statusIndex is a static that StatusSelectionListener overwrites on each tap, so this check
    // sees the last option tapped.
    if (OrderActivity.statusIndex != this.originalStatus) {
      if (!OrderActivity.statusMode) {
        OrderActivity.applyStatusLater(activity, request, OrderActivity.statusIndex);
      } else {
        OrderActivity.applyStatusNow(activity, request, OrderActivity.statusIndex);
      }
    }
  }

}
