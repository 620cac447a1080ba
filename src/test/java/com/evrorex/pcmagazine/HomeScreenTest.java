/*
 * Checks MainActivity's start-up for magazine 1642. The first online start fills the database and
 * shows six tabs. A later offline start serves the stored data. An online start refreshes when the
 * stored metadata and issue versions are below the server's. The file also covers the failure
 * layout on an offline first start, the coupling of tab strip and pager, the Kinesis and Flurry
 * events on open, and the landscape layout. Tests reach into the stored data through DbHelper and
 * raw SQL to set up stale versions and extra rows.
 */
package com.evrorex.pcmagazine;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class HomeScreenTest extends AppTest {

    @Test
    public void firstStartLoadsEverythingAndShowsTheTabs() throws Exception {
        MainActivity activity = start().get();
        DbHelper db = db();
        // After one start the database holds the dynamo stamp, two banners, metadata version 2.0,
        // six regular issues (third argument 0) and two special issues (third argument 1).
        Assert.assertEquals("1780272000", db.getDynamoDbData("1642").get(0).getAn_lid());
        Assert.assertEquals(2, db.getBanners("1642").size());
        Assert.assertEquals("2.0", db.getMagMeta("1642").get(0).getMag_Meta_Version_No_LDB());
        Assert.assertEquals(6, db.getMagazineIssue("1642", "1", "0", "").size());
        Assert.assertEquals(2, db.getMagazineIssue("1642", "1", "1", "").size());
        Assert.assertEquals(Arrays.asList("Issues", "Special Issues", "Articles", "On my device", "Other magazines", "Bookmarks"), tabs(activity));
        Assert.assertEquals(6, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        Assert.assertFalse(waitDialogShowing());
        // The Live button is shown on a normal online start.
        Assert.assertEquals(View.VISIBLE, activity.findViewById(R.id.img_Live).getVisibility());
        // Newest first, prices in dollars
        Assert.assertEquals("June 2026 | $ 3.99 | [Buy] [Info]", rows(pager(activity).getChildAt(0)).get(0));
    }

    @Test
    public void secondStartServesTheCacheAndReloadsWhatTheServerRaised() throws Exception {
        // The first start fills the cache. The offline start that follows must still show six
        // tabs, with only the first four rows of the Issues list.
        start().pause().stop().destroy();
        online(false);
        MainActivity cached = start().get();
        Assert.assertEquals(6, pager(cached).getAdapter().getCount());
        Assert.assertEquals(4, rows(pager(cached).getChildAt(0)).size());

        // The server's metadata version (2.0) and issue version (3) are now above the stored ones.
        online(true);
        DbHelper db = db();
        // Makes the stored data look stale: the version inside the stored metadata JSON becomes
        // 1.0, the issue version becomes 2, and an extra regular edition 4999 is added. The next
        // start must restore 2.0 and 3 and drop 4999.
        db.getWritableDatabase().execSQL("UPDATE meta SET json = replace(json, '\"2.0\"', '\"1.0\"')");
        db.insertissueVersion("1642", "2");
        db.getWritableDatabase().execSQL("INSERT INTO issues VALUES ('1642', '4999', '0', 0, 1700000000, '0', "
                + "'{\"editionId\":\"4999\",\"editionName\":\"Withdrawn\",\"editionPublished\":\"1700000000\",\"editionPrice\":\"1\"}')");
        start();
        Assert.assertEquals("2.0", db.getMagMeta("1642").get(0).getMag_Meta_Version_No_LDB());
        Assert.assertEquals("3", db.getIssueVersion("1642"));
        for (Issues issue : db.getMagazineIssue("1642", "1", "0", ""))
            Assert.assertNotEquals("4999", issue.getEditionId());

        // The stored first-edition stamp names an edition the server no longer serves: the pages
        // stop once one brings nothing older.
        db.getWritableDatabase().execSQL("UPDATE dynamo SET json = replace(json, '\"an_fid\":\"', '\"an_fid\":\"9')");
        db.getWritableDatabase().execSQL("DELETE FROM issues WHERE special = '0'");
        online(false);
        Assert.assertEquals(6, pager(start().get()).getAdapter().getCount());
        Assert.assertEquals(6, db.getMagazineIssue("1642", "1", "0", "").size());
    }

    @Test
    public void firstStartOfflineShowsTheFailureLayout() throws Exception {
        online(false);
        MainActivity activity = start().get();
        Assert.assertEquals(View.VISIBLE, activity.findViewById(R.id.main_failure_layout).getVisibility());
        Assert.assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
        Assert.assertEquals(View.GONE, activity.findViewById(R.id.hsv).getVisibility());
    }

    @Test
    public void tabsAndPagesFollowEachOther() throws Exception {
        MainActivity activity = start().get();
        // The tab strip is the first child of the first child of the issue_tab_view layout.
        // Clicking its child 3 must move the pager, and paging must move the selection back.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.issue_tab_view)).getChildAt(0)).getChildAt(0);
        strip.getChildAt(3).performClick();
        waitFor(() -> true);
        Assert.assertEquals(3, pager(activity).getCurrentItem());
        Assert.assertTrue(strip.getChildAt(3).isSelected());
        pager(activity).setCurrentItem(1);
        waitFor(() -> true);
        Assert.assertTrue(strip.getChildAt(1).isSelected());
        Assert.assertFalse(strip.getChildAt(3).isSelected());
    }

    @Test
    public void magazineOpenReachesKinesisAndFlurry() throws Exception {
        start();
        // Waits until the server log shows the uid 0 Mobile record. The magazine-open Kinesis
        // record must then carry mag_id 1642 and a ten-digit date_time, which means seconds since
        // the epoch.
        waitFor(() -> new String(Files.readAllBytes(SERVER_LOG.toPath())).contains("\"uid\":\"0\",\"device\":\"Mobile\""));
        String log = new String(Files.readAllBytes(SERVER_LOG.toPath()));
        Assert.assertTrue(log.matches("(?s).*kinesis magazine-open \\{\"mag_id\":\"1642\".*\"date_time\":\"\\d{10}\".*"));
        Assert.assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(l -> l.msg.equals("event Magazine_Opened {App=PC Magazine}")));
    }

    @Test
    public void rotationReachesTheOpenTabs() throws Exception {
        ActivityController<MainActivity> controller = start();
        Configuration landscape = new Configuration(app().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the switch to landscape, the parent row of edition 5006 must hold two children.
        controller.configurationChange(landscape);
        // The Issues tab now lays its editions out two a line.
        View firstRow = pager(controller.get()).getChildAt(0).findViewWithTag("5006");
        Assert.assertEquals(2, ((LinearLayout) firstRow.getParent()).getChildCount());
    }

}
