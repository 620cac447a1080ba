/*
 * onStartCommand runs on the main thread and only records state. A start adds the url to running,
 * stores a downloading row and spawns a thread for download(). A cancel either flags a running url
 * or, for a row left from an earlier process, removes the row and broadcasts. download() copies
 * the stream into edition.pdf and checks the cancel flag between buffers. It always clears the row
 * and the running entry before its final broadcast. The two synchronized sets, keyed by url, are
 * the state shared between the main thread and the worker threads.
 */
package com.evrorex.pcmagazine;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.dci.evrorex.amazon.Amazon;
import com.newstand.db.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an edition's file. Type 6 starts a download of "url" (or, with a non-empty
 * "bucket_name", that S3 object) into "fileRoot"; type 4 cancels the running download of "url".
 * It broadcasts "com.dci.evrorex" with type 6 (started), 0 (progress, "process_progress" in
 * percent), 1 (done) and 4 (cancelled), each carrying the request's "zero_pdf_position". A
 * recorded download that is not running (the app was stopped during it) is cancelled at once.
 */
public class DownloadService extends Service {
    /**
     * Urls with a live worker thread; they are added on the main thread and removed by the worker
     * when it ends.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Urls asked to stop. The worker reads this between buffers and then removes the url, and that
     * removal decides between the done and the cancelled broadcast.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Every broadcast is posted here, so each one goes out from the main thread in the order it
     * was posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DbHelper db;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The database opens on the first command and stays open for the rest of the service's
        // life.
        if (db == null)
            db = new DbHelper(this).open();
        String url = intent.getStringExtra("url");
        if (intent.getIntExtra("type", -1) == 4) {
            // A cancel for a url with a live thread only sets the flag; the worker then sends type
            // 4 with the percentage it had reached.
            if (running.contains(url)) {
                cancelled.add(url);
            } else if (db.getDownloadingPosition(url) != null) {
                String position = db.getDownloadingPosition(url);
                db.deleteDownloading(url);
                broadcast(4, position, null);
            }
        } else if (intent.getIntExtra("type", -1) == 6) {
            // Drops any leftover cancel flag for this url, which would otherwise stop the new
            // download after its first buffer.
            cancelled.remove(url);
            running.add(url);
            String position = intent.getStringExtra("zero_pdf_position");
            // zero_pdf_position is required for a start: a null value throws here on the main
            // thread. The part before the first comma is stored with the row.
            db.insertDownloading(position.split(",")[0], url, position);
            broadcast(6, position, null);
            // Each start gets its own thread, so several urls can download at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                }
            }).start();
        }
        // With START_NOT_STICKY a killed process does not restart the service; its row remains
        // until a later cancel for that url clears it.
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        String url = intent.getStringExtra("url");
        String bucket = intent.getStringExtra("bucket_name");
        String position = intent.getStringExtra("zero_pdf_position");
        // The last percentage reached; a cancelled or failed download reports this figure.
        int percentage = 0;
        try {
            InputStream in;
            long length;
            if (bucket != null && !bucket.equals("")) {
                // A new S3 client is built for each download. Path-style access puts the bucket in
                // the URL path rather than in the host name of the configured endpoint.
                S3Object object = AmazonS3ClientBuilder.standard().withPathStyleAccessEnabled(true)
                        .withCredentials(Amazon.credentials(this)).withEndpointConfiguration(Amazon.endpoint(this))
                        .build().getObject(bucket, url);
                in = object.getObjectContent();
                length = object.getObjectMetadata().getContentLength();
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                in = connection.getInputStream();
                // getContentLength is -1 when the server sends no length; the Math.max in the loop
                // then keeps the percentage at or below 100.
                length = connection.getContentLength();
            }
            File root = new File(intent.getStringExtra("fileRoot"));
            root.mkdirs();
            // The file is always named edition.pdf and is opened without append, so each start
            // rewrites it from byte zero.
            OutputStream out = new FileOutputStream(new File(root, "edition.pdf"));
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            // The cancel flag is read once per buffer of up to 8192 bytes, so a cancel takes
            // effect only after the current read returns.
            while ((read = in.read(buffer)) > 0 && !cancelled.contains(url)) {
                out.write(buffer, 0, read);
                done += read;
                // The divisor is never below the bytes read so far. Example: length 1,000,000 and
                // done 250,000 give 25. With an unknown length of -1 it divides done by itself and
                // gives 100.
                int now = (int) (done * 100 / Math.max(length, done));
                // Sends only when a new tens step is crossed and never at 100, so there are at
                // most nine progress broadcasts. Going from 19 to 21 sends 21; 22 through 29 then
                // send nothing.
                if (now / 10 > percentage / 10 && now < 100)
                    broadcast(0, position, "" + now);
                percentage = now;
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing fileRoot extra or a network error, ends like a
            // cancel, so listeners see type 4 with the percentage reached.
            cancelled.add(url);
        }
        // Cleanup runs on every path and before the final broadcast, so a receiver acting on it
        // finds the url no longer recorded as running.
        db.deleteDownloading(url);
        running.remove(url);
        // remove() both reads and clears the flag. A cancelled run reports at most 99, so it is
        // never stored as finished; a completed run reports 100.
        if (cancelled.remove(url))
            broadcast(4, position, "" + Math.min(percentage, 99));
        else
            broadcast(1, position, "100");
    }

    private void broadcast(int type, String position, String progress) {
        final Intent intent = new Intent("com.dci.evrorex");
        // setPackage restricts delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("zero_pdf_position", position);
        // progress is null for the start broadcast and for a cancel without a running thread;
        // DownloadReceiver then writes nothing.
        intent.putExtra("process_progress", progress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }
}
