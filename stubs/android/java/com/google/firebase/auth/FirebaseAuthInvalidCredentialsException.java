/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses. The app only tests a failed sign-in's exception against this
 * type, to tell a wrong SMS code from other failures.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Thrown into a sign-in task when the verification id is unknown or the SMS code does not match
 * the one that was sent, and into onVerificationFailed when the phone number is unusable.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
