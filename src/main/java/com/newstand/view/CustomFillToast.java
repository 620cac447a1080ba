/*
 * Builds a fresh custom toast view on each show call, using the colour, icon and duration fixed at
 * construction.
 */
package com.newstand.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** A toast filled with one colour, with an icon before its text. */
public class CustomFillToast {
    private final Context context;
    private final int colour;
    private final int icon;
    private final int duration;

    public CustomFillToast(Context context, int colour, int icon, int milliseconds) {
        this.context = context;
        this.colour = colour;
        this.icon = icon;
        // Toast takes only two durations, so any value above 2000 ms picks long and the rest
        // short. For example, 3500 gives LENGTH_LONG and 2000 gives LENGTH_SHORT.
        duration = milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public void show(String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(colour);
        layout.setPadding(24, 16, 24, 16);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        layout.addView(image);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setPadding(16, 0, 0, 0);
        // The text is the second child, after the icon; AppTest.toastText reads it at that index.
        layout.addView(message);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
