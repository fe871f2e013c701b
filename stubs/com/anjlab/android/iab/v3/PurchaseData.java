/*
 * Stand-in for PurchaseData of com.anjlab.android.iab.v3 (the forked Google Play billing library):
 * Google Play's record of a purchase.
 */
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public String packageName;
    public String productId;
    public int quantity;
    public Date purchaseTime;
    public PurchaseState purchaseState;
    public String purchaseToken;
}
