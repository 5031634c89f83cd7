package com.sollaren.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.sollaren.mcomet.R;

/**
 * Field caption. A required field's caption gets a star after its text.
 */
public class CustomLabelField extends TextView {
	private static final float TEXT_SIZE = 18f;

	public CustomLabelField(Context context, String text) {
		this(context, text, 0);
	}

	public CustomLabelField(Context context, String text, int padding) {
		super(context);
		setTextSize(TEXT_SIZE);
		setText(text);
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Width in pixels of the text drawn with the label's size on this screen.
	 */
	public static int measureWidth(Context context, String text) {
		if (text == null) {
			return 0;
		}
		Paint paint = new Paint();
		// The text size is in sp, so it is scaled to pixels: 18 at a scaledDensity of 1.5 gives 27
		// px.
		paint.setTextSize(TEXT_SIZE * context.getResources().getDisplayMetrics().scaledDensity);
		return (int) paint.measureText(text);
	}

	public void markRequired() {
		// The star is drawn to the right of the text; getLabelWidth measures the text only,
		// without the star.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_star, 0);
	}

	public int getLabelWidth() {
		return measureWidth(getContext(), getText().toString());
	}
}
