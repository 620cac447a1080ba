/*
 * Sends analytics events to Kinesis. The constructor builds a client from the shared Amazon
 * settings and reads the stream name from resources. putMagazine packs one event into a JSON
 * object and puts it on the stream from a new thread, so the caller never waits on the network.
 */
package com.dci.evrorex.amazon;

import android.content.Context;

import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.services.kinesis.AmazonKinesis;
import com.amazonaws.services.kinesis.AmazonKinesisClientBuilder;
import com.evrorex.pcmagazine.R;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/** Puts the app's analytics records on the Kinesis stream named in the settings resource. */
public class Kinesis {
    private final AmazonKinesis client;
    private final String stream;

    public Kinesis(Context context) {
        // The records go as JSON, not CBOR.
        System.setProperty(SDKGlobalConfiguration.AWS_CBOR_DISABLE_SYSTEM_PROPERTY, "true");
        // The CBOR switch above is a JVM-wide system property, so it also applies to any other AWS
        // client created in the process after this point.
        client = AmazonKinesisClientBuilder.standard()
                .withCredentials(Amazon.credentials(context))
                .withEndpointConfiguration(Amazon.endpoint(context))
                .build();
        stream = context.getString(R.string.kinesis_stream);
    }

    /** One magazine-open record, sent off the main thread. */
    public void putMagazine(final String magId, final String uid, final String device, final String os, final String dateTime,
                            final String country, final String gender, final String age) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // JSONObject.put throws a JSONException only for invalid keys or numbers;
                    // plain string values such as these are accepted, and null values drop that
                    // key.
                    JSONObject record = new JSONObject().put("mag_id", magId).put("uid", uid).put("device", device).put("os", os)
                            .put("date_time", dateTime).put("country", country).put("gender", gender).put("age", age);
                    // The uid is the partition key, so one user's records land on the same shard
                    // and keep their order there. A failed put is only logged and is not retried.
                    client.putRecord(stream, ByteBuffer.wrap(record.toString().getBytes("UTF-8")), uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
