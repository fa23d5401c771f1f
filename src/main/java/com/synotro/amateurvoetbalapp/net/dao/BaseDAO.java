/*
 * Shared base for the DAOs; each subclass sets mContext in its constructor. postForSession builds
 * the URL from the base_url resource, posts the form parameters with the async client, and turns
 * the JSON answer into a Session with Gson. Success and failure both reach the two-argument
 * responseReceived, so callers tell them apart by the status code and a null item.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * What every DAO shares: its context, the app's preferences where it needs them, and the HTTP
 * client that answers on the calling thread.
 */
public abstract class BaseDAO {
    protected Context mContext;
    protected SharedPreferences mSettings;
    protected AsyncHttpClient mClient = new AsyncHttpClient();

    /**
     * Posts to an API path that answers with a session: the handler gets it with 200, or null with
     * the failure's status.
     */
    protected void postForSession(String path, RequestParams params, final ResponseHandler<Session> handler)
    {
        // mContext must be set before this call, because the URL's base is read from its
        // resources. The path is appended as given, so the subclasses' paths start without a
        // slash.
        mClient.post(mContext.getString(R.string.base_url) + path, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The server's own success status is passed on. A handler that looks for 200 in
                // particular has to compare the code.
                handler.responseReceived(new Gson().fromJson(response.toString(), Session.class), statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The handler gets null here, so it has to check the code before using the item.
                handler.responseReceived(null, statusCode);
            }
        });
    }
}
