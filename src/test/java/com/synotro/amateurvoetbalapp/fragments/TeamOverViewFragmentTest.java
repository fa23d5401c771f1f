/*
 * Starts MainActivity with a stored session and team, then exercises TeamOverViewFragment in the
 * main container: a FragmentTabHost whose tabs are ListFragments found by tag. start() writes the
 * preferences and captures the fragment. awaitList() waits for a tab's adapter and lays out its
 * rows, and rows() turns the laid-out children into strings so that the assertions compare plain
 * text. The counts and texts asserted depend on the teams and matches the API answers with.
 */
package com.synotro.amateurvoetbalapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.AppTestBase;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MainActivity;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.api.model.Match;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeamOverViewFragmentTest extends AppTestBase {
    private MainActivity main;
    private TeamOverViewFragment overview;

    /** Starts the app with a session and the given team stored, as after team setup. */
    private void start(String myTeamJson) {
        // Stores a session token and a team as team setup leaves them behind.
        prefs.edit().putString("com.synotro.amateurvoetbalapp.session", "{\"token\":\"x\"}")
                .putString("com.synotro.amateurvoetballapp.my.team", myTeamJson).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container) != null);
        // The fragment is fetched only after the container holds one, because the cast would fail
        // on null.
        overview = (TeamOverViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_container);
    }

    private static String team(String uid, String name) {
        // Builds the same JSON shape team setup stores; the photo path comes from the uid, so t1
        // gives teamphoto/t1.png.
        return "{\"uid\":\"" + uid + "\",\"name\":\"" + name + "\",\"team_photo\":\"teamphoto/" + uid + ".png\"}";
    }

    private FragmentTabHost tabHost() {
        return (FragmentTabHost) overview.getView().findViewById(android.R.id.tabhost);
    }

    /** The list of the shown tab, once its matches are in. */
    private ListView awaitList(String tag) {
        waitFor(() -> {
            ListFragment tab = (ListFragment) overview.getChildFragmentManager().findFragmentByTag(tag);
            // The tab fragment, its view and its list adapter appear at different moments, so all
            // three are checked. A tab whose matches have not arrived has no adapter yet.
            return tab != null && tab.getView() != null && tab.getListAdapter() != null;
        });
        ListView list = ((ListFragment) overview.getChildFragmentManager().findFragmentByTag(tag)).getListView();
        // populateItems lays the adapter's rows out as child views, which rows() then reads
        // through getChildAt.
        shadowOf(list).populateItems();
        return list;
    }

    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<String>();
        // Starting at the header count skips header views such as the image at child 0. A plain
        // TextView child is a day heading and gets a "# " prefix. A row with a game-time view
        // becomes "time home - away type". Any other child is left out.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView) {
                rows.add("# " + ((TextView) row).getText());
            } else if (row.findViewById(R.id.row_game_time) != null) {
                rows.add(((TextView) row.findViewById(R.id.row_game_time)).getText() + " " + ((TextView) row.findViewById(R.id.row_game_home_team)).getText()
                        + " - " + ((TextView) row.findViewById(R.id.row_game_out_team)).getText() + " " + ((TextView) row.findViewById(R.id.row_game_type)).getText());
            }
        }
        return rows;
    }

    @Test
    public void theProgramShowsTheTeamsMatchesOneSectionADay() {
        start(team("t1", "Zaterdag 1"));
        // Six tabs, the same six tags the tab-cycling test visits.
        assertEquals(6, tabHost().getTabWidget().getTabCount());
        assertEquals(Color.parseColor("#FFD200"), ((ColorDrawable) tabHost().getTabWidget().getBackground()).getColor());
        assertEquals("Zaterdag 1", String.valueOf(main.getActionBar().getTitle()));
        ListView list = awaitList("Program");
        assertTrue(list.getAdapter() instanceof android.widget.HeaderViewListAdapter);
        ArrayList<String> rows = rows(list);
        // rows.toString() is the failure message, so a miscount prints every row.
        assertEquals(rows.toString(), 7, rows.size());
        assertTrue(rows.get(0).startsWith("# "));
        ImageView banner = overview.getView().findViewById(R.id.adview);
        // The banner is clicked only after its image has arrived. The expected intent carries the
        // team's banner click address as its data.
        waitFor(() -> banner.getDrawable() != null);
        banner.performClick();
        assertEquals("http://localhost/sponsors/bakkerij-de-korf", shadowOf(main).getNextStartedActivity().getDataString());
        assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());
        // The home side is written first: when the team plays away, its name moves to the right.
        // The match type appears as a Dutch word, with a cup match as Beker.
        assertEquals("14:30 VV Sportpark Zaterdag 1 - VV De Meeuwen Competitie", rows.get(1));
        assertEquals("19:00 SV Oranje Boven - VV Sportpark Zaterdag 1 Beker", rows.get(2));
        assertTrue(rows.get(3).startsWith("# "));
        assertEquals("11:00 VV Sportpark Zaterdag 1 - Zondag 1 Vriendschappelijk", rows.get(4));
    }

    @Test
    public void aCancelledMatchReadsAfgelast() {
        start(team("t2", "Zondag 1"));
        ListView list = awaitList("Program");
        ArrayList<String> rows = rows(list);
        assertFalse(overview.getView().findViewById(R.id.adview).hasOnClickListeners());
        // A cancelled match shows Afgelast where the time would be.
        assertEquals("Afgelast RKVV Sint Jan - VV Sportpark Zondag 1 Competitie", rows.get(1));
        // The cancelled match's row, recycled for the next match, shows its time in the normal colour.
        int first = list.getHeaderViewsCount();
        // getView gets the cancelled row (child first+1) as convertView for position first+3, the
        // 11:00 match. Its time colour is then compared with the colour of the row laid out for
        // that position without recycling.
        TextView time = list.getAdapter().getView(first + 3, list.getChildAt(first + 1), list).findViewById(R.id.row_game_time);
        assertEquals("11:00", time.getText().toString());
        assertEquals(((TextView) list.getChildAt(first + 3).findViewById(R.id.row_game_time)).getCurrentTextColor(), time.getCurrentTextColor());
    }

    @Test
    public void leavingTheOverviewBeforeItsAnswersArriveDoesNotCrash() {
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            start(team("t1", "Zaterdag 1"));
            // Switching to the cup tab and running the pending transactions means two tabs exist
            // when the overview is removed with commitNow.
            tabHost().setCurrentTabByTag("Cupcompetition");
            overview.getChildFragmentManager().executePendingTransactions();
            main.getSupportFragmentManager().beginTransaction().remove(overview).commitNow();
        }
        // Runs after the block, once answers can arrive at the removed fragment. The test passes
        // if nothing throws.
        settle();
    }

    @Test
    public void matchesThatArriveWhileAnotherTabShowsAppearOnReturn() {
        synchronized (server) {
            start(team("t1", "Zaterdag 1"));
            // Program's view must exist before the switch to Result, so its answer lands while
            // another tab is shown.
            waitFor(() -> overview.getChildFragmentManager().findFragmentByTag("Program") != null
                    && overview.getChildFragmentManager().findFragmentByTag("Program").getView() != null);
            tabHost().setCurrentTabByTag("Result");
            overview.getChildFragmentManager().executePendingTransactions();
        }
        settle();
        tabHost().setCurrentTabByTag("Program");
        // Back on Program, the seven rows show that the answer which arrived while the tab was
        // hidden was kept.
        assertEquals(7, rows(awaitList("Program")).size());
    }

    @Test
    public void theCupTabKeepsCupMatchesOnly() {
        start(team("t1", "Zaterdag 1"));
        awaitList("Program");
        tabHost().setCurrentTabByTag("Cupcompetition");
        ArrayList<String> rows = rows(awaitList("Cupcompetition"));
        assertEquals(rows.toString(), 4, rows.size());
        // Only cup matches remain: rows 1 and 3 are matches whose type reads Beker.
        assertTrue(rows.get(1).endsWith("Beker") && rows.get(3).endsWith("Beker"));
    }

    @Test
    public void tappingAMatchOpensItsLiveChat() {
        start(team("t1", "Zaterdag 1"));
        ListView list = awaitList("Program");
        int row = list.getHeaderViewsCount() + 1;
        // The first row after the headers is a day heading, so adding 1 targets the first match,
        // m1.
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The Match travels as a Serializable under "item", the same extra ChatLiveFragmentTest
        // builds MatchInfoActivity with.
        assertEquals("m1", ((Match) intent.getSerializableExtra("item")).getUid());
    }

    @Test
    public void switchingThroughAllTabsAndBackWorks() {
        start(team("t1", "Zaterdag 1"));
        awaitList("Program");
        // Every tag is visited with Program last, so its rows are counted again after all the
        // other tabs were shown.
        for (String tag : new String[] {"Result", "Standings", "Cupcompetition", "Players en Supporters", "Reports", "Program"}) {
            tabHost().setCurrentTabByTag(tag);
            ListView list = awaitList(tag);
            assertNotNull(list);
        }
        assertEquals(7, rows(awaitList("Program")).size());
    }

    @Test
    public void aFollowedTeamIsFoundWhenItIsNotMyTeam() {
        // Followed teams are stored as one JSON object keyed by team uid, holding the same team
        // shape as my team.
        prefs.edit().putString("com.synotro.amateurvoetballapp.my.follow.teams", "{\"t3\":" + team("t3", "JO13-1") + "}").commit();
        start(team("t1", "Zaterdag 1"));
        // The banner click listener is awaited so that the first overview has finished loading
        // before it is replaced.
        waitFor(() -> overview.getView().findViewById(R.id.adview).hasOnClickListeners());
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_container, TeamOverViewFragment.newInstance("t3")).commit();
        waitFor(() -> "JO13-1".equals(String.valueOf(main.getActionBar().getTitle())));
    }
}
