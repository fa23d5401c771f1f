/*
 * A match list that keeps every match, because keepMatch is overridden to answer true for any
 * match. getInstance hands out one shared instance and creates it only when none has been
 * constructed yet.
 */
package com.synotro.amateurvoetbalapp.fragments;

import com.synotro.amateurvoetbalapp.api.model.Match;

/**
 * The team's program: the cup list's screen with every match kept.
 */
public class MatchListFragment extends MatchCubListFragment {

    private static MatchListFragment mMatchListFragment;

    public MatchListFragment() {
        // The most recently constructed instance becomes the one getInstance returns.
        mMatchListFragment = this;
    }

    public static MatchListFragment getInstance() {
        if (mMatchListFragment == null) {
            mMatchListFragment = new MatchListFragment();
        }
        return mMatchListFragment;
    }

    @Override
    protected boolean keepMatch(Match match) {
        return true;
    }
}
