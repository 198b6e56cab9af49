package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Billing library 3.x (not served; 4.x and later dropped Purchase.getSku):
 * a purchase that the store made, with a new token, the time and the flow's obfuscated ids. The
 * store signs nothing, so the signature is empty.
 */
public class Purchase {
    private final String sku;
    final String type;
    private final String purchaseToken;
    private final long purchaseTime;
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;

    Purchase(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        sku = skuDetails.getSku();
        type = skuDetails.type;
        purchaseToken = UUID.randomUUID().toString();
        purchaseTime = System.currentTimeMillis();
        accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
        // The JSON carries only these five keys, while the library's also holds the order id,
        // package name, purchase state and acknowledgement.
        Map<String, Object> json = new HashMap<>();
        json.put("productId", sku);
        json.put("purchaseToken", purchaseToken);
        json.put("purchaseTime", purchaseTime);
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        json.put("obfuscatedProfileId", obfuscatedProfileId);
        originalJson = new JSONObject(json).toString();
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
