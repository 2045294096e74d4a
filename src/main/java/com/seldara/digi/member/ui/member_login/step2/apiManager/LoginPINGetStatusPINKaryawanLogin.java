/*
 * Logs an employee in with a PIN through two chained requests. call() posts the stored user name,
 * the SIM card id and the given url to the token-binding endpoint. A successful reply carries an
 * access token, which doProcessIfCallSuccess passes to the inner CheckPINKaryawanApiManagerr. That
 * manager builds a client authorized with the token and checks the PIN status. A negative check
 * sends the user to the PIN creation screen and closes the login activity, and each failure branch
 * shows a toast or dialog whose code suffix identifies the branch.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginPINGetStatusPINKaryawanLogin extends BaseManager implements ApiManager {
    public String TAG="TEST";
    String url;
    Context context;
    LoginDenganPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    MemberRepository memberRepository;
    /**
     * The activity serves both as context and as the source of the stored user data that call()
     * reads through sharedPrefMgr, so those preferences must be filled before call().
     */
    public LoginPINGetStatusPINKaryawanLogin(LoginDenganPINActivity activity,String url){
        super(activity);
        this.activity = activity;
        this.context = activity;
        retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            String user_name = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(user_name);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // The request runs asynchronously and the callbacks fire later, so nothing after
            // enqueue can rely on the result.
            Call<ResponseAPI<AccessToken>> accessTokenV1Call2 = memberApi.accessTokenV1bind(accessToken);
            accessTokenV1Call2.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> result = response.body();
                    // Retrofit leaves the body null for non-successful replies, and this case is
                    // reported with code ATAN instead of being dereferenced.
                    if (result == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (result.isStatus()) {
                        doProcessIfCallSuccess(result);
                    } else {
                        String message = result.getMessage();
                        // A non-empty server message is shown as it is; a null or empty one falls
                        // back to the generic text with code ATMN.
                        if (message != null && !"".equals(message)) {
                            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception exception){
            // Only exceptions thrown while building and enqueuing the request reach this catch;
            // errors inside the callbacks run later and are not caught here.
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Second stage: checks the employee's PIN status on a client built with the access token from
     * the first stage. As an inner class it can reach the enclosing manager's fields and methods.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager{
        Context context;
        LoginDenganPINActivity activity;
        Retrofit retrofit;
        AttendanceAPI attendanceAPI;
        public CheckPINKaryawanApiManagerr(LoginDenganPINActivity activity, String authorizationVar) {
            super(activity);
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.retrofit = ApiDigiClientPolice.buildClient(context, authorizationVar);
            // The inner class declares no memberApi field, so this assigns the enclosing manager's
            // memberApi and replaces its service with the token-bound one.
            memberApi = retrofit.create(MemberAPI.class);}

        @Override
        public void call() {
            String nik = activity.sharedPrefMgr.getUserName();
            String nomor_hp = activity.sharedPrefMgr.getSimcardId();
            try {
                // showProgressBar, closeProgressBar and the doProcess handlers are called
                // unqualified in this class, so they resolve to the ones this inner manager
                // inherits, not to the enclosing class's overrides below.
                showProgressBar();
                PINresp pinresp = new PINresp();
                pinresp.setUserName(activity.sharedPrefMgr.getUserName());
                pinresp.setPassword(activity.sharedPrefMgr.getPassword());
                pinresp.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                pinresp.setPhone(activity.sharedPrefMgr.getNoHp());
                memberApi.checkPINKaryawanNew(pinresp).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();
                        ResponseAPI<PINresp> result = response.body();
                        // A null body makes result.isStatus() throw, and the catch turns that into
                        // the dialog with code CPSE.
                        try {
                            if (result.isStatus()) {
                                // The explicit qualification is needed because the inner class has
                                // no method of this name; the call goes to the enclosing manager.
                                LoginPINGetStatusPINKaryawanLogin.this.doProcessIfCallSuccessNew(result);
                            }else {
                                // A false status routes to PIN creation. The flags start that
                                // screen as a fresh task and clear the existing back stack, and
                                // finish() also closes this login screen.
                                Intent intent = new Intent(activity, FormCreatePINActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }catch (Exception e){closeProgressBar();doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPSE");}
                    }
                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();doProcessIfCallGetException();}
                });
            }catch (Exception e){closeProgressBar();doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPE");}
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The cast relies on the content being an AccessToken, which matches the generic type of
        // the first-stage call.
        AccessToken bindAccessToken = (AccessToken) responseAPI.getContent();
        if (bindAccessToken == null) {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        } else {
            // The access token becomes the authorization of the second-stage client, and a new
            // inner manager is created for each successful bind.
            new CheckPINKaryawanApiManagerr(activity, bindAccessToken.getPolice_access_token()).call();
        }
    }

    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        // Inside the lambda, this is the manager, so the OK button dismisses the manager's
        // inherited dialog field rather than commonDialog.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!! Kode : ONF");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String errorMessage) {
        CommonDialog commonDialog = new CommonDialog(activity, errorMessage);
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            this.dialog.dismiss();
        });
    }
}
