/*
 * Listens for DownloadService's broadcasts and writes the edition's percentage to the database.
 * Progress and cancel broadcasts carry their own figure, and completion stores 100. Every other
 * type, including the start broadcast, is ignored.
 */
package com.evrorex.pcmagazine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.newstand.db.DbHelper;

/**
 * Keeps an edition's stored download percentage in step with DownloadService's broadcasts, so
 * every screen reads the same figure.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private DbHelper db;

    @Override
    public void onReceive(Context context, Intent intent) {
        String position = intent.getStringExtra("zero_pdf_position");
        if (position == null || position.equals(""))
            return;
        // The position has the form "a,b", and its two parts go to the update swapped: "12,34"
        // becomes ("34", "12", ...). A value without a comma throws when parts[1] is read.
        String[] parts = position.split(",");
        String percentage;
        switch (intent.getIntExtra("type", -1)) {
            case 0:
            case 4:
                percentage = intent.getStringExtra("process_progress");
                break;
            case 1:
                percentage = "100";
                break;
            default:
                return;
        }
        // A cancel of a download that was not running carries no progress, so nothing is written
        // for it.
        if (percentage == null)
            return;
        // The database is opened on the first broadcast this receiver instance handles and is then
        // reused.
        if (db == null)
            db = new DbHelper(context).open();
        db.updateIsuuePercentage(parts[1], parts[0], "1", "0", percentage);
    }
}
