package com.ixvetec.model.beans;

/**
 * What the forum asks the app to show ("show").
 */
public class Show {

    private boolean ads;

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }
}
