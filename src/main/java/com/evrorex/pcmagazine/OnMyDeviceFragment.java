/*
 * Lists the downloaded editions recorded in the device table for a fixed magazine id, giving each
 * a Read and a Delete button. The issue lists passed in are kept only to look up whether an
 * edition is free when it is opened. The grid is filled from the database and reloaded whenever a
 * download is added or notifyGrid is called.
 */
package com.evrorex.pcmagazine;

import android.view.View;
import android.widget.LinearLayout;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

/** The editions downloaded (or downloading) on this device, to read or delete. */
public class OnMyDeviceFragment extends IssueGrid {
    private final ArrayList<Issues> allIssues = new ArrayList<Issues>();

    public OnMyDeviceFragment(MainActivity activity, DbHelper db, String screenType, ArrayList<String> downloadingEditionId,
                              ArrayList<Issues> issues, ArrayList<Issues> specialIssues) {
        this.activity = activity;
        this.db = db;
        // The database is queried with this id, whatever magazine the caller shows.
        magId = "1642";
        downloadingIds = downloadingEditionId;
        if (issues != null)
            allIssues.addAll(issues);
        if (specialIssues != null)
            allIssues.addAll(specialIssues);
        this.issues = db.getOnMyDevice(magId);
    }

    @Override
    protected void addButtons(LinearLayout buttons, final Issues issue) {
        button(buttons, "Read", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFree = false;
                // The loop does not stop at a match, so when an edition is in both lists the later
                // one (the special list) decides; an edition in neither opens as not free.
                for (Issues known : allIssues) {
                    if (known.getEditionId().equals(issue.getEditionId()))
                        isFree = known.isFree();
                }
                activity.gotoReaderScreen(issue.getEditionId(), isFree);
            }
        });
        button(buttons, "Delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteFiles(issue.getEditionId(), true);
            }
        });
    }

    public void updateProgress(String editionId, int percentage) {
        updateProgress(editionId, percentage, false);
    }

    /** Reloads the list from the database. */
    public void notifyGrid() {
        issues = db.getOnMyDevice(magId);
        draw();
    }

    @Override
    public void addDownload(String editionId, ArrayList<String> downloadingEditionIds) {
        // Both arguments are ignored; the whole list is re-read so that a newly started download
        // appears.
        notifyGrid();
    }
}
