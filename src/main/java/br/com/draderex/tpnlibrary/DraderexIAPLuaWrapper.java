/*
 * Builds the Lua module entries for an in-app purchase backend. Each Lua function reads its
 * arguments from the Lua stack, converts them where needed and forwards them to the one
 * DraderexIAP held since construction. The init function is supplied by the caller and registered
 * unchanged under the name init.
 */
package br.com.draderex.tpnlibrary;

import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.ModuleFunction;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * The Lua module of a {@link DraderexIAP}: init, and one function of the same name for each of its methods.
 */
public class DraderexIAPLuaWrapper {
    /**
     * All the closures built by createModuleFunctions share this backend, so every function of one
     * module acts on the same store.
     */
    private final DraderexIAP iap;

    public DraderexIAPLuaWrapper(DraderexIAP iap) {
        this.iap = iap;
    }

    /**
     * Each call builds a new array: init first, then one entry per DraderexIAP method. Each
     * function returns 0, so Lua receives no results.
     */
    public NamedJavaFunction[] createModuleFunctions(JavaFunction init) {
        return new NamedJavaFunction[]{
                new ModuleFunction("init", init),
                // loadProducts({ids...}, callback)
                new ModuleFunction("loadProducts", L -> {
                    // Argument 1 is read as the list of product ids and argument 2 as the function
                    // that LuaCallback.fromLua wraps for the backend.
                    iap.loadProducts(L.checkArray(1, String.class), LuaCallback.fromLua(L, 2));
                    return 0;
                }),
                new ModuleFunction("purchase", L -> {
                    iap.purchase(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("purchaseSubscription", L -> {
                    iap.purchaseSubscription(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("consumePurchase", L -> {
                    iap.consumePurchase(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("acknowledgeConsume", L -> {
                    iap.acknowledgeConsume(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("restore", L -> {
                    iap.restore();
                    return 0;
                }),
                // finishTransaction(transaction): the transaction table as a Map
                new ModuleFunction("finishTransaction", L -> {
                    // Argument 1 is read through checkBundle, and its keys are then copied one by
                    // one into a HashMap, so the backend receives a plain Map rather than a
                    // Bundle.
                    Bundle bundle = L.checkBundle(1);
                    Map<String, Object> transaction = new HashMap<>();
                    for (String key : bundle.keySet()) {
                        transaction.put(key, bundle.get(key));
                    }
                    iap.finishTransaction(transaction);
                    return 0;
                })
        };
    }
}
