/*
 * Steps the splash screen through the phases kept in SplashActivity.phase, reposting itself on the
 * given handler between steps.
 */
package com.sollaren.ui.activity;

import android.os.Handler;
import android.view.View;

/**
 * SplashAnimationRunnable is responsible for displaying the splash image
 * animation.
 *
 */
class SplashAnimationRunnable implements Runnable {
	final SplashActivity activity;
	final Handler handler;

	SplashAnimationRunnable(SplashActivity context, Handler handler) {
		activity = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Phase 0 fades out byeImage and runs again after 1 second. Phase 1 hides byeImage, shows
		// and fades in helloImage and logoImage, and runs again after 2 seconds. Phase 2 finishes
		// the activity, and any other value does nothing, which ends the cycle.
		if (activity.phase == 0) {
			activity.phase += 1;
			activity.byeImage.startAnimation(activity.fadeOutAnimation);
			handler.postDelayed(this, 1000L);
		}
		else if (activity.phase == 1) {
			activity.phase += 1;
			activity.byeImage.setVisibility(View.GONE);
			activity.helloImage.setVisibility(View.VISIBLE);
			activity.logoImage.setVisibility(View.VISIBLE);
			activity.helloImage.startAnimation(activity.fadeInAnimation);
			activity.logoImage.startAnimation(activity.fadeInAnimation);
			handler.postDelayed(this, 2000L);
		}
		else if (activity.phase == 2) {
			activity.finish();
		}
	}
}
