/*
 * Abstract sink for billing outcomes. The response listeners fetch the one registered with
 * GoogleBillingManager and call the success method for their step or onFail with the step's tag.
 */
package com.weltara.iab;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;

import java.util.List;

/**
 * Receives every billing result that GoogleBillingManager and its response listeners hand on.
 */
public abstract class MufGoogleBillingListener {

    public abstract void onQuerySuccess(List<SkuDetails> skuDetailsList);

    public abstract void onPurchaseSuccess(Purchase p);

    public abstract void onSetupSuccess();

    public abstract void onSetupFailed(String reason);

    public abstract void onBillingServiceDisconnected();

    public abstract void onConsumeSuccess(String PurchaseToken);

    /**
     * onFail carries the billing response code; onError carries only a message.
     */
    public abstract void onFail(GoogleBillingTag tag, int errorCode, String debugMessage);

    public abstract void onError(GoogleBillingTag tag, String errMsg);
}
