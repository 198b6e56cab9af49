/*
 * Robolectric tests of InAppPurchaseManager's static IAB_ entry points against the fake PlayStore,
 * checked through the events ShadowInAppPurchaseManager records where native code would receive
 * them. Each event has a tag for the step and its outcome, a sub-tag and a text, and the tests pin
 * which tag each setup, query, purchase, consume or failure produces. setUp resets the store and
 * clears recorded events so tests do not see each other's products or results. events() must be
 * called after each step so the billing callbacks run on the main looper.
 */
package com.weltara.iab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.renrolin.mymainactivity.MyMainActivity;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;
import com.weltara.iab.ShadowInAppPurchaseManager.Event;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInAppPurchaseManager.class)
public class InAppPurchaseManagerTest {

    private MyMainActivity activity;

    @Before
    public void setUp() {
        // PlayStore state is static, so products and the paying flag left by earlier tests are
        // cleared here.
        PlayStore.reset();
        activity = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // Cleared after the activity is built, so anything recorded during its setup is not
        // counted.
        ShadowInAppPurchaseManager.events.clear();
    }

    /** Lets the billing callbacks run, then hands over the events that reached native code. */
    private static List<Event> events() {
        shadowOf(getMainLooper()).idle();
        List<Event> events = new ArrayList<>(ShadowInAppPurchaseManager.events);
        ShadowInAppPurchaseManager.events.clear();
        return events;
    }

    /**
     * Compares through toString, whose form is tag / sub-tag / text.
     */
    private static void assertEvent(int tag, int subTag, String text, Event event) {
        assertEquals(tag + " / " + subTag + " / " + text, event.toString());
    }

    /** Registers the product, sells it in the store and connects, up to the query's 200. */
    private static void initWith(String sku) {
        PlayStore.addProduct(sku, BillingClient.SkuType.INAPP, "$0.99", "Title " + sku, "Desc " + sku, "USD");
        InAppPurchaseManager.IAB_addSku(sku);
        InAppPurchaseManager.IAB_init("", "");
        // Discards the setup and query events, so the next events() call sees only the step under
        // test.
        events();
    }

    @Test
    public void initConnectsAndQueriesRegisteredProducts() throws Exception {
        PlayStore.addProduct("coins", BillingClient.SkuType.INAPP, "$1.99", "Coins", "A bag of coins", "USD");
        PlayStore.addProduct("vip", BillingClient.SkuType.SUBS, "$4.99", "VIP", "Monthly VIP", "USD");
        InAppPurchaseManager.IAB_addSku("coins");
        // An id the store does not sell is left out of the query result, so the in-app list has a
        // single entry.
        InAppPurchaseManager.IAB_addSku("not-in-store");
        InAppPurchaseManager.IAB_AddSubscription("vip");
        InAppPurchaseManager.IAB_init("", "");

        List<Event> events = events();
        // The first event, 100 with sub-tag 0, is the setup success. It is followed by one query
        // result for in-app ids and one for subscriptions.
        assertEvent(100, 0, "", events.get(0));
        JSONArray inapp = new JSONObject(events.get(1).text).getJSONArray("skus");
        assertEquals(1, inapp.length());
        JSONObject coins = inapp.getJSONObject(0);
        assertEquals("coins", coins.getString("sku"));
        assertEquals("$1.99", coins.getString("price"));
        assertEquals("Coins", coins.getString("title"));
        assertEquals("A bag of coins", coins.getString("desc"));
        assertEquals("USD", coins.getString("currencyCode"));
        assertEquals("vip", new JSONObject(events.get(2).text).getJSONArray("skus").getJSONObject(0).getString("sku"));
        // Exactly three events: setup and the two queries.
        assertEquals(3, events.size());

        InAppPurchaseManager.IAB_queryInventory();
        // A later IAB_queryInventory again reports its result as 200.
        assertEquals(200, events().get(0).tag);
    }

