/*
 * Wraps one AsyncHttpClient and one text response handler per instance; get and post prefix the
 * base URL and share that handler, so every call made through one instance reports to the same
 * callback.
 */
package com.synotro.amateurvoetbalapp.api.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.synotro.amateurvoetbalapp.api.model.Response;

import org.apache.http.Header;

/**
 * A call to the API whose answer, success or not, reaches the callback as a Response on the
 * calling thread.
 */
public class ApiRequest {

    public interface Callback {
        void onRequestComplete(Response response);
    }

    protected final String mBaseUrl;
    private final AsyncHttpClient mClient = new AsyncHttpClient();
    /**
     * Read when the answer arrives, not when the call is made, so set it before calling get or
     * post; without one, answers are dropped.
     */
    private Callback mCallback;

    public ApiRequest(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    protected void get(String path) {
        mClient.get(mBaseUrl + path, mHandler);
    }

    protected void post(String path, RequestParams params) {
        mClient.post(mBaseUrl + path, params, mHandler);
    }

    /**
     * Success and failure are handled alike: both pass the status and body on to complete.
     */
    private final TextHttpResponseHandler mHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            complete(statusCode, responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            complete(statusCode, responseString);
        }
    };

    private void complete(int statusCode, String body) {
        if (mCallback != null) {
            // A failure may arrive without a body, which becomes the empty string.
            mCallback.onRequestComplete(new Response(statusCode, body == null ? "" : body));
        }
    }
}
