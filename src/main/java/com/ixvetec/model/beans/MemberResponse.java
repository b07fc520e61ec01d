/*
 * Serializable page of a member's profile. The constructor sets only the member and the two
 * visitor message flags; the about fields, friends and visitor messages start empty, and their
 * getters return the live collections, so the code building the response fills them after
 * construction.
 */
package com.ixvetec.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One page of a member's profile: the member, the about fields (title to value), and the friends
 * or visitor messages the request asked for.
 */
public class MemberResponse implements Serializable {

    private MemberInfo memberInfo;
    /**
     * A LinkedHashMap keeps about fields in insertion order, so they are read back in the order
     * they were added.
     */
    private LinkedHashMap<String, String> aboutFields = new LinkedHashMap<>();
    /**
     * Starts empty and is never replaced, so getFriends never returns null.
     */
    private ArrayList<MemberInfo> friends = new ArrayList<>();
    private ArrayList<VisitorMessage> visitorMessages = new ArrayList<>();
    private boolean showVisitorMessages;
    private boolean canSendVisitorMessage;

    public MemberResponse(MemberInfo memberInfo, boolean showVisitorMessages, boolean canSendVisitorMessage) {
        this.memberInfo = memberInfo;
        this.showVisitorMessages = showVisitorMessages;
        this.canSendVisitorMessage = canSendVisitorMessage;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    public LinkedHashMap<String, String> getAboutFields() {
        return aboutFields;
    }

    public ArrayList<MemberInfo> getFriends() {
        return friends;
    }

    public ArrayList<VisitorMessage> getVisitorMessages() {
        return visitorMessages;
    }

    public boolean isShowVisitorMessages() {
        return showVisitorMessages;
    }

    public boolean canSendVisitorMessage() {
        return canSendVisitorMessage;
    }

    /**
     * Static nested, so a VisitorMessage can be built without a MemberResponse; it must stay
     * Serializable for the outer list to serialize.
     */
    public static class VisitorMessage implements Serializable {
        private String username;
        private String message;

        public VisitorMessage(String username, String message) {
            this.username = username;
            this.message = message;
        }

        public String getUsername() {
            return username;
        }

        public String getMessage() {
            return message;
        }
    }
}
