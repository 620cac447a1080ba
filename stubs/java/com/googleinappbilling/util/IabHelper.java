/*
 * Stand-in for the Google Play in-app billing helper. There is no Play store here, so it answers
 * unpaid: setup fails, and every purchase flow reports a failed, unpaid purchase to its listener
 * (on the main thread, as a store's answer would come). handleActivityResult turns a result for the launched request code into the listener
 * call (RESULT_OK with INAPP_PURCHASE_DATA is a purchase), so only a caller that delivers such a
 * result itself, as a test does, gets a paid purchase.
 */
package com.googleinappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private boolean asyncInProgress;
    private int requestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Always reports billing unavailable. The library's helper binds to Play's billing service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    /**
     * Setup is never checked here. The library's helper throws unless setup succeeded.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String itemType,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        if (asyncInProgress)
            throw new IllegalStateException("Can't start purchase of " + sku + ": another operation is in progress.");
        asyncInProgress = true;
        this.requestCode = requestCode;
        purchaseListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null)
            return false;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
            try {
                purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (Exception e) {
                purchaseListener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
            }
        } else {
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    /**
     * Answers synchronously. The library consumes on a worker thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (purchase != null && listener != null)
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        purchaseListener = null;
    }
}
