/*
 * Filled only by fromJSON, which reads both colours with getString, so a JSON object missing
 * either key throws JSONException instead of giving a half-filled instance.
 */
package com.synotro.amateurvoetbalapp.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The club's colours, as "#RRGGBB" strings.
 */
public class ClubSettings {
    private String mPrimaryAppColor;
    private String mSecondaryAppColor;

    public static ClubSettings fromJSON(JSONObject json) throws JSONException {
        ClubSettings settings = new ClubSettings();
        settings.mPrimaryAppColor = json.getString("primary_app_color");
        settings.mSecondaryAppColor = json.getString("secondary_app_color");
        return settings;
    }

    public String getPrimaryAppColor() {
        return mPrimaryAppColor;
    }

    public String getSecondaryAppColor() {
        return mSecondaryAppColor;
    }
}
