package com.ixvetec.model.beans;

import java.io.Serializable;

/**
 * A member as the member.fetch answer describes it: the profile owner or one of the friends.
 */
public class MemberInfo implements Serializable {

    private String userid;
    private String username;
    private String avatarurl;
    private boolean canbefriend;

    public MemberInfo(String userid, String username, String avatarurl, boolean canbefriend) {
        this.userid = userid;
        this.username = username;
        this.avatarurl = avatarurl;
        this.canbefriend = canbefriend;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public boolean isCanbefriend() {
        return canbefriend;
    }
}
