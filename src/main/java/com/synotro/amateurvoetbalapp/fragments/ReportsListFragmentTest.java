package com.synotro.amateurvoetbalapp.fragments;

import android.os.Bundle;

public class ReportsListFragmentTest extends HeaderListFragment {

    public static ReportsListFragmentTest newInstance(String teamUid) {
        ReportsListFragmentTest fragment = new ReportsListFragmentTest();
        Bundle args = new Bundle();
        args.putString(ARG_TEAM_UID, teamUid);
        fragment.setArguments(args);
        return fragment;
    }
}
