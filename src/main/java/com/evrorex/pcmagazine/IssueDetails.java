/*
 * Extends IssueGrid with a header and paging. header() builds the banner view and the free-trial
 * button, and it hooks the scroll view so that reaching the bottom calls
 * MainActivity.checkForLoadMore. visible() limits the grid to the first shownCount issues, and
 * checkForLoadMore grows that count by one page and redraws. The strip and subscribe taps open a
 * dialog built from the metadata's three parallel arrays. Every refresh goes through
 * IssueGrid.draw(), so the updates after a purchase or a logout just redraw.
 */
package com.evrorex.pcmagazine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.googleinappbilling.util.IabHelper;
import com.newstand.db.DbHelper;
import com.newstand.model.Banners;
import com.newstand.model.Issues;
import com.newstand.model.UserDetails;
import com.newstand.model.getMagazineData;
import com.newstand.view.BannerViewNew;

import java.util.ArrayList;
import java.util.List;

/**
 * The Issues tab: the banners, the subscribe strip with the magazine's subscription offers, the
 * free-trial offer, and the issues a page at a time; the next page shows when the list is
 * scrolled to its end.
 */
public class IssueDetails extends IssueGrid {
    /**
     * Issues added per page; it is also the starting count.
     */
    private static final int PAGE_SIZE = 4;

    public interface IShowSubscribePopUp {
        void showSubscribePopUp(String offerText);
    }

    private final getMagazineData meta;
    private List<Banners> banners = new ArrayList<Banners>();
    private AlertDialog offersDialog;
    /**
     * How many loaded issues are drawn. It only grows, so a redraw keeps the pages already shown.
     */
    private int shownCount = PAGE_SIZE;

    /**
     * The lists are held by reference, not copied, so later changes the caller makes to issues or
     * downloadingEditionId show on the next draw. magMetaData must hold at least one entry, since
     * the first one is read here.
     */
    public IssueDetails(String magId, MainActivity activity, DbHelper db, ArrayList<getMagazineData> magMetaData, String screenType,
                        ArrayList<Issues> issues, ArrayList<String> downloadingEditionId, String currencySymbol, String currencyCodes,
                        String forexPrice, String forexDcr, boolean isLollipop, IabHelper mHelper) {
        this.magId = magId;
        this.activity = activity;
        this.db = db;
        meta = magMetaData.get(0);
        this.issues = issues;
        downloadingIds = downloadingEditionId;
        this.currencySymbol = currencySymbol;
        this.forexPrice = forexPrice;
    }

    @Override
    protected View header() {
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        // The banners are reread from the database each time the header is built and kept for
        // onBannerTapped, whose pos indexes this list.
        banners = db.getBanners(magId);
        header.addView(new BannerViewNew(activity, banners, new BannerViewNew.OnItemBannerClickListener() {
            @Override
            public void onSingleTapListener(int pos) {
                activity.onSingleTapListener(pos);
            }

            @Override
            public void onStripTapped() {
                activity.onStripTapped();
                showOffers();
            }

            @Override
            public void onSubscribeTapped() {
                activity.onSubscribeTapped();
                showOffers();
            }
        }));
        // Comparing from the "1" side means a null free-trial flag shows no button instead of
        // throwing.
        if ("1".equals(meta.getFreeTrial())) {
            button(header, getString(R.string.free_trial), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showSubscribePopUp(getString(R.string.free_trial));
                }
            });
        }
        // This listener needs API level 23 or later; scroll already exists here because
        // onCreateView creates it before calling header().
        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // canScrollVertically(1) is false once the view can scroll no further down. Every
                // scroll event at the bottom calls the activity again, so the load-more path must
                // tolerate repeated calls.
                if (!v.canScrollVertically(1))
                    activity.checkForLoadMore();
            }
        });
        return header;
    }

    @Override
    protected List<Issues> visible() {
        // subList is a view of issues, not a copy. Math.min keeps the end in range: 6 issues with
        // shownCount 8 draw all 6.
        return issues.subList(0, Math.min(shownCount, issues.size()));
    }

    /** Shows the next page of the loaded issues, if any are left. */
    public void checkForLoadMore() {
        // Example: with 10 issues loaded, shownCount goes 4, 8, 12. After that 12 < 10 is false,
        // so further calls do nothing and visible() clamps the list to 10.
        if (shownCount < issues.size()) {
            shownCount += PAGE_SIZE;
            draw();
        }
    }

    /** The subscription offers of the metadata; a choice goes to MainActivity.onPriceClick. */
    private void showOffers() {
        final String[] identifiers = meta.getSubIdentifiers();
        final String[] durations = meta.getSubDurations();
        final String[] prices = meta.getSubPrices();
        // The three arrays are read in parallel by index, so durations and prices must be at least
        // as long as identifiers.
        String[] labels = new String[identifiers.length];
        for (int i = 0; i < identifiers.length; i++)
            labels[i] = durations[i] + "  $ " + prices[i];
        // A new dialog is built each time; the field keeps only the latest one, so dismissDialog
        // closes that one.
        offersDialog = new AlertDialog.Builder(activity).setTitle(R.string.subscribe)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onPriceClick(identifiers[which], durations[which], prices[which]);
                    }
                }).create();
        offersDialog.show();
    }

    public void dismissDialog() {
        if (offersDialog != null && offersDialog.isShowing())
            offersDialog.dismiss();
    }

    /** Reads the banner's edition when it is downloaded, else downloads it. */
    public void onBannerTapped(int pos) {
        // pos indexes the banner list read in header(). A banner whose edition is not among the
        // loaded issues does nothing.
        Issues issue = find(banners.get(pos).getEditionId());
        if (issue == null)
            return;
        // Only a stored 100 counts as downloaded; anything less, partial progress included, is
        // handed to startDownload.
        if (percentage(issue) == 100)
            activity.gotoReaderScreen(issue.getEditionId(), getView());
        else
            activity.startDownload(issue, true, false);
    }

    /**
     * Row buttons recompute access from the database through hasAccess on every draw, so redrawing
     * is enough to show a new purchase.
     */
    public void refreshUiForpurchase() {
        draw();
    }

    /**
     * The logged-out state is read back from the database by hasAccess during the redraw.
     */
    public void onLogout(UserDetails userDetails) {
        draw();
    }
}
