/*
 * Checks MatchDAO's match queries against the test API. A match can be listed under two teams, and
 * getMatches must still return it once. The tests compare uid sets with list sizes and also cover
 * the per-team filter, the cancelled-only query and a bad or empty key.
 */
package com.synotro.amateurvoetbalapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MatchDAOTest extends AppTestBase {
    private MatchDAO dao;

    @Before
    public void setUp() {
        dao = new MatchDAO(RuntimeEnvironment.getApplication());
    }

    private static HashSet<String> uids(ArrayList<Match> matches) {
        // A HashSet collapses duplicate uids, so a set smaller than the list would reveal a match
        // returned twice.
        HashSet<String> uids = new HashSet<String>();
        for (Match match : matches) {
            uids.add(match.getUid());
        }
        return uids;
    }

    @Test
    public void getMatchesDropsAMatchListedUnderTwoTeams() {
        Answer<ArrayList<Match>> answer = new Answer<ArrayList<Match>>();
        // An offset of 365 is wide enough to take in all seven matches the test expects.
        dao.getMatches(key, 365, answer);
        ArrayList<Match> matches = answer.await().item;
        assertEquals(uids(matches).size(), matches.size());
        assertEquals(new HashSet<String>(java.util.Arrays.asList("m1", "m2", "m3", "m4", "m5", "m6", "m7")), uids(matches));
    }

    @Test
    public void getMatchesForATeamWithinTheOffset() {
        Answer<ArrayList<Match>> answer = new Answer<ArrayList<Match>>();
        dao.getMatches(key, "t4", 30, answer);
        // With offset 30, team t4 has no matches, and an empty list comes back rather than null.
        assertTrue(answer.await().item.isEmpty());

        Answer<ArrayList<Match>> t1 = new Answer<ArrayList<Match>>();
        dao.getMatches(key, "t1", 365, t1);
        assertEquals(new HashSet<String>(java.util.Arrays.asList("m1", "m2", "m3", "m5")), uids(t1.await().item));
    }

    @Test
    public void getCancelledMatchesKeepsOnlyCancelledOnes() {
        Answer<ArrayList<Match>> answer = new Answer<ArrayList<Match>>();
        dao.getCancelledMatches(key, 365, answer);
        ArrayList<Match> matches = answer.await().item;
        assertEquals(1, matches.size());
        assertTrue(matches.get(0).isCanceled());
    }

    @Test
    public void anEmptyKeyGivesNullAndAFailedRequestAnEmptyList() {
        Answer<ArrayList<Match>> noKey = new Answer<ArrayList<Match>>();
        dao.getMatches("", 365, noKey);
        // An empty key ends before any request and leaves item null, read without await. The
        // unknown key below does make a request, and its failure yields an empty list.
        assertNull(noKey.item);

        Answer<ArrayList<Match>> wrongKey = new Answer<ArrayList<Match>>();
        dao.getCancelledMatches("onbekend", 365, wrongKey);
        assertTrue(wrongKey.await().item.isEmpty());
    }
}
