/*
 * Billing client callback for product detail queries. An OK code passes the list unchanged to
 * onQuerySuccess, so an empty result still counts as success; any other code becomes onFail tagged
 * QUERY.
 */
package com.weltara.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;

import java.util.List;

/**
 * Hands a product details query's result to the billing listener.
 */
public class MufSkuDetailListener implements SkuDetailsResponseListener {

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        MufGoogleBillingListener listener = GoogleBillingManager.getInstance().getMufGoogleBillingListener();
        // The listener is looked up on each call, so when none is registered the result is
        // ignored.
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onQuerySuccess(skuDetailsList);
        } else {
            listener.onFail(GoogleBillingTag.QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }
}
