/*
 * Turns a content types JSON object into a ContentTypes map of name to id through one shared,
 * stateless instance; a null input gives an empty map.
 */
package com.ixvetec.model.factories;

import com.ixvetec.model.beans.ContentTypes;

import org.json.JSONObject;

import java.util.Iterator;

public class ContentTypesFactory implements ModelFactory<ContentTypes> {

    private static ContentTypesFactory factory = new ContentTypesFactory();

    public static ContentTypesFactory getFactory() {
        return factory;
    }

    @Override
    public ContentTypes create(JSONObject jsonObject) {
        ContentTypes contentTypes = new ContentTypes();
        if (jsonObject != null) {
            Iterator<String> names = jsonObject.keys();
            while (names.hasNext()) {
                String name = names.next();
                // optInt gives 0 when the value is missing or not a number, so every key gets an
                // entry.
                contentTypes.setId(name, jsonObject.optInt(name));
            }
        }
        return contentTypes;
    }
}
