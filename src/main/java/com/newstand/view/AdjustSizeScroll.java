/*
 * Replaces the parent's height spec with an AT_MOST spec of maxHeight on every measure, so a new
 * cap needs only a fresh layout pass.
 */
package com.newstand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that grows with its content up to a maximum height. */
public class AdjustSizeScroll extends ScrollView {
    private int maxHeight = Integer.MAX_VALUE;

    public AdjustSizeScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Asks for a new measure so the new cap takes effect at once.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is dropped, so a tighter limit from the parent does not apply
        // here.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
