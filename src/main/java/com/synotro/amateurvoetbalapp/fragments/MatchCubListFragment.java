/*
 * Downloads matches for the configured team ids and date offset, keeps those that keepMatch
 * accepts, and shows them in a list grouped by day under colored date headers. onActivityCreated
 * first loads the stored club settings through bindResources and then downloads only if nothing is
 * cached in mItems. The response fills mItems and calls initListView, which sorts the matches,
 * groups them with sortList and wraps each day in a MatchesAdapter inside one
 * SeparatedListAdapter. The setters and addHeaderView only take effect when the download or the
 * next list build reads them. Tapping a row opens MatchInfoActivity for the match stored on that
 * row's view.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.google.common.collect.ComparisonChain;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MatchInfoActivity;
import com.synotro.amateurvoetbalapp.adapters.MatchesAdapter;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.dao.MatchDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCubListFragment extends ListFragment {

    /**
     * Held statically so getInstance can return it; the constructor overwrites it each time a
     * MatchCubListFragment is created.
     */
    private static MatchCubListFragment mMatchCubListFragment;

    public MatchCubListFragment() {
        // The most recently constructed instance becomes the one getInstance returns; a
        // MatchListFragment is its own class's instance.
        if (getClass() == MatchCubListFragment.class)
            mMatchCubListFragment = this;
    }

    /**
     * The click listener opens the match screen only while mAction equals NORMAL.
     */
    public void setAction(int action) {
        this.mAction = action;
    }

    /**
     * Creates an instance only when none has been constructed yet; otherwise it returns the last
     * one built.
     */
    public static MatchCubListFragment getInstance() {
        if (mMatchCubListFragment == null) {
            mMatchCubListFragment = new MatchCubListFragment();
        }
        return mMatchCubListFragment;
    }

    /**
     * Row layout given to every per-day MatchesAdapter; setRowLayout changes it for the next list
     * build only.
     */
    private int mLayoutView = R.layout.row_game;

    public final static int NORMAL = 0;
    public final static int CHAT = 0;

    private int mAction = NORMAL;
    /**
     * Time format handed to each MatchesAdapter; it stays null until initListView defaults it to
     * "HH:mm".
     */
    private String mDateFormat;

    /**
     * Filtered matches from the last download. Null means nothing is loaded yet, which makes
     * onActivityCreated download and stops onViewCreated from rebuilding.
     */
    private ArrayList<Match> mItems;
    private SeparatedListAdapter mSeparatedListAdapter;
    private String mUids;
    private int mDateOffset;
    private SharedPreferences settings;
    private ClubSettings mClubSettings;
    private ArrayList<View> mViews;

    private static final String ARG_PARAM1 = "uids";
    private static final String ARG_PARAM2 = "date_offset";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The ids are joined with commas for the request, so {"12","34"} becomes "12,34".
     */
    public void setUid(String[] uids) {
        this.mUids = StringUtils.join(uids, ",");
    }

    public void setUid(String uids) {
        this.mUids = uids;
    }

    public void setDateOffset(int offset) {
        this.mDateOffset = offset;
    }

    public void setDateFormat(String format) {
        this.mDateFormat = format;
    }

    /**
     * Views are only collected here and are attached in initListView before the adapter is set.
     * The contains check stops one view from being added twice.
     */
    public void addHeaderView(View view) {
        if(mViews==null){
            mViews = new ArrayList<View>();
        }
        if(!mViews.contains(view)){
            mViews.add(view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the view is recreated with matches already loaded, the list is rebuilt from the
        // cached items instead of downloading again, also when they came while there was no view.
        // The adapter is cleared first so the header views can be added before a new adapter is set.
        if (mItems != null) {
            setListAdapter(null);
            initListView(mItems);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The settings must be read before any list build, because initListView takes its header
        // and row colors from mClubSettings.
        bindResources();
        if (mItems == null) {
            downloadMatches();
        }
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    private void downloadMatches() {
        // The request uses the public API key; its result arrives asynchronously in
        // responseReceived.
        MatchDAO matchDAO = new MatchDAO(getActivity());
        matchDAO.getMatches(getResources().getString(R.string.public_api_key), mUids, mDateOffset, new ResponseHandler<ArrayList<Match>>() {
            @Override
            public void responseReceived(ArrayList<Match> items) {
                super.responseReceived(items);
                // Without an activity the fragment has left its screen; a new one downloads again.
                if (getActivity() == null)
                    return;
                mItems = new ArrayList<Match>();
                for(Match match : items){
                    // Only the matches keepMatch accepts are kept: cup matches here, all of them in
                    // MatchListFragment. An empty result still builds the list and shows the empty text.
                    if(keepMatch(match)) {
                        mItems.add(match);
                    }
                }
                // A failure while building the list is printed and dropped, so the list keeps
                // whatever adapter it had.
                try {
                    initListView(mItems);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps a match when its type text equals the cup type string; subclasses can override this to
     * change the filter.
     */
    protected boolean keepMatch(Match match) {
        return match.getType().equals(getActivity().getString(R.string.match_type_cup));
    }

    public void setRowLayout(int rowLayout){
        mLayoutView = rowLayout;
    }

    private void bindResources() {
        try {
            settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            // The settings are stored as one JSON string. If it doesn't parse, the exception is
            // printed and both mClubSettings and the divider height stay unchanged.
            JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            getListView().setDividerHeight(-1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Groups matches into per-day lists keyed by a formatted day string. LinkedHashMap keeps
     * first-seen order, so input sorted by date yields days in date order. For example, two
     * matches on the same day at different times get the same key and share one list.
     */
    private Map<String, ArrayList<Match>> sortList(ArrayList<Match> showItems)
            throws ParseException {
        SimpleDateFormat fromFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'h:mm:ssZZZZ");
        SimpleDateFormat toFormat = new SimpleDateFormat("E d MMMM yyyy");

        Map<String, ArrayList<Match>> sections = new LinkedHashMap<String, ArrayList<Match>>();
        for (Match item : showItems) {
            // One start date that doesn't match the pattern throws ParseException and abandons the
            // whole grouping.
            Date date = fromFormat.parse(item.getStartDate());
            String sectionId = toFormat.format(date);
            if (sections.containsKey(sectionId)) {
                sections.get(sectionId).add(item);

            } else {
                ArrayList<Match> eventsItemsSection = new ArrayList<>();
                eventsItemsSection.add(item);
                sections.put(sectionId, eventsItemsSection);
            }
        }
        return sections;
    }

    private void initListView(final ArrayList<Match> items) {

        mSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.header_list_matches);

        Collection<ArrayList<Match>> collection = new ArrayList<ArrayList<Match>>();

        // Sorts in place by start date text, then by team name. Because callers pass mItems, the
        // cached list is reordered too.
        Collections.sort(items, new Comparator<Match>() {
            @Override
            public int compare(Match firstElement, Match secondElement) {
                return ComparisonChain.start()
                        .compare(firstElement.getStartDate(), secondElement.getStartDate())
                        .compare(firstElement.getTeamName(), secondElement.getTeamName())
                        .result();
            }
        });

        // If grouping fails, the collection stays empty, so no sections are added and the empty
        // text shows instead.
        try {
            collection = sortList(items).values();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Relies on bindResources having loaded mClubSettings; both colors must be strings that
        // Color.parseColor accepts.
        mSeparatedListAdapter.setColors(Color.parseColor(mClubSettings
                        .getPrimaryAppColor()),
                Color.parseColor(mClubSettings.getSecondaryAppColor()));
        List<ArrayList<Match>> temp = new ArrayList<ArrayList<Match>>(
                collection);
        Iterator<ArrayList<Match>> iterator = temp.iterator();
        ArrayList<Match> section;
        Date date = null;
        SimpleDateFormat fromFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZZ");
        SimpleDateFormat toFormat = new SimpleDateFormat(
                "EEEE d MMMM yyyy");
        if(mDateFormat==null){
            mDateFormat = "HH:mm";
        }
        // Each day list becomes one section. The header is formatted from the first match's start
        // date in the long form with the full weekday name. If that date fails to parse, only that
        // section is skipped.
        while (iterator.hasNext()) {
            section = iterator.next();
            MatchesAdapter adapter = new MatchesAdapter(getActivity(), section,
                    mLayoutView);
            adapter.setDateFormat(mDateFormat);
            adapter.setPrimaryColor(mClubSettings.getPrimaryAppColor());
            try {
                date = fromFormat.parse(section.get(0).getStartDate());

                mSeparatedListAdapter.addSection(toFormat.format(date),
                        adapter);
            } catch (ParseException e) {
            }
        }

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The match is read from the row view's tag rather than from position, so header
                // views added before the adapter don't shift it. A view without that tag gives
                // null and the tap does nothing.
                Match match = (Match) view.getTag(R.string.args);
                Bundle args = new Bundle();
                args.putSerializable("item", match);
                if (mAction == NORMAL) {
                    if (match != null) {
                        Intent intent = new Intent(getActivity(), MatchInfoActivity.class);
                        intent.putExtra("item", match);
                        startActivity(intent);
                    }
                }
            }
        });

        // When the response arrives after the view is gone, no adapter is set here, and
        // onViewCreated rebuilds the list from mItems once a view exists again.
        if (getView() != null) {
            setEmptyText(getResources().getString(R.string.global_no_data_title));
            if(mViews!=null){
                for(View viewItem : mViews){
                    // Header views are added before setListAdapter because older ListView versions
                    // reject headers added after an adapter is set.
                    getListView().addHeaderView(viewItem);
                }
            }
            setListAdapter(mSeparatedListAdapter);
        }
    }

}
