// Stand-in for the Play Billing library's purchase (not rebuilt): the token, order id and product of a completed flow.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;
    private final String orderId;
    private final String sku;

    Purchase(String purchaseToken, String orderId, String sku) {
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.sku = sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", sku=" + sku + ", purchaseToken=" + purchaseToken + "}";
    }
}
