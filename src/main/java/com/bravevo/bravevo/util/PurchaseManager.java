/*
 * Connects to the billing service, and only once setup succeeds queries both the purchases already
 * owned and the product's details. launchPurchaseFlow does nothing until initializeBilling has
 * run, the connection is ready and a details response has stored mSkuDetails. Purchases restored
 * by the query and purchases from the flow pass through one handler, which sets the stored flag
 * that userPurchasedAllFacts reads. haltBillingClient ends the connection.
 */
package com.bravevo.bravevo.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Billing for the one product that unlocks the purchasable facts. Observers are notified with the
 * product's SkuDetails once they arrive, or with the BillingResult when connecting or querying
 * fails. A purchase reported by billing is recorded in preferences and completed through
 * PurchaseCompletionManager. Building one needs no looper; billing starts in initializeBilling.
 */
public class PurchaseManager extends Observable implements PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener {

    /**
     * The only product id this class asks details for, and the only one handlePurchases acts on.
     */
    private static final String ALL_FACTS_SKU = "all_facts";

    private final Activity mActivity;
    /**
     * Null until initializeBilling runs; every method that uses it either checks for null first or
     * is a callback that arrives after the connection starts.
     */
    private BillingClient mBillingClient;
    /**
     * Stays null until a successful details response, and launchPurchaseFlow refuses to start
     * without it.
     */
    private SkuDetails mSkuDetails;

    public PurchaseManager(Activity activity) {
        mActivity = activity;
    }

    public void initializeBilling() {
        // The listener is this object, so the outcome of a purchase flow arrives in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(this);
    }

    public boolean billingServiceConnected() {
        // Returns false, rather than throwing, when called before initializeBilling.
        return (mBillingClient != null) && mBillingClient.isReady();
    }

    public void launchPurchaseFlow() {
        // Both checks are needed: a ready connection with no details yet, or details with a
        // dropped connection, would leave nothing valid to launch.
        if (billingServiceConnected() && (mSkuDetails != null)) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetails).build();
            mBillingClient.launchBillingFlow(mActivity, params);
        } else {
            IALogger.logDebug("PurchaseManager.launchPurchaseFlow: billing not connected or product details unknown");
        }
    }

    public void haltBillingClient() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Reads the flag saved in preferences rather than asking billing, so the answer does not wait
     * for any query.
     */
    public boolean userPurchasedAllFacts() {
        return InconvenientPreferences.getSharedInstance(mActivity).getPurchaseSuccessful();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Both queries run asynchronously and may answer in either order. The purchases query
            // restores a purchase made earlier and does not depend on the details arriving.
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Collections.singletonList(ALL_FACTS_SKU))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            mBillingClient.querySkuDetailsAsync(params, this);
        } else {
            IALogger.logError("PurchaseManager: billing setup failed: " + result.getResponseCode());
            // Observers get a BillingResult here instead of SkuDetails, so each observer must
            // check the type of the argument.
            notifyChanged(result);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. After a disconnect, billingServiceConnected reports whatever isReady returns.
        IALogger.logDebug("PurchaseManager: billing service disconnected");
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        // A single id was requested, so only the first entry is used; an OK code with an empty
        // list still counts as a failure.
        if ((result.getResponseCode() == BillingClient.BillingResponseCode.OK) && (details != null) && !details.isEmpty()) {
            mSkuDetails = details.get(0);
            // The formatted price is cached so that getPurchasePrice can return it later without a
            // new query.
            InconvenientPreferences.getSharedInstance(mActivity).setPurchasePrice(mSkuDetails.getPrice());
            notifyChanged(mSkuDetails);
        } else {
            IALogger.logError("PurchaseManager: no product details: " + result.getResponseCode());
            notifyChanged(result);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // The result code is ignored; a failed query that passes a null list stops in
        // handlePurchases.
        handlePurchases(purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        IALogger.logDebug("PurchaseManager: purchase flow ended: " + result.getResponseCode());
        // A cancelled or failed flow passes null or no matching purchase, so nothing is recorded
        // for it.
        handlePurchases(purchases);
    }

    private void handlePurchases(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only the PURCHASED state counts, so a purchase that is still pending is not recorded
            // until a later update reports it as purchased.
            if (purchase.getSkus().contains(ALL_FACTS_SKU)
                    && (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {
                InconvenientPreferences.getSharedInstance(mActivity).setPurchaseSuccessful(true);
                PurchaseCompletionManager.instance.completePurchase();
            }
        }
    }

    private void notifyChanged(Object arg) {
        // Observable.notifyObservers does nothing unless the changed flag is set; it clears the
        // flag after notifying.
        setChanged();
        notifyObservers(arg);
    }
}
