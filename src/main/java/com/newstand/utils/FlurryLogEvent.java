/*
 * Wraps FlurryAgent.logEvent. Each public method sends one fixed event name, with its arguments
 * paired to fixed parameter keys. Every method goes through the private log helper, which builds
 * the parameter map.
 */
package com.newstand.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/** The named analytics events of the app, each with its parameters. */
public class FlurryLogEvent {
    /**
     * Used only by flurryLiveTapped, to read the package name.
     */
    private final Context context;

    public FlurryLogEvent(Context context) {
        this.context = context;
    }

    /**
     * Reads the varargs as alternating key and value into a fresh map. If a key repeats, its last
     * value wins.
     */
    private void log(String event, String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The bound i + 1 < length drops an unpaired trailing key, so three items give one pair.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            params.put(keyValues[i], keyValues[i + 1]);
        FlurryAgent.logEvent(event, params);
    }

    public void flurryMain(String appName) {
        log("Magazine_Opened", "App", appName);
    }

    public void flurryLiveTapped() {
        log("Live_Tapped", "App", context.getPackageName());
    }

    public void flurrySingleIssuePurchase() {
        // Has no pairs, so an empty parameter map is sent.
        log("Single_Issue_Purchase");
    }

    public void flurrySubscription() {
        log("Subscription");
    }

    public void flurryPaymentSuccessfull(String price, String editionName, String magName, String usdPrice) {
        log("Payment_Successful", "Price", price, "Edition", editionName, "Magazine", magName, "USD", usdPrice);
    }

    public void flurryPaymentBrainTree(String price, String editionName, String magName, String usdPrice) {
        log("Payment_BrainTree", "Price", price, "Edition", editionName, "Magazine", magName, "USD", usdPrice);
    }

    /**
     * HashMap accepts null, so a null argument is stored as a null value and handed to the agent
     * as it is.
     */
    public void flurryPaymentGoogleInapp(String appName, String screen, String purchaseType, String purchaseData, String paymentMode) {
        log("Payment_GoogleInApp", "App", appName, "Screen", screen, "Type", purchaseType, "Data", purchaseData, "Mode", paymentMode);
    }

    public void flurryPurchasingItem(String appName, String purchaseType) {
        log("Purchasing_Item", "App", appName, "Type", purchaseType);
    }

    public void flurryPurchasingSuccessfull(String appName, String purchaseType) {
        log("Purchasing_Successful", "App", appName, "Type", purchaseType);
    }

    public void flurryPurchasingfailed(String appName, String purchaseType, String errorMessage) {
        log("Purchasing_Failed", "App", appName, "Type", purchaseType, "Error", errorMessage);
    }
}
