/*
 * Starts the main menu activity when the boot broadcast arrives, passing an "autoStarted" extra
 * that holds the receive time in milliseconds; in demo mode it terminates the app instead.
 */
package com.sollaren.mcomet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollaren.ui.activity.MainMenuActivity;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		DebugLog.log("Boot: Received boot broadcast");  
		
		if (DemoData.isDemoMode() || "mComet".equals("AWForms")) {
			MainApp.terminate2(context);
			
		} else {
			// Start main activity
			Intent mcometIntent = new Intent(context, MainMenuActivity.class);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			mcometIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			long now = System.currentTimeMillis();
			mcometIntent.putExtra("autoStarted", now);
			DebugLog.log(String.format("Boot time=%s", MiscUtils.formatDate(now, "M/d H:m:s", false)));
			context.startActivity(mcometIntent);
		}	
	}	
}
