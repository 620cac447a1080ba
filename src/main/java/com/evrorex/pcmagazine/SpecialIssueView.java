/*
 * Grid of a magazine's special issues. The constructor copies the shared state into IssueGrid's
 * fields and marks the grid as special, and notifyGridForUpdate redraws from the list the grid
 * holds.
 */
package com.evrorex.pcmagazine;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

/** The Special Issues tab. */
public class SpecialIssueView extends IssueGrid {

    public SpecialIssueView(MainActivity activity, DbHelper db, ArrayList<Issues> specialIssues, String magId,
                            ArrayList<String> downloadingEditionId, String currencySymbol, String forexPrice, boolean isLollipop) {
        this.activity = activity;
        this.db = db;
        // A null list keeps whatever value IssueGrid starts with.
        if (specialIssues != null)
            issues = specialIssues;
        this.magId = magId;
        downloadingIds = downloadingEditionId;
        this.currencySymbol = currencySymbol;
        this.forexPrice = forexPrice;
        special = true;
    }

    public void notifyGridForUpdate() {
        draw();
    }
}
