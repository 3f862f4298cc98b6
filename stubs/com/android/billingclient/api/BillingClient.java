// Stand-in for the Play Billing library's client (not rebuilt): connects, details each asked product, and a launched flow ends unpaid unless a test set a purchase with setPendingPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // Play's side: a purchase a test completes in the next flow, tokens owned and not yet consumed.
    private static Purchase pendingPurchase;
    private static final Set<String> ownedTokens = new HashSet<>();

    /** Test hook: the next launched flow is paid, delivering this purchase once. */
    public static synchronized void setPendingPurchase(String purchaseToken, String orderId) {
        pendingPurchase = new Purchase(purchaseToken, orderId, null);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK on the main thread without binding to any service, and never calls
     * onBillingServiceDisconnected, unlike the library.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Every asked id gets details, whatever the type and even if no such product exists, where
     * Play returns only products it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!connected) {
            post(responseListener, new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        post(responseListener, new BillingResult(BillingResponseCode.OK, ""), details);
    }

    private void post(final SkuDetailsResponseListener responseListener, final BillingResult result, final List<SkuDetails> details) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /**
     * Shows no purchase screen and ignores the activity; the outcome comes only from
     * setPendingPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no product details");
        }
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = pendingPurchase == null ? null
                    : new Purchase(pendingPurchase.getPurchaseToken(), pendingPurchase.getOrderId(), params.skuDetails.getSku());
            pendingPurchase = null;
            if (purchase != null) {
                ownedTokens.add(purchase.getPurchaseToken());
            }
        }
        // The flow's outcome reaches the listener after the flow, on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Unlike the library, it does not check the connection first.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        synchronized (BillingClient.class) {
            result = ownedTokens.remove(token)
                    ? new BillingResult(BillingResponseCode.OK, "")
                    : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no unconsumed purchase with this token");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /**
         * Does nothing here, and build does not require it, unlike the library.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
