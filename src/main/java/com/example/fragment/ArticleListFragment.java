/*
 * Shows a magazine's article list. The factory stores the magazine id in the fragment's arguments,
 * and each view creation hands a new link list with that id to the cloud-front articles request.
 */
package com.example.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.view.LinkList;

/** The magazine's articles from the server; tapping one opens it. */
public class ArticleListFragment extends Fragment {

    /**
     * The id is kept in the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static ArticleListFragment initArticleListFragment(String magId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString("magId", magId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinkList list = new LinkList(getActivity());
        EvrorexService.getCloudFrontServices(getActivity()).getArticles(getArguments().getString("magId"), list);
        return list;
    }
}
