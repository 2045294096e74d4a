/*
 * Plain stand-in for Firebase Auth phone sign-in, a sign-in service (no runnable copy is served
 * here): only what the app uses. The app never has a code sent, so signing in with a phone
 * credential is refused as an invalid code.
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
     * Returns a completed task that failed with FirebaseAuthInvalidCredentialsException; listeners
     * added to it run as for any completed Play services task.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
