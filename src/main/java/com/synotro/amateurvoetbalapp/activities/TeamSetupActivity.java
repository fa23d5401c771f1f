/*
 * Loads the teams with the public key and shows their names in list order. A tap stores that team
 * as my team in the preferences, then saves it as followed for the stored user. mTeams and the
 * adapter are filled from the same list in the same order, so a list position is also the index of
 * the tapped team.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.util.ArrayList;

/**
 * Lists the club's teams. The team tapped becomes my team and the user's followed team.
 */
public class TeamSetupActivity extends ListActivity {

    private SharedPreferences mSettings;
    /**
     * Starts empty so it is never null, and is replaced whole by the loaded list.
     */
    private ArrayList<Team> mTeams = new ArrayList<Team>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_team_setup_title);
        mSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);

        new TeamDAO(this).getTeams(getString(R.string.public_api_key), new ResponseHandler<ArrayList<Team>>() {
            @Override
            public void responseReceived(ArrayList<Team> items) {
                super.responseReceived(items);
                mTeams = items;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TeamSetupActivity.this, android.R.layout.simple_list_item_1);
                for (Team team : items) {
                    adapter.add(team.getName());
                }
                setListAdapter(adapter);
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Team team = mTeams.get(position);
        // Stored before the server answers, so the team is kept locally even when saving it as
        // followed fails.
        mSettings.edit().putString("com.synotro.amateurvoetballapp.my.team", new Gson().toJson(team, Team.class)).commit();

        User user = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
        new AppUserDAO(this).saveFollowedTeams(getString(R.string.public_api_key), team.getUid(), user, new ResponseHandler<User>() {
            @Override
            public void responseReceived(User item, int code) {
                super.responseReceived(item, code);
                // Finishes with RESULT_OK after any answer, whatever the code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
