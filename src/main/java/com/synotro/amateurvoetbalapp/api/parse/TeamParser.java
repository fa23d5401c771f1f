/*
 * Copies eight string fields from a team object into a new Team. optString gives its default for a
 * key that is absent instead of throwing, so a partial object still yields a Team, with those
 * fields blank.
 */
package com.synotro.amateurvoetbalapp.api.parse;

import com.synotro.amateurvoetbalapp.api.model.Team;

import org.json.JSONObject;

/**
 * Reads a team from its JSON, under the keys the API and the stored teams use.
 */
public class TeamParser {
    public Team getItem(JSONObject teamObject) {
        Team team = new Team();
        team.setName(teamObject.optString("name"));
        team.setBannerClickUrl(teamObject.optString("banner_click_url"));
        team.setBannerUrl(teamObject.optString("banner_url"));
        team.setCategory(teamObject.optString("category"));
        team.setExternalTeamId(teamObject.optString("external_team_id"));
        team.setKind(teamObject.optString("kind"));
        team.setTeamPhoto(teamObject.optString("team_photo"));
        team.setUid(teamObject.optString("uid"));
        return team;
    }
}
