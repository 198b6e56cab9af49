/*
 * Wraps one Play Billing client behind a shared instance. Product and subscription ids are
 * registered first; build then creates the client once and connects. Every query, purchase or
 * consume goes through startConnection, which returns true only when the client is already ready.
 * When the client is not ready, startConnection starts an asynchronous connection and returns
 * false, so the caller's work is skipped; after a successful setup the connection callback reruns
 * queryInventory and queryPurchases. Results and failures travel outward through the
 * MufGoogleBillingListener, and a GoogleBillingTag tells which operation failed.
 */
package com.weltara.iab;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager{

    /**
     * Created once in build and kept afterwards; the billing operations check it for null and
     * return or report an error when build has not run.
     */
    private BillingClient mBillingClient;
    private MufPurchasesListener mMufPurchasesListener;

    /**
     * Registered ids, kept free of duplicates; queryInventory sends each non-empty list as one
     * details request, in-app or subscription.
     */
    List<String> mSkuList;
    List<String> mSubscriptionList;


    /**
     * Returns false while no client exists; the feature query is asked a second time only to log
     * its code.
     */
    public boolean isSubscriptionSupport()
    {
        boolean ret = false;
        if(mBillingClient != null)
        {
            ret = (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK);
            Log.d("PaymentManager", "isSubscriptionSupport() =" + ret + " code ="+mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode());
        }

        return ret;
    }

    private BillingClient.Builder builder;
    /**
     * Created eagerly when the class loads, and also serves as the lock object in build.
     */
    private static final GoogleBillingManager Instance = new GoogleBillingManager();
    MufGoogleBillingListener mMufGoogleBillingListener;
    public static GoogleBillingManager getInstance() {
        return Instance;
    }
    public MufGoogleBillingListener getMufGoogleBillingListener() {
        return mMufGoogleBillingListener;
    }

    public GoogleBillingManager()
    {
        builder = null;
        mMufGoogleBillingListener = null;
        mSkuList = new ArrayList<>();
        mSubscriptionList = new ArrayList<>();
        mMufPurchasesListener = new MufPurchasesListener();
    }

    /**
     * A linear scan with compareTo skips an id equal to one already present, so registering an id
     * twice leaves one entry.
     */
    public void AddSku(String sku)
    {
        for(String s : mSkuList)
        {
            if(s.compareTo(sku) == 0)
            {
                return;
            }
        }
        mSkuList.add(sku);
    }
    public void AddSubscription(String sub)
    {
        for(String s : mSubscriptionList)
        {
            if(s.compareTo(sub) == 0)
            {
                return;
            }
        }
        mSubscriptionList.add(sub);
    }


    /**
     * An id registered only through AddSku gives false here.
     */
    public boolean IsSubscription(String sub)
    {
        for(String s : mSubscriptionList)
        {
            if(s.compareTo(sub) == 0)
            {
                return true;
            }
        }
        return false;
    }

    public GoogleBillingManager SetMufGoogleBillingListener(MufGoogleBillingListener mufGoogleBillingListener)
    {
        mMufGoogleBillingListener = mufGoogleBillingListener;
        return this;
    }

    /**
     * Should follow the Add calls and SetMufGoogleBillingListener so that the queries it triggers
     * cover the registered ids and report to the listener. The double check on Instance keeps two
     * callers from both creating the client; later calls reuse it and only reconnect or requery.
     */
    public GoogleBillingManager build(Activity activity)
    {

        if(mBillingClient == null)
        {
            synchronized(Instance)
            {
                if(mBillingClient == null)
                {
                    builder = BillingClient.newBuilder(activity);
                    mBillingClient = builder.setListener(mMufPurchasesListener).enablePendingPurchases().build();
                }
                else
                {
                    builder.setListener(mMufPurchasesListener);
                }
            }
        }
        else
        {
            builder.setListener(mMufPurchasesListener);
        }


        // If the client is already connected the queries run at once; otherwise startConnection
        // returns false and the setup callback runs the same two queries once connected.
        synchronized(Instance)
        {
            if (Instance.startConnection()) {
                queryInventory();
                queryPurchases();
            }

        }
        return Instance;
    }

    /**
     * Skipped while not connected; the connection that executeServiceRequest starts calls
     * queryInventory again from onBillingSetupFinished. Both requests share one listener object.
     */
    public void queryInventory() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                //開始查詢商品
                if(mBillingClient == null)
                {
                    if(mMufGoogleBillingListener != null)
                    {
                        mMufGoogleBillingListener.onError(GoogleBillingTag.QUERY, "mBillingClient is nil");
                    }

                    return;
                }

                MufSkuDetailListener listener = new MufSkuDetailListener(); //響應監聽

                if(!mSkuList.isEmpty()) {
                    SkuDetailsParams.Builder detail = SkuDetailsParams.newBuilder();
                    detail.setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(detail.build(), listener);
                }

                if(!mSubscriptionList.isEmpty()) {
                    SkuDetailsParams.Builder subs = SkuDetailsParams.newBuilder();
                    subs.setSkusList(mSubscriptionList).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(subs.build(), listener);
                }
            }
        });
    }

    /**
     * Runs the request synchronously only when the client is ready; otherwise the request is
     * dropped, not queued, and the setup callback redoes the work.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (startConnection()) {
            runnable.run();
        }
    }

    /**
     * Reports each owned in-app purchase to the listener as onPurchaseSuccess, one call per
     * purchase; subscriptions are not queried here.
     */
    public void queryPurchases() {
        List<Purchase> list = queryPurchases(BillingClient.SkuType.INAPP);
        if(list == null)
        {
            return;
        }
        for(Purchase p : list)
        {
            if(mMufGoogleBillingListener != null)
            {
                mMufGoogleBillingListener.onPurchaseSuccess(p);
            }
        }
    }

    /**
     * Returns null when there is no client, when the client is not ready (a connection is started
     * instead), or when the response code is not OK.
     */
    private List<Purchase> queryPurchases(String type) {

        if(mBillingClient == null)
        {
            return null;
        }
        if(!mBillingClient.isReady())
        {
            startConnection();
        }
        else
        {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(type);
            if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                return result.getPurchasesList();
            }
        }


        return null;
    }

    /**
     * Callers treat false as "not yet": they either skip their work or report "not connected".
     */
    private boolean startConnection() {

        if(mBillingClient == null)
            return false;
        Log.i("Java","startConnection");
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    if(mMufGoogleBillingListener != null){
                        mMufGoogleBillingListener.onBillingServiceDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//OK使用
                        if(mMufGoogleBillingListener != null){
                            mMufGoogleBillingListener.onSetupSuccess();
                        }
                        Log.i("Java","billi setup success");
                        queryInventory();
                        queryPurchases();
                    }
                    else{
                        if(mMufGoogleBillingListener != null){
                            mMufGoogleBillingListener.onSetupFailed(billingResult.getDebugMessage());
                        }
                    }
                }
                
            });
            return false;
        }
        return true;
    }

    /**
     * A null purchase is ignored without a report. When the client is not ready, a connection is
     * started and a COMSUME error is reported, so the caller must retry after setup.
     */
    public void comsumeProduct(Purchase purchase)
    {
        if(purchase == null)
        {
            return;
        }

        if(mBillingClient == null)
        {
            if(mMufGoogleBillingListener!=null)
            {
                mMufGoogleBillingListener.onError(GoogleBillingTag.COMSUME, "BillingClient is nil");
            }
            return;
        }
        if(startConnection())
        {
            Log.e("Native", "Start consume:" + purchase.getSku());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            mBillingClient.consumeAsync(consumeParams, new MufConsumeProductListener());
        }
        else
        {
            if(mMufGoogleBillingListener!=null)
            {
                mMufGoogleBillingListener.onError(GoogleBillingTag.COMSUME, "BillingClient is not connected");
            }
        }

    }

    /**
     * Failures are reported through the listener as PURCHASE errors; a null appExtraInfo throws at
     * its length check.
     */
    public void purchase(Activity activity, SkuDetails skuDetails, String appExtraInfo)
    {
        if(mBillingClient == null)
        {
            if(mMufGoogleBillingListener!=null)
            {
                mMufGoogleBillingListener.onError(GoogleBillingTag.PURCHASE, "BillingClient is nil");
            }
            return;
        }
        if(startConnection()) {

            String obfuscatedAccountId = "";   // maxLength:64
            String obfuscatedProfileId = "";   // maxLength:64

            if(appExtraInfo.length() >= 120)//out of limit, give up.
            {
                appExtraInfo = "";
            }
            else if(appExtraInfo.length() >= 64)// split across account id and profile id
            {
                obfuscatedAccountId = appExtraInfo.substring(0, 60);
                // The length is below 120 here, so length-60 is below 60 and the end index is just
                // the length. Example: a 100-char string gives chars 0-59 as the account id and
                // chars 60-99 as the profile id; a 64-char string leaves a 4-char profile id.
                obfuscatedProfileId = appExtraInfo.substring(60, ((appExtraInfo.length()-60>=60)?60:(appExtraInfo.length()-60)) + 60);
            }
            else // fits in the account id alone
            {
                obfuscatedAccountId = appExtraInfo;
            }

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(obfuscatedProfileId)
                    .build();
            mBillingClient.launchBillingFlow(activity, flowParams);
        }
        else
        {
            if(mMufGoogleBillingListener!=null)
            {
                mMufGoogleBillingListener.onError(GoogleBillingTag.PURCHASE, "BillingClient is not connected");
            }
        }

    }



    /**
     * InAppPurchaseManager.onFail maps each of these tags to its own failure event code.
     */
    public enum GoogleBillingTag
    {
        QUERY("query"),
        PURCHASE("purchase"),
        SETUP("setup"),
        COMSUME("comsume");

        GoogleBillingTag(String TAG)
        {
            this.TAG = TAG;
        }

        public String TAG;
    }
}
