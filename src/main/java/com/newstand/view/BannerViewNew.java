/*
 * Builds all its children once, in the constructor. First comes one tappable row per banner title,
 * in list order, then a strip whose text and button report taps to the single listener. Nothing is
 * rebuilt later, so a new banner list needs a new view.
 */
package com.newstand.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newstand.model.Banners;

import java.util.List;

/** The banners of the Issues tab, one row each, above a subscribe strip. */
public class BannerViewNew extends LinearLayout {

    /**
     * Callbacks for the three tap targets. pos is the banner's index in the list passed to the
     * constructor.
     */
    public interface OnItemBannerClickListener {
        void onSingleTapListener(int pos);

        void onStripTapped();

        void onSubscribeTapped();
    }

    public BannerViewNew(Context context, List<Banners> banners, final OnItemBannerClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < banners.size(); i++) {
            // Copied to a final local so each click handler keeps its own index; the second row
            // reports 1.
            final int position = i;
            TextView banner = new TextView(context);
            banner.setText(banners.get(i).getTitle());
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(40, 53, 147));
            // Padding is in raw pixels and is not scaled for screen density.
            banner.setPadding(24, 32, 24, 32);
            banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSingleTapListener(position);
                }
            });
            addView(banner);
        }
        LinearLayout strip = new LinearLayout(context);
        strip.setBackgroundColor(Color.rgb(255, 236, 179));
        TextView stripText = new TextView(context);
        stripText.setText("Subscribe and read every issue");
        stripText.setTextColor(Color.BLACK);
        // Width 0 with weight 1 lets the text fill all the width left beside the button.
        stripText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        strip.addView(stripText);
        strip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the strip outside the button reports onStripTapped. The button handles
                // its own taps and reports onSubscribeTapped instead.
                listener.onStripTapped();
            }
        });
        Button subscribe = new Button(context);
        subscribe.setText("Subscribe");
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubscribeTapped();
            }
        });
        strip.addView(subscribe);
        addView(strip);
    }
}
