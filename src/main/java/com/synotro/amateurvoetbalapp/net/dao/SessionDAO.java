package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Trades a session's token for a new one. The API answers 404 for a token it does not know.
 */
public class SessionDAO extends BaseDAO {
    public SessionDAO(Context context)
    {
        mContext = context;
    }

    public void refreshSession(Session session, final ResponseHandler<Session> handler)
    {
        String url = mContext.getString(R.string.base_url) + "api/session/refresh/";
        RequestParams params = new RequestParams();
        params.put("token", session == null ? "" : session.getToken());

        mClient.post(url, params, new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handler.responseReceived(new Gson().fromJson(response.toString(), Session.class), statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.responseReceived(null, statusCode);
            }
        });
    }
}
