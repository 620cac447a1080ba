package com.evrorex.pcmagazine;

/** The purchased editions' grid: MainActivity forwards it the same updates as the other tabs. */
public class PurchaseView extends IssueGrid {

    /**
     * Redraws from the issues already held; nothing is reloaded from the database.
     */
    public void updatePurchase() {
        draw();
    }
}
