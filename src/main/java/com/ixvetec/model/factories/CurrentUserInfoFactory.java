/*
 * Builds a CurrentUserInfo from the user's JSON through one shared, stateless instance. The ignore
 * list ids are copied into a new array, and eustatus is read as an integer.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.CurrentUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentUserInfoFactory implements ModelFactory<CurrentUserInfo> {
    private static final String EUSTATUS_JSON_FIELD = "eustatus";
    private static final String IGNORELIST_JSON_FIELD = "ignorelist";

    private static CurrentUserInfoFactory factory = new CurrentUserInfoFactory();

    public static CurrentUserInfoFactory getFactory() {
        return factory;
    }

    @Override
    public CurrentUserInfo create(JSONObject jsonObject) {
        // A null input gives status 0 and an empty ignore list, never null (Login reads it).
        JSONObject json = jsonObject != null ? jsonObject : new JSONObject();
        JSONArray ids = json.optJSONArray(IGNORELIST_JSON_FIELD);
        // Sizes the array to the JSON list, or 0 when it is missing or not an array.
        String[] ignoreListIds = new String[ids != null ? ids.length() : 0];
        for (int i = 0; i < ignoreListIds.length; i++) {
            // optString turns numbers into text, so [5, "7"] gives {"5", "7"}.
            ignoreListIds[i] = ids.optString(i);
        }
        // optInt gives 0 when eustatus is missing or not numeric.
        return new CurrentUserInfo(json.optInt(EUSTATUS_JSON_FIELD), ignoreListIds);
    }
}
