/*
 * Drives the app's sign-in and purchase paths end to end through Robolectric and checks each
 * outcome in what the user sees: the issue rows, the dialogs, the started activities and the
 * stored user. It also checks analytics events, which are counted from the log lines written under
 * the "FlurryAgent" tag. The subscribe and issue rows are found by walking the issues tab's view
 * tree. Paid outcomes are produced by handing MainActivity the activity results a store or payment
 * page would return.
 */
package com.evrorex.pcmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.newstand.utils.Constants;
import com.newstand.utils.Utility;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTest {

    /**
     * Reads the same preference store the app writes, so tests can assert on values such as "uuid"
     * and Constants.isNewUser.
     */
    private static Utility.SharedPreferenceUtility prefs() {
        return Utility.SharedPreferenceUtility.getInstance(app());
    }

    /**
     * FlurryAgent.logEvent writes "event <name> <params>", so counting log lines with that prefix
     * gives how many times an event was logged.
     */
    private static long flurry(String event) {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(l -> l.msg.startsWith("event " + event)).count();
    }

    /** Taps the subscribe strip and chooses an offer (0 is one year). */
    private static void subscribe(MainActivity activity, int offer) throws Exception {
        // The banner row sits three levels down in the issues tab, and its last child is the
        // subscribe strip; the test breaks if that layout nesting changes.
        ViewGroup banners = (ViewGroup) ((ViewGroup) ((ViewGroup) issuesTab(activity).getChildAt(0)).getChildAt(0)).getChildAt(0);
        banners.getChildAt(banners.getChildCount() - 1).performClick();
        // The strip opens an alert dialog listing the offers, and clickOnItem picks one by its
        // position in that list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(offer);
        waitFor(() -> true);
    }

    private static String row(MainActivity activity, String editionId) {
        return rows(issuesTab(activity).findViewWithTag(editionId)).get(0);
    }

    private static Intent purchaseData(String productId) {
        // IabHelper.handleActivityResult treats RESULT_OK plus this extra as a paid purchase, and
        // Purchase takes its SKU from productId.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
    }

    @Test
    public void signInAndOutRefreshTheHomeScreen() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.email.setText("reader@example.com");
        login.password.setText("wrong");
        login.signIn.performClick();
        // The first attempt uses a wrong password, so the error text appears and the activity
        // stays open for the retry.
        waitFor(() -> login.error.getText().toString().equals("Wrong email or password"));
        login.password.setText("secret");
        login.signIn.performClick();
        waitFor(login::isFinishing);
        Assert.assertEquals("901", db().getUserDetails().getUserID());
        Assert.assertEquals("u-901", prefs().getString("uuid"));

        // Cycling the controller through restart and resume is what makes the home screen pick up
        // the new sign-in; 5003 then changes from Buy to Download.
        controller.pause().stop().restart().resume();
        waitFor(() -> row(activity, "5003").endsWith("[Download] [Info]"));

        ActivityController<SettingsScreenNew> settings = Robolectric.buildActivity(SettingsScreenNew.class).setup();
        Assert.assertEquals("Signed in as reader@example.com", settings.get().status.getText().toString());
        settings.get().action.performClick();
        Assert.assertEquals("Not signed in", settings.get().status.getText().toString());
        // Signing out from settings must set result code 104 and clear the stored user ID.
        Assert.assertEquals(104, shadowOf(settings.get()).getResultCode());
        Assert.assertEquals("", db().getUserDetails().getUserID());

        controller.pause().stop().restart().resume();
        Assert.assertEquals("March 2026 | $ 2.99 | [Buy] [Info]", row(activity, "5003"));
    }

    @Test
    public void subscribingWithBillingCreatesAGuestAndFailsUnpaid() throws Exception {
        installPlayServices();
        MainActivity activity = start().get();
        subscribe(activity, 0);
        waitFor(() -> flurry("Purchasing_Failed") > 0);
        String guest = db().getUserDetails().getUserID();
        // No user is signed in, so starting a subscription creates a guest whose three-digit ID
        // begins with 9.
        Assert.assertTrue(guest, guest.matches("9\\d\\d"));
        Assert.assertEquals("1", prefs().getString(Constants.isNewUser));

        // A cancelled billing result (resultCode 0, no data) must not log a second failure, and it
        // removes the guest and resets isNewUser to "0".
        activity.onActivityResult(10001, 0, null);
        Assert.assertEquals(1, flurry("Purchasing_Failed"));
        Assert.assertEquals("", db().getUserDetails().getUserID());
        Assert.assertEquals("0", prefs().getString(Constants.isNewUser));
    }

    @Test
    public void webPaymentGetsConvertedPriceAndThePageDeclines() throws Exception {
        signIn("901", "u-901", "0");
        // This exchange row is what turns the offer's price into "USD 3.32" below.
        db().getWritableDatabase().execSQL("INSERT INTO forex VALUES ('US', 'EUR', '0.9', '1.1111')");
        MainActivity activity = start().get();
        // Offer 3 is paid on the web: instead of billing, it starts a payment activity whose
        // extras carry the price, the duration code "2" and subscription "1".
        subscribe(activity, 3);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals("USD 3.32", payment.getStringExtra("editionPrice"));
        Assert.assertEquals("2", payment.getStringExtra("subscDuration"));
        Assert.assertEquals("1", payment.getStringExtra("subscription"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, payment).setup().get();
        String page = shadowOf(web.webView).getLastLoadedUrl();
        Assert.assertTrue(page, page.startsWith("http://127.0.0.1:18642/api/pay?userId=901&magId=1642"));
        // Submit the page's form as a browser would.
        HttpURLConnection submit = (HttpURLConnection) new URL("http://127.0.0.1:18642/api/pay/submit").openConnection();
        submit.setRequestMethod("POST");
        submit.setDoOutput(true);
        submit.getOutputStream().write("card=4111".getBytes());
        Assert.assertEquals(200, submit.getResponseCode());
        // The page client must claim the submit URL itself, which closes the activity with
        // RESULT_CANCELED because the page declined.
        Assert.assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, submit.getURL().toString()));
        Assert.assertTrue(web.isFinishing());
        Assert.assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
    }

    @Test
    public void paidWebResultsVerifyThroughDynamoDb() throws Exception {
        signIn("903", "u-903", "0");
        MainActivity activity = start().get();
        Assert.assertTrue(row(activity, "5005").contains("[Buy]"));
        // Request 120 with result 101 and subscription "1" is a paid web subscription, so 5005 and
        // the older 5004 both unlock.
        activity.onActivityResult(120, 101, new Intent().putExtra("subscription", "1"));
        waitFor(() -> row(activity, "5005").endsWith("[Download] [Info]"));
        Assert.assertTrue(row(activity, "5004").endsWith("[Download] [Info]"));

        activity.onActivityResult(120, 101, new Intent().putExtra("subscription", "0"));
        // A subscription of "0" unlocks nothing by itself; the single-issue result 140 for 5003
        // then unlocks that edition.
        activity.onActivityResult(140, 140, new Intent().putExtra("editionId", "5003"));
        waitFor(() -> row(activity, "5003").endsWith("[Download] [Info]"));

        subscribe(activity, 0);
        // Result 130 after choosing the one-year offer unlocks the newest edition, 5006.
        activity.onActivityResult(130, 130, null);
        waitFor(() -> row(activity, "5006").endsWith("[Download] [Info]"));
    }

    @Test
    public void googlePurchaseOfAnIssueGoesToTheServer() throws Exception {
        installPlayServices();
        signIn("905", "u-905", "0");
        MainActivity activity = start().get();
        click(issuesTab(activity), "5006", "Buy");
        // Tapping Buy stores the tapped issue's SKU in the static MainActivity.ITEM_SKU before
        // billing starts.
        Assert.assertEquals("pcmag.issue.tier4", MainActivity.ITEM_SKU);
        // -1 is RESULT_OK, so IabHelper reports a successful purchase of that SKU and the app
        // records it with the server.
        activity.onActivityResult(10001, -1, purchaseData("pcmag.issue.tier4"));
        waitFor(() -> row(activity, "5006").endsWith("[Download] [Info]"));
        Assert.assertEquals(1, flurry("Purchasing_Successful"));
    }

    @Test
    public void guestWhoSubscribedIsAskedToRegister() throws Exception {
        installPlayServices();
        MainActivity activity = start().get();
        subscribe(activity, 0);
        // Waiting for the unpaid failure lets the purchase flow's queued callback run first, which
        // clears asyncInProgress before the paid result arrives.
        waitFor(() -> db().getUserDetails().isLoggedIn() && flurry("Purchasing_Failed") > 0);
        activity.onActivityResult(10001, -1, purchaseData("pcmag.sub.1y"));
        // The dialog that asks the user to register is the one with btnRegister, and it only
        // appears after the paid result.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnRegister) != null);
        Dialog almostDone = ShadowDialog.getLatestDialog();
        Assert.assertTrue(row(activity, "5006").endsWith("[Download] [Info]"));
        almostDone.findViewById(R.id.btnRegister).performClick();
        Assert.assertFalse(almostDone.isShowing());
        // The register button must close the dialog and open LoginActivity.
        Assert.assertEquals(LoginActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void freeTrialIsGrantedOnceAndUnlocksTheCurrentIssue() throws Exception {
        signIn("904", "u-904", "0");
        MainActivity activity = start().get();
        Assert.assertEquals("June 2026 | $ 3.99 | [Buy] [Info]", row(activity, "5006"));
        // The trial is claimed twice: the first claim grants it, and the second must keep 5006
        // unlocked while refusing with a toast.
        for (int claim = 0; claim < 2; claim++) {
            ((ViewGroup) ((ViewGroup) issuesTab(activity).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.subscribe_popup_claim_button).performClick();
            waitFor(() -> !waitDialogShowing());
            Assert.assertEquals("June 2026 | $ 3.99 | [Download] [Info]", row(activity, "5006"));
        }
        Assert.assertEquals("You have already claimed your free month", ShadowToast.getTextOfLatestToast());
        // Only one subscription period is stored for this user and magazine, which shows the
        // second claim added nothing.
        Assert.assertEquals(1, db().getSubscriptionDates("u-904", "1642").size());
        // The June banner's edition now downloads.
        ((ViewGroup) ((ViewGroup) ((ViewGroup) issuesTab(activity).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the June banner starts the download service, whose zero_pdf_position extra
        // begins with the edition ID.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Assert.assertTrue(shadowOf(app()).getNextStartedService().getStringExtra("zero_pdf_position").startsWith("5006,"));
    }
}
