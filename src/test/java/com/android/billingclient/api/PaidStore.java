package com.android.billingclient.api;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** Test code alone: makes the store hold paid purchases, signed with the test's own key pair. */
public class PaidStore {
    private final KeyPair keys;

    public PaidStore() throws Exception {
        BillingClient.heldPurchases.clear();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The app's key, as setBase64EncodedPublicKey takes it. */
    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A purchase of sku in the given state, signed with this store's key. */
    public Purchase signed(String sku, int purchaseState) throws Exception {
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"developerPayload\":\"\",\"purchaseState\":" + purchaseState + "}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    /** The user has paid for sku: the store holds the purchase. */
    public Purchase pay(String sku) throws Exception {
        Purchase purchase = signed(sku, Purchase.PurchaseState.PURCHASED);
        BillingClient.heldPurchases.add(purchase);
        return purchase;
    }

    public boolean holds(String sku) {
        for (Purchase purchase : BillingClient.heldPurchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
