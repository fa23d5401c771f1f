/*
 * Formats the two goal fields into the score string resource and posts the result as an ordinary
 * chat message for the match, then closes once the API answers, whatever the outcome.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;

/**
 * Sends the score of the match in the "item" extra into its live chat, as the user in "userUid".
 */
public class StatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat);
        final EditText homeGoals = (EditText) findViewById(R.id.activity_stat_home_goals);
        final EditText awayGoals = (EditText) findViewById(R.id.activity_stat_away_goals);

        findViewById(R.id.activity_stat_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match and user uid are read from the intent on each tap; the user comes from
                // the extra, not from the stored preferences.
                Match match = (Match) getIntent().getSerializableExtra("item");
                ApiMessage api = new ApiMessage(getString(R.string.base_url));
                api.setCallback(new ApiRequest.Callback() {
                    @Override
                    public void onRequestComplete(Response response) {
                        finish();
                    }
                });
                // The field texts are passed as typed, without parsing, so an empty field fills
                // its placeholder with an empty string.
                api.postMessage(getString(R.string.public_api_key), match.getUid(), getIntent().getStringExtra("userUid"),
                        getString(R.string.activity_stat_score, homeGoals.getText().toString(), awayGoals.getText().toString()));
            }
        });
    }
}
