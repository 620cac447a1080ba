package com.evrorex.pcmagazine;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Assert;
import org.junit.Test;

public class HomeScreenTest extends AppTest {

    @Test
    public void firstStartLoadsTheMagazine() throws Exception {
        MainActivity activity = start().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        Assert.assertEquals(6, pager.getAdapter().getCount());
    }
}
