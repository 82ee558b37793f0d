package com.briteria.wink.request;

import java.io.IOException;

/**
 * An I/O failure that carries one of the engine's error codes (ErrorCodes).
 */
public class NetworkIOException extends IOException {

    private final int code;

    public NetworkIOException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
