/*
 * A mutable holder whose fields Gson fills from, and writes to, the listed keys; keys that are
 * absent stay null. Only the token, nickname and e-mail have setters; the other fields come only
 * from JSON.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An app user as the appuser endpoints send it. Gson reads and writes it under these keys, also
 * when it is stored in the preferences.
 */
public class User {
    @SerializedName("uid")
    private String mUid;
    @SerializedName("token")
    private String mToken;
    @SerializedName("firstname")
    private String mFirstName;
    @SerializedName("lastname")
    private String mLastName;
    @SerializedName("nickname")
    private String mNickName;
    @SerializedName("email_address")
    private String mEmailAddress;
    @SerializedName("facebook_id")
    private String mFacebookId;
    @SerializedName("profile_picture_url")
    private String mProfilePictureUrl;

    /**
     * MessageActivity posts this as the writer's uid.
     */
    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getFacebookId() {
        return mFacebookId;
    }

    public String getProfilePictureUrl() {
        return mProfilePictureUrl;
    }
}
