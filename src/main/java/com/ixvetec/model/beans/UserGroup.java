/*
 * Immutable pair of a user group's numeric id and its title.
 */
package com.ixvetec.model.beans;

public class UserGroup {

    private int userGroupId;
    private String title;

    public UserGroup(int userGroupId, String title) {
        this.userGroupId = userGroupId;
        this.title = title;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    public String getTitle() {
        return title;
    }
}
