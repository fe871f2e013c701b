/*
 * Stand-in for SkuDetails of com.anjlab.android.iab.v3 (the forked Google Play billing library):
 * a product or subscription of the store's catalogue, its price in micros and as the user's locale shows it.
 */
package com.anjlab.android.iab.v3;

import java.text.NumberFormat;
import java.util.Currency;

public class SkuDetails {
    public final String productId;
    public final boolean isSubscription;
    public final String title;
    public final String description;
    public final Long priceLong;
    public final Double priceValue;
    public final String priceText;
    public final String currency;

    public SkuDetails(String productId, boolean isSubscription, String title, String description,
                      long priceMicros, String currency) {
        this.productId = productId;
        this.isSubscription = isSubscription;
        this.title = title;
        this.description = description;
        this.priceLong = priceMicros;
        this.priceValue = priceMicros / 1000000.0;
        this.currency = currency;
        // The default locale formats it here; the library keeps Play's price text.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        this.priceText = format.format(priceValue);
    }
}
