package com.android.billingclient.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store behind the Play Billing library (not rebuilt here). Its catalogue is
 * the Play Console's part, filled with addProduct. It answers every purchase flow unpaid
 * (USER_CANCELED); only a test's own call to setPaying(true) lets it pay.
 */
public class PlayStore {
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static boolean paying = false;
    /** Counts the store's starts; a client is ready while it is connected to the current one. */
    static int generation = 0;

    public static void addProduct(String sku, String type, String price, String title, String description, String priceCurrencyCode) {
        catalogue.put(sku, new SkuDetails(sku, type, price, title, description, priceCurrencyCode));
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Starts the store afresh: empty catalogue, nothing owned, unpaid, every client disconnected. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        paying = false;
        generation++;
    }
}
