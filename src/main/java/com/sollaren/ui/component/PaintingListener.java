package com.sollaren.ui.component;

import com.htc.painting.engine.HtcPaintingView;
import com.htc.painting.engine.PaintingCallback;

/**
 * Listener for the HTC painting view: when given a Runnable, runs it after each stroke put on the
 * picture.
 */
public class PaintingListener implements PaintingCallback {
	/**
	 * May be null, in which case a finished stroke does nothing.
	 */
	private final Runnable onStroke;

	public PaintingListener(Runnable onStroke) {
		this.onStroke = onStroke;
	}

	@Override
	public void onStrokeFinished(HtcPaintingView view) {
		if (onStroke != null)
			onStroke.run();
	}
}
