/*
 * Loads the wallet balance for the home fragment through two chained requests. call() sends the
 * user name, SIM card id and url to accessTokenV1. On a status-true reply, doProcessIfCallSuccess
 * hands the returned police access token to the inner ShowWalletBallanceApiManager, which builds a
 * client from that token and calls getWalletInfoV2 with the wallet id, user name and SIM card id.
 * A non-empty balance is shown as "Rp " plus the formatted amount, then saved to sharedPrefMgr
 * with a timestamp in preferenceTimerApi. Any other outcome hides the shimmer and shows the
 * placeholder "Rp ....", except an SSL failure of the balance request, which opens
 * NotifErrorNotReload.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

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
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSaldoWalletApiManager extends BaseManager implements ApiManager {
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    /**
     * Despite its name, this field holds the HomeFragment whose shimmer, saldo views and
     * preference managers are updated; context holds that fragment's host activity.
     */
    HomeFragment activity;
    /**
     * This value is sent as the url field of the access-token request.
     */
    String url;

    public ReqAccessTokenSaldoWalletApiManager(HomeFragment activity, String url) {
        super(activity.getActivity());
        this.activity = activity;
        this.context = activity.getActivity();
        // The first request uses the helper's shared client with no token; a client that carries
        // the token is built only in the inner class.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The preferences are read before enqueue, so a failure here lands in the catch below
            // and shows the placeholder.
            String userName = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> body = response.body();
                    // A null body covers non-2xx responses. It and a status-false reply both leave
                    // the same placeholder state as every other failure path.
                    if (body == null) {
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        activity.mSaldoAmtView.setText("Rp ....");
                        activity.saldo_on.setVisibility(View.VISIBLE);
                        activity.saldo_off.setVisibility(View.GONE);
                    } else {
                        if (body.isStatus()) {
                            doProcessIfCallSuccess(body);
                        } else {
                            activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                            activity.mSaldoAmtView.setText("Rp ....");
                            activity.saldo_on.setVisibility(View.VISIBLE);
                            activity.saldo_off.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Unlike the balance request, a failure of the token request does not check
                    // for SSL errors; it always shows the placeholder.
                    activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                    activity.mSaldoAmtView.setText("Rp ....");
                    activity.saldo_on.setVisibility(View.VISIBLE);
                    activity.saldo_off.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                activity.mSaldoAmtView.setText("Rp ....");
                activity.saldo_on.setVisibility(View.VISIBLE);
                activity.saldo_off.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // The outer activity field is passed in, so the inner manager updates the same
            // fragment that started the token request.
            ShowWalletBallanceApiManager showWalletBallanceApiManager = new ShowWalletBallanceApiManager(activity, accessToken.getPolice_access_token());
            showWalletBallanceApiManager.call();
        } else {
            activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
            activity.mSaldoAmtView.setText("Rp ....");
            activity.saldo_on.setVisibility(View.VISIBLE);
            activity.saldo_off.setVisibility(View.GONE);
        }
    }

    /**
     * This is a non-static inner class, so it can reach the outer manager's context and fragment
     * through ReqAccessTokenSaldoWalletApiManager.this.
     */
    public class ShowWalletBallanceApiManager extends BaseManager implements ApiManager {
        Context context;
        Retrofit retrofit;
        MemberAPI memberAPI;
        HomeFragment activity;

        public ShowWalletBallanceApiManager(HomeFragment activity, String token_access) {
            super(activity.getActivity());
            this.activity = activity;
            // the screen's context from when the balance was asked for; the fragment may be gone by now
            this.context = ReqAccessTokenSaldoWalletApiManager.this.context;
            // The Retrofit client is built per instance from the access token just received, so
            // each balance request uses a fresh client tied to that token.
            retrofit = ApiDigiClientPolice.buildClient(context, token_access);
            memberAPI = retrofit.create(MemberAPI.class);
        }

        @Override
        public void call() {
            try {
                // user name and wallet id come from the outer manager's fragment
                String userName = ReqAccessTokenSaldoWalletApiManager.this.activity.sharedPrefMgr.getUserName();
                // The SIM card id comes from the inner fragment field, which is the same object as
                // the outer one when the instance is created by doProcessIfCallSuccess.
                String simcardId = activity.sharedPrefMgr.getSimcardId();
                String walletId = ReqAccessTokenSaldoWalletApiManager.this.activity.sharedPrefMgr.getWalletId();

                memberAPI.getWalletInfoV2(walletId, userName, simcardId).enqueue(new Callback<ResponseAPI<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                        ResponseAPI<Wallet> body = response.body();
                        // The shimmer is hidden before the body is examined, so every response
                        // path ends the loading state.
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        if (body != null) {
                            if (body.isStatus()) {
                                // The balance must be non-null and not the empty string; for
                                // example, a reply whose balance is "" takes the placeholder
                                // branch.
                                if (body.getContent() != null && body.getContent().getBalance() != null && !"".equals(body.getContent().getBalance())) {
                                    activity.saldo_on.setVisibility(View.VISIBLE);
                                    activity.saldo_off.setVisibility(View.GONE);
                                    activity.mSaldoAmtView.setText("Rp " + Formatter.currencyFormat(body.getContent().getBalance()));

                                    // save timer
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                    String currentDateandTime = sdf.format(new Date());
                                    // The timer is saved only when a real balance was shown,
                                    // recording when the balance was last fetched.
                                    activity.preferenceTimerApi.setCekSaldoDigiTimer(currentDateandTime);

                                    // The raw balance string is stored, not the formatted "Rp "
                                    // text.
                                    activity.sharedPrefMgr.setShowhideSaldo(body.getContent().getBalance());
                                } else {
                                    activity.mSaldoAmtView.setText("Rp ....");
                                    activity.saldo_on.setVisibility(View.VISIBLE);
                                    activity.saldo_off.setVisibility(View.GONE);
                                }
                            } else {
                                activity.mSaldoAmtView.setText("Rp ....");
                                activity.saldo_on.setVisibility(View.VISIBLE);
                                activity.saldo_off.setVisibility(View.GONE);
                            }
                        } else {
                            activity.mSaldoAmtView.setText("Rp ....");
                            activity.saldo_on.setVisibility(View.VISIBLE);
                            activity.saldo_off.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                        // The shimmer is hidden before the SSL check, so it stops even when the
                        // screen is replaced with NotifErrorNotReload.
                        activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                        try {
                            // A null message is handled as a non-SSL failure. SSL errors replace
                            // the task's screens with NotifErrorNotReload and finish the host
                            // activity.
                            if (t.getMessage() != null && (t.getMessage().contains("SSL") || t.getMessage().contains("ssl"))) {
                                if (activity != null) {
                                    Intent intent = new Intent(activity.getActivity(), NotifErrorNotReload.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                    activity.getActivity().finish();
                                }
                            } else {
                                activity.mSaldoAmtView.setText("Rp ....");
                                activity.saldo_on.setVisibility(View.VISIBLE);
                                activity.saldo_off.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                // This catch is reached when reading preferences or building the call throws
                // synchronously, and it leaves the same placeholder state as a failed response.
                if (activity != null) {
                    activity.shimmer_recycler_view_saldo.hideShimmerAdapter();
                    activity.mSaldoAmtView.setText("Rp ....");
                    activity.saldo_on.setVisibility(View.VISIBLE);
                    activity.saldo_off.setVisibility(View.GONE);
                }
            }
        }
    }
}
