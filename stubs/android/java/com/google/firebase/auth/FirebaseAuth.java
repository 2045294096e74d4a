/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses. Signing in with a phone credential succeeds only when its code
 * is the one PhoneAuthProvider sent (and logged) for its verification id.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a completed task: successful when the credential's code matches the code sent for
     * its verification id, otherwise failed with FirebaseAuthInvalidCredentialsException.
     * Listeners added to it run as for any completed Play services task.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential != null && PhoneAuthProvider.checkAndUse(credential.verificationId, credential.smsCode)) {
            return Tasks.forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
