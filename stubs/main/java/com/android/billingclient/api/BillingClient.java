// Stand-in for the Play Billing Library 2.x (no registry here serves it): a plain store with only
// the members the billing addon calls. Unpaid: it holds no purchase for the user unless test code
// puts a signed one in heldPurchases, and every purchase flow ends as cancelled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks here run on the caller's thread before each method returns, while the library answers
 * only once the Play service replies; onBillingServiceDisconnected is never called here.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The purchases the store holds for the user, whichever client asks. */
    static final List<Purchase> heldPurchases = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's build() rejects a builder on which this was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "Connected"));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.skus) {
            skuDetailsList.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), skuDetailsList);
    }

    /**
     * The skuType is ignored: every held purchase comes back, whatever its type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>(heldPurchases));
    }

    /** The flow starts and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        Log.i("BillingClient", "Purchase flow for " + params.skuDetails.getSku() + ": nothing is paid here");
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid"), null);
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!connected) {
            responseListener.onConsumeResponse(disconnected(), params.purchaseToken);
        } else if (heldPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))) {
            responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
        } else {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase"), params.purchaseToken);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
