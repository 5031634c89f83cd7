package com.sollaren.ui.activity;

import android.content.DialogInterface;

/** Class that listens for user interaction when choosing a sort method for orders. */
class SortOrderDialogListener implements DialogInterface.OnClickListener {

  final OrderActivity activity;

  /**
   * Constructor.
   * 
   * @param activity activity listening for events
   */
  SortOrderDialogListener(OrderActivity activity) {
    this.activity = activity;
  }
  
  @SuppressWarnings({ "boxing", "synthetic-access" })
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Indexes 0 and 1 sort without distance; 2 and 3 sort with distance. Even indexes sort
    // ascending and odd indexes descending.
    if (which == 0 || which == 1) {
      activity.settings.setInt("ord_dist_sort", 0);
      activity.settings.setInt("ord_desc_sort", which == 0 ? 0 : 1);
    } else {
      activity.settings.setInt("ord_dist_sort", 1);
      activity.settings.setInt("ord_desc_sort", which == 2 ? 0 : 1);
    }
    
    activity.applySort();
    dialog.dismiss();
  }

}
