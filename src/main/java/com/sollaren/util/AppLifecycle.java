package com.sollaren.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities to tell whether one of them is on screen (started and not stopped).
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

	private static AppLifecycle instance = null;

	private int startedCount = 0;

	public static synchronized AppLifecycle getInstance() {
		if (instance == null) {
			instance = new AppLifecycle();
		}
		return instance;
	}

	public void init(Application app) {
		// Unregistering first lets init run more than once without every start and stop being
		// counted twice.
		app.unregisterActivityLifecycleCallbacks(this);
		app.registerActivityLifecycleCallbacks(this);
	}

	/** True while at least one of the app's activities is started. */
	public boolean isForeground() {
		return startedCount > 0;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
		// The count is kept at zero or above. A stop for an activity started before registration
		// would otherwise drive it negative.
		if (startedCount > 0) {
			startedCount--;
		}
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
