/*
 * A plain holder that MainActivity fills before registering; push enabled starts false and the
 * strings stay null until set.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * A device to register with the API, which answers with a new Session.
 */
public class Device {
    private String mTeamUid;
    private boolean mPushEnabled;
    /**
     * MainActivity passes an empty string here and for the identifier when the preferences hold no
     * value.
     */
    private String mToken;
    private String mUniqueIdentifier;

    public String getTeamUid() {
        return mTeamUid;
    }

    public void setTeamUid(String teamUid) {
        mTeamUid = teamUid;
    }

    public boolean isPushEnabled() {
        return mPushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        mPushEnabled = pushEnabled;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        mUniqueIdentifier = uniqueIdentifier;
    }
}
