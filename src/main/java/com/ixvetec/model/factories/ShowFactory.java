/*
 * Builds a Show from the forum's show JSON through one shared instance; a null input leaves ads
 * off.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.Show;

import org.json.JSONObject;

public class ShowFactory implements ModelFactory<Show> {
    private static final String ADS_JSON_FIELD = "ads";

    private static ShowFactory factory = new ShowFactory();

    public static ShowFactory getFactory() {
        return factory;
    }

    @Override
    public Show create(JSONObject jsonObject) {
        Show show = new Show();
        if (jsonObject != null) {
            // Only 1 turns ads on; any other value, or a missing key, leaves them off.
            show.setAds(jsonObject.optInt(ADS_JSON_FIELD) == 1);
        }
        return show;
    }
}
