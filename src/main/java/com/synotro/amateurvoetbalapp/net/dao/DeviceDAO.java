package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Registers this device with the API, which answers with a new session.
 */
public class DeviceDAO extends BaseDAO {
    public DeviceDAO(Context context)
    {
        mContext = context;
    }

    public void createDevice(Device device, final ResponseHandler<Session> handler)
    {
        String url = mContext.getString(R.string.base_url) + "api/device/";
        RequestParams params = new RequestParams();
        params.put("team_uid", device.getTeamUid());
        params.put("push_enabled", String.valueOf(device.isPushEnabled()));
        params.put("token", device.getToken());
        params.put("unique_identifier", device.getUniqueIdentifier());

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
