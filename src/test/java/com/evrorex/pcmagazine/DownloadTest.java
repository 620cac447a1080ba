/*
 * Drives downloads end to end through MainActivity and DownloadService. A test clicks a row's
 * Download control, takes the service intent the app started and checks its extras, then feeds
 * that intent to the one service controller held in a field. The run helper waits until the
 * downloading table is empty. Results are then checked in four places: the file on disk under the
 * edition's folder, the stored download percentage, the broadcasts with action com.dci.evrorex,
 * and the rows of the Issues and On my device tabs. Purchases for user u-901 and magazine 1642 are
 * written straight into the purchases table before the activity starts.
 */
package com.evrorex.pcmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.artifex.mupdf.MuPDFActivity;
import com.newstand.model.Issues;
import com.newstand.utils.EvrorexApp;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloadTest extends AppTest {
    /**
     * Built and created once for each test instance, so every run call in a test hands its intent
     * to this same service object, including a second download or a cancel.
     */
    private final ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();

    private static Intent nextDownload() throws Exception {
        // The service is started from a click, so the intent is only taken once one is queued.
        // getNextStartedService also removes it, so a later call sees the next one.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        return shadowOf(app()).getNextStartedService();
    }

    /** Hands the request to DownloadService, as the system would, and waits for it to end. */
    private void run(Intent request) throws Exception {
        // Delivers the intent as onStartCommand with flags 0 and start id 1. The id stays fixed
        // because each call reuses the one service.
        service.withIntent(request).startCommand(0, 1);
        // Completion is judged by the database, not by the service: the run counts as over once
        // the downloading list is empty.
        waitFor(() -> db().getDownloadingList().isEmpty());
        waitFor(() -> true);
    }

    private static File folder(String editionId) {
        // For edition 5001 this gives the root directory followed by /Evrorex/1642/1642/5001.
        return new File(EvrorexApp.ROOT_DIRECTORY + "/Evrorex/1642/1642/" + editionId);
    }

    private static String storedPercentage(String editionId) {
        // Looks only in the regular issue list of magazine 1642, with the same query arguments
        // used across these tests. It returns null when the edition is not listed there.
        for (Issues issue : db().getMagazineIssue("1642", "1", "0", ""))
            if (issue.getEditionId().equals(editionId))
                return issue.getDownloadPercentage();
        return null;
    }

    /** The On my device tab, opened, where it lists the edition. */
    private static android.view.View onMyDevice(MainActivity activity, String editionId) throws Exception {
        // Selects pager page 3, then searches the children from index 1 onward for a view tagged
        // with the edition. Child 0 is never searched, and the result is null when nothing
        // matches.
        pager(activity).setCurrentItem(3);
        waitFor(() -> true);
        for (int i = 1; i < pager(activity).getChildCount(); i++)
            if (pager(activity).getChildAt(i).findViewWithTag(editionId) != null)
                return pager(activity).getChildAt(i);
        return null;
    }

    private MainActivity startSignedIn(String... purchases) throws Exception {
        signIn("901", "u-901", "0");
        for (String editionId : purchases)
            db().getWritableDatabase().execSQL("INSERT INTO purchases VALUES ('u-901', '1642', ?)", new Object[]{editionId});
        MainActivity activity = start().get();
        activity.checkForLoadMore();
        return activity;
    }

    @Test
    public void downloadFetchesTheFileAndListsItOnTheDevice() throws Exception {
        MainActivity activity = startSignedIn();
        click(issuesTab(activity), "5001", "Download");
        Intent request = nextDownload();
        // The service learns where to write from the fileRoot extra, which must equal the
        // edition's folder.
        Assert.assertEquals(folder("5001").getPath(), request.getStringExtra("fileRoot"));
        run(request);
        // A size floor, not an exact size: the file must exceed 68 * 1200 = 81,600 bytes.
        Assert.assertTrue(new File(folder("5001"), "edition.pdf").length() > 68 * 1200);
        // Collects the type extra of each com.dci.evrorex broadcast in the order sent, with -1
        // when the extra is absent. The checks below expect type 6 first, at least one type 0, and
        // type 1 last.
        List<Integer> types = shadowOf(app()).getBroadcastIntents().stream().filter(i -> "com.dci.evrorex".equals(i.getAction()))
                .map(i -> i.getIntExtra("type", -1)).collect(Collectors.toList());
        Assert.assertEquals(6, (int) types.get(0));
        Assert.assertTrue(types.contains(0));
        Assert.assertEquals(1, (int) types.get(types.size() - 1));
        Assert.assertEquals("100", storedPercentage("5001"));
        Assert.assertTrue(rows(issuesTab(activity)).contains("January 2026 | Downloaded | [Read] [Delete] [Info]"));

        // The On my device row has no Info control, unlike the Issues row checked just above.
        Assert.assertEquals("[January 2026 | Downloaded | [Read] [Delete]]", rows(onMyDevice(activity, "5001")).toString());
    }

    @Test
    public void s3AndEncryptedEditionsDownload() throws Exception {
        MainActivity activity = startSignedIn("5002", "5003");
        click(issuesTab(activity), "5003", "Download");
        Intent s3 = nextDownload();
        // An S3 edition is requested by bucket name plus an object key made of magazine id,
        // edition id and file name, rather than by a full URL.
        Assert.assertEquals("pcmag-editions", s3.getStringExtra("bucket_name"));
        Assert.assertEquals("1642/5003/issue.pdf", s3.getStringExtra("url"));
        run(s3);
        Assert.assertTrue(new File(folder("5003"), "edition.pdf").length() > 76 * 1200);

        click(issuesTab(activity), "5002", "Download");
        Intent sei = nextDownload();
        // The stored SEI record for 5002 names the file, and the request goes through the
        // /cdn/sei/ path with the edition id.
        Assert.assertEquals("issue.pdf", db().getMagazineSeiNew("1642", "5002").get(0).getFp());
        Assert.assertTrue(sei.getStringExtra("url").contains("/cdn/sei/5002/"));
        run(sei);
        Assert.assertTrue(new File(folder("5002"), "edition.pdf").length() > 72 * 1200);
    }

    @Test
    public void withoutAccessConnectionOrUserNothingDownloads() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.checkForLoadMore();
        click(issuesTab(activity), "5001", "Download");
        // No one is signed in yet, so Download sends the user to LoginActivity instead of starting
        // the service.
        Assert.assertEquals(LoginActivity.class.getName(), startedActivity(activity));

        // The same activity instance is stopped, the user is signed in behind it, and it is
        // restarted and resumed rather than started anew.
        controller.pause().stop();
        signIn("901", "u-901", "0");
        // A purchase the server does not know of: it answers "0".
        db().getWritableDatabase().execSQL("INSERT INTO purchases VALUES ('u-901', '1642', '5006')");
        controller.restart().resume();
        // Waits until the first row ends with the Download and Info controls.
        waitFor(() -> rows(issuesTab(activity)).get(0).endsWith("[Download] [Info]"));
        click(issuesTab(activity), "5006", "Download");
        // The check runs after the wait dialog closes: edition 5006 then gets the buy-to-read
        // toast.
        waitFor(() -> !waitDialogShowing());
        Assert.assertEquals(activity.getString(R.string.buy_to_read_full_page), toastText());
        // Once offline, Download only shows the connection toast, and no service intent is queued.
        online(false);
        click(issuesTab(activity), "5001", "Download");
        Assert.assertEquals(activity.getString(R.string.please_check_your_internet), toastText());
        Assert.assertNull(shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void readerOpensAndItsResultResumesTheDownload() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.checkForLoadMore();
        // A type 1 broadcast for 5001 gives its row a Read control without any real download.
        app().sendBroadcast(new Intent("com.dci.evrorex").putExtra("type", 1).putExtra("zero_pdf_position", "5001,1642,1,1"));
        waitFor(() -> true);
        click(issuesTab(activity), "5001", "Read");
        Assert.assertEquals(LoginActivity.class.getName(), startedActivity(activity));

        controller.pause().stop();
        signIn("901", "u-901", "0");
        controller.restart().resume();
        click(issuesTab(activity), "5001", "Read");
        Intent reader = shadowOf(activity).getNextStartedActivity();
        Assert.assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
        Assert.assertEquals("PC Magazine", reader.getStringExtra("magazineName"));
        Assert.assertEquals("5001", reader.getStringExtra("editionId"));
        Assert.assertEquals("77", reader.getStringExtra("FeedId"));

        // After the reader closes, the row stays Downloaded and no service is started.
        readAndClose(activity, reader);
        Assert.assertTrue(rows(issuesTab(activity)).contains("January 2026 | Downloaded | [Read] [Delete] [Info]"));
        Assert.assertNull(shadowOf(app()).peekNextStartedService());

        // A type 0 broadcast at 40 percent marks 5001 as partly downloaded. After that, closing
        // the reader queues a download for 5001 again.
        app().sendBroadcast(new Intent("com.dci.evrorex").putExtra("type", 0).putExtra("process_progress", "40").putExtra("zero_pdf_position", "5001,1642,1,1"));
        waitFor(() -> true);
        click(issuesTab(activity), "5001", "Read");
        readAndClose(activity, shadowOf(activity).getNextStartedActivity());
        Assert.assertTrue(nextDownload().getStringExtra("zero_pdf_position").startsWith("5001,"));
    }

    /** Opens the reader from the started intent, closes it and hands its result back. */
    private static void readAndClose(MainActivity activity, Intent reader) throws Exception {
        // setup runs the reader through its start-up lifecycle, and finish fixes its result.
        // receiveResult then hands that code and intent back to MainActivity as the answer to the
        // started intent.
        MuPDFActivity mupdf = Robolectric.buildActivity(MuPDFActivity.class, reader).setup().get();
        mupdf.finish();
        shadowOf(activity).receiveResult(reader, shadowOf(mupdf).getResultCode(), shadowOf(mupdf).getResultIntent());
        waitFor(() -> true);
    }

    /** Deletes 5001 from the tab, once cancelled and once confirmed, and checks every screen and the database. */
    private static void deleteEverywhere(MainActivity activity, android.view.View tab) throws Exception {
        // Fetched before deleting so that the same view can be checked for emptiness afterwards.
        android.view.View onMyDevice = onMyDevice(activity, "5001");
        click(tab, "5001", "Delete");
        // Cancelling the confirmation must leave the folder in place. Confirming removes the
        // folder and the On my device row, resets the percentage to 0, and returns the Issues row
        // to Free with Download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        Assert.assertTrue(folder("5001").exists());
        click(tab, "5001", "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !folder("5001").exists() && rows(onMyDevice).isEmpty());
        Assert.assertEquals("0", storedPercentage("5001"));
        Assert.assertTrue(rows(issuesTab(activity)).contains("January 2026 | Free | [Download] [Info]"));
    }

    @Test
    public void onMyDeviceAndIssuesTabReadAndDelete() throws Exception {
        MainActivity activity = startSignedIn();
        click(issuesTab(activity), "5001", "Download");
        run(nextDownload());
        android.view.View onMyDevice = onMyDevice(activity, "5001");
        click(onMyDevice, "5001", "Read");
        Assert.assertEquals("5001", shadowOf(activity).getNextStartedActivity().getStringExtra("editionId"));
        deleteEverywhere(activity, onMyDevice);

        // Downloads again so that deleting from the Issues tab is checked too.
        click(issuesTab(activity), "5001", "Download");
        run(nextDownload());
        deleteEverywhere(activity, issuesTab(activity));
    }

    @Test
    public void deletingAnInterruptedDownloadCancelsItFirst() throws Exception {
        // Starts and destroys the activity once before the database is seeded.
        start().pause().stop().destroy();
        // Seeds the state of an interrupted download by hand: a downloading row, a stored 30
        // percent, and an existing folder.
        db().insertDownloading("5005", "http://127.0.0.1:18642/cdn/files/1642/5005/issue.pdf", "5005,1642,1,1");
        db().updateIsuuePercentage("1642", "5005", "1", "0", "30");
        Assert.assertTrue(folder("5005").mkdirs());
        MainActivity activity = startSignedIn("5005");
        // Row 1 is May 2026, which shows Resume while its percentage is below 100.
        Assert.assertEquals("May 2026 | Downloading 30% | [Resume] [Read] [Delete] [Info]", rows(issuesTab(activity)).get(1));
        click(issuesTab(activity), "5005", "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent cancel = nextDownload();
        // Deleting during a download first queues a service intent of type 4. Running it removes
        // the folder and resets the percentage.
        Assert.assertEquals(4, cancel.getIntExtra("type", -1));
        run(cancel);
        waitFor(() -> !folder("5005").exists());
        Assert.assertEquals("0", storedPercentage("5005"));
    }
}
