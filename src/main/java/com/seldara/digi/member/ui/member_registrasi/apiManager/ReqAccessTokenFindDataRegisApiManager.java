/*
 * Checks whether the NIK typed on the profile-completion screen is already registered, in two
 * chained requests, before any verification code is sent. call() reads the NIK from the activity,
 * asks for an access token, and passes the returned token to the nested FindDataRegisApiManager.
 * That manager builds its own client from the token and looks the NIK up. A returned member means
 * the name is taken and an alert is shown; otherwise the activity's sendVerificationCode() runs.
 * The activity's progress dialog is shared state: call() opens it and whichever branch ends the
 * chain closes it.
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
import com.seldara.digi.member.ui.member_registrasi.EmpProfileCompletionActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenFindDataRegisApiManager extends BaseManager implements ApiManager {

    EmpProfileCompletionActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Sent as the url field of the token request body; the Retrofit client itself comes from
     * ApiDigiClientPoliceHelper.getClient().
     */
    String url;

    public ReqAccessTokenFindDataRegisApiManager(EmpProfileCompletionActivity activity, String url) {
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
            // This dialog stays open across both requests, and each terminal branch here and in
            // the nested class dismisses it, so any new exit path must dismiss it too.
            activity.showDialog();
            // The typed NIK is the user name for the token request and is read from the view again
            // by the nested lookup.
            final String userName = activity.mNikView.getText().toString();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.simcardId);
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // Retrofit returns a null body for non-2xx HTTP responses, so server errors
                    // end here with the generic network message.
                    if (responseAPI == null) {
                        activity.dialogue.dismiss();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!responseAPI.isStatus()) {
                        activity.dialogue.dismiss();
                        // A non-empty server message is preferred; a null or empty one falls back
                        // to the generic text.
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            String errorMsg = responseAPI.getMessage();
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Find Data Reg Process if call APi success
                        doProcessIfCallSuccess(responseAPI);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.dialogue.dismiss();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e){
            // Only exceptions thrown while building or enqueueing the request land here; the
            // callbacks run later and are outside this try.
            if (activity != null) {
                activity.dialogue.dismiss();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The parameter is a raw ResponseAPI, hence the cast; a status-true reply whose content is
        // null ends like a network failure.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The outer activity is passed on, so the nested manager's activity_login and the
            // outer activity field it also reads are the same object.
            new FindDataRegisApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            activity.dialogue.dismiss();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of the chain: it runs only after a token has been obtained, and its client is
     * built from that token rather than taken from the shared helper.
     */
    private class FindDataRegisApiManager extends BaseManager implements ApiManager {
        EmpProfileCompletionActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String TAG = "SignUpActivity";

        SharedPreferenceManager sharedPrefMgr;

        public FindDataRegisApiManager(EmpProfileCompletionActivity activity, String accessToken) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, accessToken);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);

            sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }

        @Override
        public void call() {
            try {
                final String nik = activity_login.mNikView.getText().toString();

                // The NIK is passed as both the first and third argument, with a literal "-"
                // between them; simcardId comes from the outer activity field, which holds the
                // same object as activity_login.
                memberAPI_login.findV2(nik, "-", nik, activity.simcardId).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> responseAPI = response.body();
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                Member member = responseAPI.getContent();
                                // A non-null member means the NIK is already in use, so
                                // registration stops at an alert and no verification code is sent.
                                if (member != null) {
                                    activity_login.dialogue.dismiss();
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                    // Setting Dialog Title
                                    alertDialog.setTitle("Informasi");
                                    // Setting Dialog Message
                                    alertDialog.setMessage("Username Anda sudah  digunakan!\n" +
                                            "Silahkan gunakan yang lain.");

                                    // Setting Positive "CLOSE" Button
                                    alertDialog.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                                        // CLOSE only dismisses the alert, so the user stays on the
                                        // form and can change the NIK.
                                        public void onClick(DialogInterface dialog, int which) { }
                                    });
                                    // Showing Alert Message
                                    alertDialog.show();
                                } else {
                                    activity_login.dialogue.dismiss();
                                    activity_login.sendVerificationCode();
                                }
                            } else {
                                // A status-false reply is handled like an absent member: the NIK
                                // is taken as free and the verification code is sent.
                                activity_login.dialogue.dismiss();
                                activity_login.sendVerificationCode();
                            }
                        } else {
                            activity_login.dialogue.dismiss();
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        activity_login.dialogue.dismiss();
                        // Failures are logged under the "SignUpActivity" tag before the toast.
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e){
                if (activity_login != null) {
                    activity_login.dialogue.dismiss();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
