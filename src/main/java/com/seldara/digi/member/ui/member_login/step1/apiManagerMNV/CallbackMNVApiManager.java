/*
 * Sends the MNV callback request to a caller-supplied base url, passing url_mnv, the phone number
 * and the token. On success it stores the returned Member and opens the PIN screen. A new Retrofit
 * instance is built on each call, using the supplied OkHttpClient and a Gson converter. On a false
 * status it reports a code chosen by matching url_mnv against a fixed list of strings. On success,
 * a background task inserts the member into the repository. Then, on the main thread, the member's
 * fields are copied into preferences, the credentials are saved to TokenManager, and the activity
 * is replaced. If that main-thread step throws, it falls back to a system-setting request for
 * otp_login_kyw.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNV;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINMNVLoginActivity;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CallbackMNVApiManager extends BaseManager implements ApiManager {
    CekMNVActivity activity;
    Context context;
    OkHttpClient okHttpClient;
    /**
     * url is the Retrofit base url, while url_mnv, no_hp and token are the request arguments.
     * no_hp and username are also reused by the fallback request.
     */
    String url, no_hp, username, url_mnv, token;
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr1;
    TokenManager tokenManager;

    public CallbackMNVApiManager(CekMNVActivity activity, String url, String url_mnv,
                                 OkHttpClient client, String no_hp, String username, String token) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.okHttpClient = client;
        this.url = url;
        this.no_hp = no_hp;
        this.username = username;
        this.url_mnv = url_mnv;
        this.token = token;
        // Both helpers are created from the activity when the manager is constructed, and they are
        // used later in onPostExecute on the main thread.
        sharedPrefMgr1 = new SharedPreferenceManager(activity);
        tokenManager = new TokenManager(activity);
    }

    public void call() {
        try {
            // Retrofit requires a base url ending in "/"; otherwise build() throws
            // IllegalArgumentException. That exception is caught below and reported as CMRE.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
            CommonAPI commonAPI = retrofit.create(CommonAPI.class);
            commonAPI.requestCallbackMNV(url_mnv, no_hp, token).enqueue
                    (new Callback<ResponseAPI<Member>>() {
                        @Override
                        public void onResponse(retrofit2.Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                            ResponseAPI<Member> serverResponse = response.body();
                            if (serverResponse == null) {
                                activity.MNVFalse(activity, "Kode: CMRN.");
                            } else if (serverResponse.isStatus()) {
                                doProcessIfCallSuccess(serverResponse);
                            }
                            else if("WMRF".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WMRF.");
                            }
                            else if("WCRF".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WCRF.");
                            }
                            else if("WRCF".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WRCF.");
                            }
                            else if("WRCE".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WRCE.");
                            }
                            else if("WMRG".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WMRG.");
                            }
                            else if("WMRE".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WMRE.");
                            }
                            else if("FJWU".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: FJWU.");
                            }
                            else if("Sepertinya kamu harus melanjutkan dengan PIN/OTP".equals(url_mnv)){
                                activity.MNVFalse(activity, "Sepertinya kamu harus melanjutkan dengan PIN/OTP");
                            }
                            else if("WMAE".equals(url_mnv)){
                                activity.MNVFalse(activity, "Kode: WMAE.");
                            }
                            else {
                                activity.MNVFalse(activity, "Kode: CMSF.");
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<ResponseAPI<Member>> call, Throwable t) {
                            activity.MNVFalse(activity, "Kode: CMRF.");
                        }
                    });
        } catch (Exception e) {
            activity.MNVFalse(activity, "Kode: CMRE.");
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        try {
            // The raw ResponseAPI content is cast to Member unchecked. If it is null, the calls in
            // onPostExecute throw and control goes to the fallback request.
            final Member returnMember = (Member) responseAPI.getContent();
            // doInBackground runs on a worker thread. onPostExecute runs on the main thread after
            // it returns, so preferences and navigation happen only after the insert attempt.
            new AsyncTask<Void, Void, Void>() {
                // store the member locally in a background thread
                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(activity);
                    try {
                        // An exception from createMember is ignored, and onPostExecute still runs,
                        // so the sign-in continues even if local storage fails.
                        memberRepository.createMember(returnMember);
                    } catch (Exception ex){}
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        sharedPrefMgr1.setUserName(returnMember.getUserName());
                        sharedPrefMgr1.setMemberName(returnMember.getName());
                        sharedPrefMgr1.setPassword(returnMember.getPassword());
                        sharedPrefMgr1.setEmployeeId(returnMember.getNik());
                        sharedPrefMgr1.setWalletId(returnMember.getWalletId());
                        sharedPrefMgr1.setEntityName(returnMember.getEntityName());
                        sharedPrefMgr1.setAbsensiId(returnMember.getAbsensiId());
                        sharedPrefMgr1.setNoHp(returnMember.getNoHp());
                        sharedPrefMgr1.setAbsensiId(returnMember.getAbsensiId());
                        sharedPrefMgr1.setEmail(returnMember.getEmail());
                        sharedPrefMgr1.setTimeZone(returnMember.getTimeZone());
                        sharedPrefMgr1.setAvc("lautaro");
                        sharedPrefMgr1.seturlgokil("");
                        sharedPrefMgr1.setSimcardId(returnMember.getSimcardId());
                        // The username and password are also handed to TokenManager, separately
                        // from the preference copies above.
                        tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());

                        Intent intent = new Intent(activity, CekPINMNVLoginActivity.class);
                        // NEW_TASK with CLEAR_TASK makes the PIN screen the root of a fresh task.
                        // The check screen is then finished explicitly.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    } catch (Exception ex){
                        // This runs only when something in the main-thread step throws. It
                        // requests the otp_login_kyw setting with the same phone number and
                        // username.
                        new ReqAccessTokenSystemSettingLoginApiManagerMNV(activity, "/get_system_setting" + "/otp_login_kyw", "otp_login_kyw", no_hp, username).call();
                    }
                }
            }.execute();
        } catch (Exception e) {
            // This catch covers only the cast and starting the task. Exceptions inside the task's
            // methods are handled by their own try blocks.
            activity.MNVFalse(activity, "Kode: CMSE.");
        }
    }
}
