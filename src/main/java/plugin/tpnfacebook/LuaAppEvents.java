/*
 * Bridges Lua calls to the Facebook app-events logger and to the deferred app-link lookup. One
 * logger is built from the context given to the constructor, and every logging method shares it.
 * The two name maps start empty and only initAppEvents fills them, so getPreDefinedEvents and
 * getEventParameters push empty maps until that has run. fetchDeferredAppLink answers
 * asynchronously through a Lua callback, handing it the target URI broken into a table of parts.
 */
package plugin.tpnfacebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Lua functions for Facebook app events, backed by an {@link AppEventsLogger}.
 */
public class LuaAppEvents {

    private final AppEventsLogger logger;
    /**
     * Maps the friendly event names used from Lua to the SDK's standard event-name strings; filled
     * by initAppEvents.
     */
    private Map<String, String> preDefinedEvents = new HashMap<>();
    /**
     * Maps the friendly parameter keys used from Lua to the SDK's standard parameter-key strings;
     * filled by initAppEvents.
     */
    private Map<String, String> eventParameters = new HashMap<>();

    public LuaAppEvents(Context context) {
        this.logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Splits a URI into named parts for delivery to Lua, and parts the URI lacks are stored as
     * null values. The original string is kept alongside the parts.
     */
    private Map<String, Object> uriToMap(Uri uri) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("scheme", uri.getScheme());
        map.put("host", uri.getHost());
        map.put("path", uri.getPath());
        map.put("query", uri.getQuery());
        map.put("fragment", uri.getFragment());
        map.put("original", uri.toString());

        // getPort returns -1 when the URI has no explicit port. So a URI with port 8080 gets a
        // port entry of 8080, while one without a port leaves the key out entirely.
        int port = uri.getPort();

        if (port != -1) {
            map.put("port", port);
        }

        return map;
    }

    public int getPreDefinedEvents(LuaState L) {
        L.pushJavaObject(preDefinedEvents);
        return 1;
    }

    public int getEventParameters(LuaState L) {
        L.pushJavaObject(eventParameters);
        return 1;
    }

    /**
     * A second call only overwrites the same keys with the same values, so repeating it changes
     * nothing. It returns 0 because it pushes nothing onto the Lua stack.
     */
    public int initAppEvents(LuaState L) {
        eventParameters.put("contentData", "fb_content");
        eventParameters.put("contentType", "fb_content_type");
        eventParameters.put("contentId", "fb_content_id");
        eventParameters.put("currency", "fb_currency");
        eventParameters.put("numItems", "fb_num_items");
        eventParameters.put("paymentInfoAvailable", "fb_payment_info_available");
        eventParameters.put("success", "fb_success");
        eventParameters.put("registrationMethod", "fb_registration_method");
        eventParameters.put("level", "fb_level");
        eventParameters.put("maxRatingValue", "fb_max_rating_value");
        eventParameters.put("searchString", "fb_search_string");
        eventParameters.put("description", "fb_description");

        preDefinedEvents.put("viewedContent", "fb_mobile_content_view");
        preDefinedEvents.put("unlockedAchievement", "fb_mobile_achievement_unlocked");
        preDefinedEvents.put("spentCredits", "fb_mobile_spent_credits");
        preDefinedEvents.put("searchedContent", "fb_mobile_search");
        preDefinedEvents.put("rated", "fb_mobile_rate");
        preDefinedEvents.put("initCheckoutEvent", "fb_mobile_initiated_checkout");
        preDefinedEvents.put("completedTutorial", "fb_mobile_tutorial_completion");
        preDefinedEvents.put("completedRegistration", "fb_mobile_complete_registration");
        preDefinedEvents.put("addToWishlist", "fb_mobile_add_to_wishlist");
        preDefinedEvents.put("addToCart", "fb_mobile_add_to_cart");
        preDefinedEvents.put("addPaymentInfo", "fb_mobile_add_payment_info");
        preDefinedEvents.put("achievedLevel", "fb_mobile_level_achieved");

        return 0;
    }

    /**
     * [Lua] fbconnect.trackWithValue(name, valueToSum, params)
     */
    public int trackWithValue(final LuaState L) {
        String event = L.checkString(1);
        // checkNumber raises a Lua error if argument 2 is not a number, so nothing is logged for
        // bad input.
        Double value = L.checkNumber(2);
        Bundle params = L.checkBundle(3);

        logger.logEvent(event, value, params);
        return 0;
    }

    /**
     * [Lua] fbconnect.track(name, params)
     */
    public int track(final LuaState L) {
        String event = L.checkString(1);
        Bundle params = L.checkBundle(2);

        logger.logEvent(event, params);
        return 0;
    }

    /**
     * [Lua] fbconnect.logPurchase: the amount and the currency code are read from arguments 2 and 3.
     */
    public int logPurchase(LuaState L) {
        // Argument 1 is never read. BigDecimal.valueOf uses the double's string form, so 0.99
        // stays exactly 0.99 rather than its binary expansion. Currency.getInstance throws for a
        // string that is not an ISO 4217 currency code.
        double amount = L.checkNumber(2);
        String currency = L.checkString(3);
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
        return 0;
    }

    /**
     * [Lua] fbconnect.fetchDeferredAppLink(listener)
     */
    public int fetchDeferredAppLink(LuaState L) {
        // Trimming the stack to one slot drops extra arguments and turns a missing one into nil.
        // That way checkType reports a clear error when no function is given.
        L.setTop(1);
        L.checkType(1, LuaType.FUNCTION);

        final LuaCallback callback = LuaCallback.fromLua(L, 1);

        // The completion handler can run after this method has returned 0. A null result means
        // there is no deferred link, and the listener is then called with no arguments.
        AppLinkData.fetchDeferredAppLinkData(TPNEnvironment.getActivity().getApplicationContext(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            callback.invokeWithDirectly(uriToMap(appLinkData.getTargetUri()));
                        } else {
                            callback.invokeWithDirectly();
                        }
                    }
                });
        return 0;
    }

}
