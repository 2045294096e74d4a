/*
 * Looks up a member for the password-reset screen in two chained network calls. First it posts the
 * typed NIK, the given url and the activity's simcardId to get an access token. Then the inner
 * FindResetPwdApiManager builds a client with that token and queries the member record. It writes
 * a masked email and username into the activity's views and stores the phone number and the
 * unmasked username on the activity. Both calls use Retrofit enqueue, and the outer class starts
 * the inner one only from doProcessIfCallSuccess once a token is present. Failure paths close the
 * progress bar and show a toast, and the lookup's failure paths also clear the name and email
 * views.
 */
package com.seldara.digi.member.ui.member_reset_password.step1.apiManager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Token step of the lookup: the fields hold the screen that supplies the NIK and simcardId and the
 * client used to ask for the token; url is sent inside the token request body.
 */
public class ReqAccessTokenFindResetPwdApiManager extends BaseManager implements ApiManager {
    ResetPasswordActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;

    /**
     * The token request goes through the helper's shared client, which is built without any token;
     * only the inner manager's client carries one.
     */
    public ReqAccessTokenFindResetPwdApiManager(ResetPasswordActivity activity,String url) {
        super(activity);
        this.activity=activity;
        this.context=activity.getApplicationContext();
        this.retrofit= ApiDigiClientPoliceHelper.getClient();
        this.memberAPI=this.retrofit.create(MemberAPI.class);
        this.url=url;
    }

    @Override
    public void call() {
        try{
            // The progress bar stays up until a callback closes it, or until
            // doProcessIfCallSuccess hands over to the inner lookup, which shows it again.
            showProgressBar();

            // The NIK field's text is sent as the user name in the token request.
            String userName=activity.mNikView.getText().toString();

            AccessToken ctAccessToken = new AccessToken();
            ctAccessToken.setUrl(this.url);
            ctAccessToken.setUserName(userName);
            ctAccessToken.setSimcardId(activity.simcardId);
            Call<ResponseAPI<AccessToken>> call = this.memberAPI.accessTokenV1(ctAccessToken);
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> rspsAPI = response.body();
                    // Retrofit gives a null body for non-2xx responses or an empty payload, so an
                    // HTTP error lands here with the generic network toast.
                    if (rspsAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else {
                        if (rspsAPI.isStatus()) {
                            // Only a true status moves on; the progress bar is left for
                            // doProcessIfCallSuccess to handle.
                            doProcessIfCallSuccess(rspsAPI);
                        } else {
                            closeProgressBar();
                            String strMsg = "";
                            // A null or empty server message falls back to the generic network
                            // toast; otherwise the server's own text is shown.
                            if (rspsAPI.getMessage() == null || "".equals(rspsAPI.getMessage())) {
                                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                            } else {
                                strMsg = rspsAPI.getMessage();
                                Toast.makeText(activity, strMsg, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception ex){
            // This catch only covers exceptions thrown before enqueue returns, such as reading the
            // view; exceptions inside the callbacks run later and are not caught here.
            if(this.activity != null){
                closeProgressBar();
                Toast.makeText(this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI is cast to AccessToken, so this method expects only the token
        // response from call().
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if(accessToken != null){
            // Closed here because the inner call() opens its own progress bar before its request.
            closeProgressBar();
            // The police access token from this response is what authorizes the member lookup
            // client.
            new FindResetPwdApiManager(activity,accessToken.getPolice_access_token()).call();
        } else{
            closeProgressBar();
            Toast.makeText(this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Member lookup step, run only after a token is obtained; activity_login is the same activity
     * object as the outer activity, which is also read directly for simcardId and toasts.
     */
    private class FindResetPwdApiManager extends BaseManager implements ApiManager {
        ResetPasswordActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        String TAG = "SignUpActivity";
        SharedPreferenceManager sharedPrefMgr;

        public FindResetPwdApiManager(ResetPasswordActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // Unlike the outer client, this one is built per lookup with the token just received.
            this.retrofit_login = ApiDigiClientPolice.buildClient(this.context_login,token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        @Override
        public void call() {
            try {
                String strNik = activity_login.mNikView.getText().toString();
                showProgressBar();

                // The NIK text goes in the first and third arguments, with "-" in the second, plus
                // the outer activity's simcardId.
                Call<ResponseAPI<Member>> call = this.memberAPI_login.findV2(strNik,"-",strNik,ReqAccessTokenFindResetPwdApiManager.this.activity.simcardId);
                call.enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                        ResponseAPI<Member> rspsAPI = response.body();
                        // Status false goes to the server-message branch; a null body, or status
                        // true with null content, falls to the generic network branch below.
                        if (rspsAPI != null && (!rspsAPI.isStatus() || rspsAPI.getContent() != null)) {
                            if (rspsAPI.isStatus()) {
                                Member member = rspsAPI.getContent();
                                if (member.getEmail() != null && !"".equals(member.getEmail())) {
                                    String strEmail = member.getEmail();
                                    // keep the first three characters of the local part, mask the rest before '@'
                                    strEmail = strEmail.replaceAll("(^[^@]{3}|(?!^)\\G)[^@]", "$1*");
                                    activity_login.mEmailView.setText(strEmail);
                                } else {
                                    activity_login.mEmailView.setText("-");
                                }

                                String xxxUserName = "";
                                if (member.getUserName() != null && !"".equals(member.getUserName())) {
                                    // Example: "budiman" shows as "bu*****" with a fixed five
                                    // stars whatever the length; a one- or two-character name is
                                    // shown unmasked.
                                    if (member.getUserName().length() > 2) {
                                        xxxUserName = member.getUserName().substring(0, 2) + "*****";
                                        activity_login.mUserNameView.setText(xxxUserName);
                                    } else {
                                        xxxUserName = member.getUserName();
                                        activity_login.mUserNameView.setText(xxxUserName);
                                    }
                                } else {
                                    activity_login.mUserNameView.setText("-");
                                }

                                activity_login.mEmailView.setEnabled(false);
                                // The activity keeps the unmasked phone number and username here,
                                // while the views show only the masked forms.
                                activity_login.no_hpnya = member.getNoHp();
                                activity_login.username = member.getUserName();
                                closeProgressBar();
                            } else {
                                // Status false shows the server message as it is and clears both
                                // views.
                                Toast.makeText(activity_login, rspsAPI.getMessage(), Toast.LENGTH_LONG).show();
                                activity_login.mUserNameView.setText("");
                                activity_login.mEmailView.setText("");
                                closeProgressBar();
                            }
                        } else {
                            closeProgressBar();
                            Toast.makeText(ReqAccessTokenFindResetPwdApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                            activity_login.mUserNameView.setText("");
                            activity_login.mEmailView.setText("");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                        closeProgressBar();
                        // The failure is logged under TAG at debug level before the toast.
                        Log.d(TAG, Log.getStackTraceString(t));
                        Toast.makeText(ReqAccessTokenFindResetPwdApiManager.this.activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_SHORT).show();
                        activity_login.mUserNameView.setText("");
                        activity_login.mEmailView.setText("");
                    }
                });
            } catch (Exception e) {
                if(activity_login != null) {
                    closeProgressBar();
                    Log.d(TAG, Log.getStackTraceString(e));
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    activity_login.mUserNameView.setText("");
                    activity_login.mEmailView.setText("");
                }
            }
        }
    }
}
