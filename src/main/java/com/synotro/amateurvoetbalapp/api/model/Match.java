/*
 * Built from one JSON object plus the key of the group it was listed under. It is Serializable so
 * it can travel as an intent extra, as the "item" extra of the match screens does.
 */
package com.synotro.amateurvoetbalapp.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One match of a team. Matches are equal when their uids are, which is how MatchDAO drops a match
 * that comes in under two groups.
 */
public class Match implements Serializable {
    private String mUid;
    private String mTeamUid;
    private String mTeamName;
    private String mOpponentTeamName;
    private int mLocation;
    private String mStartDate;
    private String mType;
    private boolean mCanceled;

    /**
     * @param groupKey the key of the group the match was listed under: the team's uid
     */
    public static Match fromJSON(JSONObject json, String groupKey) throws JSONException {
        Match match = new Match();
        // uid and start_date use getString, so a missing one throws; the other fields fall back:
        // the names to null, location to 0, type to an empty string and canceled to false.
        match.mUid = json.getString("uid");
        // The team uid comes from the group key, never from the object itself.
        match.mTeamUid = groupKey;
        match.mTeamName = json.optString("team_name", null);
        match.mOpponentTeamName = json.optString("opponent_team_name", null);
        match.mLocation = json.optInt("location");
        match.mStartDate = json.getString("start_date");
        match.mType = json.optString("type");
        match.mCanceled = json.optBoolean("canceled");
        return match;
    }

    public String getUid() {
        return mUid;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public String getOpponentTeamName() {
        return mOpponentTeamName;
    }

    public int getLocation() {
        return mLocation;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getType() {
        return mType;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on uid alone, so two copies with different fields still count as equal;
        // mUid must be set, which fromJSON ensures.
        return o instanceof Match && mUid.equals(((Match) o).mUid);
    }

    @Override
    public int hashCode() {
        return mUid.hashCode();
    }
}
