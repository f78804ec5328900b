package com.galratix.app.connection;

/**
 * API error: the "error" code of a response whose event is false (url only for login failures).
 */
public class DmmApiError {
    private final int error;
    private final String url;

    public DmmApiError(int error) {
        this(error, null);
    }

    public DmmApiError(int error, String url) {
        this.error = error;
        this.url = url;
    }

    public String getErrorMessage() {
        return String.valueOf(error);
    }
}
