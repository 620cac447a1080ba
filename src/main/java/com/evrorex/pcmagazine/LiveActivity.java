/*
 * Shows one news feed: an empty link list becomes the screen's content, then is handed, with the
 * "FeedId" extra of the launching intent, to the cloud-front service's news feed request.
 */
package com.evrorex.pcmagazine;

import android.app.Activity;
import android.os.Bundle;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.view.LinkList;

/** The live news feed given by the extra "FeedId". */
public class LiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkList list = new LinkList(this);
        setContentView(list);
        EvrorexService.getCloudFrontServices(this).getNewsFeed(getIntent().getStringExtra("FeedId"), list);
    }
}
