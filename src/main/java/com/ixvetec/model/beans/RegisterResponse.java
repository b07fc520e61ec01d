/*
 * Immutable holder for the registration settings, with its five values set once in the
 * constructor.
 */
package com.ixvetec.model.beans;

import java.util.List;

/**
 * The forum's registration settings (also the answer of the date check).
 */
public class RegisterResponse {

    private int useCoppa;
    private String coppaRules;
    private String forumRules;
    private List<CustomProfileField> customProfileFields;
    /**
     * Whether the forum asks for privacy consent at registration.
     */
    private boolean privacy;

    /**
     * Stores the field list by reference; a null list stays null, as the getter notes.
     */
    public RegisterResponse(int useCoppa, String coppaRules, String forumRules,
                            List<CustomProfileField> customProfileFields, boolean privacy) {
        this.useCoppa = useCoppa;
        this.coppaRules = coppaRules;
        this.forumRules = forumRules;
        this.customProfileFields = customProfileFields;
        this.privacy = privacy;
    }

    public int getUseCoppa() {
        return useCoppa;
    }

    public String getCoppaRules() {
        return coppaRules;
    }

    public String getForumRules() {
        return forumRules;
    }

    /**
     * Null when the answer lists no custom fields.
     */
    public List<CustomProfileField> getCustomProfileFields() {
        return customProfileFields;
    }

    public boolean isPrivacy() {
        return privacy;
    }
}
