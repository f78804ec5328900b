package com.galratix.app.connection;

/**
 * Result of one API request: onResponse when event is true, onErrorResponse otherwise.
 */
public interface DmmListener<T> {
    void onResponse(T response);

    void onErrorResponse(DmmApiError error);
}
