/*
 * A header-only results tab shared through getInstance, which builds an instance only when none
 * has been constructed. setTeamUid keeps the uid in a plain field rather than in the arguments.
 */
package com.synotro.amateurvoetbalapp.fragments;

public class ResultsListFragment extends HeaderListFragment {

    private static ResultsListFragment sInstance;

    private String mTeamUid;

    public ResultsListFragment() {
        // The most recently constructed instance becomes the one getInstance returns.
        sInstance = this;
    }

    public static ResultsListFragment getInstance() {
        if (sInstance == null) {
            sInstance = new ResultsListFragment();
        }
        return sInstance;
    }

    public void setTeamUid(String teamUid) {
        mTeamUid = teamUid;
    }
}
