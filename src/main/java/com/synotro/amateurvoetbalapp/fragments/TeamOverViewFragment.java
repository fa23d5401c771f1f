/*
 * Shows one team's overview screen as six icon tabs, each hosting a list fragment: program,
 * results, standings, cup matches, players and supporters, and reports. onCreate resolves the team
 * from shared preferences, using the stored own team if its uid matches the argument and otherwise
 * searching the followed teams. onCreateView builds the tab host and the shared header views,
 * tinted with the club colours. onActivityCreated configures the program list and starts a team
 * fetch that fills the header photo and the banner. On each tab change the matching list fragment
 * is obtained again and given the same header image plus a title whose text follows the selected
 * tab.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Banner;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamOverViewFragment extends Fragment implements TabHost.OnTabChangeListener {

	/**
	 * Bundle key under which newInstance stores the team uid that onCreate reads back.
	 */
	private static final String ARG_TEAM_UID = "team";

	private FragmentTabHost mTabHost;

	private MatchListFragment mMatchListFragment;

	private StandingsListFragment mStandingsListFragment;

	private ResultsListFragment mResultsListFragment;

	private MatchCubListFragment mMatchCubListFragment;

	private ReportsListFragment mReportsListFragment;
	
	/**
	 * Team photo header, inflated once and added to whichever list fragment the selected tab
	 * configures; its image is set when the team fetch answers.
	 */
	private ImageView mHeaderView;
	
	/**
	 * Header used only by the standings tab, in place of the plain title view.
	 */
	private RelativeLayout mStandingHeader;
	
	/**
	 * Bold title row whose text is rewritten on each tab change; it is null until onCreateView
	 * runs.
	 */
	private TextView mTitleTextView;

	/**
	 * Team resolved in onCreate from stored preferences; its uid feeds every tab's list and its
	 * name sets the action bar title.
	 */
	private Team mTeam;

	private ClubSettings mClubSettings;
	
	private PlayerAndSupporterListFragment mPlayersAndSupportersListFragment;

	/**
	 * Passes the team uid through the fragment arguments, so it is still available when the
	 * framework re-creates the fragment.
	 */
	public static TeamOverViewFragment newInstance(String teamUid) {
		TeamOverViewFragment fragment = new TeamOverViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TEAM_UID, teamUid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// An empty stored settings string makes the JSONObject constructor throw, and the
			// catch below only prints it, leaving mClubSettings unset.
			SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
			JSONObject clubSettingsJSONObject = new JSONObject(
					settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);

			if (getArguments() != null) {
				String uid = getArguments().getString(ARG_TEAM_UID);
				String myTeam = settings.getString("com.synotro.amateurvoetballapp.my.team","");
				
				// When the stored my team has this uid, it is the team; otherwise the followed
				// teams are searched.
				if(!StringUtils.isEmpty(myTeam) && uid.equals(new JSONObject(myTeam).optString("uid"))){
					mTeam = new TeamParser().getItem(new JSONObject(myTeam));
				}else{
					// Followed teams are stored as a JSON object keyed by team
					String myFollowedTeamsData = settings.getString("com.synotro.amateurvoetballapp.my.follow.teams", "");
					// Wrapping the stored text in brackets and taking element 0 parses it as one
					// object. An empty value gives an empty array, so getJSONObject(0) throws and
					// the outer catch leaves mTeam unset.
					JSONObject jsonObject = new JSONArray("[" + myFollowedTeamsData+ "]").getJSONObject(0);		
					ArrayList<Team> teams = new ArrayList<Team>();
					
					Iterator<String> iter = jsonObject.keys();
					 while(iter.hasNext()){
					        String key = iter.next();

					        // Entries whose value is not a JSON object are skipped silently
					        // instead of aborting the whole list.
					        try{
					            JSONObject teamObject = jsonObject.getJSONObject(key);
					            Team team = new TeamParser().getItem(teamObject);
					            teams.add(team);
					        }
					        catch(JSONException jsone){
					        }
					  }
					// There is no break, so when two followed teams share the uid the one iterated
					// last wins; with no match mTeam keeps its previous value.
					for(Team team:teams){
						if(team.getUid().equals(uid)){
							mTeam = team;
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_program_and_results, container, false);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);

		Drawable drawableProgram = getResources().getDrawable(R.drawable.club_color_icon_schema);
		Drawable drawableResult = getResources().getDrawable(R.drawable.icon_uitslagen);
		Drawable drawableStandings = getResources().getDrawable(R.drawable.club_colors_icon_klassement);
		Drawable drawableCubList = getResources().getDrawable(R.drawable.club_colors_icon_cub);
		Drawable drawablePlayersAndSupporters = getResources().getDrawable(R.drawable.club_colors_icon_player);
		Drawable drawableReports = getResources().getDrawable(R.drawable.icon_verslag);
		
		// SRC_ATOP keeps each icon's alpha shape and paints its visible pixels in the primary app
		// colour string, which Color.parseColor turns into an int.
		drawableProgram.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
		drawableResult.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
		drawableStandings.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
		drawablePlayersAndSupporters.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
		drawableReports.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);
		drawableCubList.setColorFilter(Color.parseColor(mClubSettings.getPrimaryAppColor()), PorterDuff.Mode.SRC_ATOP);

		// Tabs are hosted by the child fragment manager in the tabcontent container. Each tab
		// shows only an icon with an empty label, and the spec tags are the ids onTabChanged
		// compares against.
		mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("Program").setIndicator("", drawableProgram), MatchListFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("Result").setIndicator("", drawableResult), ResultsListFragment.class,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("Standings").setIndicator("", drawableStandings),
				StandingsListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Cupcompetition").setIndicator("", drawableCubList),
				MatchCubListFragment.class,null);
		mTabHost.addTab(mTabHost.newTabSpec("Players en Supporters").setIndicator("", drawablePlayersAndSupporters),
				PlayerAndSupporterListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Reports").setIndicator("", drawableReports), ReportsListFragment.class,
				null);
	
		// Headers are inflated without a parent, so they stay detached and can later be added to a
		// list as header views.
		mHeaderView = (ImageView) inflater.inflate(R.layout.team_image, null);
		mStandingHeader = (RelativeLayout) inflater.inflate(R.layout.header_standings,null);
		mTitleTextView = new TextView(getActivity());
		mTitleTextView.setPadding(20, 0, 0, 0);
		mTitleTextView.setTypeface(null, Typeface.BOLD);

		// Selects the Program tab, whose list onActivityCreated configures.
		mTabHost.setCurrentTab(0);
		TabWidget widget = mTabHost.getTabWidget();
		widget.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
		// Only tab children that contain a title TextView get the indicator background; the others
		// keep their own.
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv == null) {
				continue;
			}
			v.setBackgroundResource(R.drawable.tab_indicator_ab_test_theme);
		}
		
		// The same title is set again in onStart, so it is restored whenever the fragment becomes
		// visible again.
		ActionbarConfig.navDrawerBarSetTitle(getActivity(), mTeam.getName());
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		ActionbarConfig.navDrawerBarSetTitle(getActivity(), mTeam.getName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Club settings are read again here to colour the title row with the secondary colour; a
		// parse failure is only printed and leaves the default background.
		SharedPreferences settings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
    	try {
			JSONObject clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
			ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
			mTitleTextView.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Configures the Program list up front, with a 365-day date offset, the overview row
		// layout and an HH:mm time format, then adds the photo header followed by the title
		// header.
		mMatchListFragment = MatchListFragment.getInstance();
		mMatchListFragment.setUid(mTeam.getUid());
		mMatchListFragment.setDateOffset(365);
		mMatchListFragment.addHeaderView(mHeaderView);
		mMatchListFragment.setRowLayout(R.layout.row_program_overview);
		mMatchListFragment.setDateFormat("HH:mm");
		mTitleTextView.setText(getString(R.string.team_overview_program));
		mMatchListFragment.addHeaderView(mTitleTextView);

		TeamDAO teamDAO = new TeamDAO(getActivity());
		// Fetches the team asynchronously with the public API key; the answer supplies the header
		// photo and the banner for the ad view.
		teamDAO.getTeam(getString(R.string.public_api_key), mTeam.getUid(), new ResponseHandler<Team>() {

			@Override
			public void responseReceived(Team item) {
				super.responseReceived(item);
				// The answer may arrive after the user left this screen, whose view is then gone.
				if (getView() == null)
					return;

				// The photo URL is the base URL plus the photo path, with any app_dev.php/ segment
				// removed; the no-picture icon is passed as the default drawable.
				UrlImageViewHelper.setUrlDrawable(mHeaderView, (getString(R.string.base_url)+item.getTeamPhoto()).replace("app_dev.php/",""), R.drawable.icon_no_team_picture);
		
				Banner banner = new Banner();
				banner.setImageContent(item.getBannerUrl());
				banner.setLink(item.getBannerClickUrl());
				AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
				
				// A banner is shown only when its image is neither empty nor the literal text
				// null; otherwise the ad view gets the team_selection view type.
				if(!StringUtils.isEmpty(banner.getImageContent()) 
						&& !banner.getImageContent().equals("null")){
					adSwitcherView.setBanner(banner);
				}else{
					adSwitcherView.setViewType("team_selection");
				}
				
			}

		});
		Utils.SendAnalyticsScreen(getActivity(), this);
	}
	

	@Override
	public void onTabChanged(String tabId) {

		// Each branch obtains the tab's list fragment anew and adds the shared photo header and a
		// title to it; the Result list takes its uid through setTeamUid.
		if (tabId == "Result") {
			mResultsListFragment = ResultsListFragment.getInstance();
			mResultsListFragment.setTeamUid(mTeam.getUid());
			mResultsListFragment.addHeaderView(mHeaderView);
			mTitleTextView.setText(getString(R.string.team_overview_result));
			mResultsListFragment.addHeaderView(mTitleTextView);

		} else if (tabId == "Standings") {

			// Standings take the uid through the factory and use the dedicated standings header,
			// whose own title view gets the same text as the shared title row.
			mStandingsListFragment = StandingsListFragment.getInstance(mTeam.getUid());	
			mStandingsListFragment.addHeaderView(mHeaderView);
			mTitleTextView.setText(getString(R.string.team_overview_standings));
			TextView standingsTextView = (TextView) mStandingHeader.findViewById(R.id.title);
			standingsTextView.setText(getString(R.string.team_overview_standings));
			mStandingsListFragment.addHeaderView(mStandingHeader);
		} else if (tabId == "Cupcompetition") {
			// The null check matters because the title view exists only after onCreateView; the
			// cup list is set up like the program list but with a fixed Dutch title.
			if (mTitleTextView != null) {
				mMatchCubListFragment = MatchCubListFragment.getInstance();
				mMatchCubListFragment.setUid(mTeam.getUid());
				mMatchCubListFragment.setDateOffset(365);
				mMatchCubListFragment.addHeaderView(mHeaderView);
				mMatchCubListFragment.setRowLayout(R.layout.row_program_overview);
				mMatchCubListFragment.setDateFormat("HH:mm");
				mTitleTextView.setText("Bekerwedstrijden");
				mMatchCubListFragment.addHeaderView(mTitleTextView);
			}
		} else if (tabId.equals("Players en Supporters")) {
			
			mPlayersAndSupportersListFragment = PlayerAndSupporterListFragment.newInstance(mTeam.getUid());
			mPlayersAndSupportersListFragment.addHeaderView(mHeaderView);
			mTitleTextView.setText(getString(R.string.team_overview_players_and_supporters));
			mPlayersAndSupportersListFragment.addHeaderView(mTitleTextView);
		} else if (tabId == "Reports") {
			mReportsListFragment = ReportsListFragment.newInstance(mTeam.getUid());
			mReportsListFragment.addHeaderView(mHeaderView);
			mTitleTextView.setText(getString(R.string.team_overview_reports));
			mReportsListFragment.addHeaderView(mTitleTextView);
		} else if (tabId == "Program"){
			// Repeats the setup from onActivityCreated, so returning to the Program tab rebuilds
			// the same headers and settings.
			if (mTitleTextView != null) {
				mMatchListFragment = MatchListFragment.getInstance();
				mMatchListFragment.setUid(mTeam.getUid());
				mMatchListFragment.setDateOffset(365);
				mMatchListFragment.addHeaderView(mHeaderView);
				mMatchListFragment.setRowLayout(R.layout.row_program_overview);
				mMatchListFragment.setDateFormat("HH:mm");
				mTitleTextView.setText(getString(R.string.team_overview_program));
				mMatchListFragment.addHeaderView(mTitleTextView);
			}
		}
	} 
}
