/*
 * Gets an access token, then requests a signed prepaid order and passes the signed string back to
 * the activity after a short delay. The outer manager sends the url, user name and SIM card id to
 * accessTokenV1. On a status-true reply with content, it starts PrepainSignApiManager with the
 * police access token. The inner manager hides the keyboard and collects the phone number,
 * encrypted password, product, bill, channel, OTP, IP address and PIN from the activity and shared
 * preferences. It posts these to prepaidSignV4, and three seconds after a status-true reply it
 * calls OnOrderPrePaid. Every failure path puts the form back by hiding the progress bar and
 * showing buttonCek and the number input card, then reports a distinct code.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.apiManager;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidSignParams;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPulsaPascabayarPrepaidSignApiManager extends BaseManager implements ApiManager {

    PulsaPascabayarActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;

    /**
     * url is passed unchanged into the token request body.
     */
    String url;

    public ReqAccessTokenPulsaPascabayarPrepaidSignApiManager(PulsaPascabayarActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The shared helper client is used for the token request, while the signing call later
        // builds a client that carries the returned token.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // User name and SIM card id are read from shared preferences at call time.
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken aT = new AccessToken();
            aT.setUrl(url);
            aT.setUserName(userName);
            aT.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberAPI.accessTokenV1(aT).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI resAPI = response.body();
                    if (resAPI != null) {
                        // Status false gives RTGA, a null body gives RTGN and a transport failure
                        // gives RTGF. Each path restores the form so the user can try again.
                        if (resAPI.isStatus()) {
                            doProcessIfCallSuccess(resAPI);
                        } else {
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGA.",  "2");
                        }
                    } else {
                        activity.progressBar.setVisibility(View.GONE);
                        activity.buttonCek.setVisibility(View.VISIBLE);
                        activity.card_inputnomor.setVisibility(View.VISIBLE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.",  "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGF.",  "2");
                }
            });
        } catch (Exception e) {
            // Any exception while building or enqueuing the token request lands here and is
            // reported as RTGE.
            if (activity != null) {
                activity.progressBar.setVisibility(View.GONE);
                activity.buttonCek.setVisibility(View.VISIBLE);
                activity.card_inputnomor.setVisibility(View.VISIBLE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGE.",  "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A status-true reply without content is reported with the same RTGN code as a null body.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The second request is only built once a token exists, because its client is created
            // from that token.
            new PrepainSignApiManager(activity,accessToken.getPolice_access_token()).call();
        } else {
            activity.progressBar.setVisibility(View.GONE);
            activity.buttonCek.setVisibility(View.VISIBLE);
            activity.card_inputnomor.setVisibility(View.VISIBLE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.",  "2");
        }
    }

    /**
     * This class reads both the outer activity field and its own activity_login; they refer to the
     * same activity, because the outer manager passes its own activity in.
     */
    public class PrepainSignApiManager extends BaseManager implements ApiManager {
        Context context_login;
        Retrofit retrofit_login;

        PPOBTransactionAPI transactionAPI;
        PulsaPascabayarActivity activity_login;

        public PrepainSignApiManager(PulsaPascabayarActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
        }

        @Override
        public void call() {
            try {
                // The keyboard is hidden using the number field's window token before that field
                // is read, so the soft keyboard is gone while the request is in flight.
                InputMethodManager inputMethodManager = (InputMethodManager) activity_login.getSystemService(activity_login.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(activity_login.prepaidMsisdn.getWindowToken(), 0);

                // The number typed into prepaidMsisdn is reformatted by Formatter.reFormatNoHP
                // before it is sent as no_pelanggan.
                String prepaidMsisdnNo      = Formatter.reFormatNoHP(activity_login.prepaidMsisdn.getText().toString());
                String enPassword           = null;
                // If encrypt throws, enPassword stays null and the replace on the next line
                // throws. The outer catch then reports PSGE and the request is never sent.
                try { enPassword = AESCrypt.encrypt(activity_login.passwordInput); } catch (Exception e) { e.printStackTrace(); }
                // Newlines are stripped from the encrypted password, so a value split across lines
                // is sent as one line.
                enPassword = enPassword.replace("\n", "");

                // User name and SIM card id are each set through two setters, the snake_case and
                // camelCase variants, with the same value.
                PrepaidSignParams prepaidSignParams = new PrepaidSignParams();
                prepaidSignParams.setWallet_id(activity_login.sharedPrefMgr.getWalletId());
                prepaidSignParams.setProduct_code(activity_login.product_code);
                prepaidSignParams.setMember_id(activity_login.sharedPrefMgr.getEmployeeId());
                prepaidSignParams.setUser_name(activity_login.sharedPrefMgr.getUserName());
                prepaidSignParams.setUserName(activity_login.sharedPrefMgr.getUserName());
                prepaidSignParams.setNo_pelanggan(prepaidMsisdnNo);
                prepaidSignParams.setBill_id(String.valueOf(activity_login.billId));
                prepaidSignParams.setPassword(enPassword);
                prepaidSignParams.setSimcard_id(activity_login.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());
                prepaidSignParams.setNo_hp(activity_login.sharedPrefMgr.getNoHp());
                prepaidSignParams.setChannel_code(activity_login.ChannelCode);
                // ChannelNo goes through Formatter.reNormalizeMsisdn, while ChannelCode and
                // ChannelRef are sent as the activity holds them.
                prepaidSignParams.setChannel_no(Formatter.reNormalizeMsisdn(activity_login.ChannelNo));
                prepaidSignParams.setChannel_ref(activity_login.ChannelRef);
                prepaidSignParams.setOtp(activity_login.otp);
                prepaidSignParams.setIpaddress(activity_login.ipaddress);
                prepaidSignParams.setPin(activity_login.pin);

                transactionAPI.prepaidSignV4(prepaidSignParams).enqueue(new Callback<ResponseAPI<String>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                        ResponseAPI resAPI = response.body();
                        // Only a status-true body is taken as success. A null content is passed on
                        // as a null signed_message.
                        if (resAPI != null && resAPI.isStatus()) {
                            final String signed_message = (String) resAPI.getContent();
                            // With delayMillis at 3000, OnOrderPrePaid runs about three seconds
                            // after the reply, on the UI thread through buttonCek's handler. The
                            // progress bar stays as it is until then.
                            int delayMillis = 3000;
                            activity_login.buttonCek.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity_login.OnOrderPrePaid(signed_message);
                                }
                            }, delayMillis);
                        } else if (resAPI != null) {
                            // A body with status false gives PSGA and a null body gives PSGN; both
                            // restore the progress bar, buttonCek and the input card.
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGA.",  "2");
                        } else {
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGN.",  "2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                        try {
                            // Messages containing SSL or ssl get PSGS and others get PSGF. A null
                            // Throwable message makes contains throw, and the catch then reports
                            // PSGE.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                if (activity_login != null) {
                                    activity.progressBar.setVisibility(View.GONE);
                                    activity.buttonCek.setVisibility(View.VISIBLE);
                                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGS.",  "2");
                                }
                            } else {
                                activity.progressBar.setVisibility(View.GONE);
                                activity.buttonCek.setVisibility(View.VISIBLE);
                                activity.card_inputnomor.setVisibility(View.VISIBLE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGF.",  "2");
                            }
                        } catch (Exception e) {
                            activity.progressBar.setVisibility(View.GONE);
                            activity.buttonCek.setVisibility(View.VISIBLE);
                            activity.card_inputnomor.setVisibility(View.VISIBLE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGE.",  "2");
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions while building or enqueuing the signing request are reported as PSGE,
                // which includes a failed password encryption.
                if (activity_login != null) {
                    activity.progressBar.setVisibility(View.GONE);
                    activity.buttonCek.setVisibility(View.VISIBLE);
                    activity.card_inputnomor.setVisibility(View.VISIBLE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PSGE.",  "2");
                }
            }
        }
    }

}
