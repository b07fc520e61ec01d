/*
 * Contract of the bean factories here, each of which builds a bean from a JSON object and accepts
 * null.
 */
package com.ixvetec.model.factories;

import org.json.JSONObject;

public interface ModelFactory<T> {

    T create(JSONObject jsonObject);
}
