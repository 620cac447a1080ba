/*
 * Shared base for the Robolectric tests. A static setup launches a local Node server once per JVM
 * and polls its port until it accepts. Static helpers then start MainActivity, seed the database,
 * switch connectivity, and read the rendered tabs, rows and toasts. Waiting works by idling the
 * main looper between short sleeps, so callbacks posted there get to run.
 */
package com.evrorex.pcmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.newstand.db.DbHelper;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in server once and drives MainActivity as the app runs it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    static final File SERVER_LOG = new File("target/server.log");
    /**
     * Static so later test classes reuse the running process. The shutdown hook ends it along with
     * the JVM.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first call starts the server.
        if (server != null)
            return;
        // stdout and stderr are merged into target/server.log.
        server = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true)
                .redirectOutput(SERVER_LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart (about ten seconds), until a connection to port
        // 18642 succeeds. Each probe socket is closed at once.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18642)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        Assert.fail("stand-in server did not start");
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 1500 rounds of an idle plus a 20 ms sleep, about thirty seconds. The
        // condition is checked after each idle, so queued callbacks run before it is tested.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        Assert.fail("timed out");
    }

    static ActivityController<MainActivity> start() throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // Startup counts as done when either the failure layout is visible or the pager has an
        // adapter, which covers both outcomes.
        waitFor(() -> activity.findViewById(R.id.main_failure_layout).getVisibility() == View.VISIBLE
                || ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        return controller;
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DbHelper db() {
        // Opens a new DbHelper on the application context on every call.
        return new DbHelper(app()).open();
    }

    /** Stores a signed-in user, as LoginActivity does. */
    static void signIn(String userId, String uuid, String isPublisher) {
        ContentValues user = new ContentValues();
        user.put("user_id", userId);
        user.put("uuid", uuid);
        user.put("email", "user" + userId + "@example.com");
        user.put("is_publisher", isPublisher);
        user.put("country_code", "US");
        db().insert_UserDetails(user);
    }

    /**
     * Remembers the last real network so that online(true) can restore it after online(false).
     */
    private static android.net.NetworkInfo network;

    static void online(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved only while a network is active, so two offline calls in a row keep the first saved
        // network.
        if (!online && connectivity.getActiveNetworkInfo() != null)
            network = connectivity.getActiveNetworkInfo();
        // If online(true) runs before any online(false), network is still null, and the active
        // network becomes null.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // Registers a bare package entry so that Utility.checkPlayServices finds it.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    static boolean waitDialogShowing() {
        // Only a ProgressDialog that is still showing counts as the wait dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
                return true;
        }
        return false;
    }

    static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    /** The Issues tab's ScrollView. */
    static android.view.ViewGroup issuesTab(MainActivity activity) {
        // Takes the pager's first child, then that child's first child, so it depends on the order
        // of the pager's children.
        return (android.view.ViewGroup) ((android.view.ViewGroup) pager(activity).getChildAt(0)).getChildAt(0);
    }

    static String startedActivity(android.app.Activity activity) {
        // Consumes the next started intent, so a second call reads the one after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The text of the latest CustomFillToast. */
    static String toastText() {
        // Child 1 of the toast view is the text, after the icon, matching CustomFillToast's
        // layout.
        return ((TextView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    /** Clicks the control labelled label in the row of the edition. */
    static void click(View root, String editionId, String label) throws Exception {
        // The row is found by its edition id tag. Its third child holds the buttons.
        LinearLayout buttons = (LinearLayout) ((LinearLayout) root.findViewWithTag(editionId)).getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().equals(label)) {
                buttons.getChildAt(i).performClick();
                // An always-true condition still idles the looper once, so work posted by the
                // click runs before this returns.
                waitFor(() -> true);
                return;
            }
        }
        Assert.fail("no " + label + " for " + editionId);
    }

    /** The tab titles of the tab strip. */
    static List<String> tabs(MainActivity activity) {
        // Steps from issue_tab_view to its scroll child, then to the tab row, the layout that
        // SingleLayeredIssueTabView builds.
        LinearLayout strip = (LinearLayout) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.issue_tab_view)).getChildAt(0)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++)
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    /** Each edition row under root as "name | status | [control] ...". */
    static List<String> rows(View root) {
        List<String> rows = new ArrayList<String>();
        collect(root, rows);
        return rows;
    }

    private static void collect(View view, List<String> rows) {
        // A LinearLayout tagged with a String counts as an edition row, and its children are not
        // searched. Any other group is walked depth first.
        if (view.getTag() instanceof String && view instanceof LinearLayout) {
            LinearLayout row = (LinearLayout) view;
            // Name, status and buttons are children 0, 1 and 2. A row named A with status B and
            // one button C gives "A | B | [C]".
            StringBuilder text = new StringBuilder(((TextView) row.getChildAt(0)).getText() + " | " + ((TextView) row.getChildAt(1)).getText() + " |");
            LinearLayout buttons = (LinearLayout) row.getChildAt(2);
            for (int i = 0; i < buttons.getChildCount(); i++)
                text.append(" [").append(((Button) buttons.getChildAt(i)).getText()).append("]");
            rows.add(text.toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), rows);
        }
    }
}
