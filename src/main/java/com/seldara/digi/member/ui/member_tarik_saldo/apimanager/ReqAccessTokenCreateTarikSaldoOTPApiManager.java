/*
 * Submits a balance withdrawal in two chained asynchronous requests. First it asks the member API
 * for an access token, sending the given url with the stored user name and simcard id. On success,
 * the inner manager posts the withdrawal with that token. The withdrawal carries the amount, fee,
 * bank account, typed OTP and ip address held on the OTP confirmation activity. Each step shows
 * the progress bar when it starts and closes it on every outcome. Server errors and null bodies
 * end in a dialog whose OK finishes the activity, while transport failures only dismiss the dialog
 * and leave the screen open.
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
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoOTPActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.NotifTarikSaldoBerhasil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenCreateTarikSaldoOTPApiManager extends BaseManager implements ApiManager {


    /**
     * The token request uses the client returned by ApiDigiClientPoliceHelper.getClient(), whereas
     * the second step builds its own client bound to the token received here.
     */
    public ReqAccessTokenCreateTarikSaldoOTPApiManager(KonfirmasiTarikSaldoOTPActivity activity, String url){
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    KonfirmasiTarikSaldoOTPActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Sent unchanged in the token request; set once by the constructor.
     */
    String url;
    /**
     * Enqueues the token request and routes the result to one handler. A null body goes to the
     * empty-response handler, an invalid response to the business-failure handler, and a transport
     * error to the exception handler.
     */
    @Override
    public void call() {
        try {

            showProgressBar();

            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken access = new AccessToken();
            access.setUrl(url);
            access.setUserName(userName);
            access.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            Call<ResponseAPI<AccessToken>> memberCall = memberAPI.accessTokenV1(access);
            memberCall.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {


                    ResponseAPI<AccessToken> result = response.body();

                    if (result == null) {
                        closeProgressBar();
                        doProcessIfCallGetEmptyResponse();
                    } else {
                        // On success the progress bar is not closed here; doProcessIfCallSuccess
                        // closes it and the second request then shows it again.
                        if(isResponseAPIValid(result)){
                            doProcessIfCallSuccess(result);
                        }else {
                            closeProgressBar();
                            // Both branches reach the same handler, which replaces a null or empty
                            // message with its generic text, so either way the user sees a
                            // readable message.
                            if(result.getMessage() != null && !"".equals(result.getMessage())){
                                doProcessIfCallReceivedBusinessFailed(result.getMessage());
                            }else{
                                doProcessIfCallReceivedBusinessFailed("");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while building or enqueueing the request land here, not those
            // raised later inside the callbacks; they are reported as an empty response, which
            // finishes the activity.
            if (activity != null) {
                closeProgressBar();
                doProcessIfCallGetEmptyResponse();

            }
        }
    }

    /**
     * A non-null token content starts the withdrawal step with getPolice_access_token(). A null
     * content is reported as a business failure whose message ends with the code RTSN, telling it
     * apart from messages supplied by the server.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken data = (AccessToken) responseAPI.getContent();
        closeProgressBar();
        if (data != null) {
            CreateTarikSaldoOTPApiManager retriever = new CreateTarikSaldoOTPApiManager(activity, data.getPolice_access_token());
            retriever.call();
        } else {
            doProcessIfCallReceivedBusinessFailed("Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!! Kode: RTSN.");
        }

    }

    /**
     * Null or empty messages fall back to a generic text; pressing OK dismisses the dialog and
     * finishes the activity, ending the withdrawal flow.
     */
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        String msg = message;
        if (message == null || "".equals(message)) {
            msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";

        }
        CommonDialog commonDialog = new CommonDialog(activity, msg);
        commonDialog.show();
        closeProgressBar();
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.finish();

        });
    }

    /**
     * Used for a null response body and for exceptions while starting the request; OK finishes the
     * activity.
     */
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
        commonDialog.show();
        closeProgressBar();
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
            activity.finish();
        });
    }

    /**
     * Transport failures keep the activity open: OK only dismisses the dialog, so the user stays
     * on the OTP screen and can try again.
     */
    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
        commonDialog.show();
        closeProgressBar();
        commonDialog.setCommonDialogAfterOkInterface(()->{
            commonDialog.dismiss();
        });
    }

    /**
     * Second step, built only from doProcessIfCallSuccess once a token exists. It handles every
     * outcome inline in its callback rather than through doProcess methods. Server errors and null
     * bodies show dialogs that finish the activity; transport failures show a dismiss-only dialog.
     */
    public class CreateTarikSaldoOTPApiManager extends BaseManager implements ApiManager{

        public CreateTarikSaldoOTPApiManager(KonfirmasiTarikSaldoOTPActivity activity, String token_access){
            super(activity);
            this.activity_login = activity;
            context_login = activity.getApplicationContext();
            // A new Retrofit client is built for each instance from the application context and
            // the token passed in.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            commonAPI = retrofit_login.create(CommonAPI.class);
        }

        KonfirmasiTarikSaldoOTPActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        CommonAPI commonAPI;

        @Override
        public void call() {
            try {
                showProgressBar();

                // The body mixes stored profile values (employee id, name, absensi id, user name,
                // wallet id, simcard id) with values the confirmation activity holds for this
                // withdrawal.
                com.seldara.digi.member.model.TarikSaldo tarikSaldo = new com.seldara.digi.member.model.TarikSaldo();
                tarikSaldo.setNik(activity.sharedPrefMgr.getEmployeeId());
                tarikSaldo.setNama(activity.sharedPrefMgr.getMemberName());
                tarikSaldo.setAbsensi_id(activity.sharedPrefMgr.getAbsensiId());
                tarikSaldo.setAmount(String.valueOf(activity.jmlh_penarikkan));
                tarikSaldo.setBiaya_admin(String.valueOf(activity.biaya_admin));
                tarikSaldo.setSimcard_id(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
                // The simcard id is set through both setSimcard_id and setSimcardId with the same
                // value.
                tarikSaldo.setSimcardId(String.valueOf(activity.sharedPrefMgr.getSimcardId()));
                tarikSaldo.setNama_bank(String.valueOf(activity.nama_bank));
                tarikSaldo.setNama_rek(String.valueOf(activity.atas_nama));
                tarikSaldo.setNorek(String.valueOf(activity.no_rek));
                tarikSaldo.setStatus_sms(String.valueOf(activity.status_sms));
                // The OTP typed by the user is sent together with the ip address that
                // SendOtpApiManager stored on the activity from the OTP response.
                tarikSaldo.setOtp(String.valueOf(activity.otpEntried));
                tarikSaldo.setIpaddress(String.valueOf(activity.ipaddress));

                tarikSaldo.setUserName(activity.sharedPrefMgr.getUserName());
                tarikSaldo.setWallet_id(activity.sharedPrefMgr.getWalletId());

                Call<ResponseAPI<List<TarikSaldo>>> tarikSaldoCall = commonAPI.CreateTarikSaldoV2(tarikSaldo);
                tarikSaldoCall.enqueue(new Callback<ResponseAPI<List<TarikSaldo>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<TarikSaldo>>> call, Response<ResponseAPI<List<TarikSaldo>>> response) {


                        ResponseAPI<List<TarikSaldo>> result = response.body();
                        if (result != null) {
                            if (isResponseAPIValid(result)) {
                                List<TarikSaldo> listTarikSaldo = result.getContent();
                                // Any non-null list counts as success, even an empty one: the
                                // success screen opens and this activity finishes. A null list
                                // shows only a toast and leaves the activity open.
                                if (listTarikSaldo != null) {
                                    Intent notifTarikTunai = new Intent(activity, NotifTarikSaldoBerhasil.class);
                                    activity.startActivity(notifTarikTunai);
                                    activity.finish();
                                    closeProgressBar();
                                } else {
                                    Toast.makeText(activity, "Periksa Koneksi Internet Anda..!!", Toast.LENGTH_LONG).show();
                                    closeProgressBar();
                                }
                            } else {
                                // The server message is shown when present, otherwise the generic
                                // text; either dialog finishes the activity on OK.
                                if (result.getMessage() != null && !"".equals(result.getMessage())) {
                                    CommonDialog commonDialog = new CommonDialog(activity, result.getMessage());
                                    commonDialog.show();
                                    closeProgressBar();
                                    commonDialog.setCommonDialogAfterOkInterface(()->{
                                        commonDialog.dismiss();
                                        activity.finish();
                                    });
                                } else {

                                    CommonDialog commonDialog = new CommonDialog(activity, "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!");
                                    commonDialog.show();
                                    closeProgressBar();
                                    commonDialog.setCommonDialogAfterOkInterface(()->{
                                        commonDialog.dismiss();
                                        activity.finish();
                                    });
                                }
                            }
                        } else {
                            CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
                            commonDialog.show();
                            closeProgressBar();
                            commonDialog.setCommonDialogAfterOkInterface(()->{
                                commonDialog.dismiss();
                                activity.finish();
                            });
                        }

                    }

                    // As in the first step, a transport failure leaves the activity open so the
                    // withdrawal can be resubmitted.
                    @Override
                    public void onFailure(Call<ResponseAPI<List<TarikSaldo>>> call, Throwable t) {
                        closeProgressBar();
                        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda");
                        commonDialog.show();
                        closeProgressBar();
                        commonDialog.setCommonDialogAfterOkInterface(()->{
                            commonDialog.dismiss();
                        });
                    }
                });
            }
            catch (Exception e){
                // Exceptions while building or enqueueing the withdrawal request show the same
                // dialog as a null body and finish the activity on OK.
                if (activity_login != null) {
                    CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali");
                    commonDialog.show();
                    closeProgressBar();
                    commonDialog.setCommonDialogAfterOkInterface(()->{
                        commonDialog.dismiss();
                        activity.finish();
                    });
                }
            }
        }
    }
}
