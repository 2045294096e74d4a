/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses. The app gets one from PhoneAuthProvider.getCredential and hands
 * it to FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

/**
 * Pairs the verification id of a sent code with the code the user typed. Nothing is checked
 * until FirebaseAuth.signInWithCredential.
 */
public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
