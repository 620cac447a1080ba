/*
 * Builds each tab's list in code. onCreateView wraps an optional header from header() and a grid
 * container in a scroll view. draw() rebuilds every row from visible() whenever the data or the
 * orientation changes. Each row takes its status text and buttons from the stored download
 * percentage and from hasAccess, which checks the database for purchases and subscription windows.
 * The update methods change the matching Issues object's percentage and redraw, so the issues list
 * is the state every row is drawn from.
 */
package com.evrorex.pcmagazine;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.model.GetSubscriptionDates;
import com.newstand.model.Issues;
import com.newstand.model.UserDetails;
import com.newstand.model.getMagazineData;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of editions shared by the Issues, Special Issues, Purchase and On my device tabs: a row
 * per edition with its name, its price or download state, and a control per state. Landscape
 * shows two columns.
 */
public class IssueGrid extends Fragment {
    /**
     * Must be set before the view is created, because onCreateView reads the activity's
     * configuration straight away.
     */
    protected MainActivity activity;
    protected DbHelper db;
    protected String magId;
    protected ArrayList<Issues> issues = new ArrayList<Issues>();
    /**
     * Edition ids that show as downloading even while their stored percentage is still 0.
     */
    protected ArrayList<String> downloadingIds = new ArrayList<String>();
    protected String currencySymbol = "$";
    /**
     * Multiplier from the stored price to the user's currency, kept as text and parsed for every
     * price shown; "1" leaves prices unchanged.
     */
    protected String forexPrice = "1";
    /**
     * Passed on to MainActivity.startDownload by the Download and Resume buttons.
     */
    protected boolean special;
    protected ScrollView scroll;
    private LinearLayout grid;
    /**
     * Chooses one or two columns; it is read from the resources at creation and replaced by
     * configChange afterwards.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orientation = activity.getResources().getConfiguration().orientation;
        scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        View header = header();
        if (header != null)
            content.addView(header);
        grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid);
        scroll.addView(content);
        // The first real draw happens here; any earlier draw returns at once because grid is still
        // null.
        draw();
        return scroll;
    }

    protected View header() {
        return null;
    }

    /** The editions the grid shows now. */
    protected List<Issues> visible() {
        return issues;
    }

