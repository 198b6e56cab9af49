/*
 * Billing client callback for a consume request. It fetches the current listener from
 * GoogleBillingManager when the callback runs, passes an OK result on as onConsumeSuccess with the
 * token, and reports any other code as onFail tagged COMSUME.
 */
package com.weltara.iab;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;

/**
 * Hands a consume request's result to the billing listener.
 */
public class MufConsumeProductListener implements ConsumeResponseListener {

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        MufGoogleBillingListener listener = GoogleBillingManager.getInstance().getMufGoogleBillingListener();
        // Without a registered listener the result is dropped silently.
        if (listener == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onConsumeSuccess(purchaseToken);
        } else {
            listener.onFail(GoogleBillingTag.COMSUME, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }
}
