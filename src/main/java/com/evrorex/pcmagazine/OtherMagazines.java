package com.evrorex.pcmagazine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.db.DbHelper;
import com.newstand.view.LinkList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The publisher's other magazines, each opening its store page. */
public class OtherMagazines extends Fragment {
    private final MainActivity activity;
    private final String magId;

    public OtherMagazines(MainActivity activity, String magId, DbHelper db, String screenType, String magName) {
        this.activity = activity;
        this.magId = magId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(activity);
        final LinearLayout list = LinkList.create(activity);
        scroll.addView(list);
        EvrorexService.getNormalServices(activity).getOtherMagazines(magId, new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                LinkList.show(list, response);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
        return scroll;
    }
}
