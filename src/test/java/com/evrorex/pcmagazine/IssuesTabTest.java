/*
 * Covers the Issues tab and its header. This includes price and controls per download state,
 * currency conversion with a dollar fallback, the info dialog, loading the next page on scroll,
 * banner and subscribe clicks, the free-trial popup, the Buy path to web payment, and the Special
 * Issues tab. Row states are changed by broadcasts with action com.dci.evrorex, and purchases and
 * exchange rates are seeded by SQL before the activity starts. Most tests check either rendered
 * row text or the intent that a click starts.
 */
package com.evrorex.pcmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.newstand.utils.Utility;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class IssuesTabTest extends AppTest {

    /** Banners and subscribe strip, then the free-trial offer. */
    private static ViewGroup header(MainActivity activity) {
        // The header is the first child of the tab's scroll content. Its child 0 holds the banners
        // and subscribe strip, and its child 1 is the free-trial button.
        return (ViewGroup) ((ViewGroup) issuesTab(activity).getChildAt(0)).getChildAt(0);
    }

    private static void broadcast(int type, String editionId, String progress) throws Exception {
        // The position string is edition, magazine 1642, then 1 and 1, matching what the download
        // tests read back.
        app().sendBroadcast(new Intent("com.dci.evrorex").putExtra("type", type)
                .putExtra("zero_pdf_position", editionId + ",1642,1,1").putExtra("process_progress", progress));
        waitFor(() -> true);
    }

    @Test
    public void rowsShowPriceAndAControlPerState() throws Exception {
        signIn("901", "u-901", "0");
        // The purchase of 5005 turns its row from Buy to Download while keeping the price shown.
        db().getWritableDatabase().execSQL("INSERT INTO purchases VALUES ('u-901', '1642', '5005')");
        MainActivity activity = start().get();
        List<String> rows = rows(issuesTab(activity));
        Assert.assertEquals("June 2026 | $ 3.99 | [Buy] [Info]", rows.get(0));
        Assert.assertEquals("May 2026 | $ 2.99 | [Download] [Info]", rows.get(1));
        // Type 0 at 40 shows Downloading 40% with Resume. Type 1 at 100 shows Downloaded and also
        // stores 100 in the database.
        broadcast(0, "5005", "40");
        Assert.assertEquals("May 2026 | Downloading 40% | [Resume] [Read] [Delete] [Info]", rows(issuesTab(activity)).get(1));
        broadcast(1, "5005", "100");
        Assert.assertEquals("May 2026 | Downloaded | [Read] [Delete] [Info]", rows(issuesTab(activity)).get(1));
        Assert.assertEquals("100", db().getMagazineIssue("1642", "1", "0", "").stream()
                .filter(i -> i.getEditionId().equals("5005")).findFirst().get().getDownloadPercentage());
    }

    @Test
    public void pricesFollowTheUsersCurrencyAndFallBackToUsd() throws Exception {
        signIn("901", "u-901", "0");
        // With a US to EUR row, the expected € 3.59 matches 3.99 × 0.9 = 3.591 rounded to two
        // places.
        db().getWritableDatabase().execSQL("INSERT INTO forex VALUES ('US', 'EUR', '0.9', '1.1111')");
        MainActivity activity = start().get();
        Assert.assertEquals("June 2026 | € 3.59 | [Buy] [Info]", rows(issuesTab(activity)).get(0));
        // Finished before the rate is changed, so the following start builds its rows anew. With
        // the unknown code XYZ the price falls back to $ 3.99.
        activity.finish();
        db().getWritableDatabase().execSQL("UPDATE forex SET currency_code = 'XYZ'");
        Assert.assertEquals("June 2026 | $ 3.99 | [Buy] [Info]", rows(issuesTab(start().get())).get(0));
    }

    @Test
    public void infoShowsTheMagazineAndIssueDescription() throws Exception {
        MainActivity activity = start().get();
        click(issuesTab(activity), "5006", "Info");
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.mag_description_value)).getText().toString();
        // The text itself is passed as the failure message, so a mismatch shows what the dialog
        // held.
        Assert.assertTrue(text, text.startsWith("PC Magazine") && text.contains("Reviews, news") && text.contains("June 2026")
                && text.contains("Monitors, keyboards"));
        dialog.findViewById(R.id.dummyBtnLayout).performClick();
        Assert.assertFalse(dialog.isShowing());
    }

    @Test
    public void reachingTheEndShowsTheNextPage() throws Exception {
        MainActivity activity = start().get();
        ScrollView scroll = (ScrollView) issuesTab(activity);
        Assert.assertEquals(4, rows(scroll).size());
        // Scrolling to the full content height reaches the bottom, which must load rows 5 and 6.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> rows(scroll).size() == 6);
        Assert.assertEquals("January 2026 | Free | [Download] [Info]", rows(scroll).get(5));
    }

    @Test
    public void tappingABannerActsOnItsEdition() throws Exception {
        signIn("901", "u-901", "0");
        MainActivity activity = start().get();
        ViewGroup banners = (ViewGroup) header(activity).getChildAt(0);
        // Banner 1 is tied to edition 5001. With a user signed in, a click starts the download
        // service for it.
        Assert.assertEquals("Read January 2026 free", ((TextView) banners.getChildAt(1)).getText());
        banners.getChildAt(1).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Assert.assertTrue(shadowOf(app()).getNextStartedService().getStringExtra("zero_pdf_position").startsWith("5001,1642"));
    }

    @Test
    public void subscribeListsTheOffersAndAChoiceGoesToPayment() throws Exception {
        MainActivity activity = start().get();
        ViewGroup banners = (ViewGroup) header(activity).getChildAt(0);
        // The last banner child is the subscribe strip. It records MD_STRIP as the purchase type
        // and lists four offers, each a period and a price with two spaces between.
        banners.getChildAt(banners.getChildCount() - 1).performClick();
        Assert.assertEquals("MD_STRIP", Utility.SharedPreferenceUtility.getInstance(app()).getString("purchase_type"));
        AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
        Assert.assertEquals(Arrays.asList("1 Year  $ 19.99", "6 Months  $ 11.99", "3 Months  $ 6.99", "1 Month  $ 2.99"),
                Arrays.asList(shadowOf(offers).getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        // Picking the first offer closes the list.
        shadowOf(offers).clickOnItem(0);
        Assert.assertFalse(offers.isShowing());
        // Nobody is signed in and there is no Play store: sign in first.
        Assert.assertEquals(LoginActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void freeTrialOfferOpensThePopup() throws Exception {
        MainActivity activity = start().get();
        // Not now closes the popup. Claim, while signed out, goes to LoginActivity and leaves no
        // wait dialog open.
        Button trial = (Button) header(activity).getChildAt(1);
        trial.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        Assert.assertEquals("Get 1 month FREE access to PC Magazine!",
                ((TextView) popup.findViewById(R.id.subscribe_popup_textView)).getText().toString());
        popup.findViewById(R.id.subscribe_popup_not_now).performClick();
        Assert.assertFalse(popup.isShowing());
        trial.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_popup_claim_button).performClick();
        Assert.assertEquals(LoginActivity.class.getName(), startedActivity(activity));
        Assert.assertFalse(waitDialogShowing());
    }

    @Test
    public void buyGoesToWebPaymentWithTheUsdPrice() throws Exception {
        signIn("901", "u-901", "0");
        MainActivity activity = start().get();
        // Buy opens WebViewActivity with the price in USD, the issue id, and subscription 0 for a
        // single issue.
        click(issuesTab(activity), "5006", "Buy");
        Intent payment = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        Assert.assertEquals("USD 3.99", payment.getStringExtra("editionPrice"));
        Assert.assertEquals("5006", payment.getStringExtra("issueId"));
        Assert.assertEquals("0", payment.getStringExtra("subscription"));
    }

    @Test
    public void specialIssuesTabListsAndDownloads() throws Exception {
        signIn("901", "u-901", "0");
        MainActivity activity = start().get();
        // The click works from the root view of the tagged row. The rows are read from that row's
        // great-grandparent, which holds both special issues.
        View special = pager(activity).findViewWithTag("6002").getRootView();
        Assert.assertEquals(Arrays.asList("Best Laptops 2026 | $ 4.99 | [Buy] [Info]", "Buyer's Guide | Free | [Download] [Info]"),
                rows((View) pager(activity).findViewWithTag("6002").getParent().getParent().getParent()));
        click(special, "6002", "Download");
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Assert.assertTrue(shadowOf(app()).getNextStartedService().getStringExtra("zero_pdf_position").startsWith("6002,1642"));
    }
}
