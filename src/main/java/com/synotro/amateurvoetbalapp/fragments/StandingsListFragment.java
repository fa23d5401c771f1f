/*
 * A header-only standings tab shared through getInstance. It reuses the existing instance when
 * there is one and overwrites its team uid on every call, so the last caller's uid wins.
 */
package com.synotro.amateurvoetbalapp.fragments;

public class StandingsListFragment extends HeaderListFragment {

    private static StandingsListFragment sInstance;

    private String mTeamUid;

    public StandingsListFragment() {
        // The most recently constructed instance becomes the one getInstance returns.
        sInstance = this;
    }

    public static StandingsListFragment getInstance(String teamUid) {
        if (sInstance == null) {
            sInstance = new StandingsListFragment();
        }
        sInstance.mTeamUid = teamUid;
        return sInstance;
    }
}
