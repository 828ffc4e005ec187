// Stand-in for the billing library's Purchase: the products bought and the purchase state.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(mSku));
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
