/*
 * A TextView subclass that adds nothing beyond the layout-inflation constructor it passes through.
 */
package com.newstand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EvrorexTextViewFlamaSemicondensedBasic extends TextView {
    public EvrorexTextViewFlamaSemicondensedBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
