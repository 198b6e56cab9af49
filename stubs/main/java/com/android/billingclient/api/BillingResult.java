package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library 3.x (not served; 4.x and later dropped Purchase.getSku):
 * a response code with its debug message.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
