/*
 * Immutable once built; ApiRequest turns a null body into the empty string, so getData on its
 * responses never returns null.
 */
package com.synotro.amateurvoetbalapp.api.model;

/**
 * The answer to an ApiRequest: its HTTP status and body text.
 */
public class Response {
    private final int mStatusCode;
    private final String mData;

    public Response(int statusCode, String data) {
        mStatusCode = statusCode;
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
