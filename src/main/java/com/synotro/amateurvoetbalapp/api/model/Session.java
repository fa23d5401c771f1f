/*
 * Gson fills the token from the "token" key, and MainActivity stores the whole object as Gson JSON
 * in the preferences.
 */
package com.synotro.amateurvoetbalapp.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The session the API hands out for a registered device; its token goes with every appuser call.
 */
public class Session {
    @SerializedName("token")
    private String mToken;

    public String getToken() {
        return mToken;
    }
}
