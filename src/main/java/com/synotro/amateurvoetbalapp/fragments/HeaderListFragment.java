/*
 * Base for team tabs that show only header views above an empty list. Callers hand views in with
 * addHeaderView; onActivityCreated then adds them to the ListView, sets the empty text and
 * attaches an adapter with no items.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.util.ArrayList;

/**
 * A team tab with no data of its own: the header views it was given over an empty list with the
 * empty text.
 */
public class HeaderListFragment extends ListFragment {

    protected static final String ARG_TEAM_UID = "team";

    /**
     * Views reach the ListView only in onActivityCreated, so this list has to be filled before
     * that call.
     */
    private ArrayList<View> mViews = new ArrayList<View>();

    public void addHeaderView(View view) {
        // Skipping a view that is already held keeps the same view from being added to the list
        // twice.
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.global_no_data_title));
        for (View view : mViews) {
            getListView().addHeaderView(view);
        }
        // The headers are added before the adapter is set, which is the order older ListView
        // versions require.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1));
        Utils.SendAnalyticsScreen(getActivity(), this);
    }
}
