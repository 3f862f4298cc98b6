package com.brimerex.haogames.sdk.walle;

/**
 * The file is not a zip, or has no APK Signing Block before its central directory.
 */
public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }
}
