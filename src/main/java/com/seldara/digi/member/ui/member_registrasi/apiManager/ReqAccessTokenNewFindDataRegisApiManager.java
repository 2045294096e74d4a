/*
 * Checks, through two chained network calls, that the username typed on the profile-completion
 * screen is not already taken before a verification code is sent. call() shows the activity's
 * progress dialog and posts the username, SIM card id and url to get an access token. On success,
 * doProcessIfCallSuccess builds the inner manager with that token, and its call() asks for a
 * member matching the same username and SIM id. Both steps read the activity's mUserNameView and
 * simcardId, so these must be ready before call().
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.ui.member_registrasi.EmpProfileCompletionActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenNewFindDataRegisApiManager extends BaseManager implements ApiManager {

    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    EmpProfileCompletionActivity activity;
    String url;

    /**
     * The client from getClient() carries no token; only the inner manager's client is built with
     * the token returned here. The context is the application context, while toasts use the
     * activity itself.
     */
    public ReqAccessTokenNewFindDataRegisApiManager(EmpProfileCompletionActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The dialog opened here is not dismissed on the success path of this request; it
            // stays visible while the inner lookup runs and is closed in that lookup's callbacks.
            activity.showDialog();

            // The username is sent untrimmed here but trimmed in the inner lookup, so a value with
            // trailing spaces is sent in two different forms.
            String userName = activity.mUserNameView.getText().toString();
            AccessToken token = new AccessToken();
            token.setUrl(url);
            token.setUserName(userName);
            token.setSimcardId(activity.simcardId);


            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(token);

            // enqueue returns at once; Retrofit on Android runs these callbacks on the main
            // thread, which lets them touch the dialog and show toasts directly.
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> data = response.body();
                    if (data != null) {
                        // When the status is false, the server's message is shown if it is
                        // non-null and non-empty; otherwise the generic network message is shown.
                        if (data.isStatus()) {
                            doProcessIfCallSuccess(data);
                        } else {

                            activity.dialogue.dismiss();

                            if (data.getMessage() != null && !"".equals(data.getMessage())) {
                                Toast.makeText(activity, data.getMessage(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {

                        activity.dialogue.dismiss();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {

                    activity.dialogue.dismiss();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (activity != null) {

                activity.dialogue.dismiss();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI res) {
        // The content is cast without a check, so the body is expected to hold an AccessToken; a
        // body with status true but no content ends in the else branch.
        AccessToken at = (AccessToken) res.getContent();
        if (at != null) {
            // Only the police access token is passed on; the inner manager uses it to build its
            // own authorised client.
            new FindDataRegisApiManager(activity, at.getPolice_access_token()).call();
        } else {

            activity.dialogue.dismiss();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Declares its own context, retrofit, memberAPI and activity fields, which hide the outer ones
     * of the same names, so the code here uses this class's token-bearing client.
     */
    private class FindDataRegisApiManager extends BaseManager implements ApiManager {
        Context context;
        Retrofit retrofit;
        MemberAPI memberAPI;
        EmpProfileCompletionActivity activity;
        SharedPreferenceManager sharedPrefMgr;
        /**
         * Used only for the debug stack-trace logs in the failure paths.
         */
        String TAG = "SignUpActivity";

        public FindDataRegisApiManager(EmpProfileCompletionActivity activity, String access_token) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.retrofit = ApiDigiClientPolice.buildClient(this.context, access_token);
            this.memberAPI = this.retrofit.create(MemberAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(this.activity);
        }

        @Override
        public void call() {
            try {
                OtpResp otpResp = new OtpResp();
                otpResp.setUserName(activity.mUserNameView.getText().toString().trim());
                otpResp.setSimcardId(activity.simcardId);

                // Sends the trimmed username with the SIM id; the reply's content decides whether
                // the username counts as taken.
                Call<ResponseAPI<Member>> call = memberAPI.newFindV2(otpResp);
                call.enqueue(new retrofit2.Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> data = response.body();
                        if (data != null) {
                            if (data.isStatus()) {
                                // A member found for this username means it is already taken
                                if (data.getContent() != null) {

                                    activity.dialogue.dismiss();
                                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                    alert.setTitle("Informasi");
                                    alert.setMessage("Username Anda sudah  digunakan!\nSilahkan gunakan yang lain.");
                                    // The listener does nothing, so the button only closes the
                                    // alert and the user stays on the screen to choose another
                                    // name.
                                    alert.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    });
                                    AlertDialog alertDialog = alert.create();
                                    alertDialog.show();

                                } else {

                                    // No matching member means the name is free, so the flow moves
                                    // on to sending the verification code.
                                    activity.dialogue.dismiss();
                                    activity.sendVerificationCode();
                                }
                            } else {

                                // A false status is treated like "not found" and also proceeds to
                                // sendVerificationCode, so only a true status with content blocks
                                // registration.
                                activity.dialogue.dismiss();
                                activity.sendVerificationCode();
                            }

                        } else {

                            activity.dialogue.dismiss();
                            // Uses a short toast, while the outer manager and this class's catch
                            // block use long ones.
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {

                        // The dialog is dismissed on every path of this callback, closing the one
                        // opened in the outer call().
                        activity.dialogue.dismiss();
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception ex) {
                if (activity != null) {

                    activity.dialogue.dismiss();
                    Log.d(TAG, Log.getStackTraceString(ex));
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
