/*
 * Stand-in for TransactionDetails of com.anjlab.android.iab.v3 (the forked Google Play billing library).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
