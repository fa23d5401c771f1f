/*
 * Both methods do nothing by default. A caller that overrides the form the DAO does not call never
 * hears back, and no error is raised.
 */
package com.synotro.amateurvoetbalapp.net.interfaces;

/**
 * Receives the answer of a DAO call. Callers override the form the DAO calls: the item alone, or
 * the item with its HTTP status (-1 when the call was refused before any request).
 */
public class ResponseHandler<T> {
    public void responseReceived(T item) {
    }

    public void responseReceived(T item, int code) {
    }
}
