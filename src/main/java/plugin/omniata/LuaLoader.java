package plugin.omniata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.OmniataChannelResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
  * Implements the Lua interface for the Omniata plugin.
  */
public class LuaLoader implements JavaFunction {	

	/**
	 * On each runtime load, the dispatcher is rebuilt for that runtime. The callback is cleared,
	 * so channel fails until setChannelCallback is called again.
	 */
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
			LuaLoader.this.taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
			LuaLoader.this.channel_callback = -1;
		}

		@Override public void onStarted(CoronaRuntime runtime) { }

		@Override public void onSuspended(CoronaRuntime runtime) { }
		
		@Override public void onResumed(CoronaRuntime runtime) { }

		@Override public void onExiting(CoronaRuntime runtime) { }
	}
	
    /**
     * Builds a JSON object out of a query string, so that referral attribution items in URL
     * query form can be treated the same way as the regular attributes resulting from a
     * track() call.
     * 
     * @param referrer The query string from a referral attribution.
     * @return A JSON Object with all the attributes found in the query string.
     * @throws JSONException
     */
    private JSONObject buildAttributionFromReferrer(String referrer) throws JSONException {
		JSONObject finalObject = new JSONObject();
		// Example: "a=1&b&c=%zz&a=2" gives {"a":"2"}. "b" has no value, "c" has a malformed
		// escape, and a repeated key keeps its last value. An empty referrer gives an empty
		// object.
		String[] parts = referrer.split("&");
		for (String part : parts) {
			// Only the first two pieces are used, so "k=v=w" stores "v" under "k".
			String[] pair = part.split("=");
			// Skip items without a value
			if (pair.length < 2) {
				continue;
			}
			try {
				finalObject.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// We are sure the encoding is UTF-8, there's no way it would throw.
			} catch (IllegalArgumentException e) {
				// Skip items with a malformed escape, such as "%" not followed by two hex digits
			}
		}
		return finalObject;
	}
    
    /**
     * Sends the referrer stored in Shared Preferences, if any, as a
     * "referral_attribution" event and removes it so it is sent only once.
     * 
     * @param context
     */
	private void sendPendingAttributionEvent(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("OmniataReferrer", Context.MODE_PRIVATE);
		
		String referrer = prefs.getString("referrer", null);
		if (referrer != null) {
			// The referrer is removed before tracking, so a failed build or track is not retried.
			// commit writes synchronously.
			prefs.edit().remove("referrer").commit();
			try {
				Omniata.track("referral_attribution", buildAttributionFromReferrer(referrer));
			} catch (JSONException e) {
				// Nothing we can do here in case of an error.
			    Log.d("Omniata", "Error trying to send referral attribution event: " + e);
			}
		}
	}

	/** Lua registry ID to the Lua function to be called when a channel request finishes. */
	private int channel_callback = -1;
	private CoronaRuntimeTaskDispatcher taskDispatcher = null;
	
	private final class ChannelCallbackResponseTask implements CoronaRuntimeTask {
        private final String response;
        ChannelCallbackResponseTask(String response) {
            this.response = response;
        }
        
        @Override
        public void executeUsing(CoronaRuntime runtime) {
            // A negative ref means no callback is set. A response that arrives then is dropped.
            if (LuaLoader.this.channel_callback >= 0) {
                LuaState L = runtime.getLuaState();

                // Pushes the function and then one argument: the JSON text, or nil on error.
                // call(1, 0) discards any results.
                L.rawGet(LuaState.REGISTRYINDEX, LuaLoader.this.channel_callback);
                if(response != null){
                	L.pushString(response);
                }
                else{
                	L.pushNil();
                }
                L.call(1, 0);
                
            }
        }
	}
	
    public LuaLoader() {
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }
	
	/**
	 * Registers the plugin's functions into Lua.
	 * @param L Reference to the Lua state.
	 */
	
	@Override
	public int invoke(LuaState L) {

		// Register this plugin into Lua with the following functions.
		String libName = L.toString( 1 );

		// Taking a reference to nil yields -1, Lua's nil reference, so no callback is set after
		// loading.
		L.pushNil();
		channel_callback = L.ref(LuaState.REGISTRYINDEX);
		// Channel responses are posted through this dispatcher instead of calling into Lua from
		// the response handler.
		taskDispatcher = new CoronaRuntimeTaskDispatcher(L);
		
		NamedJavaFunction[] luaFunctions;
		
		luaFunctions = new NamedJavaFunction[] {
				new initFunction(),
				new trackFunction(),
				new trackLoadFunction(),
				new trackRevenueFunction(),
				
				new channelFunction(),
				new setChannelCallbackFunction(),
				
				new enablePushNotificationsFunction()
		};
		
		L.register(libName, luaFunctions);
		
		// One result: the library table that register leaves on the stack.
		return 1;
	}
	
	private class enablePushNotificationsFunction implements  NamedJavaFunction{

		@Override
		public String getName() {
			return "enablePushNotifications";
		}

		@Override
		public int invoke(LuaState L) {
			String registrationId = L.checkString(1);
			Omniata.enablePushNotifications(registrationId);
			return 0;
		}
	}
	
	
	private class setChannelCallbackFunction implements NamedJavaFunction{
		@Override
		public String getName() {
			return "setChannelCallback";
		}

		@Override
		public int invoke(final LuaState L) {
			// Extra arguments are dropped so that ref pops exactly the function at index 1. The
			// old reference is released first so it does not leak in the registry.
			L.setTop(1);
			L.checkType(1, LuaType.FUNCTION);
			L.unref(LuaState.REGISTRYINDEX, channel_callback);
			channel_callback = L.ref(LuaState.REGISTRYINDEX);
			
			return 0;
		}
	}
	
	private class channelFunction implements NamedJavaFunction{
		@Override
		public String getName() {
			return "channel";
		}

		@Override
		public int invoke(LuaState L) {
			final int channelId = L.checkInteger(1);
			
			// Checked before the request so that a response has somewhere to go. executeUsing
			// checks again, because a runtime reload clears the callback.
			if(channel_callback == -1){
				throw new LuaRuntimeException("No channel callback defined.");
			}
			
			
			Omniata.channel(channelId, new OmniataChannelResponseHandler() {
				
				@Override
				public void onSuccess(int channelId, JSONArray response) {
					// The callback receives the response array as JSON text.
					taskDispatcher.send(new ChannelCallbackResponseTask(response.toString()));
				}
				
				@Override
				public void onError(int channelId, Exception error) {
					// Errors reach Lua as a nil argument.
					taskDispatcher.send(new ChannelCallbackResponseTask(null));
				}
			});
			
			return 0;
		}
	}
	
	private class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}
		@Override
		public int invoke(LuaState L) {

			Context context = CoronaEnvironment.getCoronaActivity();
			
			String apiKey = L.checkString(1);
			String clientId = L.checkString(2);
			String cloudType = L.checkString(3);
			
			// The pending referrer is sent only after this call, so tracking starts on an
			// initialized SDK.
			Omniata.initialize(context, apiKey, clientId, cloudType);
			
			// After the SDK has been initialized, send the stored
			// referral attribution (if any).
			LuaLoader.this.sendPendingAttributionEvent(context);
			
			return 0;
		}
	}
	
	private class trackFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "track";
		}
		@Override
		public int invoke(LuaState L) {
			
			String event = L.checkString(1);
			
			// Unlike trackLoad and trackRevenue, track uses the non-optional table converter.
			JSONObject attributes = LuaToJson.convertTableFromString(L, 2);
			
			Omniata.track(event, attributes);
			
			return 0;
		}
	}
	
	private class trackLoadFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "trackLoad";
		}
		@Override
		public int invoke(LuaState L) {
			
			JSONObject attributes = LuaToJson.convertTableFromStringOptional(L, 1);
			
			Omniata.trackLoad(attributes);
			
			return 0;
		}
	}
	
	private class trackRevenueFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "trackRevenue";
		}
		@Override
		public int invoke(LuaState L) {
			
			double amount = L.checkNumber(1);
			String currency = L.checkString(2);
			
			JSONObject attributes = LuaToJson.convertTableFromStringOptional(L, 3);
			
			Omniata.trackRevenue(amount, currency, attributes);
			
			return 0;
		}
	}
}