    protected void draw() {
        if (grid == null)
            return;
        grid.removeAllViews();
        // Example: 5 issues in landscape give three lines holding 2, 2 and 1 rows; in portrait
        // they give five lines of one row each.
        int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        LinearLayout line = null;
        List<Issues> list = visible();
        for (int i = 0; i < list.size(); i++) {
            // line is always created at i == 0 before it is used, since 0 % columns is 0.
            if (i % columns == 0) {
                line = new LinearLayout(activity);
                grid.addView(line);
            }
            // Width 0 with weight 1 shares a line's width evenly among its rows, so a lone last
            // row in landscape takes the full width.
            line.addView(row(list.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private View row(Issues issue) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16, 16, 16, 16);
        // Each row carries its edition id as its view tag.
        row.setTag(issue.getEditionId());
        text(row, issue.getEditionName(), Color.BLACK);
        text(row, status(issue), Color.DKGRAY);
        LinearLayout buttons = new LinearLayout(activity);
        row.addView(buttons);
        addButtons(buttons, issue);
        return row;
    }

    protected TextView text(LinearLayout parent, String value, int colour) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextColor(colour);
        parent.addView(text);
        return text;
    }

    protected void button(LinearLayout parent, String label, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /**
     * The percentage is stored as text; a null, empty or non-numeric value counts as 0, meaning
     * not downloaded.
     */
    protected static int percentage(Issues issue) {
        try {
            return Integer.parseInt(issue.getDownloadPercentage());
        } catch (Exception e) {
            return 0;
        }
    }

    private String status(Issues issue) {
        int percentage = percentage(issue);
        // A listed id shows as downloading even at 0%, and so does any stored value between 0 and
        // 100: a cancelled download stored at 45 shows "Downloading 45%".
        if (downloadingIds.contains(issue.getEditionId()) || (percentage > 0 && percentage < 100))
            return "Downloading " + percentage + "%";
        if (percentage == 100)
            return "Downloaded";
        // A paid edition shows the converted price after the symbol, for example "$ 2.75".
        return issue.isFree() ? getString(R.string.free) : currencySymbol + " " + localPrice(issue);
    }

    /** The USD price in the user's currency, rounded to cents. */
    protected String localPrice(Issues issue) {
        // Rounds to cents: price "2.99" and forexPrice "0.92" give 2.7508, then 275.08, rounded to
        // 275, then 2.75. Trailing zeros drop, so 2.5 shows as "2.5". A non-numeric price or rate
        // throws here.
        return String.valueOf(Math.round(Double.parseDouble(issue.getEditionPrice()) * Double.parseDouble(forexPrice) * 100) / 100.0);
    }

    /** Free, bought, or published inside one of the user's subscriptions. */
    protected boolean hasAccess(Issues issue) {
        if (issue.isFree())
            return true;
        UserDetails user = db.getUserDetails();
        // Guests only get free editions.
        if (!user.isLoggedIn())
            return false;
        // Purchases and subscriptions are keyed by the uuid, not by the user id.
        if (db.getPurchasedIssue(user.getUuID(), magId).contains(issue.getEditionId()))
            return true;
        // Both bounds are exclusive: with start 100 and end 200, an edition published at 150
        // passes, but one at 100 or 200 gets no access through that window. A non-numeric publish
        // value throws.
        long published = Long.parseLong(issue.getEditionPublished());
        for (GetSubscriptionDates dates : db.getSubscriptionDates(user.getUuID(), magId)) {
            if (published > dates.getStartDate() && published < dates.getEndDate())
                return true;
        }
        return false;
    }

    protected void addButtons(LinearLayout buttons, final Issues issue) {
        int percentage = percentage(issue);
        // Below 100 without access the row offers Buy. Below 100 with access it offers Download at
        // 0 and Resume between. At 100 there is no fetch button.
        if (percentage < 100 && !hasAccess(issue)) {
            button(buttons, "Buy", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edition id must parse as an int. The dialog gets the raw price first and
                    // the converted, labelled price as its display text.
                    activity.paymentDialog(issue.getEditionPrice(), "0", Integer.parseInt(issue.getEditionId()), issue.getEditionName(),
                            currencySymbol + " " + localPrice(issue), "", "", "", "");
                }
            });
        } else if (percentage < 100) {
            button(buttons, percentage == 0 ? "Download" : "Resume", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startDownload(issue, true, special);
                }
            });
        }
        // Any stored progress, partial included, adds Read and Delete, so a partly downloaded
        // edition can be opened.
        if (percentage > 0) {
            button(buttons, "Read", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.gotoReaderScreen(issue.getEditionId(), v);
                }
            });
            button(buttons, "Delete", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As from On my device: the delete also clears the stored state and tells every tab.
                    activity.deleteFiles(issue.getEditionId(), true);
                }
            });
        }
        // Every row has Info. It reads the magazine metadata only when tapped, and that metadata
        // must have at least one entry.
        button(buttons, "Info", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMagazineData meta = db.getMagMeta(magId).get(0);
                activity.displayDescription(meta.getMag_Name(), meta.getMag_Description(), issue.getEditionName(),
                        issue.getEditionDescription(), activity.getResources().getDisplayMetrics().heightPixels);
            }
        });
    }

    /**
     * A linear search of the full issues list, not only the visible page; it returns the first
     * match, or null when nothing matches.
     */
    protected Issues find(String editionId) {
        for (Issues issue : issues) {
            if (issue.getEditionId().equals(editionId))
                return issue;
        }
        return null;
    }

    /**
     * The Issues object is changed in place, so any other holder of the same object sees the new
     * percentage. An unknown id or a null percentage only redraws.
     */
    private void setPercentage(String editionId, String percentage) {
        Issues issue = find(editionId);
        if (issue != null && percentage != null)
            issue.setDownnloadPercentage(percentage);
        draw();
    }

    public void updateProgress(String editionId, int percentage, boolean fromReader) {
        // The int is stored as text, the form that percentage() parses back.
        setPercentage(editionId, "" + percentage);
    }

    public void addDownload(String editionId, ArrayList<String> downloadingEditionIds) {
        // Only redraws; status() reads downloadingIds, which IssueDetails holds by reference to
        // the list it was given, so an id the caller has added there shows now.
        draw();
    }

    public void completeDownload(String editionId, ArrayList<String> downloadingEditionIds) {
        // Storing 100 makes the row show Downloaded with Read, Delete and Info.
        setPercentage(editionId, "100");
    }

    public void deleteDownload(String editionId, ArrayList<String> downloadingEditionIds, String percentage) {
        // percentage is the figure reached before the cancel; a null one keeps the stored value.
        setPercentage(editionId, percentage);
    }

    public void fileDeletedNotification(String editionId) {
        // 0 returns the row to its price text and its Buy or Download button.
        setPercentage(editionId, "0");
    }

    public void configChange(Configuration newConfig) {
        // The stored orientation sets the column count, so a rotation redraws the rows in place
        // without recreating the view.
        orientation = newConfig.orientation;
        draw();
    }
}
