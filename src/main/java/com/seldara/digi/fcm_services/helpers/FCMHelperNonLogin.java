/*
 * Stores the current Firebase instance token in preferences without calling the server, for use
 * when no user is logged in; a null token is stored as is.
 */
package com.seldara.digi.fcm_services.helpers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.seldara.digi.common.model.SharedPreferenceManager;

public class FCMHelperNonLogin {
    public static void sendRegistrationToServer(final Context context) {
        final SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(context);
        try {
            String savedToken = FirebaseInstanceId.getInstance().getToken();
            sharedPrefMgr.setFCMToken(savedToken);
        } catch (Exception ex) {
            Log.d("Save FCM Token", "Error Save FCM Token to server " + ex.getMessage());
        }
    }
}
