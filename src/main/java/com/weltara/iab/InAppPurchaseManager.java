/*
 * Bridges native code and GoogleBillingManager. Static IAB_ entry points hand their work to the UI
 * thread through ActivityUtil, and this class, registered as the billing listener, turns the
 * callbacks into native events made of an event code, a sub-code and a text. Two static maps carry
 * state between calls: mStaticSkus holds every registered id and, once a query returns, its
 * SkuDetails, while mStaticPurchase holds the known purchase for each id until it is consumed.
 * IAB_init builds and connects the client, and an id added after it is queried only on a later
 * IAB_queryInventory or reconnection.
 */
package com.weltara.iab;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.weltara.iab.GoogleBillingManager.GoogleBillingTag;
import com.weltara.sdk.tools.ActivityUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppPurchaseManager  extends MufGoogleBillingListener {

    //IAB
    private static final int AppStore_Event_BillingSupported = 100;
    /**
     * Event codes come in pairs, positive for success and the matching negative for failure; the
     * small negative values below are sub-codes sent alongside a failure event.
     */
    private static final int AppStore_Event_BillingNotSupported = -100;
    private static final int AppStore_Event_QueryInventorySucceeded = 200;
    private static final int AppStore_Event_QueryInventoryFailed = -200;

    private static final int AppStore_Event_PurchaseSucceeded = 300;
    private static final int AppStore_Event_PurchaseFailed = -300;
    private static final int AppStore_Event_PurchaseFailed_No_Such_SKU = -1;
    private static final int AppStore_Event_PurchaseFailed_SKU_Is_Nil = -2;
    private static final int AppStore_Event_PurchaseFailed_Already_Have = -3;
    private static final int AppStore_Event_PurchaseFailed_Store_Too_Old = -4;

    private static final int AppStore_Event_ConsumePurchaseSucceeded = 400;
    private static final int AppStore_Event_ConsumePurchaseFailed = -400;
    private static final int AppStore_Event_ConsumePurchaseFailed_No_Such_Purchase = -1;

    /**
     * Sent as the event code, not a sub-code, when scheduling work fails; it shares the value -1
     * with two sub-codes, so the argument position tells them apart.
     */
    private static final int AppStore_Event_Exception = -1;

    /**
     * Maps a registered id to its SkuDetails. A null value means the id is registered but its
     * details have not arrived yet; subscriptions are stored here too.
     */
    private static HashMap<String, SkuDetails> mStaticSkus = new HashMap<>();
    /**
     * Filled by onPurchaseSuccess and cleared by onConsumeSuccess; holds at most one purchase per
     * id.
     */
    private static HashMap<String, Purchase> mStaticPurchase = new HashMap<>();
    public static boolean isDebugMode = false;
    /**
     * Play Store versionCode, or -1 until GetGooglePlayVersion has read it.
     */
    private static long mGooglePlayStoreVersion = -1;




    public static void nativeInAppPurchaseEvent_Java(final int eventTag, final int eventSubTag, final String eventDesc)
    {
        // deliver the event to native code on the UI thread
        ActivityUtil.runTaskOnUIThread(new Runnable(){
            public void run()
            {
                nativeInAppPurchaseEvent(eventTag, eventSubTag, eventDesc);
            }
        });
    }

    private static native void nativeInAppPurchaseEvent(int eventTag, int eventSubTag, String eventDesc);



    //get Google Play version
    public static void GetGooglePlayVersion() {
        // If the Play Store package is not installed, the exception is printed and the previous
        // version value stays.
        try {
            PackageInfo packageInfo = InAppPurchaseManager.instance().getCurrentActivity().getPackageManager().getPackageInfo("com.android.vending", 0);
            mGooglePlayStoreVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void IAB_setDebugMode(boolean mode)
    {
        isDebugMode = mode;
    }
    public static void IAB_init(String params1,String params2)
    {
        try {
            // The version is read before build on the same UI task. Here and in the other
            // scheduling entry points, only exceptions escaping the runTaskOnUIThread call reach
            // the catch; they are sent as code -1 with the message, or with a fixed text when the
            // message is null.
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                public void run() {
                    GetGooglePlayVersion();
                    GoogleBillingManager.getInstance().SetMufGoogleBillingListener(InAppPurchaseManager.instance()).build(InAppPurchaseManager.instance().getCurrentActivity());
                }
            });
        }catch (Throwable e) {
            if(e.getMessage() != null) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, e.getMessage());
            } else {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, "IAB_init unkown error");
            }
        }
    }


    public static void IAB_addSku(final String sku)
    {
        try{
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                public void run() {
                    // A repeated id is ignored. The null placeholder marks the id as registered,
                    // so IAB_purchaseProduct can tell an unknown id from one whose details are
                    // still pending.
                    if(mStaticSkus.containsKey(sku))
                    {
                        return;
                    }
                    mStaticSkus.put(sku, null);
                    GoogleBillingManager.getInstance().AddSku(sku);
                }
            });
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, e.getMessage());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, "IAB_addSku unkown error");
            }
        }
    }
    //現ignore
    public static void IAB_IsSubscriptionSupport()
    {
        try {
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                public void run() {
                    GoogleBillingManager.getInstance().isSubscriptionSupport();
                }
            });
        }catch (Throwable e) {
            if(e.getMessage() != null) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, e.getMessage());
            } else {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, "IAB_IsSubscriptionSupport unkown error");
            }
        }

    }
    public static void IAB_AddSubscription(final String sub)
    {
        try{
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                public void run() {
                    // Checks the same map as IAB_addSku, so an id already added as an in-app
                    // product is not also registered as a subscription.
                    if(mStaticSkus.containsKey(sub))
                    {
                        return;
                    }
                    mStaticSkus.put(sub, null);
                    GoogleBillingManager.getInstance().AddSubscription(sub);
                }
            });
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, e.getMessage());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, "IAB_AddSubscription unkown error");
            }
        }
    }
    public static void IAB_queryInventory()
    {

        try{
            ActivityUtil.runTaskOnUIThread(new Runnable() {
                public void run() {
                    GoogleBillingManager.getInstance().queryInventory();
                }
            });
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, e.getMessage());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_Exception, 0, "IAB_addSku unkown error");
            }
        }
    }

    /**
     * Runs on the calling thread, unlike the scheduling entry points. The checks run in order:
     * already owned (skipped for subscriptions), then unregistered id, then details not yet
     * queried. Each failure sends a -300 event with its sub-code and the id as text.
     */
    public static void IAB_purchaseProduct(final String sku, final String developerPayLoad)
    {
        try{
            if(GoogleBillingManager.getInstance().IsSubscription(sku)) {
                GetGooglePlayVersion();
            }
            if (mStaticPurchase.containsKey(sku) && !GoogleBillingManager.getInstance().IsSubscription(sku)) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, AppStore_Event_PurchaseFailed_Already_Have, sku);
                return;
            }

            if (!mStaticSkus.containsKey(sku)) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, AppStore_Event_PurchaseFailed_No_Such_SKU, sku);
                return;
            }

            SkuDetails skuDetails = mStaticSkus.get(sku);
            if (skuDetails == null) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, AppStore_Event_PurchaseFailed_SKU_Is_Nil, sku);
                return;
            }
            GoogleBillingManager.getInstance().purchase(InAppPurchaseManager.instance().getCurrentActivity() ,skuDetails, developerPayLoad);
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, 0, e.toString());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, 0, "IAB_purchaseProduct exception");
            }
        }

    }


    /**
     * Looks up the Purchase saved by onPurchaseSuccess; an unknown id gives sub-code -1. Success
     * is reported from onConsumeSuccess, which also forgets the purchase.
     */
    public static void IAB_consumeProduct(final String sku)
    {
        try {
            if (!mStaticPurchase.containsKey(sku)) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseFailed, AppStore_Event_ConsumePurchaseFailed_No_Such_Purchase, sku);
                return;
            }

            Purchase sp = mStaticPurchase.get(sku);
            if (sp == null) {
                nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseFailed, 0, sku + " Purchase is nil");
                return;
            }
            GoogleBillingManager.getInstance().comsumeProduct(sp);
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseFailed, 0, e.toString());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseFailed, 0, "IAB_consumeProduct exception");
            }
        }

    }
    private static InAppPurchaseManager _instance = null;

    /**
     * Creates the single listener instance on first use; IAB_init and the purchase path both
     * obtain it here.
     */
    public static InAppPurchaseManager instance() {

        if (_instance == null)
            _instance = new InAppPurchaseManager();

        return _instance;
    }
    public Activity getCurrentActivity()
    {
        return ActivityUtil.getInstance().getCurrentActivity();
    }



    /**
     * Stores each returned SkuDetails over its placeholder, which makes the id purchasable. Each
     * call sends one 200 event whose text is a JSON object with a skus array of entries holding
     * sku, price, title, desc and currencyCode. A null list throws inside the try and becomes a
     * -200 event.
     */
    @Override
    public void onQuerySuccess(List<SkuDetails> skuDetailsList)
    {
        try
        {
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            for (SkuDetails skuDetails : skuDetailsList) {

                mStaticSkus.put(skuDetails.getSku(), skuDetails);

                JSONObject json = new JSONObject();
                json.put("sku", skuDetails.getSku());
                json.put("price", skuDetails.getPrice());
                json.put("title", skuDetails.getTitle());
                json.put("desc", skuDetails.getDescription());
                json.put("currencyCode", skuDetails.getPriceCurrencyCode());
                array.put(json);
            }
            result.put("skus", array);
            nativeInAppPurchaseEvent_Java(AppStore_Event_QueryInventorySucceeded, 0, result.toString());
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_QueryInventoryFailed, 0, e.toString());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_QueryInventoryFailed, 0, "onPurchaseSuccess exception");
            }
        }

    }

    @Override
    public void onPurchaseSuccess(Purchase p)
    {
        try
        {
            // A purchase already known for the id is not reported again, so the queryPurchases run
            // after each connection does not repeat events for purchases still held.
            if(mStaticPurchase.containsKey(p.getSku()))
            {
                return;
            }
            mStaticPurchase.put(p.getSku(), p);//save the purchase detail.

            JSONObject result = new JSONObject();
            result.put("signature", p.getSignature());
            result.put("sku", p.getSku());
            result.put("timeStamp",p.getPurchaseTime());
            result.put("originalJson", p.getOriginalJson());
            String obfuscatedAccountId = (p.getAccountIdentifiers()!=null)?p.getAccountIdentifiers().getObfuscatedAccountId():"";
            String obfuscatedProfileId = (p.getAccountIdentifiers()!=null)?p.getAccountIdentifiers().getObfuscatedProfileId():"";
            // Rejoins the two ids that purchase split the payload into; a 100-char payload comes
            // back as 60 plus 40 chars, which restores the original string. Without account
            // identifiers the payload is empty.
            result.put("developerPayload", obfuscatedAccountId+obfuscatedProfileId);


            nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseSucceeded, 0, result.toString());
        }catch (Throwable e)
        {
            if(e.getMessage() != null)
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, 0, e.toString());
            }
            else
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, 0, "onPurchaseSuccess exception");
            }
        }

    }

    @Override
    public void onSetupSuccess()
    {
        nativeInAppPurchaseEvent_Java(AppStore_Event_BillingSupported, 0, "");
    }
    /**
     * Setup failure and disconnection both send -100 and differ only in the text.
     */
    @Override
    public void onSetupFailed(String reason)
    {
        nativeInAppPurchaseEvent_Java(AppStore_Event_BillingNotSupported, 0, reason);
    }
    @Override
    public void onBillingServiceDisconnected()
    {
        nativeInAppPurchaseEvent_Java(AppStore_Event_BillingNotSupported, 0, "Service Disconnected");
    }
    /**
     * The purchase is found by token because the callback gives only the token; an unmatched or
     * null token sends no event.
     */
    @Override
    public void onConsumeSuccess(String PurchaseToken)
    {
        for(Purchase p : mStaticPurchase.values())
        {
            if(PurchaseToken != null && PurchaseToken.equals(p.getPurchaseToken()))
            {
                nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseSucceeded,0,p.getSku());
                mStaticPurchase.remove(p.getSku());
                // Returns right after removing, so the loop never continues over the map it just
                // changed.
                return;
            }
        }
    }

    /**
     * The error code becomes the sub-code of the failure event for the tag's operation; a null tag
     * sends nothing.
     */
    @Override
    public void onFail(GoogleBillingTag tag, int errorCode, String debugMessage)
    {
        if(tag == GoogleBillingTag.QUERY)
        {
            nativeInAppPurchaseEvent_Java(AppStore_Event_QueryInventoryFailed, errorCode, debugMessage);
        }
        else if(tag == GoogleBillingTag.PURCHASE)
        {
            nativeInAppPurchaseEvent_Java(AppStore_Event_PurchaseFailed, errorCode, debugMessage);
        }
        else if(tag == GoogleBillingTag.SETUP)
        {
            nativeInAppPurchaseEvent_Java(AppStore_Event_BillingNotSupported, errorCode, debugMessage);
        }
        else if(tag == GoogleBillingTag.COMSUME)
        {
            nativeInAppPurchaseEvent_Java(AppStore_Event_ConsumePurchaseFailed, errorCode, debugMessage);
        }
    }


    /**
     * Errors without a billing response code are sent with sub-code 0.
     */
    @Override
    public void onError(GoogleBillingTag tag, String errMsg)
    {
        onFail(tag, 0, errMsg);
    }

}
