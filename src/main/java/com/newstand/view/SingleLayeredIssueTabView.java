/*
 * Keeps the tabs as TextViews inside an inner row and styles them with two typefaces given along
 * with the titles. setTabs rebuilds every tab and selects the first, and highlightTab restyles by
 * index. A click only reports its index, so the caller must call highlightTab to move the
 * selection.
 */
package com.newstand.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/** One row of tab titles: a HorizontalScrollView whose only child is the LinearLayout of tabs. */
public class SingleLayeredIssueTabView extends LinearLayout {
    private final LinearLayout tabsLayout;
    private Typeface selectedFace;
    private Typeface normalFace;
    /**
     * May be null, in which case clicks are ignored.
     */
    private OnTabClickListener listener;

    public interface OnTabClickListener {
        void onTabClicked(int mainTab);
    }

    public SingleLayeredIssueTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        tabsLayout = new LinearLayout(context);
        scroll.addView(tabsLayout);
        addView(scroll);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** isDoubleLayered is always false for this single row of tabs. */
    public void setTabs(ArrayList<String> tabs, boolean isDoubleLayered, Typeface selectedFace, Typeface normalFace) {
        this.selectedFace = selectedFace;
        this.normalFace = normalFace;
        // Existing tabs are removed first, so calling setTabs again replaces the tabs instead of
        // appending.
        tabsLayout.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Final copy so each click handler reports its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i));
            tab.setPadding(24, 16, 24, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTabClicked(position);
                }
            });
            tabsLayout.addView(tab);
        }
        // The first tab starts highlighted. With an empty list, nothing is styled.
        highlightTab(0);
    }

    public void highlightTab(int position) {
        // An index outside the tabs, such as -1, leaves every tab in the normal style.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            // The cast holds because only setTabs adds children to tabsLayout, and it adds
            // TextViews only.
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            tab.setTypeface(i == position ? selectedFace : normalFace);
            tab.setTextColor(i == position ? Color.rgb(26, 35, 126) : Color.DKGRAY);
            tab.setSelected(i == position);
        }
    }
}
