package com.galratix.app.connection;

/**
 * Common head of every API response: {"event":true|false,"error":N,...}.
 */
public class ApiResult {
    private boolean event;
    private int error;

    public boolean getEvent() {
        return event;
    }

    public int getError() {
        return error;
    }
}
