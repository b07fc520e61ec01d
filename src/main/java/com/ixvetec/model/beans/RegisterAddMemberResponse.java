package com.ixvetec.model.beans;

/**
 * The outcome of adding a member: "registration_complete", "moderateuser" or "registeremail".
 */
public class RegisterAddMemberResponse {

    private String response;

    public RegisterAddMemberResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
