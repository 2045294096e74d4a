/*
 * Submits a balance withdrawal from the confirmation screen in two chained requests. The outer
 * manager asks for an access token, sending the url, user name and SIM card id through the helper
 * client. On success it builds the inner CreateTarikSaldoApiManager with that token. The inner
 * manager sends the withdrawal details, taken from shared preferences and activity fields, through
 * a client carrying the token. Success opens the success screen and finishes the confirmation
 * activity. A missing body or rejected response shows a CommonDialog whose OK also finishes the
 * activity, while a connection failure only dismisses its dialog.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.NotifTarikSaldoBerhasil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenCreateTarikSaldoApiManager extends BaseManager implements ApiManager {
    KonfirmasiTarikSaldoActivity activity;
    Retrofit retrofit;
    Context context;
    MemberAPI memberAPI;
    String url;
    /**
     * The url is used only inside the token request body. The client comes from the helper's
     * getClient() with no context, unlike the token-bearing client built later.
     */
    public ReqAccessTokenCreateTarikSaldoApiManager(KonfirmasiTarikSaldoActivity activity,String url){
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }
    @Override
    public void call() {
        try{
            // The progress bar stays open during the token request. It is closed on each outcome,
            // or on success just before the inner manager's call() runs.
            showProgressBar();
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessTokenBodyRequest = new AccessToken();
            accessTokenBodyRequest.setUrl(url);
            accessTokenBodyRequest.setUserName(userName);
            accessTokenBodyRequest.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberAPI.accessTokenV1(accessTokenBodyRequest).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // Outcomes are checked in this order: no body, then a body that fails the base
                    // validity check, then success.
                    if (responseAPI == null) {
                        closeProgressBar();
                        doProcessIfCallGetEmptyResponse();
                    } else if (!isResponseAPIValid(responseAPI)){
                        closeProgressBar();
                        // A null message becomes an empty string here. The overridden handler
                        // below then replaces empty text with its default message.
                        if (responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())){
                            doProcessIfCallReceivedBusinessFailed("");
                        } else {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }
                    } else {
                        doProcessIfCallSuccess(responseAPI);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });
        }catch(Exception e){
            // Checks that the activity is not null before putting a dialog on it, in case building
            // or enqueueing the request throws.
            if(activity!=null) {
                closeProgressBar();
                doProcessIfCallGetEmptyResponse();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        // Closed before the inner manager runs, so the outer bar does not stay open during the
        // second request.
        closeProgressBar();
        if (accessToken != null) {
            // The token is passed straight into the inner manager's client; nothing here stores or
            // reuses it.
            new CreateTarikSaldoApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            doProcessIfCallReceivedBusinessFailed("Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!! Kode: RTSN.");

        }
    }
    /**
     * Overrides the base handler so that any business failure ends the screen. Null or empty text
     * is replaced with a generic apology, and OK dismisses the dialog and finishes the activity.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String error) {
        if (error == null || "".equals(error)) {
            error = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }
        CommonDialog commonDialog = new CommonDialog(activity,error);
        commonDialog.show();
        closeProgressBar();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.finish();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse(){
        CommonDialog commonDialog = new CommonDialog(activity,"Request tidak dikenali");
        commonDialog.show();
        closeProgressBar();
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
            activity.finish();
        });
    }
    @Override
    public void doProcessIfCallGetException(){
        closeProgressBar();
        CommonDialog commonDialog3 = new CommonDialog(activity,"Cek Koneksi Anda");
        commonDialog3.show();
        closeProgressBar();
        commonDialog3.setCommonDialogAfterOkInterface(() -> commonDialog3.dismiss());
    }

    /**
     * An inner, non-static class, so it can reach the enclosing manager's fields. Inside call(),
     * activity resolves to the outer field, which holds the same activity that the outer manager
     * passes to this constructor.
     */
    public class CreateTarikSaldoApiManager extends BaseManager implements ApiManager{
        CommonAPI commonAPI;
        KonfirmasiTarikSaldoActivity activity_login;
        Retrofit retrofit_login;
        Context context_login;
        public CreateTarikSaldoApiManager(KonfirmasiTarikSaldoActivity activity, String token){
            super(activity);
            this.activity_login=activity;
            context_login=activity.getApplicationContext();
            // The client is built from the application context together with the access token from
            // the first request.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login,token);
            this.commonAPI = retrofit_login.create(CommonAPI.class);
        }
        @Override
        public void call() {
            try{
                showProgressBar();
                // The body mixes stored session values (employee id, member name, absensi id, SIM
                // card id, user name, wallet id) with values the confirmation screen set on the
                // activity (amount, admin fee, bank, account holder, account number, SMS status).
                TarikSaldo body = new TarikSaldo();
                body.setNik(activity.sharedPrefMgr.getEmployeeId());
                body.setNama(activity.sharedPrefMgr.getMemberName());
                body.setAbsensi_id(activity.sharedPrefMgr.getAbsensiId());
                // String.valueOf turns each activity field into text, and a null reference becomes
                // the text "null".
                body.setAmount(String.valueOf(activity.jmlh_penarikkan));
                body.setBiaya_admin(String.valueOf(activity.biaya_admin));
                // The SIM card id is written under both setter names, so the body carries it in
                // both fields.
                body.setSimcard_id(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
                body.setSimcardId(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
                body.setNama_bank(String.valueOf(activity.nama_bank));
                body.setNama_rek(String.valueOf(activity.atas_nama));
                body.setNorek(String.valueOf(activity.no_rek));
                body.setStatus_sms(String.valueOf(activity.status_sms));
                body.setUserName(activity.sharedPrefMgr.getUserName());
                body.setWallet_id(activity.sharedPrefMgr.getWalletId());

                commonAPI.CreateTarikSaldoV2(body).enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {
                        // Same order as the token step: no body, then an invalid response, then
                        // content checked for null.
                        ResponseAPI<List<TarikSaldo>> responseAPI_Login = response.body();
                        if (responseAPI_Login != null) {
                            if(isResponseAPIValid(responseAPI_Login)){
                                List<TarikSaldo> content_login = responseAPI_Login.getContent();
                                // A valid response still needs non-null content to count as
                                // success. Otherwise a toast appears and the user stays on this
                                // screen.
                                if(content_login!=null){
                                    Intent intent = new Intent(activity, NotifTarikSaldoBerhasil.class);
                                    // The success screen is started before this one finishes, so
                                    // back navigation does not return to the confirmation form.
                                    activity.startActivity(intent);
                                    activity.finish();
                                    closeProgressBar();

                                }else{
                                    Toast.makeText(activity, "Periksa Koneksi Internet Anda..!!", Toast.LENGTH_LONG).show();
                                    closeProgressBar();
                                }
                            }else{
                                // Shows the server's message when it has text, or the generic
                                // apology otherwise. Either dialog finishes the activity on OK.
                                if (responseAPI_Login.getMessage() != null && !"".equals(responseAPI_Login.getMessage())){
                                    CommonDialog commonDialog = new CommonDialog(activity,responseAPI_Login.getMessage());
                                    commonDialog.show();
                                    closeProgressBar();
                                    commonDialog.setCommonDialogAfterOkInterface(() -> {
                                        commonDialog.dismiss();
                                        activity.finish();
                                    });
                                } else {
                                    CommonDialog commonDialog = new CommonDialog(activity,"Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!");
                                    commonDialog.show();
                                    closeProgressBar();
                                    commonDialog.setCommonDialogAfterOkInterface(() -> {
                                        commonDialog.dismiss();
                                        activity.finish();
                                    });
                                }
                            }
                        }else{
                            // A missing body, such as from a non-2xx reply, gets the same dialog
                            // as the token step's empty-response handler.
                            CommonDialog commonDialog = new CommonDialog(activity,"Request tidak dikenali");
                            commonDialog.show();
                            closeProgressBar();
                            commonDialog.setCommonDialogAfterOkInterface(() -> {
                                commonDialog.dismiss();
                                activity.finish();
                            });
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<TarikSaldo>>> call, Throwable t) {
                        closeProgressBar();
                        CommonDialog commonDialog3 = new CommonDialog(activity,"Cek Koneksi Anda");
                        commonDialog3.show();
                        closeProgressBar();
                        commonDialog3.setCommonDialogAfterOkInterface(() -> commonDialog3.dismiss());
                    }
                });
            }catch(Exception e){
                // An exception while building the body or enqueueing shows the same dialog as a
                // missing body.
                if(activity_login!=null) {
                    CommonDialog commonDialog = new CommonDialog(activity,"Request tidak dikenali");
                    commonDialog.show();
                    closeProgressBar();
                    commonDialog.setCommonDialogAfterOkInterface(() -> {
                        commonDialog.dismiss();
                        activity.finish();
                    });
                }
            }
        }
    }
}
