/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses, plus the sending step its callbacks are written for. Sending a
 * code makes a six-digit code and a verification id, keeps them here, and logs the code (tag
 * "FirebaseAuth"), since the SMS itself is a device; FirebaseAuth.signInWithCredential accepts
 * the credential only when its code is the one sent for its verification id.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "FirebaseAuth";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Codes sent and not yet used, by verification id. */
    private static final Map<String, String> SENT_CODES = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Pairs a verification id with the code the user typed.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * "Sends" a code to phoneNumber. The callbacks run on the main thread: onCodeSent with a new
     * verification id, or onVerificationFailed when the number is empty. There is no automatic
     * retrieval of the SMS, so onVerificationCompleted is never called.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            mainThread.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (SENT_CODES) {
            SENT_CODES.put(verificationId, code);
        }
        Log.i(TAG, "SMS to " + phoneNumber.trim() + ": verification code " + code + " (verification id " + verificationId + ")");
        mainThread.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /**
     * True when smsCode is the code sent for verificationId; a matching code is used up.
     */
    static boolean checkAndUse(String verificationId, String smsCode) {
        if (verificationId == null || smsCode == null) {
            return false;
        }
        synchronized (SENT_CODES) {
            String sent = SENT_CODES.get(verificationId);
            if (sent != null && sent.equals(smsCode.trim())) {
                SENT_CODES.remove(verificationId);
                return true;
            }
            return false;
        }
    }

    /**
     * Handed to onCodeSent; a caller could pass it back to send the code again.
     */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /**
     * What the sending step reports.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }
}
