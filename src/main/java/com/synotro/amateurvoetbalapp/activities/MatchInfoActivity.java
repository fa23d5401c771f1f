/*
 * Hosts one ChatLiveFragment for the match passed in the intent and forwards picked or captured
 * pictures to it. The fragment is created on a fresh start and found again in the container after
 * a restore, so mChatLiveFragment points to the shown fragment in both cases.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.fragments.ChatLiveFragment;
import com.synotro.amateurvoetbalapp.utils.ImageUtils;

/**
 * The live chat of the match in the "item" extra. Its buttons show only when a user is stored.
 */
public class MatchInfoActivity extends FragmentActivity {

    /**
     * The two request codes tell a gallery pick apart from a camera capture when the result comes
     * back.
     */
    private static final int REQUEST_IMAGE_SELECTION_RESULT = 1000;
    private static final int REQUEST_IMAGE_CAPTURE_RESULT = 1001;

    private ChatLiveFragment mChatLiveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            Match match = (Match) getIntent().getSerializableExtra("item");
            // Any non-empty stored user JSON counts as stored; its contents are not read here.
            boolean userStored = !getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE)
                    .getString("com.synotro.amateurvoetbalapp.user", "").isEmpty();
            mChatLiveFragment = ChatLiveFragment.newInstance(match, userStored);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container, mChatLiveFragment).commit();
        } else {
            mChatLiveFragment = (ChatLiveFragment) getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
        }
    }

    /**
     * The chat's photo button asks for a picture on behalf of this activity; the picture goes to
     * the chat for upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Cancelled or failed requests stop here, so setImage only receives results the user
            // completed.
            return;
        }
        if (requestCode == REQUEST_IMAGE_SELECTION_RESULT) {
            mChatLiveFragment.setImage(data.getData(), this);
        } else if (requestCode == REQUEST_IMAGE_CAPTURE_RESULT) {
            // For a capture, data is not used; the picture comes from the path ImageUtils returns.
            mChatLiveFragment.setImage(ImageUtils.getPicturePath(), this);
        }
    }
}
