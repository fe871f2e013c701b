/*
 * Stand-in for PurchaseInfo of com.anjlab.android.iab.v3 (the forked Google Play billing library):
 * a purchase as Google Play answers it, its JSON (responseData) and Google Play's signature of it.
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature, PurchaseData purchaseData) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = purchaseData;
    }
}
