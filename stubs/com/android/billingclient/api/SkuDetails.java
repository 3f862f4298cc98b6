// Stand-in for the Play Billing library's product details (not rebuilt): the asked product id; Play's price is not known here.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always null here, where the library gives Play's formatted price.
     */
    public String getPrice() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }

    public String getDescription() {
        return sku;
    }

    public String getIconUrl() {
        return null;
    }
}
