/*
 * Maps a tapped dialog row to the status value stored at that position in options and keeps it in
 * the static OrderActivity.statusIndex, which StatusConfirmListener reads on confirm.
 */
package com.sollaren.ui.activity;

import android.content.DialogInterface;

import com.sollaren.util.DebugLog;

import java.util.Vector;

final class StatusSelectionListener implements DialogInterface.OnClickListener {
  
  final Vector options;
  
  /**
   * Constructor.
   * 
   * @param options options to choose from
   */
  StatusSelectionListener(Vector options) {
    this.options = options;
  }
  
  @SuppressWarnings("boxing")
  @Override
  public void onClick(DialogInterface dialog, int which) {
    OrderActivity.statusIndex = (Integer)options.get(which);
    DebugLog.log("OrderActivity -- statusDialog onClick index = " + which + " newSelectedIndex = " + OrderActivity.statusIndex);
  }
}
