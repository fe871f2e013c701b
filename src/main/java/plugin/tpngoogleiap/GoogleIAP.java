/*
 * Connects a billing library's BillingProcessor to a module callback. init stores the callback and
 * connects the processor. The request methods then run library calls on a background AsyncTask,
 * and the library's handler methods turn the results into "storeTransaction" event maps sent to
 * that callback. Product loading sends listing requests in batches and counts the replies in
 * pendingListings, collecting SkuDetails until the count reaches zero, then sends one "products"
 * map to the loadProducts callback. The constructor registers for activity lifecycle calls, which
 * forward activity results and release the processor on destroy.
 */
package plugin.tpngoogleiap;

import android.content.Intent;
import android.os.AsyncTask;

import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.DraderexIAP;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.TPNActivityListener;

public class GoogleIAP implements BillingProcessor.IBillingHandler, TPNActivityListener, DraderexIAP {
    private static final String TAG = GoogleIAP.class.getSimpleName();

    /**
     * Receives every transaction event; set by init and cleared by onDestroy.
     */
    private Callback moduleListener;
    private BillingProcessor billingProcessor;

    /**
     * Collects the details from all listing replies of the current loadProducts call; it is
     * cleared when that call starts.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    private Callback loadProductsCallback;
    /**
     * Number of listing replies still expected; loadProducts sets it and onProductDetailsFilled
     * counts it down.
     */
    private int pendingListings = 0;

    public GoogleIAP() {
        // Registration is what routes onDestroy and onActivityResult from the activity to this
        // object.
        TPNEnvironment.registerActivityListeners(this);
    }

    @Override public void onCreate() {}

    @Override public void onStart() {}

    @Override public void onResume() {}

    @Override public void onPause() {}

