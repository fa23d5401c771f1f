/*
 * Fetches match lists from the REST API and flattens the JSON into `Match` objects. The response
 * is an object whose keys each map to an array; every array element is turned into a `Match`
 * together with its key. Both queries report a list in every server outcome: parsed matches for an
 * object body, and an empty list for an array body or a failure. Only a missing public key yields
 * null, and a null handler or context suppresses the call entirely.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDAO extends BaseDAO {
    /**
     * public constructor
     * @param context context
     */
    public MatchDAO(Context context)
    {
        // Only the context is set; this DAO never touches preferences.
        mContext = context;
    }

    /**
     * This methods retrieves matches
     * @param public_key public key
     * @param offset offsets
     * @param responseHandler response handler
     */
    public void getMatches(String public_key, int offset, final ResponseHandler<ArrayList<Match>> responseHandler)
    {
        // Delegates with no team filter, which drops the team segment from the URL.
        getMatches(public_key, null, offset, responseHandler);
    }

    /**
     * This method retrieves matches
     * @param public_key public key
     * @param team_uids team uids
     * @param offset offsets
     * @param responseHandler response handler
     */
    public void getMatches(String public_key, String team_uids, int offset, final ResponseHandler<ArrayList<Match>> responseHandler)
    {
        // Without a handler or context nothing is sent and no callback occurs.
        if(responseHandler != null && mContext != null)
        {
            //validate parameters
            if(StringUtils.isEmpty(public_key))
            {
                // An empty key is reported as null, the only case where callers get null instead
                // of a list.
                responseHandler.responseReceived(null);
                return;
            }

            String url = mContext.getResources().getString(R.string.base_url) + "api/match/";

            //append parameters
            url += public_key + "/";
            if(StringUtils.isEmpty(team_uids))
            {
                // For example, key "k" and offset 20 give base_url + "api/match/k/20".
                url += offset;
            }
            else
            {
                // With team uids "t1" the same call gives base_url + "api/match/k/t1/20".
                url += team_uids + "/" + offset;
            }

            //do rest-call
            mClient.get(url, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    //iterate over response, and register it to list
                    ArrayList<Match> matches = new ArrayList<Match>();
                    // Each top-level key names a group; the key is passed to `Match.fromJSON` with
                    // each of its elements.
                    Iterator<String> it = response.keys();
                    while(it.hasNext())
                    {
                        try
                        {
                            // A parse error skips the rest of that key's array, keeps matches
                            // already added from it, and moves on to the next key.
                            String key = it.next();
                            JSONArray arr_data = response.getJSONArray(key);
                            for(int i=0; i < arr_data.length(); i++)
                            {
                                Match m = Match.fromJSON(arr_data.getJSONObject(i), key);
                                matches.add(m);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    //remove duplicates
                    Set<Match> hs = new HashSet<Match>();
                    // Duplicates are dropped by `Match`'s equals and hashCode; copying through a
                    // `HashSet` also discards the list order.
                    hs.addAll(matches);
                    matches.clear();
                    matches.addAll(hs);

                    //invoke handler
                    responseHandler.responseReceived(matches);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // An array body is treated as "no matches" and yields an empty list.
                    super.onSuccess(statusCode, headers, response);

                    // in any case, report an empty list
                    responseHandler.responseReceived(new ArrayList<Match>());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failures are also reported as an empty list, so callers cannot tell them
                    // apart from an empty result.
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    // in any case, report an empty list
                    responseHandler.responseReceived(new ArrayList<Match>());
                }
            });
        }
    }

    /**
     * This method retrieves cancelled matches for given parameters
     * @param public_key public key
     * @param offset offset
     * @param responseHandler responsehandler
     */
    public void getCancelledMatches(String public_key, int offset, final ResponseHandler<ArrayList<Match>> responseHandler)
    {
        // Same guards and null-on-empty-key rule as `getMatches`, but with only key and offset in
        // the path.
        if(responseHandler != null && mContext != null)
        {
            //validate parameters
            if(StringUtils.isEmpty(public_key))
            {
                responseHandler.responseReceived(null);
                return;
            }

            //construct url
            String url = mContext.getResources().getString(R.string.base_url) + "api/match/cancellation/";

            //append key and offset
            url += public_key + "/" + offset;

            //do rest call
            mClient.get(url, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    // An array body again yields an empty list.
                    responseHandler.responseReceived(new ArrayList<Match>());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    //iterate over response
                    ArrayList<Match> matches = new ArrayList<Match>();
                    // Parsed the same way as `getMatches`, but no duplicates are removed and the
                    // list keeps its insertion order.
                    Iterator<String> it = response.keys();
                    while(it.hasNext())
                    {
                        try
                        {
                            String key = it.next();
                            JSONArray arr_data = response.getJSONArray(key);
                            for(int i=0; i < arr_data.length(); i++)
                            {
                                Match m = Match.fromJSON(arr_data.getJSONObject(i), key);
                                matches.add(m);
                            }
                        }
                        catch (JSONException e)
                        {
                            // Only `JSONException` is caught here; any other exception from
                            // `Match.fromJSON` escapes the callback.
                            e.printStackTrace();
                        }
                    }

                    //invoke handler response
                    responseHandler.responseReceived(matches);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Failures yield an empty list, as in `getMatches`.
                    responseHandler.responseReceived(new ArrayList<Match>());
                }
            });
        }
    }
}
