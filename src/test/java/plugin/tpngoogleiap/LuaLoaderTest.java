/*
 * Drives the Google IAP plug-in through Lua against stubbed billing. Each test calls the Lua API,
 * waits for the background work queued on AsyncTask's serial executor, flushes the callbacks, and
 * then reads the events the init listener collected. Every test starts from the catalogue set up
 * in openStore: one product, gold, and one subscription, vip.
 */
package plugin.tpngoogleiap;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.love2d.android.GameTestCase;

public class LuaLoaderTest extends GameTestCase {
    @Before
    public void openStore() {
        // clearStore and addToStore are static, so the catalogue outlives a test; clearing it
        // first means each test begins with only these two items.
        BillingProcessor.clearStore();
        BillingProcessor.addToStore(new SkuDetails("gold", false, "Gold", "A bag of gold", 1990000, "USD"));
        BillingProcessor.addToStore(new SkuDetails("vip", true, "VIP", "Monthly VIP", 4990000, "USD"));
        // The listener appends each event to the global events table, so the n-th callback lands
        // at events[n]; transaction(n) and the #events checks rely on that.
        lua("iap = require 'plugin.tpngoogleiap'\n"
                + "events = {}\n"
                + "iap.init(function(e) events[#events + 1] = e end, 'license-key')");
    }

    /** Waits for GoogleIAP's AsyncTask work, then delivers the callbacks. */
    private void waitAndFlush() throws Exception {
        // The serial executor runs its tasks one at a time and in order, so once this empty task
        // has run, every task queued before it has run too.
        FutureTask<Void> barrier = new FutureTask<>(() -> {}, null);
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        // get throws TimeoutException after five seconds, which fails the test instead of letting
        // it hang.
        barrier.get(5, SECONDS);
        flush();
    }

    /** Runs a Lua purchase call; the user has paid for the item when paid names it. */
    private void buy(String call, String paid) throws Exception {
        // The item is marked paid before the Lua call so that the purchase it starts finds it
        // paid; with null nothing is marked, and the purchase fails.
        if (paid != null) {
            BillingProcessor.setPaid(paid);
        }
        lua(call);
        waitAndFlush();
    }

    private String transaction(int i) {
        // i is a Lua index and starts at 1. A failed event has no productIdentifier, so its
        // errorType shows instead, as in 'storeTransaction failed 4'.
        return lua("local t = events[" + i + "].transaction\n"
                + "return events[" + i + "].name .. ' ' .. t.state .. ' ' .. tostring(t.productIdentifier or t.errorType)");
    }

    @Test
    public void initTakesTheListenerAndKey() throws Exception {
        // pcall gives false because init raises an error when it is given a listener but no key.
        assertEquals("false", lua("return tostring(pcall(iap.init, print))"));

        // silver is not in the store, yet its failure still reaches the listener from openStore,
        // so the rejected init did not replace that listener.
        lua("iap.purchase('silver')");
        waitAndFlush();
        assertEquals("storeTransaction failed 4", transaction(1));
    }

    @Test
    public void loadProductsAnswersOnceWithProductsAndSubscriptions() throws Exception {
        // calls counts how often the callback runs, so the check below proves a single answer for
        // the whole list.
        lua("calls = 0\n"
                + "iap.loadProducts({'gold', 'vip'}, function(e) calls = calls + 1; products = e.products end)");
        waitAndFlush();
        assertEquals("1 2", lua("return calls .. ' ' .. #products"));
        // Products are indexed by id because their order is not checked. 1990000 micros gives
        // 1.99, and the stub formats it with the default locale, so '$1.99' needs a locale that
        // writes USD that way.
        assertEquals("Gold|A bag of gold|1.99|$1.99|gold|1990000|USD; vip", lua(
                "local p = {}\n"
                + "for _, d in ipairs(products) do p[d.productIdentifier] = d end\n"
                + "local g = p.gold\n"
                + "return table.concat({g.title, g.description, g.price, g.localizedPrice, g.productIdentifier,"
                + " g.priceAmountMicros, g.priceCurrencyCode}, '|') .. '; ' .. p.vip.productIdentifier"));

        // An id the store doesn't know: the answer holds what was found
        lua("iap.loadProducts({'gold', 'silver'}, function(e) calls = calls + 1; products = e.products end)");
        waitAndFlush();
        assertEquals("2 1 gold", lua("return calls .. ' ' .. #products .. ' ' .. products[1].productIdentifier"));
    }

    @Test
    public void paidPurchasesAndSubscriptionsAreTransactions() throws Exception {
        buy("iap.purchase('gold')", "gold");
        buy("iap.purchaseSubscription('vip')", "vip");

        assertEquals("storeTransaction purchased gold", transaction(1));
        assertEquals("storeTransaction purchased vip", transaction(2));
        // find is given plain set to true, so the token is matched as text and not as a Lua
        // pattern.
        assertEquals("true", lua("local t = events[1].transaction\n"
                + "return tostring(#t.identifier > 0 and #t.token > 0 and t.receipt:find(t.token, 1, true) ~= nil"
                + " and #t.signature > 0 and t.date > 0)"));

        lua("iap.finishTransaction(events[1].transaction)");
    }

    @Test
    public void unpaidPurchasesAndSubscriptionsFail() throws Exception {
        buy("iap.purchase('gold')", null);
        buy("iap.purchaseSubscription('vip')", null);

        assertEquals("storeTransaction failed 1", transaction(1));
        assertEquals("storeTransaction failed 1", transaction(2));
        assertEquals("An error has occurred during your purchase. Code: 1", lua("return events[2].transaction.errorString"));

        // Nothing was bought, so restore adds no event and the count stays at the two failures.
        lua("iap.restore()");
        waitAndFlush();
        assertEquals("2", lua("return #events"));
    }

    @Test
    public void consumeAndAcknowledgeTheOwnedProduct() throws Exception {
        buy("iap.purchase('gold')", "gold");

        // Acknowledging right after the purchase adds no event.
        lua("iap.acknowledgeConsume('gold')");
        waitAndFlush();
        assertEquals("1", lua("return #events"));

        lua("iap.consumePurchase('gold')");
        waitAndFlush();
        assertEquals("consumed", lua("return events[2].transaction.state"));

        // After the consume, the same acknowledge fails with errorType 8 and becomes the third
        // event.
        lua("iap.acknowledgeConsume('gold')");
        waitAndFlush();
        assertEquals("storeTransaction failed 8", transaction(3));
    }

    @Test
    public void restoreAnswersEachOwnedProductAndSubscription() throws Exception {
        buy("iap.purchase('gold')", "gold");
        buy("iap.purchaseSubscription('vip')", "vip");

        // events is reset so that the restored events start at index 1, after the two purchase
        // events.
        lua("events = {}\n"
                + "iap.restore()");
        waitAndFlush();
        assertEquals("2", lua("return #events"));
        assertEquals("storeTransaction restored gold", transaction(1));
        assertEquals("storeTransaction restored vip", transaction(2));
    }
}
