/*
 * Stand-in for BillingProcessor of com.anjlab.android.iab.v3, the (forked) Google Play billing library.
 * Google Play is kept in memory: the store's catalogue (empty unless a test adds to it) and the products and
 * subscriptions the account owns. It answers unpaid: a purchase ends in onBillingError unless a test's own
 * call (setPaid) has made that item paid. Only the members GoogleIAP calls, plus the test's calls
 * (addToStore, setPaid, clearStore).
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Google Play's side: the catalogue, what was paid, the account's purchases and the key that signs them.
    // GoogleIAP's calls reach them one at a time (AsyncTask's serial executor).
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<>();
    private static final Map<String, TransactionDetails> ownedSubscriptions = new LinkedHashMap<>();
    private static final Set<String> paidProducts = new HashSet<>();
    private static KeyPair signingKey;

    private final String packageName;
    private final IBillingHandler handler;

    /**
     * licenseKey is ignored in this stub. The anjlab library uses the license key to verify the
     * signatures of purchases.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.packageName = context.getPackageName();
        this.handler = handler;
    }

    public static void addToStore(SkuDetails details) {
        catalogue.put(details.productId, details);
    }

    /** The user pays for this item: only a test's own call does. */
    public static void setPaid(String productId) {
        paidProducts.add(productId);
    }

    /** An empty store: no catalogue, nothing paid or owned. */
    public static void clearStore() {
        catalogue.clear();
        paidProducts.clear();
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    public void connect(Activity activity) {
        // This stub calls onBillingInitialized at once. The library first connects to the Google
        // Play billing service and reports initialization only after that.
        handler.onBillingInitialized();
    }

    /**
     * The body is empty in this stub. The library's release ends its connection to the billing
     * service.
     */
    public void release() {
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
        // In this stub, buy answers through the handler straight away and no purchase screen is
        // shown. The library opens Google Play's purchase flow and reports the result later.
        buy(productId, false);
    }

    public void subscribe(Activity activity, String productId) {
        buy(productId, true);
    }

    private void buy(String productId, boolean subscription) {
        SkuDetails details = catalogue.get(productId);
        if (details == null || details.isSubscription != subscription) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
        } else if (!paidProducts.remove(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        } else {
            TransactionDetails transaction = newPurchase(productId);
            (subscription ? ownedSubscriptions : ownedProducts).put(productId, transaction);
            handler.onProductPurchased(productId, transaction);
        }
    }

    /** Purchases answer at once here: no purchase page's result is pending. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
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
                // The key pair is generated in this process, so signatures made with it match no
                // license key of a real app.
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
