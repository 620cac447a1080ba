/*
 * Stand-in for the MuPDF reader (a renderer, not rebuilt here): a plain activity that shows which
 * edition (and page) it was asked to open and, when closed, returns result 150 with "editionId"
 * and "isPreview" = false, as the home screen reads them.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        Intent intent = getIntent();
        text.setText(intent.getStringExtra("magazineName") + " " + intent.getStringExtra("editionId")
                + (intent.hasExtra("page") ? " page " + intent.getStringExtra("page") : ""));
        setContentView(text);
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("editionId", getIntent().getStringExtra("editionId"));
        result.putExtra("isPreview", false);
        setResult(150, result);
        super.finish();
    }
}
