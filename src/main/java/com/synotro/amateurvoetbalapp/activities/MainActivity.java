/*
 * Picks the first screen at launch: it copies the bundled club settings into the preferences once,
 * registers the device while no session is stored, and opens e-mail login while no team is stored.
 * The team overview fragment is added only once a team exists, by whichever of onAttachedToWindow
 * and onResume first finds the window attached; mOverviewShown limits this to one add per activity
 * instance.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.fragments.TeamOverViewFragment;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start screen: the overview of the user's team, after the device is registered and the
 * club settings are stored. Without a team it opens the login screen.
 */
public class MainActivity extends FragmentActivity {

    private SharedPreferences mSettings;
    /**
     * True after a restore, because the fragment manager brings the earlier overview back and a
     * second add would stack another on top.
     */
    private boolean mOverviewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        mOverviewShown = savedInstanceState != null;

        // Runs only while the stored copy is empty, so an existing copy is never overwritten;
        // after a read failure nothing is stored and the next launch tries again.
        if (StringUtils.isEmpty(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""))) {
            try {
                String clubSettings = CharStreams.toString(new InputStreamReader(getResources().openRawResource(R.raw.club_settings), "UTF-8"));
                mSettings.edit().putString("com.synotro.amateurvoetballapp.club.settings", clubSettings).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The login screen needs a session, so without one it opens once the device is registered.
        if (StringUtils.isEmpty(mSettings.getString("com.synotro.amateurvoetbalapp.session", ""))) {
            registerDevice();
        } else if (getMyTeam() == null) {
            startActivity(new Intent(this, LoginEmailActivity.class));
        }
    }

    /**
     * An empty stored string makes Gson return null, which every caller reads as no team chosen
     * yet.
     */
    private Team getMyTeam() {
        return new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetballapp.my.team", ""), Team.class);
    }

    private void registerDevice() {
        Device device = new Device();
        Team myTeam = getMyTeam();
        if (myTeam != null) {
            // On the first launch no team is stored, so the device registers without a team uid.
            device.setTeamUid(myTeam.getUid());
        }
        device.setPushEnabled(true);
        device.setToken(mSettings.getString("com.synotro.amateurvoetbalapp.push_token", ""));
        device.setUniqueIdentifier(mSettings.getString("com.synotro.amateurvoetbalapp.unique_identifier", ""));

        new DeviceDAO(this).createDevice(device, new ResponseHandler<Session>() {
            @Override
            public void responseReceived(Session item, int code) {
                super.responseReceived(item, code);
                // Only a 200 with a body stores the session; otherwise none is kept and the next
                // launch registers again.
                if ((item != null) && (code == 200)) {
                    mSettings.edit().putString("com.synotro.amateurvoetbalapp.session", new Gson().toJson(item, Session.class)).commit();
                }
                // Login opens after any answer, a failed registration included, whenever no team
                // is stored.
                if (getMyTeam() == null) {
                    startActivity(new Intent(MainActivity.this, LoginEmailActivity.class));
                }
            }
        });
    }

    /**
     * The overview is added once the window is attached: its tab host then makes the program list
     * before the overview configures the list that getInstance returns.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showTeamOverview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the window is not yet attached, and onAttachedToWindow adds the
        // overview instead; later resumes, such as the return from login with a team now stored,
        // come through here.
        if (getWindow().getDecorView().isAttachedToWindow()) {
            showTeamOverview();
        }
    }

    private void showTeamOverview() {
        Team myTeam = getMyTeam();
        if (!mOverviewShown && myTeam != null) {
            mOverviewShown = true;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_main_container, TeamOverViewFragment.newInstance(myTeam.getUid()))
                    .commit();
        }
    }
}
