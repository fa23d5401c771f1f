/*
 * Filled by Gson from chat JSON through the SerializedName keys. It has no setters, so keys
 * missing from the JSON leave their fields null, and a message without a media URL is shown as
 * text.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live chat message of a match: text, or a photo when it has a media URL.
 */
public class Message {
    @SerializedName("uid")
    private String mUid;
    @SerializedName("nickname")
    private String mNickName;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("media_url")
    private String mMediaUrl;
    @SerializedName("created_at")
    private String mCreatedAt;

    public String getNickName() {
        return mNickName;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }
}
