package com.brimerex.haogames.sdk.core;

/**
 * A failed request: the server's result code (or -1 for a transport or HTTP failure) and its
 * message.
 */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
