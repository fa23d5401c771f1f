/*
 * A header-only team tab. newInstance stores the team uid in the arguments under ARG_TEAM_UID, so
 * the uid is still there when the fragment is recreated from its arguments.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.os.Bundle;

public class PlayerAndSupporterListFragment extends HeaderListFragment {

    public static PlayerAndSupporterListFragment newInstance(String teamUid) {
        PlayerAndSupporterListFragment fragment = new PlayerAndSupporterListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_UID, teamUid);
        fragment.setArguments(args);
        return fragment;
    }
}
