/*
 * Exercises the pager's other tabs: Articles at page 2, Other magazines at 4 and Bookmarks at 5.
 * It also covers the Live, Settings and Powered by buttons, the publisher issue list, and storage
 * of the push token. Views are found by their visible text through a recursive depth-first search
 * that is waited on until it matches. Each click is judged by the intent MainActivity starts next.
 */
package com.evrorex.pcmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.newstand.utils.Constants;
import com.newstand.utils.Utility;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherTabsTest extends AppTest {

    /** The view under root showing text, once it shows. */
    private static View text(View root, String text) throws Exception {
        // A one-element array lets the lambda store the match, since captured locals must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /**
     * Depth-first and pre-order: a view is tested before its children, and the first exact text
     * match in child order wins. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        // The instanceof check in the loop condition means a view that is not a ViewGroup never
        // enters the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static MainActivity openTab(int tab) throws Exception {
        MainActivity activity = start().get();
        pager(activity).setCurrentItem(tab);
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void bookmarksOpenTheReaderAtTheirPageAndRedrawAfterSettings() throws Exception {
        signIn("901", "u-901", "0");
        // Two bookmarks for user 901: edition 5001 at page 12 and 5006 at page 3. They are
        // labelled by edition name and page.
        db().getWritableDatabase().execSQL("INSERT INTO bookmarks VALUES ('901', '5001', '12'), ('901', '5006', '3')");
        MainActivity activity = openTab(5);
        text(pager(activity), "June 2026 - page 3");
        text(pager(activity), "January 2026 - page 12").performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the page as a string and is told the open came from a bookmark.
        Assert.assertEquals("12", reader.getStringExtra("page"));
        Assert.assertEquals("bookmark", reader.getStringExtra("user_selected"));

        activity.findViewById(R.id.img_Settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(SettingsScreenNew.class.getName(), settings.getComponent().getClassName());
        // Clicks the settings screen's action in a separate instance, then returns result code 104
        // to MainActivity. After that, the Bookmarks tab shows the sign-in message.
        Robolectric.buildActivity(SettingsScreenNew.class).setup().get().action.performClick();
        shadowOf(activity).receiveResult(settings, 104, null);
        text(pager(activity), activity.getString(R.string.no_bookmarks_login));
    }

    @Test
    public void otherMagazinesOpenTheirStorePage() throws Exception {
        MainActivity activity = openTab(4);
        text(pager(activity), "PC Gamer Weekly").performClick();
        Assert.assertEquals("https://play.google.com/store/apps/details?id=com.evrorex.pcgamer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void articlesListAndOpen() throws Exception {
        MainActivity activity = openTab(2);
        text(pager(activity), "Ten tips for a faster PC").performClick();
        // The article opens as a view intent on its CDN address with the article id.
        Assert.assertEquals("http://127.0.0.1:18642/cdn/article?id=a1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveOpensTheNewsFeed() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.img_Live).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        // The Live intent carries feed id 77, the same one given to the reader. LiveActivity,
        // built from it, must list both headlines.
        Assert.assertEquals("77", live.getStringExtra("FeedId"));
        LiveActivity feed = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        text(feed.getWindow().getDecorView(), "New GPUs announced");
        text(feed.getWindow().getDecorView(), "Windows update rolls out");
    }

    @Test
    public void settingsAndPoweredByOpenTheirScreens() throws Exception {
        MainActivity activity = start().get();
        activity.findViewById(R.id.powered_by).performClick();
        Assert.assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id=com.dci.evrorex"));
        // Back from Settings before the Bookmarks tab was ever built.
        activity.findViewById(R.id.img_Settings).performClick();
        // Returns code 104 while the Bookmarks tab has never been built, and the activity must not
        // finish.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 104, null);
        Assert.assertFalse(activity.isFinishing());
    }

    @Test
    public void publisherGetsThePublisherIssuesOrTheStoredOnes() throws Exception {
        // The third sign-in argument 1 marks a publisher. The checked start follows a full start
        // and teardown, so its rows come from that earlier start.
        signIn("902", "u-902", "1");
        start().pause().stop().destroy();
        Assert.assertTrue(rows(issuesTab(start().get())).contains("July 2026 (draft) | $ 3.99 | [Buy] [Info]"));
        // The server refuses a user it does not know as publisher: the stored publisher issues show.
        signIn("901", "u-901", "1");
        MainActivity activity = start().get();
        Assert.assertEquals("July 2026 (draft) | $ 3.99 | [Buy] [Info]", rows(issuesTab(activity)).get(0));
    }

    @Test
    public void pushTokenIsStoredForLaterCalls() throws Exception {
        // With Play services present, the start queues GcmTokenRegistrationService. Its
        // onHandleIntent is run directly and must store a registration id of 32 lowercase hex
        // digits.
        installPlayServices();
        start();
        Intent register = shadowOf(app()).getNextStartedService();
        Assert.assertEquals(GcmTokenRegistrationService.class.getName(), register.getComponent().getClassName());
        Robolectric.buildService(GcmTokenRegistrationService.class, register).create().get().onHandleIntent(register);
        Assert.assertTrue(Utility.SharedPreferenceUtility.getInstance(app()).getString(Constants.registrationId).matches("[0-9a-f]{32}"));
    }
}
