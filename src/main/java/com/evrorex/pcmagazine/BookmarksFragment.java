/*
 * Builds a plain scrolling list of bookmarks in code. onCreateView creates the container, and
 * drawBookmarks fills it from the database, matching each stored bookmark against the magazine's
 * editions to get a display name and a free flag. checkLogin and configChange simply redraw, so a
 * login change or a rotation shows fresh data.
 */
package com.evrorex.pcmagazine;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;
import com.newstand.model.UserDetails;

import java.util.ArrayList;

/** The signed-in user's bookmarks (edition and page); tapping one opens the reader there. */
public class BookmarksFragment extends Fragment {
    private final MainActivity activity;
    private final String magId;
    private final DbHelper db;
    private LinearLayout list;

    public BookmarksFragment(MainActivity activity, String magId, DbHelper db, String screenType) {
        this.activity = activity;
        this.magId = magId;
        this.db = db;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        drawBookmarks();
        return scroll;
    }

    public void drawBookmarks() {
        // Until onCreateView has run there is no list to fill, so redraws asked for earlier are
        // ignored.
        if (list == null)
            return;
        list.removeAllViews();
        UserDetails user = db.getUserDetails();
        // Each bookmark is a pair: [0] is the edition id and [1] is the page. A guest gets no
        // bookmarks at all.
        ArrayList<String[]> bookmarks = user.isLoggedIn() ? db.getBookmarks(user.getUserID()) : new ArrayList<String[]>();
        if (bookmarks.isEmpty())
            addText(getString(user.isLoggedIn() ? R.string.no_bookmarks : R.string.no_bookmarks_login));
        // The two lookups differ only in their third argument. They are merged so that a bookmark
        // can match an edition from either set.
        ArrayList<Issues> issues = db.getMagazineIssue(magId, "1", "0", "");
        issues.addAll(db.getMagazineIssue(magId, "1", "1", ""));
        for (final String[] bookmark : bookmarks) {
            // The edition id is the fallback label when no loaded edition matches, and such a
            // bookmark then opens as not free.
            String name = bookmark[0];
            boolean free = false;
            // There is no break, so if an id appears in both lists the later match sets the name
            // and the free flag.
            for (Issues issue : issues) {
                if (issue.getEditionId().equals(bookmark[0])) {
                    name = issue.getEditionName();
                    free = issue.isFree();
                }
            }
            // Copied into a final local because the anonymous listener below can only capture
            // final values.
            final boolean isFree = free;
            addText(name + " - page " + bookmark[1]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens with the bookmark's own id and page string, so an edition that matched
                    // nothing still opens by id.
                    activity.gotoReaderScreen(bookmark[0], isFree, bookmark[1]);
                }
            });
        }
    }

    private TextView addText(String value) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextColor(Color.BLACK);
        // Padding values are raw pixels, not dp, so the spacing varies with screen density.
        text.setPadding(24, 24, 24, 24);
        list.addView(text);
        return text;
    }

    public void checkLogin() {
        drawBookmarks();
    }

    public void configChange(Configuration newConfig) {
        drawBookmarks();
    }
}
