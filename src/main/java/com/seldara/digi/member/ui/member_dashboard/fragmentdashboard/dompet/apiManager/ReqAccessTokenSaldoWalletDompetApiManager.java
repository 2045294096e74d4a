/*
 * Fetches the member's wallet balance in two chained network calls and writes the result into the
 * fields and views of a WalletMenuFragment. The outer manager posts an AccessToken request
 * carrying the given URL, the user name and the SIM card id through the shared helper client. On
 * success it builds the inner manager with the returned police access token, and that manager asks
 * for wallet info by wallet id. Both steps read the same host fragment: its sharedPrefMgr for
 * credentials, its balance views and its walletBalance field. Handled failures show the "Rp ...."
 * placeholder and set walletBalance to 0, except an SSL failure of the balance call, which leaves
 * the screen instead.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.apiManager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.WalletMenuFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSaldoWalletDompetApiManager extends BaseManager implements ApiManager {
    MemberAPI memberAPI;
    Retrofit retrofit;
    Context context;
    /**
     * The host is a fragment despite the name. The constructor reads getActivity() for the
     * Context, so build this while the fragment is attached.
     */
    WalletMenuFragment activity;
    String url;

    public ReqAccessTokenSaldoWalletDompetApiManager(WalletMenuFragment Activity, String saldo_segment_url) {
        super(Activity.getActivity());
        this.activity = Activity;
        this.context = Activity.getActivity();
        // The first step uses the shared helper client with no token of its own. The token it
        // returns is what the inner manager builds its client from.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = saldo_segment_url;
    }

    @Override
    public void call() {
        try {
            // Each callback branch closes this bar, or doProcessIfCallSuccess closes it just
            // before the balance step opens its own.
            showProgressBar();
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            // The request is asynchronous, so call() returns at once and the outcome arrives in a
            // callback below. The catch covers only errors raised while building and enqueuing the
            // request.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();

                    // A null body, which Retrofit gives for non-2xx responses, and a false status
                    // are handled alike: placeholder text in saldoEWalletView and a balance of 0.
                    if (responseAPI == null) {
                        closeProgressBar();
                        activity.saldoEWalletView.setText("Rp ....");
                        activity.walletBalance = 0;
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        closeProgressBar();
                        activity.saldoEWalletView.setText("Rp ....");
                        activity.walletBalance = 0;
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    activity.saldoEWalletView.setText("Rp ....");
                    activity.walletBalance = 0;
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                closeProgressBar();
                activity.saldoEWalletView.setText("Rp ....");
                activity.walletBalance = 0;
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        // Only a non-null token moves on to the balance call. The outer bar is closed first
        // because the inner manager shows and closes its own.
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            closeProgressBar();
            new ShowWalletBallanceWalletApiManager(activity, accessToken.getPolice_access_token()).call();
        } else {
            closeProgressBar();
            activity.saldoEWalletView.setText("Rp ....");
            activity.walletBalance = 0;
        }
    }

    /**
     * This is a non-static inner class whose fields shadow the outer fields of the same names.
     * Unqualified closeProgressBar() here resolves to its own inherited BaseManager method, not
     * the outer manager's.
     */
    public class ShowWalletBallanceWalletApiManager extends BaseManager implements ApiManager {
        MemberAPI memberAPI;
        Retrofit retrofit;
        WalletMenuFragment activity;
        Context context;

        public ShowWalletBallanceWalletApiManager(WalletMenuFragment Activity, String access_token) {
            super(Activity.getActivity());
            this.activity = Activity;
            this.context = Activity.getActivity();
            // This client is built per instance from the context and the access token returned by
            // step one.
            this.retrofit = ApiDigiClientPolice.buildClient(context, access_token);
            this.memberAPI = retrofit.create(MemberAPI.class);
        }

        @Override
        public void call() {
            try {
                showProgressBar();
                String userName = activity.sharedPrefMgr.getUserName();
                String simcardID = activity.sharedPrefMgr.getSimcardId();
                memberAPI.getWalletInfoV2(activity.sharedPrefMgr.getWalletId(), userName, simcardID).enqueue(new Callback<ResponseAPI<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                        ResponseAPI<Wallet> responseAPI = response.body();
                        // The bar and the shimmer placeholder are cleared before any branch runs,
                        // so every response ends the loading state.
                        closeProgressBar();
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        if (responseAPI != null) {
                            if (responseAPI.isStatus()) {
                                // A null or empty balance counts as no balance: the placeholder
                                // text and a walletBalance of 0. Even so, saldo_on is shown and
                                // saldo_off hidden, as on success.
                                if (responseAPI.getContent().getBalance() != null && !"".equals(responseAPI.getContent().getBalance())) {
                                    activity.mSaldoAmtView.setText("Rp " + Formatter.currencyFormat(responseAPI.getContent().getBalance()));
                                    String balanceWallet = responseAPI.getContent().getBalance();
                                    // parseInt needs a plain integer string from the server. For
                                    // example, "150000" sets walletBalance to 150000, while the
                                    // view shows the Formatter output after "Rp ".
                                    activity.walletBalance = Integer.parseInt(balanceWallet);
                                    activity.saldo_on.setVisibility(View.VISIBLE);
                                    activity.saldo_off.setVisibility(View.GONE);

                                    // The fetch time is stored in day-month-year and 24-hour time
                                    // form through preferenceTimerApi. The raw balance string is
                                    // saved through setShowhideSaldo.
                                    String timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                                    activity.preferenceTimerApi.setCekSaldoDigiTimer(timestamp);
                                    activity.sharedPrefMgr.setShowhideSaldo(responseAPI.getContent().getBalance());
                                } else {
                                    activity.mSaldoAmtView.setText("Rp ....");
                                    activity.walletBalance = 0;
                                    activity.saldo_on.setVisibility(View.VISIBLE);
                                    activity.saldo_off.setVisibility(View.GONE);
                                }
                            } else {
                                activity.mSaldoAmtView.setText("Rp ....");
                                activity.walletBalance = 0;
                                activity.saldo_on.setVisibility(View.VISIBLE);
                                activity.saldo_off.setVisibility(View.GONE);
                            }
                        } else {
                            activity.mSaldoAmtView.setText("Rp ....");
                            activity.walletBalance = 0;
                            activity.saldo_on.setVisibility(View.VISIBLE);
                            activity.saldo_off.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                        closeProgressBar();
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        // A throwable with no message takes the placeholder branch below, like
                        // any other non-SSL failure.
                        try {
                            // The match is case-sensitive on "SSL" or "ssl", so other casings take
                            // the placeholder branch. An SSL failure opens NotifErrorNotReload
                            // with CLEAR_TOP and NEW_TASK, then finishes the hosting activity
                            // without touching the balance views.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                if (activity != null) {
                                    Intent notifErrorNotReload = new Intent(activity.getActivity(), NotifErrorNotReload.class);
                                    notifErrorNotReload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(notifErrorNotReload);
                                    activity.getActivity().finish();
                                }
                            } else {
                                activity.mSaldoAmtView.setText("Rp ....");
                                activity.walletBalance = 0;
                                activity.saldo_on.setVisibility(View.VISIBLE);
                                activity.saldo_off.setVisibility(View.GONE);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception e) {
                // Reached when reading preferences or enqueuing throws. It clears the same loading
                // state and shows the same placeholder as the failed-response branches.
                activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                if (activity != null) {
                    closeProgressBar();
                    activity.mSaldoAmtView.setText("Rp ....");
                    activity.walletBalance = 0;
                    activity.saldo_on.setVisibility(View.VISIBLE);
                    activity.saldo_off.setVisibility(View.GONE);
                }
            }
        }
    }
}
