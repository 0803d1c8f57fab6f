/* Stand-in for Play Billing's product query. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return params;
        }
    }

    public static final class Product {
        String id;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Product product = new Product();

            public Builder setProductId(String id) {
                product.id = id;
                return this;
            }

            /**
             * The type is dropped; Play Billing's build throws when it is missing.
             */
            public Builder setProductType(String type) {
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
