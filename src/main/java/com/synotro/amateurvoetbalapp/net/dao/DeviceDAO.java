/*
 * Sends the device's team uid, push flag, token and unique identifier as form fields to
 * api/device/ through postForSession. The handler gets the new session, or null with the failure
 * status.
 */
package com.synotro.amateurvoetbalapp.net.dao;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;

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
        RequestParams params = new RequestParams();
        params.put("team_uid", device.getTeamUid());
        // The parameters are strings, so the flag is sent as its text form, true or false.
        params.put("push_enabled", String.valueOf(device.isPushEnabled()));
        params.put("token", device.getToken());
        params.put("unique_identifier", device.getUniqueIdentifier());
        postForSession("api/device/", params, handler);
    }
}
