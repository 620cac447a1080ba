package com.newstand.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.client.Response;

/** Lists a server answer of [{"title", "url"}] items, each opening its url when tapped. */
public class LinkList {

    public static void show(final LinearLayout list, Response response) {
        list.removeAllViews();
        try {
            JSONArray items = new JSONArray(IOUtils.toString(response.getBody().in()));
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                TextView text = new TextView(list.getContext());
                text.setText(item.getString("title"));
                text.setTextColor(Color.BLACK);
                text.setPadding(24, 24, 24, 24);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("url"))));
                    }
                });
                list.addView(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LinearLayout create(android.content.Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        return list;
    }
}
