/*
 * A HorizontalScrollView with only the layout-inflation constructor and no added behaviour.
 */
package com.newstand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MHorizontalScroll extends HorizontalScrollView {
    public MHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
