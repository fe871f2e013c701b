/*
 * Stand-in for PurchaseState of com.anjlab.android.iab.v3 (the forked Google Play billing library).
 */
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully,
    Canceled,
    Refunded
}
