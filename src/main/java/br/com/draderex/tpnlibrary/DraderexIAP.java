package br.com.draderex.tpnlibrary;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

/**
 * A store's in-app purchases, as the Lua module offers them (see {@link DraderexIAPLuaWrapper}).
 */
public interface DraderexIAP {
    void loadProducts(ArrayList<String> productList, Callback loadProductsCallback);

    void purchase(String productIdentifier);

    void purchaseSubscription(String productIdentifier);

    void consumePurchase(String productIdentifier);

    void acknowledgeConsume(String productIdentifier);

    void restore();

    void finishTransaction(Map transactionInfo);
}
