package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing library 3.x (not served; 4.x and later dropped Purchase.getSku):
 * the client of the PlayStore stand-in. Results reach the listeners on the main looper.
 */
public class BillingClient {

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build checks nothing, unlike the library's, which throws when no listener was set
         * or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectedGeneration = -1;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "response code " + responseCode);
    }

    public boolean isReady() {
        return connectedGeneration == PlayStore.generation;
    }

    /**
     * Setup always succeeds here and no disconnection is ever reported, while the library can fail
     * setup and reports lost connections.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            connectedGeneration = PlayStore.generation;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /**
     * Every feature reads as supported here, whatever the argument, while the library answers
     * FEATURE_NOT_SUPPORTED for ones the store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails details = PlayStore.catalogue.get(sku);
            if (details != null && details.type.equals(params.skuType)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned.values()) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : PlayStore.owned.values()) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like the queries, this never checks isReady, unlike the library, which answers
     * SERVICE_DISCONNECTED; the activity is ignored and no purchase screen appears.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = null;
        int code = BillingResponseCode.OK;
        if (!PlayStore.paying) {
            code = BillingResponseCode.USER_CANCELED;
        } else if (SkuType.INAPP.equals(params.skuDetails.type) && owns(params.skuDetails.getSku())) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else {
            Purchase purchase = new Purchase(params.skuDetails, params.obfuscatedAccountId, params.obfuscatedProfileId);
            PlayStore.owned.put(purchase.getPurchaseToken(), purchase);
            purchases = Collections.singletonList(purchase);
        }
        final BillingResult billingResult = result(code);
        final List<Purchase> updated = purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult, updated));
        return billingResult;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final boolean wasOwned = PlayStore.owned.remove(params.purchaseToken) != null;
        mainHandler.post(() -> listener.onConsumeResponse(
                result(wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }
}
