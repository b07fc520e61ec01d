package com.ixvetec.model.beans;

/**
 * The session a login answers: the user id and the forum's session hash.
 */
public class LoginInfo {

    private String identifier;
    private String session;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
