/*
 * Turns a JSON object into a ConfigurationInfo bean by copying each known key that is present and
 * not JSON null. A null input yields null, not an empty bean. The contenttypes, features and show
 * keys hold nested objects, and each is handed to its own factory's create, so the conversion
 * recurses. getFactory returns a single shared instance.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ConfigurationInfo;

import org.json.JSONObject;

public class ConfigurationInfoFactory implements ModelFactory<ConfigurationInfo> {
    private static final String APIVERSION_JSON_FIELD = "apiversion";
    private static final String BBACTIVE_JSON_FIELD = "bbactive";
    private static final String BBURL_JSON_FIELD = "bburl";
    private static final String BBTITLE_JSON_FIELD = "bbtitle";
    private static final String CONTENTTYPES_JSON_FIELD = "contenttypes";
    private static final String FEATURES_JSON_FIELD = "features";
    private static final String FORUMHOME_JSON_FIELD = "forumhome";
    private static final String SHOW_JSON_FIELD = "show";
    private static final String VBULLETINVERSION_JSON_FIELD = "vbulletinversion";
    private static final String PRIVACY_POLICY_URL_FIELD = "privacypolicyurl";
    private static final String TERMS_OF_USE_URL_FIELD = "termsofuseurl";

    /**
     * Built eagerly when the class loads. The factory has no per-call state, so one instance
     * serves every caller.
     */
    private static ConfigurationInfoFactory factory = new ConfigurationInfoFactory();

    public static ConfigurationInfoFactory getFactory() {
        return factory;
    }

    @Override
    public ConfigurationInfo create(JSONObject jsonObject) {
        ConfigurationInfo configurationInfo = null;
        if (jsonObject != null) {
            configurationInfo = new ConfigurationInfo();
            // isNull is true both when the key is missing and when it holds JSON null. In either
            // case the setter is skipped and the bean keeps its own default. optInt returns 0 when
            // the value can't be read as a number, so "apiversion": "abc" is stored as 0.
            if (!jsonObject.isNull(APIVERSION_JSON_FIELD))
                configurationInfo.setApiversion(jsonObject.optInt(APIVERSION_JSON_FIELD));
            if (!jsonObject.isNull(BBACTIVE_JSON_FIELD))
                configurationInfo.setBbactive(jsonObject.optInt(BBACTIVE_JSON_FIELD));
            if (!jsonObject.isNull(BBTITLE_JSON_FIELD))
                configurationInfo.setBbtitle(jsonObject.optString(BBTITLE_JSON_FIELD));
            if (!jsonObject.isNull(BBURL_JSON_FIELD))
                configurationInfo.setBburl(jsonObject.optString(BBURL_JSON_FIELD));
            if (!jsonObject.isNull(CONTENTTYPES_JSON_FIELD))
                configurationInfo.setContenttypes(ContentTypesFactory.getFactory().create(jsonObject.optJSONObject(CONTENTTYPES_JSON_FIELD)));
            if (!jsonObject.isNull(FEATURES_JSON_FIELD))
                configurationInfo.setFeatures(FeaturesFactory.getFactory().create(jsonObject.optJSONObject(FEATURES_JSON_FIELD)));
            if (!jsonObject.isNull(FORUMHOME_JSON_FIELD))
                configurationInfo.setForumhome(jsonObject.optString(FORUMHOME_JSON_FIELD));
            if (!jsonObject.isNull(SHOW_JSON_FIELD))
                configurationInfo.setShow(ShowFactory.getFactory().create(jsonObject.optJSONObject(SHOW_JSON_FIELD)));
            if (!jsonObject.isNull(VBULLETINVERSION_JSON_FIELD))
                configurationInfo.setVbulletinversion(jsonObject.optString(VBULLETINVERSION_JSON_FIELD));
            if (!jsonObject.isNull(PRIVACY_POLICY_URL_FIELD))
                configurationInfo.setPrivacyPolicyUrl(jsonObject.optString(PRIVACY_POLICY_URL_FIELD));
            if (!jsonObject.isNull(TERMS_OF_USE_URL_FIELD))
                configurationInfo.setTermsOfUseUrl(jsonObject.optString(TERMS_OF_USE_URL_FIELD));
        }

        return configurationInfo;
    }
}
