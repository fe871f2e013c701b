/*
 * Stand-in for BillingProcessor of com.anjlab.android.iab.v3, the (forked) Google Play billing library.
 * Google Play is kept in memory: the store's catalogue (empty unless a test adds to it) and the products and
 * subscriptions the account owns. A purchase of a catalogue item opens Google Play's purchase page with
 * startActivityForResult; only its answer RESULT_OK (the user paying, played by a test) makes the item paid
 * and owned, any other answer ends in onBillingError. Only the members GoogleIAP calls, plus the test's
 * catalogue (addToStore, clearStore).
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();

        void onProductDetailsFilled(ArrayList<SkuDetails> productDetails);

        void onRestore();

        void onConsumePurchase();
    }

    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Google Play's side: the catalogue, the account's purchases and the key that signs them. GoogleIAP's calls
    // reach them one at a time (AsyncTask's serial executor, then the purchase page's answer).
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<>();
    private static KeyPair signingKey;

    private final String packageName;
    private final IBillingHandler handler;
    private SkuDetails pendingPurchase;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.packageName = context.getPackageName();
        this.handler = handler;
    }

    public static void addToStore(SkuDetails details) {
        catalogue.put(details.productId, details);
    }

    /** An empty store: no catalogue, nothing owned. */
    public static void clearStore() {
        catalogue.clear();
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    public void connect(Activity activity) {
        handler.onBillingInitialized();
    }

    /** The purchase page's answer no longer reaches this processor. */
    public void release() {
        pendingPurchase = null;
    }

    public void getPurchaseListingDetails(ArrayList<String> productIds) {
        handler.onProductDetailsFilled(listingDetails(productIds, false));
    }

    public void getSubscriptionListingDetails(ArrayList<String> productIds) {
        handler.onProductDetailsFilled(listingDetails(productIds, true));
    }

    private static ArrayList<SkuDetails> listingDetails(List<String> productIds, boolean subscriptions) {
        ArrayList<SkuDetails> found = new ArrayList<>();
        for (String productId : productIds) {
            SkuDetails details = catalogue.get(productId);
            if (details != null && details.isSubscription == subscriptions) {
                found.add(details);
            }
        }
        return found;
    }

    public void purchase(Activity activity, String productId) {
        openPurchasePage(activity, productId, false);
    }

    public void subscribe(Activity activity, String productId) {
        openPurchasePage(activity, productId, true);
    }

    private void openPurchasePage(Activity activity, String productId, boolean subscription) {
        SkuDetails details = catalogue.get(productId);
        if (details == null || details.isSubscription != subscription) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
            return;
        }
        pendingPurchase = details;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("productId", productId)
                .putExtra("type", subscription ? "subs" : "inapp"), PURCHASE_FLOW_REQUEST_CODE);
    }

    /** The purchase page's answer: RESULT_OK means the user paid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        SkuDetails details = pendingPurchase;
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE || details == null) {
            return false;
        }
        pendingPurchase = null;
        if (resultCode != Activity.RESULT_OK) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return true;
        }
        TransactionDetails transaction = newPurchase(details.productId);
        (details.isSubscription ? ownedSubscriptions : ownedProducts).put(details.productId, transaction);
        handler.onProductPurchased(details.productId, transaction);
        return true;
    }

    private TransactionDetails newPurchase(String productId) {
        PurchaseData data = new PurchaseData();
        data.orderId = "GPA." + UUID.randomUUID();
        data.packageName = packageName;
        data.productId = productId;
        data.quantity = 1;
        data.purchaseTime = new Date();
        data.purchaseState = PurchaseState.PurchasedSuccessfully;
        data.purchaseToken = UUID.randomUUID().toString();

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", data.orderId);
        json.put("packageName", data.packageName);
        json.put("productId", data.productId);
        json.put("quantity", data.quantity);
        json.put("purchaseTime", data.purchaseTime.getTime());
        json.put("purchaseState", data.purchaseState.ordinal());
        json.put("purchaseToken", data.purchaseToken);
        String responseData = new JSONObject(json).toString();
        return new TransactionDetails(new PurchaseInfo(responseData, sign(responseData), data));
    }

    private static String sign(String responseData) {
        try {
            if (signingKey == null) {
                signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(responseData.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumePurchase(String productId) {
        if (ownedProducts.remove(productId) == null) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null);
        } else {
            handler.onConsumePurchase();
        }
    }

    /** Acknowledges an owned purchase; Google Play answers an error for what the account doesn't own. */
    public void acknowledgeConsume(String productId) {
        if (!ownedProducts.containsKey(productId) && !ownedSubscriptions.containsKey(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null);
        }
    }

    public void loadOwnedPurchasesFromGoogle() {
        handler.onRestore();
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts.keySet());
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions.keySet());
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId) {
        return ownedProducts.get(productId);
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return ownedSubscriptions.get(productId);
    }
}
