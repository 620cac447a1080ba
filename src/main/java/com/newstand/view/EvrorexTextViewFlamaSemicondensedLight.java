/*
 * Can be inflated from layout XML only, through its attribute constructor. Otherwise it is a plain
 * TextView.
 */
package com.newstand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EvrorexTextViewFlamaSemicondensedLight extends TextView {
    public EvrorexTextViewFlamaSemicondensedLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
