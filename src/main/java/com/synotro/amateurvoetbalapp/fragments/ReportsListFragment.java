/*
 * Another header-only team tab. newInstance puts the given team uid into the fragment's arguments
 * under ARG_TEAM_UID.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.os.Bundle;

public class ReportsListFragment extends HeaderListFragment {

    public static ReportsListFragment newInstance(String teamUid) {
        ReportsListFragment fragment = new ReportsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_UID, teamUid);
        fragment.setArguments(args);
        return fragment;
    }
}
