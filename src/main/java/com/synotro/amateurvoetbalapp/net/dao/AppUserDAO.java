/*
 * Wraps the app-user REST endpoints: each public method checks its inputs, builds a URL from the
 * `base_url` string resource, fires an asynchronous request on the inherited client and reports
 * the outcome through a `ResponseHandler` callback. Outcomes are reported as (value, code): the
 * code is -1 when local validation fails, 200 on any success whatever the server's actual status,
 * and the server status on failure. The e-mail and Facebook lookups share one private GET routine,
 * which also caches the returned user as JSON in the private preferences opened by the
 * constructor.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

public class AppUserDAO extends BaseDAO {
    /**
     * public constructor
     * @param context context
     */
    public AppUserDAO(Context context)
    {
        // The context is needed both for resource strings (the base URL) and for the preferences
        // below, so it is set before any request method runs.
        mContext = context;
        // Private preferences file that `getAppUser` writes the fetched user into after each
        // successful lookup.
        mSettings = mContext.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
    }

    /**
     * creates new appuser
     * @param key key
     * @param user user object
     * @param handler responsehandler
     */
    public void createAppUser(final String key, final User user, final ResponseHandler<User> handler)
    {
        // Without a context or a handler nothing is sent and no callback is ever made, so callers
        // get no signal in that case.
        if(mContext != null && handler != null)
        {
            // The key is only checked here, not sent; an empty key or missing user short-circuits
            // with code -1 before any network call.
            if(StringUtils.isEmpty(key) || user == null)
            {
                handler.responseReceived(null, -1);
                return;
            }

            //do rest-call
            String url = mContext.getString(R.string.base_url) + "api/appuser/";
            // Each user field is sent as a form parameter of the POST.
            final RequestParams params = new RequestParams();

            //append parameters
            params.put("token", user.getToken());
            params.put("firstname", user.getFirstName());
            params.put("lastname", user.getLastName());
            params.put("nickname", user.getNickName());
            params.put("facebook_id", user.getFacebookId());
            params.put("profile_picture_url", user.getProfilePictureUrl());
            params.put("email_address", user.getEmailAddress());

            //fire
            mClient.post(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The created user is read from the response's "data" object rather than the
                    // whole body; the reported code is fixed at 200.
                    handler.responseReceived(new Gson().fromJson((response.optJSONObject("data")).toString(), User.class), 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On failure the handler gets null plus the server status, distinguishing it
                    // from the -1 of local validation.
                    handler.responseReceived(null, statusCode);
                }
            });
        }
    }

    /**
     * Retrieves user login
     * @param nickname nickname
     * @param emailaddress emailaddress
     * @param handler response handler
     */
    public void retrieveAppUser(final String nickname, final String emailaddress, final ResponseHandler<JSONObject> handler)
    {
        // No key or user is required here; only the context and handler guard applies.
        if(mContext != null && handler != null)
        {
            //build-up url
            String url = mContext.getString(R.string.base_url) + "api/appuser/retrievelogin/";

            //build-up params
            final RequestParams params = new RequestParams();
            // Empty values are left out, so with both arguments empty the POST goes out with no
            // parameters at all.
            if(!StringUtils.isEmpty(nickname))
                params.put("nickname", nickname);
            if(!StringUtils.isEmpty(emailaddress))
                params.put("email_address", emailaddress);

            //fire
            mClient.post(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The raw "data" object is handed back unparsed; `optJSONObject` yields null
                    // if the body has no such object.
                    handler.responseReceived(response.optJSONObject("data"), 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    handler.responseReceived(null, statusCode);
                }
            });
        }
    }

    /**
     * This method retrieves appuser associated with given facebook-id. The user object has to
     * contain a facebook-id.
     * @param key key
     * @param user appuser-object
     * @param handler response handler
     */
    public void getAppUserByFacebookID(String key, User user, final ResponseHandler<User> handler)
    {
        // If the user is null or has no Facebook id, the method returns silently and the handler
        // is never called.
        if(user != null && !StringUtils.isEmpty(user.getFacebookId()))
            getAppUser(key, user, handler, true);
    }

    /**
     * This method retrieves appuser associated with the given emailaddess. Parameter user has to
     * contain emailaddress.
     * @param key key
     * @param user appuser-object
     * @param handler response handler
     */
    public void getAppUserByEmailAddress(String key, User user, final ResponseHandler<User> handler)
    {
        // Same silent no-op as the Facebook variant when the user or its e-mail address is
        // missing.
        if(user != null && !StringUtils.isEmpty(user.getEmailAddress()))
            getAppUser(key, user, handler, false);
    }

    /**
     *
     * @param key key
     * @param user user
     * @param handler responsehandler
     * @param fbLogin facebook linked account or not
     */
    private void getAppUser(String key, final User user, final ResponseHandler<User> handler, final boolean fbLogin)
    {
        // Shared by both lookups; `fbLogin` only decides which identifier goes into the URL path.
        if(mContext != null && handler != null)
        {
            //validate parameters
            if(StringUtils.isEmpty(key) || user == null)
            {
                handler.responseReceived(null, -1);
                return;
            }

            //construct url
            String url = mContext.getString(R.string.base_url) + "api/appuser/";
            // For example, with `fbLogin` true, Facebook id "fb42" and token "abc", the URL
            // becomes base_url + "api/appuser/fb42/abc".
            url += ((fbLogin) ? user.getFacebookId() : user.getEmailAddress()) + "/" + user.getToken();

            mClient.get(url, null, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Gson gson = new Gson();
                    // Unlike `createAppUser`, the whole response body is mapped onto `User`, not a
                    // "data" sub-object.
                    User reUser = gson.fromJson(response.toString(), User.class);

                    //store in preferences
                    mSettings.edit().putString("com.synotro.amateurvoetbalapp.user", new Gson().toJson(reUser, User.class)).commit();

                    //invoke handler
                    handler.responseReceived(reUser, 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    handler.responseReceived(null, statusCode);
                }
            });
        }
    }

    /**
     * Updates user
     * @param key key
     * @param user user-object
     * @param handler response handler
     */
    public void updateAppUser(String key, final User user, final ResponseHandler<User> handler)
    {
        // Same guards and -1 validation result as `createAppUser`.
        if(mContext != null && handler != null)
        {
            if(StringUtils.isEmpty(key) || user == null)
            {
                handler.responseReceived(null, -1);
                return;
            }

            //do rest-call
            String url = mContext.getString(R.string.base_url) + "api/appuser/";

            //construct parameters
            final RequestParams params = new RequestParams();
            params.put("token", user.getToken());
            params.put("user_uid", user.getUid());
            // Each optional field is sent as "" when null or empty, so every parameter is always
            // present in the PUT.
            params.put("firstname", (StringUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName()));
            params.put("lastname", (StringUtils.isEmpty(user.getLastName()) ? "" : user.getLastName()));
            params.put("nickname", (StringUtils.isEmpty(user.getNickName()) ? "" : user.getNickName()));
            params.put("facebook_id", (StringUtils.isEmpty(user.getFacebookId()) ? "" : user.getFacebookId()));
            params.put("profile_picture_url", (StringUtils.isEmpty(user.getProfilePictureUrl()) ? "" : user.getProfilePictureUrl()));
            params.put("email_address", (StringUtils.isEmpty(user.getEmailAddress()) ? "" : user.getEmailAddress()));

            //fire rest-call
            mClient.put(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The caller's own user object is echoed back on success; nothing from the
                    // response body is read.
                    handler.responseReceived(user, 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    handler.responseReceived(null, statusCode);
                }
            });
        }
    }

    /**
     * This method sets "favorite" teams for given user.
     * @param key key
     * @param teams team uids to save
     * @param user user-object
     * @param handler handler
     */
    public void saveFollowedTeams(String key, final String teams, final User user, final ResponseHandler<User> handler)
    {
        if(mContext != null && handler != null)
        {
            // The key is validated here and, unlike the other calls, also sent as `public_key`.
            if(StringUtils.isEmpty(key) || user == null)
            {
                handler.responseReceived(null, -1);
                return;
            }

            //do rest-call
            String url = mContext.getString(R.string.base_url) + "api/appuser/followedteams/";

            //construct parameters
            final RequestParams params = new RequestParams();
            params.put("user_uid", user.getUid());
            // The teams string is passed through unchanged; its format is left to the caller.
            params.put("team_uids", teams);
            params.put("public_key", key);

            //fire
            mClient.post(url, params, new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // As with the update, the input user is reported back on success rather than
                    // data from the server.
                    handler.responseReceived(user, 200);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    handler.responseReceived(null, statusCode);
                }
            });
        }
    }
}
