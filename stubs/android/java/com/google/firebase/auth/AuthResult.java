/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses. The app only names this type as the result of
 * FirebaseAuth.signInWithCredential and reads nothing from it.
 */
package com.google.firebase.auth;

/**
 * Result of a successful sign-in.
 */
public interface AuthResult {
}
