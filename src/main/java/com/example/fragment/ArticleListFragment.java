package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.view.LinkList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The magazine's articles from the server; tapping one opens it. */
public class ArticleListFragment extends Fragment {

    public static ArticleListFragment initArticleListFragment(String magId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        final LinearLayout list = LinkList.create(getActivity());
        scroll.addView(list);
        EvrorexService.getCloudFrontServices(getActivity()).getArticles(getArguments().getString("magId"), new Callback<Response>() {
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
