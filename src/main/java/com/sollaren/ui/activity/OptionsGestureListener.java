package com.sollaren.ui.activity;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Counts double taps to detect a hidden quadrant sequence that toggles the order status box.
 */
class OptionsGestureListener extends GestureDetector.SimpleOnGestureListener {
	  /** Activity to update. */
	  final OptionsActivity activity;

	  /**
	   * Constructor.
	   * 
	   * @param activity activity to update
	   */
	  OptionsGestureListener(OptionsActivity activity) {
	    this.activity = activity;
	  }

	  @SuppressWarnings("synthetic-access")
	  @Override
	  public boolean onDoubleTap(MotionEvent e) {
	    int quadrant;
	    Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    // Quadrants follow math order with the origin at the screen center: 1 is top right and 4
	    // is bottom right. A tap on a midline counts as right or top.
	    int halfWidth = (int)(display.getWidth() / 2);
	    int halfHeight = (int)(display.getHeight() / 2);
	    double x = e.getRawX();
	    double y = e.getRawY();

	    if (x >= halfWidth) {
	      if (y <= halfHeight) {
	        quadrant = 1;
	      } else {
	        quadrant = 4;
	      }
	    } else {
	      if (y <= halfHeight) {
	        quadrant = 2;
	      } else {
	        quadrant = 3;
	      }
	    }

	    // Double taps in quadrants 4, 3, 4, 3 toggle the order status box
	    if (activity.counter == 0) {
	      if (quadrant == 4) {
	        // Move to next step
	        activity.counter++;
	        return false;        
	      }

	    } else if (activity.counter == 1) {
	      if (quadrant == 3) {
	        // Move to next step
	        activity.counter++;
	        return false;
	      }

	    } else if (activity.counter == 2) {
	      if (quadrant == 4) {
	        // Move to next step
	        activity.counter++;
	        return false;
	      }

	    } else if (activity.counter == 3) {
	      if (quadrant == 3) {
	        // Sequence complete
	        activity.toggleOrderStatusBox();
	        activity.counter = 0;
	        return false;
	      }
	    }

	    // If we hit something inappropriate, start over
	    activity.counter = 0;

	    return false;
	  }
}
