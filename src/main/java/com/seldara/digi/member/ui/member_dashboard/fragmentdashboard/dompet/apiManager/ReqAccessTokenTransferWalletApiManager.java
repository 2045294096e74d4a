/*
 * Sends a wallet-to-wallet transfer from the InputWallet screen in two chained network calls. The
 * outer manager first requests an access token for the URL passed in, using the user name and SIM
 * card id. It then hands the returned police access token to the inner manager, which builds a
 * token-bound client and posts a TransactionTransfer. That request is filled from shared
 * preferences and the screen's fields. The outer call() opens the progress bar once. Token-step
 * failures show toasts, each with its own code suffix, and transfer-step outcomes all go to the
 * screen's notifyUserForPrepaidOrderStatus.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager;

import android.content.Context;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.api.TransactionAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.InputWallet;
import com.seldara.digi.ppob_modul.model.TransactionTransfer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenTransferWalletApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    Retrofit retrofit;
    Context context;
    /**
     * InputWallet is used directly as the Context, both for BaseManager and for the toasts.
     */
    InputWallet activity;
    String url;

    public ReqAccessTokenTransferWalletApiManager(InputWallet Activity, String sse_url) {
        super(Activity);
        this.activity = Activity;
        this.context = Activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = sse_url;
    }

    @Override
    public void call() {
        try{
            // Every branch below that does not reach the transfer step closes this bar itself.
            showProgressBar();
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // A null body, a failed status, a network failure and a thrown exception each
                    // show the same network message with a different code suffix. A failed status
                    // shows the server's own message instead when it is non-null and non-empty.
                    if(responseAPI == null) {
                        closeProgressBar();
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Coba beberapa saat lagi. Kode: RTTN", Toast.LENGTH_SHORT).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                            Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Coba beberapa saat lagi. Kode: RTTG", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Coba beberapa saat lagi. Kode: RTTF", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            if(activity != null){
                closeProgressBar();
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Coba beberapa saat lagi. Kode: RTTE", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        // On this path the bar shown by call() stays open until the transfer step ends, which
        // closes it on every outcome.
        if (accessToken != null) {
            new TransferWalletApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Coba beberapa saat lagi. Kode: RTTS", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is a non-static inner class, so it can close the outer manager's bar through
     * ReqAccessTokenTransferWalletApiManager.this. It never calls showProgressBar itself. Its
     * activity, retrofit and context fields shadow the outer ones.
     */
    public class TransferWalletApiManager extends BaseManager implements ApiManager {
        TransactionAPI transactionAPI;
        Retrofit retrofit;
        InputWallet activity;
        SharedPreferenceManager sharedPreferenceManager;
        Context context;
        public TransferWalletApiManager(InputWallet Activity, String access_token){
            super(Activity);
            this.activity = Activity;
            this.context = Activity;
            // The client is created per transfer, built from the access token returned by step
            // one.
            this.retrofit = ApiDigiClientPolice.buildClient(activity, access_token);
            this.transactionAPI = retrofit.create(TransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // The request mixes stored values (user name, source wallet, password, phone
                // number) with values from the screen (trimmed destination wallet, nominal, IP
                // address, PIN, SIM card id, OTP).
                TransactionTransfer transactionTransfer = new TransactionTransfer();
                transactionTransfer.setUserName(activity.sharedPrefMgr.getUserName());
                transactionTransfer.setWalletSource(activity.sharedPrefMgr.getWalletId());
                transactionTransfer.setWalletDestination(activity.wallet_karyawan.getText().toString().trim());
                // "Rp." must be removed before "." or the "Rp" prefix stays and parseInt throws.
                // For example, "Rp. 1.500.000" becomes "1500000", which parses to 1500000. Any
                // other leftover text also throws and lands in the catch below. The nominal is
                // read from the InputWallet view.
                int setet_nominal_transfer_wallet = Integer.parseInt(activity.mTransferNominalView.getText().toString().replace("Rp.","").replace(".","").replace(" ",""));
                transactionTransfer.setNominal(setet_nominal_transfer_wallet);
                transactionTransfer.setPassword(activity.sharedPrefMgr.getPassword());
                transactionTransfer.setIpaddress(activity.ipaddress);
                transactionTransfer.setNohp(activity.sharedPrefMgr.getNoHp());
                transactionTransfer.setPin(activity.pin);
                transactionTransfer.setSimcardId(activity.getSimcardId());
                transactionTransfer.setOtp(activity.otp);

                // The request is asynchronous. The surrounding try covers only building and
                // enqueuing the request, including the nominal parsing above.
                transactionAPI.transferWalletV3(transactionTransfer).enqueue(new Callback<ResponseAPI<TransactionTransfer>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<TransactionTransfer>> call, Response<ResponseAPI<TransactionTransfer>> response) {
                        ReqAccessTokenTransferWalletApiManager.this.closeProgressBar();
                        ResponseAPI<TransactionTransfer> responseAPI = response.body();
                        // Each outcome is reported through notifyUserForPrepaidOrderStatus. The
                        // code "1" with the transaction id is passed on success, and "2" with a
                        // message and an empty id on every failure.
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                String digiSn = responseAPI.getContent().getTransId();
                                // A null or empty transaction id is passed on as "-".
                                digiSn = digiSn == null ? "-" : digiSn;
                                try {
                                    digiSn = "".equals(digiSn) ? "-" : digiSn;
                                } catch (Exception ignored) {
                                }
                                activity.notifyUserForPrepaidOrderStatus("Transaksi Sukses!", "1", digiSn);
                            } else {
                                // A null message is replaced by the fixed system error text.
                                String errorMessage = responseAPI.getMessage() == null ? "Gangguan sistem, Silahkan coba kembali!" : String.valueOf(responseAPI.getMessage());
                                activity.notifyUserForPrepaidOrderStatus(errorMessage, "2", "");
                            }
                        } else {
                            // A missing body, which Retrofit gives for non-2xx responses, gets the
                            // same fixed system error text as a null message.
                            activity.notifyUserForPrepaidOrderStatus("Gangguan sistem, Silahkan coba kembali!", "2", "");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<TransactionTransfer>> call, Throwable t) {
                        ReqAccessTokenTransferWalletApiManager.this.closeProgressBar();
                        // Transport failures, such as no connection or a timeout, show the
                        // connection message.
                        activity.notifyUserForPrepaidOrderStatus("Periksa koneksi internet anda !", "2", "");
                    }
                });
            } catch (Exception e) {
                // Reached when building the request throws, for example on a nominal that parseInt
                // rejects. The message ends with "Exception." to set it apart from the onFailure
                // text.
                ReqAccessTokenTransferWalletApiManager.this.closeProgressBar();
                if(activity != null) {
                    activity.notifyUserForPrepaidOrderStatus("Periksa koneksi internet anda ! Exception.", "2", "");
                }
            }
        }
    }
}
