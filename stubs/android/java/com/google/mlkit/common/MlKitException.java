/*
 * Stand-in for ML Kit face detection (com.google.mlkit), which no registry serves: only the
 * members the app calls. The error the vision processors raise for a frame they cannot read.
 */
package com.google.mlkit.common;

public class MlKitException extends Exception {
    /** The frame is in a format or shape the detector cannot read. */
    public static final int INVALID_ARGUMENT = 3;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
