/*
 * Builds the chat paths and form parameters and sends them through ApiRequest, so each call's
 * answer reaches the one callback set on the instance. Paths are appended to the base URL as they
 * are, so the base must end in "/".
 */
package com.synotro.amateurvoetbalapp.api.net;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;

/**
 * The live chat calls: a match's messages, a text message and a photo message.
 */
public class ApiMessage extends ApiRequest {

    public ApiMessage(String baseUrl) {
        super(baseUrl);
    }

    public void getMessages(String key, String matchUid) {
        get("api/message/" + key + "/" + matchUid);
    }

    public void postMessage(String key, String matchUid, String userUid, String message) {
        RequestParams params = params(key, matchUid, userUid);
        params.put("message", message);
        post("api/message/", params);
    }

    public void postMessageWithMedia(String key, String matchUid, String userUid, byte[] media) {
        RequestParams params = params(key, matchUid, userUid);
        // The photo is sent as a multipart file part named photo.jpg with type image/jpeg,
        // whatever the bytes actually hold.
        params.put("media", new ByteArrayInputStream(media), "photo.jpg", "image/jpeg");
        post("api/message/media/", params);
    }

    private RequestParams params(String key, String matchUid, String userUid) {
        RequestParams params = new RequestParams();
        params.put("public_key", key);
        params.put("match_uid", matchUid);
        params.put("user_uid", userUid);
        return params;
    }
}
