package com.ixvetec.model.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * The forum's content type ids by name ("contenttypes").
 */
public class ContentTypes {

    private Map<String, Integer> ids = new HashMap<String, Integer>();

    public void setId(String name, int id) {
        ids.put(name, id);
    }
}
