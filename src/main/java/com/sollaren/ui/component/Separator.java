package com.sollaren.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sollaren.ui.Dialogs;

/**
 * Thin horizontal rule placed under a field's image previews.
 */
public class Separator extends View {

	public Separator(Context context) {
		super(context);
		// Spans the parent's width and is 1 dp tall, converted to pixels for the screen.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Dialogs.dpToPx(1)));
		// Opaque grey.
		setBackgroundColor(0xFFB0B0B0);
	}
}
