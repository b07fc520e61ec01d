/*
 * Holds the forum configuration from api.init as settable fields. Only the API version, features
 * and show settings can be read back; the other fields are written by their setters and have no
 * getter here. The show settings stay null until setShow runs, whereas the features start as a
 * default instance, so getFeatures gives non-null until setFeatures replaces it.
 */
package com.ixvetec.model.beans;

/**
 * The forum's configuration, as answered by api.init.
 */
public class ConfigurationInfo {

    private int apiversion;
    private int bbactive;
    private String bbtitle;
    private String bburl;
    private ContentTypes contenttypes;
    // Non-null by default: Login reads the features even when the forum sends none.
    private Features features = new Features();
    private String forumhome;
    /**
     * Null until setShow is called, unlike features, so readers of getShow must handle null.
     */
    private Show show;
    private String vbulletinversion;
    private String privacyPolicyUrl;
    private String termsOfUseUrl;

    public int getApiversion() {
        return apiversion;
    }

    public void setApiversion(int apiversion) {
        this.apiversion = apiversion;
    }

    public void setBbactive(int bbactive) {
        this.bbactive = bbactive;
    }

    public void setBbtitle(String bbtitle) {
        this.bbtitle = bbtitle;
    }

    public void setBburl(String bburl) {
        this.bburl = bburl;
    }

    public void setContenttypes(ContentTypes contenttypes) {
        this.contenttypes = contenttypes;
    }

    public Features getFeatures() {
        return features;
    }

    /**
     * Replaces the default instance; passing null makes getFeatures return null again.
     */
    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setForumhome(String forumhome) {
        this.forumhome = forumhome;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public void setVbulletinversion(String vbulletinversion) {
        this.vbulletinversion = vbulletinversion;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }
}
