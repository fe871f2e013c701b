/*
 * Holds the HyprMX provider settings in the inherited mJsonSettings and declares which keys the
 * inherited validation checks. A single instance is created lazily by getConfigObj, and the
 * adapter reads propertyId, distributorId and the video caps from it. Both IDs are mandatory and
 * must be non-empty strings. The two max-video keys are optional and are accepted without further
 * checks.
 */
package com.supersonic.adapters.hyprmx;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HyprMXConfig extends AbstractAdapterConfig {
	public static final String PROVIDER_NAME = "HyprMX";
    private static final String KEY_PROPERTY_ID = "propertyId";
    private static final String KEY_DISTRIBUTOR_ID = "distributorId";
    public static HyprMXConfig mInstance;

    @Override
    protected String getProviderName() {
        return PROVIDER_NAME;
    }

    private HyprMXConfig() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static HyprMXConfig getConfigObj() {
        if ( mInstance == null ) {
            mInstance = new HyprMXConfig();
        }
        return mInstance;
    }

    public String getPropertyId() {
        return SupersonicUtils.get(mJsonSettings, KEY_PROPERTY_ID);
    }

    public String getDistributorId() {
        return SupersonicUtils.get(mJsonSettings, KEY_DISTRIBUTOR_ID);
    }

    /**
     * Package-private pass-throughs to the inherited caps; the adapter uses getMaxVideos as the
     * per-session limit for its helper.
     */
    int getMaxVideos() {
        return getMaxVideosToPresent();
    }

    int getMaxVideosPerIteration() {
        return getMaxVideosPerIterationToPresent();
    }

    public void setPropertyId(String propertyId) {
        SupersonicUtils.put(mJsonSettings, KEY_PROPERTY_ID, propertyId);
    }

    public void setDistributorId(String distributorId) {
        SupersonicUtils.put(mJsonSettings, KEY_DISTRIBUTOR_ID, distributorId);
    }

    /**
     * Each key listed here is passed to validateMandatoryField below.
     */
    @Override 
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<String>();
        mandatoryFields.add(KEY_PROPERTY_ID);
        mandatoryFields.add(KEY_DISTRIBUTOR_ID);

        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<String>();
        optionalFields.add("maxVideosPerSession");
        optionalFields.add("maxVideosPerIteration");

        return optionalFields;
    }

    @Override    
    protected void validateOptionalField(JSONObject providerSettings, String key, ConfigValidationResult validationResult) {
        // optional fields are not validated by this adapter
    }
    
    @Override
    protected void adapterPostValidation(JSONObject providerSettings, ConfigValidationResult validationResult) {
        // no implementation in this adapter!
    }

    /**
     * A missing key throws JSONException, and a non-string value fails the cast with
     * ClassCastException, which the Throwable branch catches; both mark the key invalid. For
     * example, distributorId given as the number 12345 is rejected rather than converted.
     */
    @Override      
    protected void validateMandatoryField(JSONObject providerSettings, String key, ConfigValidationResult validationResult) {
        try {
            String value = (String) providerSettings.get(key);

            if (KEY_DISTRIBUTOR_ID.equals(key)) {
                validateNonEmptyString(KEY_DISTRIBUTOR_ID, value, validationResult);
            }
            else if (KEY_PROPERTY_ID.equals(key)) {
                validateNonEmptyString(KEY_PROPERTY_ID, value, validationResult);
            }
        }
        catch (JSONException e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
            e.printStackTrace();
        }
        catch (Throwable t) { // catch all to set as invalid
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
        }
    }
}
