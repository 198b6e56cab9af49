/*
 * Billing client callback for purchase flows. With an OK code, each purchase in the list goes to
 * the registered listener in list order; any other code produces a single onFail tagged PURCHASE.
 */
package com.weltara.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;

import java.util.List;

/**
 * Hands each purchase flow's result to the billing listener, one onPurchaseSuccess a purchase.
 */
public class MufPurchasesListener implements PurchasesUpdatedListener {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        MufGoogleBillingListener listener = GoogleBillingManager.getInstance().getMufGoogleBillingListener();
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null list reaches the listener not at all.
            if (purchases != null) {
                for (Purchase p : purchases) {
                    listener.onPurchaseSuccess(p);
                }
            }
        } else {
            // A failure is reported once, whatever the list holds.
            listener.onFail(GoogleBillingTag.PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }
}
