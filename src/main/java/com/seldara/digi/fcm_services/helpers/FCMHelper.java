/*
 * Sends this device's Firebase instance token to the backend when it differs from the token kept
 * in SharedPreferenceManager. sendRegistrationToServer compares the two tokens, builds an
 * FcmTokenSave with the username and the current token, and posts it through NotificationAPI on
 * Retrofit's asynchronous queue. The stored token is only updated inside the response callback, so
 * a failed call leaves the old value and the next call tries again. Both the token refresh service
 * and the messaging service's onNewToken call into this class.
 */
package com.seldara.digi.fcm_services.helpers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.seldara.digi.architecture.api.ApiDigiClientHelper;
import com.seldara.digi.architecture.model.FcmTokenResponse;
import com.seldara.digi.architecture.model.FcmTokenSave;
import com.seldara.digi.common.api.NotificationAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FCMHelper {
    /**
     * Reads the stored username and token, sends the current instance token to the server only
     * when the stored token differs from it, and writes the current token to preferences once
     * the server has accepted it.
     */
    public static void sendRegistrationToServer(final Context context) {
        Retrofit retrofit = ApiDigiClientHelper.getClient(context);
        final SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(context);
        try {

            String userId = sharedPrefMgr.getUserName();
            String savedToken = sharedPrefMgr.getFCMToken();
            // An empty stored token is replaced by the current one only for the non-empty check
            // below; the preferences are not changed here.
            if(savedToken == null || savedToken.equals("")){
                savedToken = FirebaseInstanceId.getInstance().getToken();
            }

            // FirebaseInstanceId.getToken returns null until a token has been generated, and then
            // neither branch sends anything.
            final String newToken = FirebaseInstanceId.getInstance().getToken();

            // When the current token already equals the stored one, the server has it and the
            // method only logs both values.
            if(newToken != null && newToken.equals(sharedPrefMgr.getFCMToken())){
                Log.d("CEK FCM TOKEN", sharedPrefMgr.getFCMToken());
                Log.d("CEK GET INSTANCEID", newToken);
            } else {
                // Both the username and a token (the stored one, else the current one) must be
                // non-empty. The token sent is newToken, the current one.
                if (userId != null && !userId.equals("") && savedToken != null && !savedToken.equals("")
                        && newToken != null && !newToken.equals("")) {
                    NotificationAPI notificationAPI = retrofit.create(NotificationAPI.class);
                    FcmTokenSave param = new FcmTokenSave();
                    param.setUsername(userId);
                    param.setToken(newToken);

                    Call<ResponseAPI<FcmTokenResponse>> callApi = notificationAPI.saveFCMToken(param);
                    // enqueue returns at once and the callback runs later, so
                    // sendRegistrationToServer ends before preferences are updated.
                    callApi.enqueue(new Callback<ResponseAPI<FcmTokenResponse>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<FcmTokenResponse>> call, Response<ResponseAPI<FcmTokenResponse>> response) {

                            // Retrofit gives a null body for non-2xx responses, and then only the
                            // error is logged.
                            if (response.body() != null) {

                                FcmTokenResponse data = response.body().getContent();

                                if(data != null) {
                                    if(sharedPrefMgr.getFCMToken() != null){
                                        if("".equals(sharedPrefMgr.getFCMToken())){
                                            sharedPrefMgr.setFCMToken(data.getToken());
                                        }
                                    } else {
                                        sharedPrefMgr.setFCMToken(data.getToken());
                                    }

                                    String text = data.getId() + " - " + data.getUsername() + " - " + data.getToken();
                                    Log.d("Save FCM Token", text);
                                    sharedPrefMgr.setFCMToken(newToken);
                                }
                            } else {
                                Log.d("Save FCM Token", "Error Save FCM Token to server!");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<FcmTokenResponse>> call, Throwable t) {
                            Log.d("Save FCM Token", "Error Save FCM Token to server " + t.getMessage());
                        }
                    });

                }
            }
        } catch (Exception ex) {
            // Only exceptions thrown while the request is being set up reach this catch; network
            // errors arrive in onFailure instead.
            Log.d("Save FCM Token", "Error Save FCM Token to server " + ex.getMessage());
        }
    }


}
