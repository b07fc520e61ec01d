/*
 * Pairs per-login data (eustatus and the ignore list ids) with one static list of ignored
 * usernames that the whole app shares. The static methods read and change that list with no
 * instance, and setIgnorelist replaces it entirely.
 */
package com.ixvetec.model.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged user's info; the usernames of the ignore list are kept for the whole app.
 */
public class CurrentUserInfo {

    /**
     * Static, so every caller shares one list; the add and remove methods return this very list,
     * so holders see later changes.
     */
    private static ArrayList<String> ignorelist = new ArrayList<String>();

    private int eustatus;
    private String[] ignoreListIds;

    public CurrentUserInfo(int eustatus, String[] ignoreListIds) {
        this.eustatus = eustatus;
        this.ignoreListIds = ignoreListIds;
    }

    public int getEustatus() {
        return eustatus;
    }

    public String[] getIgnoreListIds() {
        return ignoreListIds;
    }

    /**
     * 1 when the user is ignored, -1 when not.
     */
    public static int existInIgnoreList(String username) {
        return ignorelist.contains(username) ? 1 : -1;
    }

    public static ArrayList<String> addIgnoreUser(String username) {
        // Skips duplicates: adding the same username twice keeps a single entry.
        if (!ignorelist.contains(username)) {
            ignorelist.add(username);
        }
        return ignorelist;
    }

    public static ArrayList<String> removeIgnoreUser(String username) {
        ignorelist.remove(username);
        return ignorelist;
    }

    public static void setIgnorelist(List<String> usernames) {
        // Copies the names into a new list, so lists returned earlier by add or remove no longer
        // follow later changes.
        ignorelist = new ArrayList<String>(usernames);
    }
}