    @Test
    public void purchaseIsUnpaidUntilStorePaysThenOwned() throws Exception {
        initWith("gems");
        InAppPurchaseManager.IAB_purchaseProduct("gems", "payload");
        // Before setPaying(true), the store answers USER_CANCELED, reported as -300 with that code
        // and "response code 1".
        assertEvent(-300, BillingClient.BillingResponseCode.USER_CANCELED, "response code 1", events().get(0));

        PlayStore.setPaying(true);
        // A 100-character payload must come back whole in the purchase JSON.
        String payload = "p".repeat(50) + "q".repeat(50);
        InAppPurchaseManager.IAB_purchaseProduct("gems", payload);
        Event bought = events().get(0);
        assertEquals(300, bought.tag);
        JSONObject purchase = new JSONObject(bought.text);
        assertEquals("gems", purchase.getString("sku"));
        assertEquals(payload, purchase.getString("developerPayload"));

        InAppPurchaseManager.IAB_purchaseProduct("gems", payload);
        // Buying the same unconsumed product again is refused as -300 / -3, with the id as text.
        assertEvent(-300, -3, "gems", events().get(0));
    }

    @Test
    public void consumeProductFreesThePurchase() {
        initWith("potion");
        PlayStore.setPaying(true);
        InAppPurchaseManager.IAB_purchaseProduct("potion", "");
        events();

        InAppPurchaseManager.IAB_consumeProduct("potion");
        // Consuming reports 400. A second consume of the same id, with nothing left to consume,
        // gives -400 / -1.
        assertEvent(400, 0, "potion", events().get(0));
        InAppPurchaseManager.IAB_consumeProduct("potion");
        assertEvent(-400, -1, "potion", events().get(0));
    }

    @Test
    public void purchaseChecksTheIdFirst() {
        // The id is checked before purchase: an unregistered id fails as -1, and a registered id
        // without queried details (no init) fails as -2.
        InAppPurchaseManager.IAB_purchaseProduct("unknown", "");
        assertEvent(-300, -1, "unknown", events().get(0));

        InAppPurchaseManager.IAB_addSku("no-details-yet");
        InAppPurchaseManager.IAB_purchaseProduct("no-details-yet", "");
        assertEvent(-300, -2, "no-details-yet", events().get(0));
    }

    @Test
    public void failuresMapToTheirEvents() {
        InAppPurchaseManager manager = InAppPurchaseManager.instance();
        // Failures map to negative step tags that keep their code: QUERY gives -200, PURCHASE -300
        // and SETUP -100. onError on COMSUME gives -400 with sub-tag 0, and setup failure and
        // disconnection both give -100 / 0.
        manager.onFail(GoogleBillingTag.QUERY, 6, "query");
        manager.onFail(GoogleBillingTag.PURCHASE, 6, "purchase");
        manager.onFail(GoogleBillingTag.SETUP, 3, "setup");
        manager.onError(GoogleBillingTag.COMSUME, "consume");
        manager.onSetupFailed("unavailable");
        manager.onBillingServiceDisconnected();

        List<Event> events = events();
        assertEvent(-200, 6, "query", events.get(0));
        assertEvent(-300, 6, "purchase", events.get(1));
        assertEvent(-100, 3, "setup", events.get(2));
        assertEvent(-400, 0, "consume", events.get(3));
        assertEvent(-100, 0, "unavailable", events.get(4));
        assertEvent(-100, 0, "Service Disconnected", events.get(5));
    }

    @Test
    public void subscriptionSupportIsLogged() {
        initWith("shield");
        InAppPurchaseManager.IAB_IsSubscriptionSupport();
        // The result goes only to the log, under the tag PaymentManager.
        assertTrue(ShadowLog.getLogsForTag("PaymentManager").get(0).msg.startsWith("isSubscriptionSupport() =true"));
    }

    @Test
    public void debugModeAndPlayStoreVersionAreKept() {
        InAppPurchaseManager.IAB_setDebugMode(true);
        assertTrue(InAppPurchaseManager.isDebugMode);

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 83;
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        InAppPurchaseManager.GetGooglePlayVersion();
        // The version is held in a private static long, read here by reflection.
        assertEquals(83L, (long) ReflectionHelpers.getStaticField(InAppPurchaseManager.class, "mGooglePlayStoreVersion"));
    }
}
