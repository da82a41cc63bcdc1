package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status (not served on Maven Central): a code, 0 for
 * success, and a message.
 */
public class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + ", " + statusMessage + "}";
    }
}
