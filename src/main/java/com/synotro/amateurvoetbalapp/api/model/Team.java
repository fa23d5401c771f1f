/*
 * A plain mutable holder with Gson keys on every field; the setters serve code that builds a team
 * field by field, while Gson reads and writes the fields directly.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A team of the club. Gson uses the same keys as the API and TeamParser, so a team stored as
 * Gson JSON reads back either way.
 */
public class Team {
    @SerializedName("uid")
    private String mUid;
    @SerializedName("name")
    private String mName;
    @SerializedName("category")
    private String mCategory;
    @SerializedName("kind")
    private String mKind;
    @SerializedName("external_team_id")
    private String mExternalTeamId;
    @SerializedName("team_photo")
    private String mTeamPhoto;
    @SerializedName("banner_url")
    private String mBannerUrl;
    @SerializedName("banner_click_url")
    private String mBannerClickUrl;

    /**
     * MainActivity passes the uid to the overview and TeamSetupActivity saves it as the followed
     * team, so both depend on a stored team having one.
     */
    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    /**
     * TeamSetupActivity lists the teams by this name, in the order the API returns them.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setKind(String kind) {
        mKind = kind;
    }

    public void setExternalTeamId(String externalTeamId) {
        mExternalTeamId = externalTeamId;
    }

    public String getTeamPhoto() {
        return mTeamPhoto;
    }

    public void setTeamPhoto(String teamPhoto) {
        mTeamPhoto = teamPhoto;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public String getBannerClickUrl() {
        return mBannerClickUrl;
    }

    public void setBannerClickUrl(String bannerClickUrl) {
        mBannerClickUrl = bannerClickUrl;
    }
}
