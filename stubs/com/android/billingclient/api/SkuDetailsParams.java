// Stand-in for the billing library's SkuDetailsParams: the products to ask about.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only the product list; setType keeps nothing, unlike the library's builder, which records
 * the type.
 */
public class SkuDetailsParams {
    private List<String> mSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkus;
    }

    public static final class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
