/*
 * Stand-in for appcompat's AppCompatTextView (appcompat is not served as a jar): a plain TextView
 * under the same name, so layouts and casts that name it work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context) {
        super(context);
    }

    public AppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
