// Stand-in for the billing library's BillingClient (not served by any registry here), with only
// the members PurchaseManager calls. It sells one price for every product and answers through
// its listeners later, on the main thread, as the library does. It answers unpaid: a purchase
// flow ends cancelled and nothing is owned, unless a test's own call to setPaidForTests says
// otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports OK only once startConnection's posted setup has run and until endConnection, and answers
 * every query on a later main-thread turn. A paid flow adds to a static owned list that all
 * clients share and that each query copies.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    static final String PRICE = "$1.99";

    private static boolean sPaid;
    private static final List<Purchase> sOwned = new ArrayList<>();

    /** For tests only: whether a purchase flow ends paid. Clears what was owned. */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
        sOwned.clear();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;
    private boolean mEnded;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, unlike the library, which uses it to reach the billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike the library, whose
     * connection to the Play billing service can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mEnded) {
                    mReady = true;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mEnded = true;
        mReady = false;
    }

    private BillingResult currentResult() {
        return new BillingResult(mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = currentResult();
        final List<SkuDetails> details = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, PRICE));
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = currentResult();
        final List<Purchase> owned = new ArrayList<>(sOwned);
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    /**
     * Shows no purchase screen, unlike the library; the outcome reaches the builder's listener on
     * a later main-thread turn.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = currentResult();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        final List<Purchase> purchases;
        final BillingResult outcome;
        if (sPaid) {
            Purchase purchase = new Purchase(params.getSkuDetails().getSku());
            sOwned.add(purchase);
            purchases = Collections.singletonList(purchase);
            outcome = result;
        } else {
            purchases = null;
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        mHandler.post(new Runnable() {
            public void run() {
                mListener.onPurchasesUpdated(outcome, purchases);
            }
        });
        return result;
    }
}
