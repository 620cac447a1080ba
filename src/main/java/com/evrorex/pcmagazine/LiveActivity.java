package com.evrorex.pcmagazine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.view.LinkList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The live news feed given by the extra "FeedId". */
public class LiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        final LinearLayout list = LinkList.create(this);
        scroll.addView(list);
        setContentView(scroll);
        EvrorexService.getCloudFrontServices(this).getNewsFeed(getIntent().getStringExtra("FeedId"), new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                LinkList.show(list, response);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }
}
