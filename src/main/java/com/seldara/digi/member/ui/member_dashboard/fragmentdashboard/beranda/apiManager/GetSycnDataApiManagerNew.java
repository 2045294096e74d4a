/*
 * Runs a two-step background re-authentication for the home fragment. First it asks for an access
 * token for the given url. If the response carries a token, a nested manager builds a client with
 * that token and sends the stored username, password and SIM card id. It checks the returned
 * member against the stored employee id, username and attendance id. A mismatch forces a silent
 * logout. A match saves the member to the local repository, refreshes the stored identity fields
 * and the auth timer, and may send the user to the profile for a password change. Bad responses
 * open NotifError with path "bottomnav".
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifError;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetSycnDataApiManagerNew extends BaseManager implements ApiManager {



    /**
     * Endpoint url sent inside the access-token request body.
     */
    String url;


    Retrofit retrofit;

    MemberAPI memberAPI;
    HomeFragment activity;
    Context context;

    /**
     * Takes the host fragment rather than an activity; the fragment's sharedPrefMgr and mActivity
     * are read later by both managers.
     */
    public GetSycnDataApiManagerNew(HomeFragment activity, String url) {
        super(activity.getActivity());
        this.activity = activity;
        this.context = this.activity.getActivity();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = this.retrofit.create(MemberAPI.class);
        this.url = url;

    }

    /**
     * Step one: requests an access token carrying the url, the stored username and the SIM card
     * id.
     */
    @Override
    public void call() {
        try {
            String userName = this.activity.sharedPrefMgr.getUserName();
            AccessToken accessTokenModel = new AccessToken();
            accessTokenModel.setUrl(url);
            accessTokenModel.setUserName(userName);
            accessTokenModel.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());
            memberAPI.accessTokenV1(accessTokenModel).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> body = response.body();

                    // A null body can come from an unsuccessful HTTP reply. mActivity stands in
                    // for getActivity() when the fragment has been detached.
                    if (body == null) {
                        Context ctx;
                        if (activity.getActivity() != null) {
                            ctx = activity.getActivity();
                        } else {
                            ctx = activity.mActivity;
                        }
                        Intent intent = new Intent(ctx, NotifError.class);
                        intent.putExtra("path", "bottomnav");
                        activity.startActivity(intent);
                    } else {

                        if (body.isStatus()) {
                            doProcessIfCallSuccess(body);
                        } else {
                            // Empty and non-empty messages lead to the same NotifError screen; the
                            // message text is not shown.
                            if (body.getMessage() == null || "".equals(body.getMessage())) {
                                Context ctx;
                                if (activity.getActivity() != null) {
                                    ctx = activity.getActivity();
                                } else {
                                    ctx = activity.mActivity;
                                }
                                Intent intent = new Intent(ctx, NotifError.class);
                                intent.putExtra("path", "bottomnav");
                                activity.startActivity(intent);
                            } else {
                                Context ctx;
                                if (activity.getActivity() != null) {
                                    ctx = activity.getActivity();
                                } else {
                                    ctx = activity.mActivity;
                                }
                                Intent intent = new Intent(ctx, NotifError.class);
                                intent.putExtra("path", "bottomnav");
                                activity.startActivity(intent);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // A network failure only shows the ATAF toast, and only while the fragment is
                    // attached.
                    if (activity.getActivity() != null) {
                        Toast.makeText(activity.getActivity(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                    }

                }
            });
        } catch (Exception e) {

            if (activity != null) {
                Toast.makeText(activity.getActivity(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Stops if the fragment has detached, so no second request is started for a fragment that is
     * gone.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI call) {
        if (activity.getActivity() == null) {
            return;
        }
        AccessToken model = (AccessToken) call.getContent();
        if (model != null) {
            // Chains step two, passing the token from this response to the nested manager's
            // client.
            new ShowGetSycnDataApiManagerNew(this.activity, model.getPolice_access_token()).call();
        } else {
            Toast.makeText(activity.getActivity(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Step-two manager: authenticates with the token-bearing client and reconciles the server's
     * member record with local state.
     */
    private class ShowGetSycnDataApiManagerNew extends BaseManager implements ApiManager {


        Retrofit retrofit_login;
        Context context_login;
        MemberAPI memberAPI_login;
        HomeFragment homeFragment;
        MemberRepository memberRepository;
        SharedPreferenceManager sharedPrefMgr;
        SharedPreferenceTimerApi preferenceTimerApi;


        /**
         * context_login is assigned inline from the activity, and the same context is later used
         * to open MemberRepository.
         */
        public ShowGetSycnDataApiManagerNew(HomeFragment homeFragment, String police_access_token) {
            super(homeFragment.getActivity());
            this.homeFragment = homeFragment;
            this.retrofit_login = ApiDigiClientPoliceNew.buildClient(this.context_login = this.homeFragment.getActivity(), police_access_token);
            this.memberAPI_login = this.retrofit_login.create(MemberAPI.class);
            // These preference objects belong to this manager. The request credentials still come
            // from homeFragment.sharedPrefMgr, while the auth timer is written through this
            // manager's preferenceTimerApi.
            this.sharedPrefMgr = new SharedPreferenceManager(this.homeFragment.getActivity());
            this.preferenceTimerApi = new SharedPreferenceTimerApi((this.homeFragment.getActivity()));

        }

        @Override
        public void call() {
            try {
                final Member memberModel = new Member();
                // Credentials are read from the fragment's preferences, so the stored password
                // must still be present for this call to authenticate.
                memberModel.setUserName(this.homeFragment.sharedPrefMgr.getUserName());
                memberModel.setPassword(this.homeFragment.sharedPrefMgr.getPassword());
                memberModel.setSimcardId(this.homeFragment.sharedPrefMgr.getSimcardId());
                this.memberAPI_login.authenticatingNew(memberModel).enqueue(new Callback<ResponseAPI<Member>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {

                        ResponseAPI<Member> body = response.body();
                        if (body != null) {
                            // Validity is decided by the inherited isResponseAPIValid, not just by
                            // body.isStatus().
                            if (isResponseAPIValid(body)) {
                                doProcessIfCallSuccessNew(body);
                            } else {
                                if (null != body.getMessage()) {
                                    // Matched by substring of the server message. Both known
                                    // messages log the user out, even when no toast can be shown
                                    // because the fragment has detached.
                                    if (body.getMessage().contains("Member Tidak Ditemukan")) {
                                        if (homeFragment.getActivity() != null) {
                                            ToastActivity.toastWarningNya("Data Karyawan Terblokir, Silahkan hubungi CS PNMDigi.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                                        }
                                        homeFragment.doSilentLogout();
                                    } else if (body.getMessage().contains("Mobile phone (sid) tidak teregistrasi !")) {
                                        if (homeFragment.getActivity() != null) {
                                            ToastActivity.toastWarningNya("Mobile phone tidak teregistrasi, Silahkan hubungi CS PNMDigi.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                                        }
                                        homeFragment.doSilentLogout();
                                    } else {
                                        // Any other server message opens the generic error screen
                                        // and leaves the session in place.
                                        Context ctx = null;
                                        if (homeFragment.getActivity() != null) {
                                            ctx = homeFragment.getActivity();
                                        } else {
                                            ctx = homeFragment.mActivity;
                                        }
                                        Intent intent = new Intent(ctx, NotifError.class);
                                        intent.putExtra("path", "bottomnav");
                                        homeFragment.startActivity(intent);
                                    }

                                } else {
                                    Context ctx = null;
                                    if (homeFragment.getActivity() != null) {
                                        ctx = homeFragment.getActivity();
                                    } else {
                                        ctx = homeFragment.mActivity;
                                    }
                                    Intent intent = new Intent(ctx, NotifError.class);
                                    intent.putExtra("path", "bottomnav");
                                    homeFragment.startActivity(intent);
                                }
                            }
                        } else {
                            Context ctx = null;
                            if (homeFragment.getActivity() != null) {
                                ctx = homeFragment.getActivity();
                            } else {
                                ctx = homeFragment.mActivity;
                            }
                            Intent intent = new Intent(ctx, NotifError.class);
                            intent.putExtra("path", "bottomnav");
                            homeFragment.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Member>> call, Throwable th) {
                        try {
                            // An SSL failure replaces the host activity with NotifErrorNotReload
                            // and finishes it; other failures open NotifError while attached.
                            if ((th.getMessage().contains("SSL") || th.getMessage().contains("ssl")) && homeFragment.getActivity() != null) {
                                Context ctx = null;
                                if (homeFragment.getActivity() != null) {
                                    ctx = homeFragment.getActivity();
                                } else {
                                    ctx = homeFragment.mActivity;
                                }
                                Intent intent = new Intent(ctx, NotifErrorNotReload.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                homeFragment.startActivity(intent);
                                homeFragment.getActivity().finish();
                            } else if (homeFragment.getActivity() != null) {
                                Intent intent = new Intent(homeFragment.getActivity(), NotifError.class);
                                intent.putExtra("path", "bottomnav");
                                homeFragment.startActivity(intent);
                            }
                        } catch (Exception e) {
                            Context ctx = null;
                            if (homeFragment.getActivity() != null) {
                                ctx = homeFragment.getActivity();
                            } else {
                                ctx = homeFragment.mActivity;
                            }
                            Intent intent = new Intent(ctx, NotifError.class);
                            intent.putExtra("path", "bottomnav");
                            homeFragment.startActivity(intent);
                        }

                    }
                });
            } catch (Exception e) {
                Context ctx = null;
                if (homeFragment.getActivity() != null) {
                    ctx = homeFragment.getActivity();
                } else {
                    ctx = homeFragment.mActivity;
                }
                Intent intent = new Intent(ctx, NotifError.class);
                intent.putExtra("path", "bottomnav");
                homeFragment.startActivity(intent);
            }
        }

        /**
         * Server data wins only when identity is unchanged: a null member or a different employee
         * id, username or attendance id ends the session instead of overwriting local data.
         */
        public void doProcessIfCallSuccessNew(ResponseAPI call) {


            final Member returnMember = (Member) call.getContent();

            try {
                if (returnMember == null) {
                    // getActivity() is dereferenced without a check here; if it is null, the
                    // exception goes to the catch at the end, which still logs out.
                    ToastActivity.toastWarningNya("Data Karyawan Kosong, Silahkan Login Ulang.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                    homeFragment.doSilentLogout();
                } else if (!homeFragment.sharedPrefMgr.getEmployeeId().equals(returnMember.getNik())) {
                    ToastActivity.toastWarningNya("Ada Perubahan Data Karyawan , Silahkan Login Ulang.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                    homeFragment.doSilentLogout();
                } else if (!homeFragment.sharedPrefMgr.getUserName().equals(returnMember.getUserName())) {
                    ToastActivity.toastWarningNya("Ada Perubahan Data Karyawan , Silahkan Login Ulang.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                    homeFragment.doSilentLogout();
                } else if (!homeFragment.sharedPrefMgr.getAbsensiId().equals(returnMember.getAbsensiId())) {
                    ToastActivity.toastWarningNya("Ada Perubahan Data Karyawan , Silahkan Login Ulang.", homeFragment.getActivity().getApplicationContext(), homeFragment.getActivity().getLayoutInflater());
                    homeFragment.doSilentLogout();
                } else {

                    // The database update runs off the main thread, and the preference writes wait
                    // for onPostExecute so they happen after it.
                    AsyncTask taskInsert = (new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] voids) {

                            memberRepository = new MemberRepository(context_login);
                            try {
                                memberRepository.updateMember(returnMember);
                            } catch (Exception ex) {
                                Log.d("LLLLL", "updateMember", ex);
                                // Returning the exception instead of null tells onPostExecute that
                                // the update failed.
                                return ex;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // The identity fields are rewritten even when the repository update
                            // failed, but the auth timer is only advanced on success.
                            homeFragment.sharedPrefMgr.setUserName(returnMember.getUserName());
                            homeFragment.sharedPrefMgr.setEmployeeId(returnMember.getNik());
                            homeFragment.sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
                            String format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                            if (o == null) {
                                preferenceTimerApi.setAuthTimer(format);
                            }

                            // A password that fails checkStandardPassword sends the user to the
                            // profile screen through the fragment.
                            if (!BottomActivity.checkStandardPassword(homeFragment.sharedPrefMgr.getPassword())) {
                                homeFragment.standardPassowrdToProfile();
                            }

                        }
                    }).execute();
                }


            } catch (Exception ex) {
                // Any unexpected exception while reconciling is treated as a reason to end the
                // session.
                homeFragment.doSilentLogout();
            }
        }
    }
}
