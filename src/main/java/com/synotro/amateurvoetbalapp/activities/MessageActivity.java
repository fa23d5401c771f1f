/*
 * Posts the typed text as a chat message when send is tapped, reading the stored user on each tap
 * so that a login made in the meantime is used. The screen closes with RESULT_OK once the API
 * answers.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;

/**
 * Writes a message into the live chat of the match in the "matchUid" extra, as the stored user.
 */
public class MessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        final EditText messageView = (EditText) findViewById(R.id.activity_message_text);

        findViewById(R.id.activity_message_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new Gson().fromJson(getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE)
                        .getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
                ApiMessage api = new ApiMessage(getString(R.string.base_url));
                api.setCallback(new ApiRequest.Callback() {
                    @Override
                    public void onRequestComplete(Response response) {
                        // ApiRequest calls back on failure as well as success, so RESULT_OK is set
                        // even when the post was refused.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                // The match uid comes straight from the intent as a string, not from a Match
                // object as in StatActivity.
                api.postMessage(getString(R.string.public_api_key), getIntent().getStringExtra("matchUid"), user.getUid(), messageView.getText().toString());
            }
        });
    }
}
