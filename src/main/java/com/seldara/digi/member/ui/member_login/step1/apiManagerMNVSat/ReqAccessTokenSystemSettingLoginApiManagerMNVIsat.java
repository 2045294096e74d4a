/*
 * Requests an access token and then a login system setting, and uses that setting to choose which
 * login screen to open next. Step one is the same token request as in the sibling manager and runs
 * on the shared unauthenticated client. Its success callback passes the police access token to the
 * inner manager, whose token-authorised client fetches the setting. The setting's sys_val is
 * parsed as an integer: 0 opens PIN login with the SIM card id, 2 opens the MNV check screen, 3
 * reopens the MNV loading screen, and anything else opens OTP login. Step-one failures show coded
 * toasts and stop there. Most step-two failures instead fall back to OTP login.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSystemSettingLoginApiManagerMNVIsat extends BaseManager implements ApiManager {

    MemberAPI memberAPI;
    Retrofit retrofit;
    LoadingMNVActivity activity;
    Context context;
    /**
     * url goes into the token request, while noHp and nama are forwarded to step two, which puts
     * them into every screen Intent it starts.
     */
    String url, nama_modul , noHp, nama;

    /**
     * The activity is dereferenced here and its userName and simcardId are read later, so it must
     * be non-null and already have both fields set before call().
     */
    public ReqAccessTokenSystemSettingLoginApiManagerMNVIsat(LoadingMNVActivity activity , String url, String nama_modul, String noHp, String nama) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.nama_modul = nama_modul;
        this.noHp = noHp;
        this.nama = nama;
    }

    /**
     * Enqueues the token request and returns at once; only a true status in the callback continues
     * to doProcessIfCallSuccess and step two.
     */
    @Override
    public void call() {
        showProgressBar();

        try {
            String username = activity.userName;

            AccessToken accessToken = new AccessToken();

            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.simcardId);

            final Call<ResponseAPI<AccessToken>> responseAPICall = memberAPI.accessTokenV1(accessToken);

            responseAPICall.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    if (responseAPI == null) {
                        // error body null
                        closeProgressBar();
                        // Each step-one failure site shows its own code in the toast (SSLN here;
                        // SSMN, SSLF, SSLE and SSCN below), so a user's report identifies which
                        // branch ran.
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLN.", Toast.LENGTH_LONG).show();

                        // Returning here keeps the status check below from dereferencing the null
                        // body.
                        return;
                    }

                    boolean status = responseAPI.isStatus();
                    if (status) {
                        // api sukses (status true)
                        doProcessIfCallSuccess(responseAPI);

                    } else {
                        // api tidak sukses (status false)
                        closeProgressBar();

                        String pesan = responseAPI.getMessage();
                        // A null or empty server message is replaced by fixed text with code SSMN;
                        // otherwise the server's message is shown exactly as received.
                        if (pesan == null || "".equals(pesan)) {
                            // pesan error tidak ada, diganti pesan statis
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSMN.", Toast.LENGTH_LONG).show();
                        } else {
                            pesan = responseAPI.getMessage();
                            Toast.makeText(activity, pesan, Toast.LENGTH_LONG).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Network errors, or a body that cannot be converted, are reported with code
                    // SSLF and end the chain.
                    closeProgressBar();
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLF.", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            if (activity != null) {
                // Covers exceptions thrown while building or enqueuing the request; no
                // progress-bar call is made on this path.
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSLE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called only for a true status; a non-null AccessToken starts step two with its police access
     * token, while null content ends the chain with code SSCN.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            // content tidak null
            new SystemSettingLoginApiManager(activity, accessToken.getPolice_access_token(), nama_modul, noHp, nama).call();
        } else {
            // content null
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: SSCN.", Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Non-static inner class: inside it the bare names activity and context refer to the enclosing
     * manager's fields, and ReqAccessTokenSystemSettingLoginApiManagerMNVIsat.this gives explicit
     * access to that manager.
     */
    public class SystemSettingLoginApiManager extends BaseManager implements ApiManager {

        MemberAPI memberAPI_login;
        Retrofit retrofit_login;
        LoadingMNVActivity activity_login;
        Context context_login;
        String nama_modul_login , noHp_login, nama_login;


        public SystemSettingLoginApiManager(LoadingMNVActivity activity, String token_access, String nama_modul_login, String noHp_login, String nama_login) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // Builds a separate client that carries token_access, unlike the shared client of step
            // one.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            this.nama_modul_login = nama_modul_login;
            this.noHp_login = noHp_login;
            this.nama_login = nama_login;
        }

        @Override
        public void call() {

            try {
                String nama_module = ReqAccessTokenSystemSettingLoginApiManagerMNVIsat.this.activity.userName;
                String isimcard_id = activity_login.simcardId;
                // The request sends the module name, the user name read through the enclosing
                // manager's activity, which is the same object as activity_login, and the SIM card
                // id.
                final Call<ResponseAPI<SystemSetting>> responseAPICall = memberAPI_login.system_settingV2New(nama_modul_login, nama_module, isimcard_id);

                responseAPICall.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                        // This resolves to the progress-bar method that the inner manager
                        // inherits, unlike the onFailure branch below, which targets the outer
                        // manager.
                        closeProgressBar();
                        ResponseAPI<SystemSetting> responseAPI = response.body();
                        // A null body is not shown as an error; the user is sent to OTP login with
                        // phone and name.
                        if (responseAPI == null) {
                            // body null
                            Intent intent = new Intent(activity_login, LoginOtpActivity.class);
                            intent.putExtra("no_hp", noHp_login);
                            intent.putExtra("nama", nama_login);
                            activity_login.startActivity(intent);
                        } else {
                            boolean status = responseAPI.isStatus();
                            // A false status goes to OTP login in the same way as a null body;
                            // only a true status reaches the routing below.
                            if (status) {
                                // status true , akses berhasil
                                SystemSetting system_setting = responseAPI.getContent();
                                // A missing content object leaves nilai_sistem null rather than
                                // throwing here, so the parse below handles it.
                                String nilai_sistem = system_setting != null ? system_setting.getSys_val() : null;

                                // sys_val is expected to hold a decimal integer string, such as "0"
                                // or "3". Missing content or any other value is treated like an
                                // unknown number.
                                int nilai_sistem_login;
                                // Integer.parseInt throws NumberFormatException for null as well
                                // as for text, so "3" gives 3 and opens the loading screen, while
                                // null, "abc" or " 2" with a space all give -1 and end up at OTP
                                // login.
                                try {
                                    nilai_sistem_login = Integer.parseInt(nilai_sistem);
                                } catch (NumberFormatException e) {
                                    nilai_sistem_login = -1;
                                }
                                // Value 0 is the only route that also passes the SIM card id,
                                // under the extra key simcardID.
                                if (nilai_sistem_login == 0) {
                                    Intent intent = new Intent(activity_login, LoginDenganPINActivity.class);
                                    intent.putExtra("no_hp", noHp_login);
                                    intent.putExtra("nama", nama_login);
                                    intent.putExtra("simcardID", activity.simcardId);
                                    activity_login.startActivity(intent);
                                } else if (nilai_sistem_login == 2){
                                    Intent intent = new Intent(activity_login, CekMNVActivity.class);
                                    intent.putExtra("no_hp", noHp_login);
                                    intent.putExtra("nama", nama_login);
                                    activity_login.startActivity(intent);
                                    activity_login.showProgress(false);
                                } else if (nilai_sistem_login == 3){
                                    Intent intent = new Intent(activity_login, LoadingMNVActivity.class);
                                    intent.putExtra("no_hp", noHp_login);
                                    intent.putExtra("nama", nama_login);
                                    activity_login.startActivity(intent);
                                    activity_login.showProgress(false);
                                } else {
                                    // Every value other than 0, 2 or 3 takes this route; the
                                    // Intent is built with the enclosing manager's application
                                    // context instead of activity_login.
                                    Intent intent = new Intent(context, LoginOtpActivity.class);
                                    intent.putExtra("no_hp", noHp_login);
                                    intent.putExtra("nama", nama_login);
                                    activity_login.startActivity(intent);
                                }
                            } else {
                                // status false, akses gagal
                                Intent intent = new Intent(context, LoginOtpActivity.class);
                                intent.putExtra("no_hp", noHp_login);
                                intent.putExtra("nama", nama_login);
                                activity_login.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                        // jaringan putus
                        ReqAccessTokenSystemSettingLoginApiManagerMNVIsat.this.closeProgressBar();
                        Intent intent = new Intent(context, LoginOtpActivity.class);
                        intent.putExtra("no_hp", noHp_login);
                        intent.putExtra("nama", nama_login);
                        activity_login.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                // Exceptions while building or enqueuing step two show a toast with code STAE and
                // do not open any screen.
                if (activity_login != null) {
                    Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: STAE.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
