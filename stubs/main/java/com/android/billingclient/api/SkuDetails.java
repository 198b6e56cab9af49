package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing library 3.x (not served; 4.x and later dropped Purchase.getSku):
 * a product of the store's catalogue (see PlayStore.addProduct).
 */
public class SkuDetails {
    private final String sku;
    final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String priceCurrencyCode;

    /**
     * Built here from separate fields, while the library builds SkuDetails from the store's JSON
     * and also offers getType and getPriceAmountMicros.
     */
    SkuDetails(String sku, String type, String price, String title, String description, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
