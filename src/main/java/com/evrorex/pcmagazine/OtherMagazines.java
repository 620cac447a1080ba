/*
 * Shows the other-magazines list for one magazine id. Its view is a fresh link list, which is
 * handed with that id to the normal service's other-magazines request each time the view is
 * created. Of the constructor's arguments, only the activity and the id are kept.
 */
package com.evrorex.pcmagazine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dci.evrorex.apis.EvrorexService;
import com.newstand.db.DbHelper;
import com.newstand.view.LinkList;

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
        LinkList list = new LinkList(activity);
        EvrorexService.getNormalServices(activity).getOtherMagazines(magId, list);
        return list;
    }
}
