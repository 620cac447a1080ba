/*
 * Stand-in for the MuPDF reader (a renderer, not rebuilt here): a plain activity that shows which
 * edition (and page) it was asked to open and, when closed, returns result 150 with "editionId",
 * "isPreview" = false and "download", the edition's download percentage as the app stores it, as
 * the home screen reads them.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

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
        result.putExtra("download", downloadPercentage());
        setResult(150, result);
        super.finish();
    }

    /** The stored percentage of the edition, regular or special; "0" when none is stored. */
    private String downloadPercentage() {
        DbHelper db = new DbHelper(this).open();
        String magazineId = getIntent().getStringExtra("magazineId");
        ArrayList<Issues> issues = db.getMagazineIssue(magazineId, "1", "0", "");
        issues.addAll(db.getMagazineIssue(magazineId, "1", "1", ""));
        for (Issues issue : issues) {
            if (issue.getEditionId().equals(getIntent().getStringExtra("editionId")))
                return issue.getDownloadPercentage();
        }
        return "0";
    }
}
