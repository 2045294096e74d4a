/*
 * Gets an access token, then uses it to submit a signed prepaid transaction and hands the
 * resulting transaction id to the activity. The outer manager posts the url, user name and SIM
 * card id to accessTokenV1. On a status-true reply with content, it builds TransSignApiManager
 * with the returned police access token and the signed message given to its own constructor. The
 * inner manager sends that signed message to prepaidTransSignV4 and passes a nonzero transaction
 * id to checkPayStatus. Each failure path reports a distinct code through
 * notifyUserForPrepaidOrderStatus, and all but two of them also hide buttonCek.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransParams;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenPlnPrabayarTransSignApiManager extends BaseManager implements ApiManager {

    PlnActivity activity;
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    /**
     * signed_message is not used by the outer manager itself; it is only carried through to
     * TransSignApiManager once a token arrives.
     */
    String signed_message;

    public ReqAccessTokenPlnPrabayarTransSignApiManager(PlnActivity activity, String url, String signed_message) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token request goes through the shared helper client, while the transaction step
        // later builds its own client from the returned token, so the two steps use separate
        // Retrofit instances.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.signed_message = signed_message;
    }

    @Override
    public void call() {
        try {
            // User name and SIM card id are read from the activity's shared preferences when
            // call() runs, not when the manager is constructed.
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken aT = new AccessToken();
            aT.setUrl(url);
            aT.setUserName(userName);
            aT.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // enqueue returns at once, so the outcome reaches the UI only through the callbacks
            // below.
            memberAPI.accessTokenV1(aT).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI resAPI = response.body();
                    if (resAPI != null) {
                        // A body with status false gives RTGA, a null body gives RTGN and a
                        // transport failure gives RTGF; each of these paths hides buttonCek.
                        if (resAPI.isStatus()) {
                            doProcessIfCallSuccess(resAPI);
                        } else {
                            activity.buttonCek.setVisibility(View.GONE);
                            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGA.",  "2");
                        }
                    } else {
                        activity.buttonCek.setVisibility(View.GONE);
                        activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.",  "2");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.buttonCek.setVisibility(View.GONE);
                    activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGF.",  "2");
                }
            });
        } catch (Exception e) {
            // Anything thrown while building or enqueuing the token request ends here and is
            // reported as RTGE.
            if (activity != null) {
                activity.buttonCek.setVisibility(View.GONE);
                activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGE.",  "2");
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // A status-true reply can still carry no content; that case reuses the RTGN code of the
        // null-body path, so RTGN alone does not tell the two apart.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // Chains the second step: the token authorises the transaction client, and the signed
            // message from the constructor becomes the request's sign field.
            new TransSignApiManager(activity, accessToken.getPolice_access_token(), signed_message).call();
        } else {
            activity.buttonCek.setVisibility(View.GONE);
            activity.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: RTGN.",  "2");
        }
    }

    public class TransSignApiManager extends BaseManager implements ApiManager {
        Context context_login;
        Retrofit retrofit_login;

        PPOBTransactionAPI transactionAPI;
        PlnActivity activity_login;

        String signed_message_login;

        public TransSignApiManager(PlnActivity activity, String token_access, String signed_message) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // This client is built with the access token from the first step, unlike the outer
            // manager's helper client, so the transaction call depends on the token request having
            // succeeded first.
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            transactionAPI = retrofit_login.create(PPOBTransactionAPI.class);
            this.signed_message_login = signed_message;
        }

        @Override
        public void call() {
            try {
                PrepaidTransParams prepaidTransParams = new PrepaidTransParams();
                prepaidTransParams.setSign(signed_message_login);
                prepaidTransParams.setUserName(activity_login.sharedPrefMgr.getUserName());
                prepaidTransParams.setSimcardId(activity_login.sharedPrefMgr.getSimcardId());

                transactionAPI.prepaidTransSignV4(prepaidTransParams).enqueue(new Callback<ResponseAPI<PrepaidTransactionResponse>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<PrepaidTransactionResponse>> call, Response<ResponseAPI<PrepaidTransactionResponse>> response) {
                        ResponseAPI resAPI = response.body();
                        if (resAPI != null) {
                            // isStatus is not checked here; the outcome rests on the content and
                            // its id. Null content shows the server message with PTGN, and an id
                            // of 0 shows it with PTGI. Neither of these two paths hides buttonCek.
                            if (resAPI.getContent() == null) {
                                String statusTransaction = resAPI.getMessage() + ". Kode: PTGN.";
                                activity_login.notifyUserForPrepaidOrderStatus(statusTransaction, "2");
                            } else {
                                int trxnID = ((PrepaidTransactionResponse) resAPI.getContent()).getId();
                                if (trxnID == 0) {
                                    String statusTransaction = resAPI.getMessage() + " Kode: PTGI.";
                                    activity_login.notifyUserForPrepaidOrderStatus(statusTransaction, "2");
                                } else {
                                    // A nonzero id, for example 1234, is passed to checkPayStatus,
                                    // which is where control leaves these managers on success.
                                    activity_login.checkPayStatus(((PrepaidTransactionResponse) resAPI.getContent()).getId());
                                }
                            }
                        } else {
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGA.",  "2");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<PrepaidTransactionResponse>> call, Throwable t) {
                        try {
                            // Messages containing SSL or ssl get PTGS. If the Throwable has a null
                            // message, contains throws, and the catch below reports PTGE instead
                            // of PTGF.
                            if (t.getMessage().contains("SSL") || t.getMessage().contains("ssl")) {
                                if (activity_login != null) {
                                    activity_login.buttonCek.setVisibility(View.GONE);
                                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGS.",  "2");
                                }
                            } else {
                                activity_login.buttonCek.setVisibility(View.GONE);
                                activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGF.",  "2");
                            }
                        } catch (Exception e) {
                            activity_login.buttonCek.setVisibility(View.GONE);
                            activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGE.",  "2");
                        }
                    }
                });
            } catch (Exception e) {
                if (activity_login != null) {
                    activity_login.buttonCek.setVisibility(View.GONE);
                    activity_login.notifyUserForPrepaidOrderStatus("Silahkan Memuat Ulang atau Coba Beberapa Saat Lagi .!" + " Kode: PTGE.",  "2");
                }
            }
        }
    }

}
