/*
 * Integer codes that download and runTask return or hand to the Notifier. 0 means success,
 * negative values are failures, and 4096 and up are refusals from download.
 */
package com.briteria.wink;

/**
 * Error codes of the engine, as handed to callers and to the Notifier.
 */
public final class ErrorCodes {

    public static final int UNKNOWN = -1;
    public static final int NOT_FOUND = -3;
    public static final int NETWORK = -4;
    public static final int CANCELED = -5;
    public static final int NO_NETWORK = -6;
    public static final int TIMEOUT = -7;
    public static final int ALREADY_DONE = 4096;
    public static final int ALREADY_QUEUED = 4097;
    public static final int NO_SPACE = 4099;

    private ErrorCodes() {
    }

    /**
     * Maps an HTTP status to a code: 404 and 410 give -3, 408 and 504 give -7, and anything else,
     * such as 500, gives -4.
     */
    public static int fromHttpStatus(int status) {
        switch (status) {
            case 404:
            case 410:
                return NOT_FOUND;
            case 408:
            case 504:
                return TIMEOUT;
            default:
                return NETWORK;
        }
    }
}
