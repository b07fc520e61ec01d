/*
 * Builds a Features from the forum's features JSON through one shared, stateless instance, turning
 * the 0 or 1 privacy flags into booleans.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Features;

import org.json.JSONObject;

public class FeaturesFactory implements ModelFactory<Features> {
    private static final String PRIVACY_JSON_FIELD = "privacy";
    private static final String PRIVACY_GUEST_JSON_FIELD = "privacyguest";

    private static FeaturesFactory factory = new FeaturesFactory();

    public static FeaturesFactory getFactory() {
        return factory;
    }

    @Override
    public Features create(JSONObject jsonObject) {
        // A null input gives the default features (all off).
        Features features = new Features();
        if (jsonObject != null) {
            // Only a value of 1 enables a flag; 0, 2 or a missing key leaves it false.
            features.setPrivacyEnabled(jsonObject.optInt(PRIVACY_JSON_FIELD) == 1);
            features.setPrivacyGuestEnabled(jsonObject.optInt(PRIVACY_GUEST_JSON_FIELD) == 1);
        }
        return features;
    }
}
