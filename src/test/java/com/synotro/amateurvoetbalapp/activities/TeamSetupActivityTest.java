/*
 * Drives the first-run flow under Robolectric. MainActivity starts the email login, the login
 * hands over to team setup, and the team picked there is written to shared preferences as JSON.
 * That team then shows as the main screen's action-bar title once MainActivity is brought back.
 * Each activity is built from the intent its predecessor started, so the steps only work in this
 * order.
 */
package com.synotro.amateurvoetbalapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TeamSetupActivityTest extends AppTestBase {
    @Test
    public void theChosenTeamIsStoredAndShownWhenTheAppComesBack() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // MainActivity is paused and stopped here so that the restart, start and resume at the end
        // follow a valid lifecycle path.
        main.pause().stop();
        ((TextView) login.findViewById(R.id.email)).setText("jan@example.nl");
        login.findViewById(R.id.activity_login_email_button_sign_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        TeamSetupActivity setup = Robolectric.buildActivity(TeamSetupActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView teams = setup.getListView();
        waitFor(() -> teams.getAdapter() != null);
        assertEquals(4, teams.getAdapter().getCount());
        // Position 1 is checked for its label before it is clicked, which ties the stored team to
        // the row that was tapped.
        assertEquals("Zondag 1", teams.getAdapter().getItem(1));
        shadowOf(teams).performItemClick(1);
        waitFor(setup::isFinishing);

        // The stored value is read both by the app's TeamParser and by Gson, so both readers must
        // agree on the uid and the name.
        String myTeam = prefs.getString("com.synotro.amateurvoetballapp.my.team", "");
        assertEquals("t2", new TeamParser().getItem(new JSONObject(myTeam)).getUid());
        assertEquals("Zondag 1", new Gson().fromJson(myTeam, Team.class).getName());

        // The title check after this restart shows that the stored choice is picked up without
        // going through setup again.
        main.restart().start().resume();
        waitFor(() -> "Zondag 1".equals(String.valueOf(main.get().getActionBar().getTitle())));
    }
}
