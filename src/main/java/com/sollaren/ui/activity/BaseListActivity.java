/*
 * List-screen counterpart of the fragment base activity. The constructors record a layout and a
 * title. onCreate loads Settings, sets the layout and title, and, when Cmw option 8 is off, wires
 * the clock-in icon and the status label and posts a status update 100 ms later. Volume keys drive
 * the PanicEventHandler trigger timer, onStop and onRestart schedule and cancel its resume, and
 * every touch passes through a gesture detector. A status receiver is registered for two
 * WorkerStatusStore actions and removed in onDestroy.
 */
package com.sollaren.ui.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.data.Settings;
import com.sollaren.data.WorkerStatusStore;
import com.sollaren.mcomet.PanicEventHandler;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;

public class BaseListActivity extends ListActivity {
	protected Handler handler;	
	protected Settings settings = null;
	
	public BroadcastReceiver statusReceiver = new WorkerStatusReceiver(this);
	private GestureDetector gestureDetector;
	
	// For resource-based activities
    protected int titleResId, layoutResId = -1;
    protected String titleText = null; //for programatically set titles
	
	protected ImageView clockInOutIcon,panicIcon;
	TextView statusLabel;
	int mode = 0;
	
	// Click listener for the floating action button
	View.OnClickListener fabListener = new OptionsMenuClickListener(this);

	
	public BaseListActivity(int layout, int title) {
		layoutResId = layout;
		titleResId = title;
	}

	// Constructor for dynamically loaded screens
	public BaseListActivity(int layoutId, String title) {
		layoutResId = layoutId;
		titleText = title;
	}
	
    public void setScreenTitle(String title) {
    	titleText = title;
    	
    	TextView tw = (TextView) findViewById(R.id.title);
    	if (tw != null) {
    		tw.setText(title);
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logDebugTagged(getClass().getName(), "onCreate");
		
		settings = Settings.getInstance();
		// Must precede setContentView, because window features are rejected once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (layoutResId > 0)
			setContentView(layoutResId);
		
		// Set our title if necessary
		if (titleResId > 0) {
			setTitle(titleResId);
		} else if (titleText != null) {
			setScreenTitle(titleText);
		}
								
		handler = new Handler();
		
		// The status views are looked up only in this branch, so with Cmw option 8 on they stay
		// null.
		if (!settings.isCmwEnabled(8)) {
		 	    
			clockInOutIcon =  (ImageView)findViewById(R.id.clockInOutIcon);
			panicIcon = (ImageView)findViewById(R.id.panicIcon);
			statusLabel = (TextView)findViewById(R.id.statusLabel);	
			
			
			// Set up the UI
			clockInOutIcon.setVisibility(!settings.isDevOptionEnabled(1024)?View.VISIBLE:View.GONE);
			
			boolean statusBarEnabled = WorkerStatusStore.getStatusCount() > 0&&!settings.isCmwEnabled(8);
			if (statusBarEnabled) {
				statusLabel.setVisibility(View.VISIBLE);
				
				
				if (Settings.getInstance().getInt("current_worker_status") > 0) {
					statusLabel.setText(WorkerStatusStore.getCurrentStatusText());				
				} else {
					statusLabel.setText(R.string.no_status);
				}	
			}else{
				if (!settings.isCmwEnabled(8))
					statusLabel.setVisibility(View.GONE);
					
		
			}
			
			
			// The status update runs 100 ms after creation through the handler created above.
			if (!settings.isCmwEnabled(8))
				handler.postDelayed(new ClockStatusUpdater(this), 100);
			
		}
		
	    // If running app marketing tour, hide the top menu bar
	    if (settings.getInt("marketing_tour") == 1) {
		    // Under the marketing tour, only the Cmw option 8 case hides the title; nothing else
		    // changes here.
		    if(settings.isCmwEnabled(8)){
		    	TextView title = (TextView) this.findViewById(R.id.title);
		    	title.setVisibility(View.GONE);
		    }
	    }
		
		gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
		FloatingActionButton fabLongLink = (FloatingActionButton) getWindow()
				.getDecorView().getRootView().findViewWithTag("FAB");
		// On the form-selection and worker-status screens with Cmw option 8 off, the button is
		// left untouched. Every other screen gets the listener and a visible button.
		if(fabLongLink != null){
			if((titleResId == R.string.form_selection || 
				titleResId == R.string.worker_status) &&
				!settings.isCmwEnabled(8)){
				
			}
			else{
				fabLongLink.setOnClickListener(fabListener);
				fabLongLink.setVisibility(View.VISIBLE);
			}
		}
		
        // One receiver serves both actions, and onDestroy unregisters it once for both.
        registerReceiver(statusReceiver, new IntentFilter("com.sollaren.mcomet.WorkerStatusStore.EXPIRED"));
        registerReceiver(statusReceiver, new IntentFilter("com.sollaren.mcomet.WorkerStatusStore.CHECKIN"));
    }

	@Override
	public void onDestroy() {
		DebugLog.logDebugTagged(getClass().getName(), "onDestroy");
		
        unregisterReceiver(statusReceiver);
        
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here. The first press, with a repeat count of 0, starts the
        // panic trigger timer; other keys fall through to the platform.
        boolean keyHandled = true;

        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if (event.getRepeatCount() == 0)
	        		PanicEventHandler.getInstance().startTriggerTimer();
	        	break;
	        	
	        default:
	        	keyHandled = super.onKeyDown(keyCode, event);
	        	break;
        }

        return (keyHandled);
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing a volume key stops the timer that onKeyDown started.
		boolean keyHandled = true;

		switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	if (event.getRepeatCount() == 0)
	        		PanicEventHandler.getInstance().stopTriggerTimer();
	        	break;
	        default:
	        	keyHandled = super.onKeyUp(keyCode, event);
	        	break;
		}
			
		return (keyHandled);
	}
	
	@Override
	public void onPause() {
		DebugLog.logDebugTagged(getClass().getName(), "onPause");
		
		super.onPause();
	}

	@Override
    public void onRestart() {
        super.onRestart();
		DebugLog.logDebugTagged(getClass().getName(), "onRestart");
        // Cancels the resume that onStop schedules.
        PanicEventHandler.getInstance().cancelResume();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logDebugTagged(getClass().getName(), "onResume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugLog.logDebugTagged(getClass().getName(), "onStart");
	}
	
	@Override
	public void onStop() {
		DebugLog.logDebugTagged(getClass().getName(), "onStop");
		
		super.onStop();
        PanicEventHandler.getInstance().scheduleResume();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// The detector's result is ignored; the platform decides the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setTitle(int titleId) {
		setScreenTitle(this.getString(titleId));
	}
}
