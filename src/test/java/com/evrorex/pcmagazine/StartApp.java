/*
 * Prints the app name, magazine ID, tab titles and issue rows after start-up, or only the
 * load-failure text when the failure layout is visible.
 */
package com.evrorex.pcmagazine;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

/** The README's start: runs MainActivity through its whole start and prints its home screen. */
public class StartApp extends AppTest {

    @Test
    public void printHomeScreen() throws Exception {
        MainActivity activity = start().get();
        System.out.println("== " + activity.getString(R.string.app_name) + " (magazine " + MainActivity.magazine_id + ")");
        // A visible failure layout means loading failed, so there are no tabs or rows to print.
        if (activity.findViewById(R.id.main_failure_layout).getVisibility() == View.VISIBLE) {
            System.out.println(activity.getString(R.string.load_failed));
            return;
        }
        System.out.println("Tabs: " + String.join(" | ", tabs(activity)));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        System.out.println("Issues tab:");
        // Child 0 of the pager is the issues tab.
        for (String row : rows(pager.getChildAt(0)))
            System.out.println("  " + row);
    }
}
