/*
 * A LinearLayout subclass that flows its children left to right, wrapping to a new row when the
 * next child would pass the available width. onMeasure measures each child and finds
 * availableWidth, horizontalSpacing and the total height. onLayout reads those fields, so it
 * depends on a measure pass having run first. verticalSpacing comes from a styled attribute;
 * horizontalSpacing is derived from the space left over on the first row.
 */
package com.sollaren.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollaren.mcomet.R;

public class GridLayout extends LinearLayout {

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout, defStyle, 0);
        // Reads the first attribute of the GridLayout styleable as a pixel offset, defaulting to
        // 0.
        verticalSpacing = a.getDimensionPixelOffset(0, 0);
        a.recycle();
    }

    private int horizontalSpacing;
    private int verticalSpacing;
    private int availableWidth;
    private int totalHeight;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int COUNT = getChildCount();

        int xpos = getPaddingLeft() + horizontalSpacing;
        // Wrapped rows return to the same x origin (statWidth) plus horizontalSpacing.
        int ypos = getPaddingLeft();

        View view;
        int width;
        int height;
        int statWidth = ypos;

        for (int i = 0; i < COUNT; i++) {
            view = getChildAt(i);
            // GONE children take no space.
            if (view.getVisibility() != GONE) {
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                // Rows advance by the height of the child that wraps, not by the tallest child in
                // the row.
                if (xpos + width > availableWidth) {
                    ypos = ypos + verticalSpacing + height;
                    xpos = horizontalSpacing + statWidth;
                }

                view.layout(xpos, ypos, xpos + width, ypos + height);
                // The advance adds verticalSpacing as well as horizontalSpacing, matching the
                // advance used in onMeasure.
                xpos += width + verticalSpacing + horizontalSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        availableWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int count = getChildCount();

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();


        horizontalSpacing = 0;

        View child;
        int childWidthMeasureSpec;
        int childHeighMeasureSpec;
        int childWidth = 0;
        int childHeight = 0;
        boolean processedSpaceing = true;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Children are bounded only by the available width; their height is unconstrained.
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
            childHeighMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            child.measure(childWidthMeasureSpec, childHeighMeasureSpec);

            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            // At the first wrap only, the leftover row space is shared out as horizontalSpacing.
            // For example, availableWidth 500 with four 120 px children gives xpos 480; the fifth
            // child (i = 4) wraps, so the spacing is (500-480)/5 = 4. The spacing stays 0 for the
            // children placed before that wrap.
            if (xpos + childWidth > availableWidth) {
                if (processedSpaceing) {
                    horizontalSpacing = (availableWidth - xpos) / (i + 1);
                    processedSpaceing = false;
                }

                ypos = ypos + verticalSpacing + childHeight;
                xpos = getPaddingLeft();
            }

            xpos += childWidth + verticalSpacing + horizontalSpacing;
        }

        // The height is the last row's top plus the last measured child's height and one
        // verticalSpacing; the width always takes the full spec size.
        this.totalHeight = ypos + childHeight + verticalSpacing;


        setMeasuredDimension(widthSize, totalHeight);
    }
}
