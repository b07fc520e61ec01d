// Plain stand-in for Firebase Instance ID (a push service this build cannot reach): no token is ever
// issued here, so getToken() gives null, as LoginServerRequest expects until one is.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
