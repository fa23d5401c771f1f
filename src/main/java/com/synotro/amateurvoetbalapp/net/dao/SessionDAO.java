/*
 * Posts the current session's token to api/session/refresh/ through postForSession. The handler
 * gets the new session, or null with the failure's status.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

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
        RequestParams params = new RequestParams();
        // A null session sends an empty token instead of failing here, so the request still goes
        // out and the server's answer decides the outcome.
        params.put("token", session == null ? "" : session.getToken());
        postForSession("api/session/refresh/", params, handler);
    }
}
