/*
 * Fetches teams with GET requests under api/team/ followed by the key: one request for the whole
 * list and one for a single team by uid. Each JSON object becomes a Team through TeamParser.
 * Answers reach the one-argument responseReceived, so the status code is not passed on.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the club's teams. Only answers are passed on; a failed request calls no handler.
 */
public class TeamDAO extends BaseDAO {
    public TeamDAO(Context context)
    {
        mContext = context;
    }

    /**
     * Fetches the club's teams, as the API lists them.
     */
    public void getTeams(String key, final ResponseHandler<ArrayList<Team>> handler)
    {
        // The list arrives as a JSON array, so only the array form of onSuccess is overridden. An
        // answer that is a single object calls no handler.
        mClient.get(mContext.getString(R.string.base_url) + "api/team/" + key, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                ArrayList<Team> teams = new ArrayList<Team>();
                for (int i = 0; i < response.length(); i++) {
                    // TeamParser keeps no state, so a new parser for each element is harmless. The
                    // list keeps the array's order, so three elements give three teams in that
                    // same order.
                    teams.add(new TeamParser().getItem(response.optJSONObject(i)));
                }
                handler.responseReceived(teams);
            }
        });
    }

    public void getTeam(String key, String uid, final ResponseHandler<Team> handler)
    {
        // The uid follows a slash after the key, so key k with uid 7 requests api/team/k/7 after
        // base_url.
        mClient.get(mContext.getString(R.string.base_url) + "api/team/" + key + "/" + uid, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only an object answer reaches this handler; an array answer calls nothing.
                handler.responseReceived(new TeamParser().getItem(response));
            }
        });
    }
}
