/*
 * Extends h and only stores the EditImageHTCActivity it belongs to.
 */
package com.sollaren.ui.activity;

public class EditImageHtcEngine extends com.htc.painting.engine.h {

	final EditImageHTCActivity activity;

	public EditImageHtcEngine(EditImageHTCActivity activity) {
		super();
		this.activity = activity;
	}
}