    @Override public void onStop() {}

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        // Nulling after release makes the null checks in onActivityResult and buildListingDetails
        // skip the released processor.
        billingProcessor = null;
        moduleListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null) {
            // The purchase flow's result comes back as an activity result; handing it to the
            // processor lets it report onProductPurchased or onBillingError.
            billingProcessor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", "storeTransaction");
        event.put("transaction", transactionDetailsToMap(details));
        moduleListener.invokeWithDirectly(event);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (moduleListener != null) {
            Map<String, Object> eventInfo = new HashMap<>();
            eventInfo.put("state", "failed");
            // errorType carries the raw library code, and errorString embeds the same number.
            eventInfo.put("errorType", errorCode);
            eventInfo.put("errorString", "An error has occurred during your purchase. Code: " + errorCode);

            Map<String, Object> event = new HashMap<>();
            event.put("name", "storeTransaction");
            event.put("transaction", eventInfo);
            moduleListener.invokeWithDirectly(event);
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductDetailsFilled(ArrayList<SkuDetails> newList){
        skuDetailsList.addAll(newList);
        // The event fires only when the count reaches exactly zero: 25 ids make 2 batches, so the
        // count starts at 4 and the fourth reply sends the products. With an empty list the count
        // starts at zero and no request is made, so nothing is sent.
        if(--pendingListings == 0){
            List<Object> productList = new ArrayList<>();
            for(SkuDetails details : skuDetailsList){
                productList.add(skuDetailsToMap(details));
            }

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("products", productList);
            if(loadProductsCallback != null){
                loadProductsCallback.invokeWithDirectly(eventData);
            }
        }
    }

    @Override
    public void onRestore() {
        ArrayList<TransactionDetails> transactionList = new ArrayList<>();

        // Owned products are gathered first, then subscriptions; ids without transaction details
        // are skipped, and each entry is reported with its state forced to "restored".
        List<String> products = billingProcessor.listOwnedProducts();
        for(String product : products){
            TransactionDetails details = billingProcessor.getPurchaseTransactionDetails(product);
            if(details != null){
                transactionList.add(details);
            }
        }

        List<String> subscriptions = billingProcessor.listOwnedSubscriptions();
        for(String subscription : subscriptions){
            TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(subscription);
            if(details != null){
                transactionList.add(details);
            }
        }

        for(TransactionDetails details : transactionList){
            Map<String, Object> event = new HashMap<>();
            event.put("name", "storeTransaction");
            event.put("transaction", transactionDetailsToMap(details, "restored"));
            moduleListener.invokeWithDirectly(event);
        }
    }

    @Override
    public void onConsumePurchase() {
        Map<String, Object> eventInfo = new HashMap<>();
        eventInfo.put("state", "consumed");

        Map<String, Object> event = new HashMap<>();
        event.put("name", "storeTransaction");
        event.put("transaction", eventInfo);
        moduleListener.invokeWithDirectly(event);
    }

    /**
     * Splits the ids into windows of at most 20, so 45 ids become 20, 20 and 5, and asks for both
     * purchase and subscription listings of each window.
     */
    private void buildListingDetails(ArrayList<String> productList) {
        ArrayList<String> productIds = new ArrayList<>();

        int currSize;
        int startIndex = 0;

        // Request listing details in batches of at most 20 products
        while(startIndex < productList.size()){
            // The shared list is cleared each pass so a request holds only its own window; addAll
            // copies the sublist, so clearing leaves productList intact.
            productIds.clear();

            if(productList.size() - startIndex <= 20) {
                currSize = productList.size() - startIndex;
            }else{
                currSize = 20;
            }

            productIds.addAll(productList.subList(startIndex, startIndex+currSize));
            startIndex += currSize;

            if(billingProcessor != null) {
                billingProcessor.getPurchaseListingDetails(productIds);
                billingProcessor.getSubscriptionListingDetails(productIds);
            }else {
                // Without a processor, error 101 is reported once and the remaining batches are
                // abandoned.
                onBillingError(101, null);
                break;
            }
        }
    }

    public void init(final Callback moduleListenerParam, final String key) {
        moduleListener = moduleListenerParam;

        // The key goes to the processor's constructor, and this object is passed as the handler
        // that receives its callbacks.
        billingProcessor = new BillingProcessor(TPNEnvironment.getActivity(), key, GoogleIAP.this);
        billingProcessor.connect(TPNEnvironment.getActivity());
    }

    @Override
    public void loadProducts(final ArrayList<String> productList, final Callback loadProductsCallback){
        // Each batch of at most 20 ids answers twice: its products and its subscriptions
        pendingListings = 2 * ((productList.size() + 19) / 20);
        // Each call replaces the stored callback, so only the latest caller receives the products
        // event.
        this.loadProductsCallback = loadProductsCallback;

        skuDetailsList.clear();
        // The listing requests run off the calling thread; the replies arrive later through
        // onProductDetailsFilled.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                buildListingDetails(productList);
            }
        });
    }

    @Override
    public void purchase(final String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.purchase(TPNEnvironment.getActivity(), productIdentifier);
            }
        });
    }

    @Override
    public void purchaseSubscription(final String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.subscribe(TPNEnvironment.getActivity(), productIdentifier);
            }
        });
    }

    @Override
    public void consumePurchase(final String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.consumePurchase(productIdentifier);
            }
        });
    }

    @Override
    public void acknowledgeConsume(final String productIdentifier){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.acknowledgeConsume(productIdentifier);
            }
        });
    }

    @Override
    public void restore() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.loadOwnedPurchasesFromGoogle();
            }
        });
    }

    @Override
    public void finishTransaction(Map transactionInfo) {

    }

    private Map<String, Object> skuDetailsToMap(SkuDetails details){
        Map<String, Object> map = new HashMap<>();

        map.put("title", details.title);
        map.put("description", details.description);
        // price takes priceValue, while priceAmountMicros below takes priceLong.
        map.put("price", details.priceValue);
        map.put("localizedPrice", details.priceText);
        map.put("productIdentifier", details.productId);
        map.put("priceAmountMicros", details.priceLong);
        map.put("priceCurrencyCode", details.currency);

        return map;
    }

    /**
     * A non-null overrideState replaces the state derived from the purchase data.
     */
    private Map<String, Object> transactionDetailsToMap(TransactionDetails details, String overrideState){
        Map<String, Object> map = new HashMap<>();

        PurchaseData data = details.purchaseInfo.purchaseData;
        map.put("identifier", data.orderId);
        map.put("packageName", data.packageName);
        map.put("productIdentifier", data.productId);
        map.put("quantity", data.quantity);

        if(data.purchaseTime != null){
            // The date key is omitted entirely when purchaseTime is null.
            map.put("date", data.purchaseTime.getTime());
        }

        if(overrideState != null){
            map.put("state", overrideState);
        }else{
            map.put("state", purchaseStateToString(data.purchaseState));
        }

        map.put("token", data.purchaseToken);
        // originalJson and receipt both carry the same responseData.
        map.put("originalJson", details.purchaseInfo.responseData);
        map.put("receipt", details.purchaseInfo.responseData);
        map.put("signature", details.purchaseInfo.signature);

        return map;
    }

    private Map<String, Object> transactionDetailsToMap(TransactionDetails details){
        return transactionDetailsToMap(details, null);
    }

    private String purchaseStateToString(PurchaseState purchaseState){
        // Any state other than these three falls through to "unknown".
        switch (purchaseState){
            case Canceled: return "cancelled";
            case Refunded: return "refunded";
            case PurchasedSuccessfully: return "purchased";
        }

        return "unknown";
    }
}
