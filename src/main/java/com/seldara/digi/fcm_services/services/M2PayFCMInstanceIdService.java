/*
 * Receives Firebase token refresh callbacks and passes them on to FCMHelper, which decides whether
 * the server needs the new token. Any exception during the refresh or the upload is logged and
 * dropped, so a failure does not crash the service.
 */
package com.seldara.digi.fcm_services.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.fcm_services.helpers.FCMHelper;

public class M2PayFCMInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        try {
            // The base implementation is kept in the call chain before the token is read.
            super.onTokenRefresh();

            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, "Refreshed token: " + refreshedToken);

            // send token to server
            sendRegistrationToServer(refreshedToken);
        } catch (Exception ex) {
            Log.d("Error FCM", "Error when refresh token " + ex.getMessage());
        }
    }

    /**
     * Sends the current FCM token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        final Context context = this;
        SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(context);
        try {
            // FCMHelper only starts an asynchronous request, so this catch sees setup errors, not
            // server failures.
            FCMHelper.sendRegistrationToServer(context);
        } catch (Exception ex) {
            Log.d("Save FCM Token", "Error Save FCM Token to server " + ex.getMessage());
        }
    }
}
