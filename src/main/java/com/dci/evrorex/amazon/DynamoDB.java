/*
 * Turns DynamoDB items into the app's model objects. getMagazines fetches one item by key from the
 * magazines table. The purchase and subscription reads run a key query on their own table and then
 * filter by date. Every item is flattened to plain Java values, written to JSON with Gson and
 * parsed back into the requested model class, so an attribute fills a model field only when Gson
 * maps that name to it.
 */
package com.dci.evrorex.amazon;

import android.content.Context;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.ItemUtils;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.google.gson.Gson;
import com.newstand.model.Magazines;
import com.newstand.model.PurchasedMagazine;
import com.newstand.model.SubscribedMagazines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the magazine record and a user's purchases and subscriptions from DynamoDB. */
public class DynamoDB {
    private final AmazonDynamoDB client;
    /**
     * One Gson instance serves every conversion; Gson keeps no per-call state between conversions.
     */
    private final Gson gson = new Gson();

    public DynamoDB(Context context) {
        client = AmazonDynamoDBClientBuilder.standard()
                .withCredentials(Amazon.credentials(context))
                .withEndpointConfiguration(Amazon.endpoint(context))
                .build();
    }

    /** The magazine's record, or an empty list when there is none or it can't be read. */
    public ArrayList<Magazines> getMagazines(String magId) {
        try {
            // GetItem needs the table's full primary key, so mag_id alone has to be the whole key
            // of the magazines table.
            Map<String, AttributeValue> item = client.getItem(new GetItemRequest("magazines",
                    Collections.singletonMap("mag_id", new AttributeValue(magId)))).getItem();
            // getItem() is null when no item has that key; the result is then an empty list rather
            // than a list holding one blank object.
            return item == null ? new ArrayList<Magazines>() : toList(Collections.singletonList(item), Magazines.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure (network, credentials or conversion) is logged and returned as an
            // empty list, so a caller can't tell a missing record from a failed read.
            return new ArrayList<Magazines>();
        }
    }

    /** The user's purchases added after since (epoch seconds). */
    public ArrayList<PurchasedMagazine> getPurchasedMagazines(String uuid, String since) {
        return toList(query("purchases", uuid, since), PurchasedMagazine.class);
    }

    public ArrayList<SubscribedMagazines> getSubscribedMagazines(String uuid, String since) {
        return toList(query("subscriptions", uuid, since), SubscribedMagazines.class);
    }

    /**
     * The key condition picks the uuid's items, and the filter then drops those whose ad_dt is not
     * after since. Unlike getMagazines, nothing here catches, so any SDK exception reaches the
     * caller of getPurchasedMagazines or getSubscribedMagazines.
     */
    private List<Map<String, AttributeValue>> query(String table, String uuid, String since) {
        Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
        values.put(":u", new AttributeValue(uuid));
        // withN sends since as a DynamoDB number, so ad_dt must be a number attribute for the >
        // comparison. A non-numeric since makes the request fail.
        values.put(":s", new AttributeValue().withN(since));
        return client.query(new QueryRequest(table).withKeyConditionExpression("uuid = :u")
                .withFilterExpression("ad_dt > :s").withExpressionAttributeValues(values)).getItems();
    }

    private <T> ArrayList<T> toList(List<Map<String, AttributeValue>> items, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        // toSimpleMapValue turns each AttributeValue into a plain string, number, list or map. The
        // JSON round trip then lets one Gson call fill any model class without a separate mapper
        // for each type.
        for (Map<String, AttributeValue> item : items)
            list.add(gson.fromJson(gson.toJson(ItemUtils.toSimpleMapValue(item)), type));
        return list;
    }
}
