/*
 * Two privacy switches, both false in a new instance; FeaturesFactory sets them from the forum's 0
 * or 1 flags.
 */
package com.ixvetec.model.beans;

/**
 * The forum features of the configuration ("features").
 */
public class Features {

    private boolean privacyEnabled;
    private boolean privacyGuestEnabled;

    public boolean isPrivacyEnabled() {
        return privacyEnabled;
    }

    public void setPrivacyEnabled(boolean privacyEnabled) {
        this.privacyEnabled = privacyEnabled;
    }

    public boolean isPrivacyGuestEnabled() {
        return privacyGuestEnabled;
    }

    public void setPrivacyGuestEnabled(boolean privacyGuestEnabled) {
        this.privacyGuestEnabled = privacyGuestEnabled;
    }
}
