/*
 * Serves as its own Retrofit callback: pass it to a request, and each successful answer replaces
 * the rows with one tappable title per item. The inner LinearLayout is the ScrollView's single
 * child, since a ScrollView holds only one.
 */
package com.newstand.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Lists a server answer of [{"title", "url"}] items, each opening its url when tapped. */
public class LinkList extends ScrollView implements Callback<Response> {
    private final LinearLayout list;

    public LinkList(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        addView(list);
    }

    @Override
    public void success(Response response, Response raw) {
        // Old rows are removed first, so a repeated answer replaces the list instead of appending
        // to it.
        list.removeAllViews();
        try {
            // A body that is not a JSON array, or an item without "title", throws. Rows built
            // before the throw stay in place.
            JSONArray items = new JSONArray(IOUtils.toString(response.getBody().in()));
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                TextView text = new TextView(getContext());
                text.setText(item.getString("title"));
                text.setTextColor(Color.BLACK);
                text.setPadding(24, 24, 24, 24);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optString does not throw on a missing url, so the row is still built and
                        // tappable.
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("url"))));
                    }
                });
                list.addView(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request leaves the current rows unchanged.
        error.printStackTrace();
    }
}
