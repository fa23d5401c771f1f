package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;

/**
 * What every DAO shares: its context, the app's preferences where it needs them, and the HTTP
 * client that answers on the calling thread.
 */
public abstract class BaseDAO {
    protected Context mContext;
    protected SharedPreferences mSettings;
    protected AsyncHttpClient mClient = new AsyncHttpClient();
}
