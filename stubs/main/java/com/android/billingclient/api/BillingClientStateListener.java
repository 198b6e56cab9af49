package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library 3.x (not served; 4.x and later dropped Purchase.getSku):
 * told when the connection to the store is set up or lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * The stub client never calls this.
     */
    void onBillingServiceDisconnected();
}
