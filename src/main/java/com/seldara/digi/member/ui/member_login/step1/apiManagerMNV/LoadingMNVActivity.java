/*
 * Checks a phone number against the mobile network through CyteTo before login, and falls back to
 * an OTP login request when the check cannot finish. onCreate reads the login extras, binds the
 * loading views and starts the first settings request. Further settings fetches, the CyteTo setup
 * (initCyteTo) and the check itself (apiIsatMNV) are public methods that this class does not call.
 * apiIsatMNV checks coverage, runs CyteTo authentication, follows the returned URL with OkHttp and
 * then starts a sync request; it relies on the values initCyteTo has already written into the
 * shared configuration. MNVFalse shows a blocking dialog that leads to OTP login, and
 * doSilentLogout wipes tokens, stored members, saved images and preferences before returning to
 * the start page.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNV;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonSyntaxException;
import com.cyteto.mobile.sdk.android.IPConfiguration;
import com.cyteto.mobile.sdk.android.IPEnvironment;
import com.cyteto.mobile.sdk.android.CyteToServices;
import com.cyteto.mobile.sdk.android.callback.IPCoverageCallback;
import com.cyteto.mobile.sdk.android.callback.CyteToCallback;
import com.cyteto.mobile.sdk.android.exception.CyteToError;
import com.cyteto.mobile.sdk.android.request.AuthRequest;
import com.cyteto.mobile.sdk.android.response.AuthResponse;
import com.cyteto.mobile.sdk.android.response.CoverageResponse;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.GetSycnDataApiManagerMNV;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.MNVClientApiManager;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.MNVCoverageUrlManager;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.MNVRedirectUriManager;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.MNVUrlIpFicationApiManager;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNVSat.ReqAccessTokenSystemSettingLoginApiManagerMNVIsat;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

/**
 * Loading screen that checks the phone number against the mobile network through CyteTo
 * before login. Every failure, error or cancel path ends in callModuleSettingPinOtp, which falls
 * back to the OTP login flow.
 */
public class LoadingMNVActivity extends AppCompatActivity {
    /**
     * Holds this instance. It is the host for CyteTo authentication and is cast back to
     * LoadingMNVActivity when handed to the OTP request manager.
     */
    public Activity activity;
    public String phoneNumber;
    /**
     * The URL, client and redirect fields start as empty strings while coverage_url_mnv_isat
     * starts null; none of them is assigned anywhere in this class.
     */
    public String url_mnv_isat = "";
    public String userName;
    public String client_mnv_isat = "";
    public String redirect_uri_mnv_isat = "";
    public String coverage_url_mnv_isat;
    /**
     * Raw phone number from the launch intent. It goes unchanged to the settings and OTP managers
     * and is reformatted with Formatter.reFormatNoHPMNV only for the CyteTo calls.
     */
    public String no_hp;
    public String password;
    public String simcardId;
    public String member;
    public TextView txt_pesan_error;
    public ImageView img_not_found;
    public GifImageView loading_gif;
    public LinearLayout lin_loading;
    public LinearLayout lin_coba_kembali;
    /**
     * Created only inside the background step of doSilentLogout.
     */
    private MemberRepository memberRepository;
    public SharedPreferenceManager sharedPrefMgr;
    TokenManager tokenManager;
    /**
     * Each manager field keeps the request object most recently built by its method, and calling
     * that method again replaces it.
     */
    MNVUrlIpFicationApiManager urlIpFicationApiManager;
    MNVClientApiManager clientApiManager;
    MNVRedirectUriManager redirectUriManager;
    MNVCoverageUrlManager coverageUrlManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These paths are resolved under the external storage root, and doSilentLogout deletes the
     * profile and QR code images found there.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zs_loading_mnv);
        activity = LoadingMNVActivity.this;
        // When the intent has no extras the bundle is null and the first getString throws, so
        // no_hp stays null and the catch sets the other four fields to null.
        try {
            Bundle bundle = getIntent().getExtras();
            no_hp = bundle.getString("no_hp");
            userName = bundle.getString("mUsername");
            password = bundle.getString("password");
            simcardId = bundle.getString("simcardId");
            member = bundle.getString("LOGIN_MEMBER_INFO");
        } catch (Exception e) {
            userName = null;
            password = null;
            simcardId = null;
            member = null;
        }
        // This runs even after the catch, so in that case the first settings request starts with a
        // null user name and a null number.
        initComponent();
    }


    private void initComponent() {
        // The views are bound before any request starts so that callModuleSettingPinOtp and the
        // dialog can use them from whichever callback fires later.
        sharedPrefMgr = new SharedPreferenceManager(LoadingMNVActivity.this);
        lin_loading = (LinearLayout) findViewById(R.id.lin_loading);
        lin_coba_kembali = (LinearLayout) findViewById(R.id.lin_coba_kembali);
        txt_pesan_error = (TextView) findViewById(R.id.txt_pesan_error);
        img_not_found = (ImageView) findViewById(R.id.img_not_found);
        loading_gif = (GifImageView) findViewById(R.id.loading_gif);
        urlIpFication();
    }


    public void urlIpFication() {
        // Each settings method passes a settings path, its key, the user name and the raw number.
        // Only this method is started from inside the class.
        urlIpFicationApiManager = new MNVUrlIpFicationApiManager(
                this,
                "/get_system_setting/mnv_isat_url_cyteto",
                "mnv_isat_url_cyteto",
                userName,
                no_hp
        );
        urlIpFicationApiManager.call();
    }

    public void clientId() {
        clientApiManager = new MNVClientApiManager(
                this,
                "/get_system_setting/mnv_isat_client_id",
                "mnv_isat_client_id",
                userName,
                no_hp
        );
        clientApiManager.call();
    }

    public void redirectUri() {
        redirectUriManager = new MNVRedirectUriManager(
                this,
                "/get_system_setting/mnv_isat_redirect_uri",
                "mnv_isat_redirect_uri",
                userName,
                no_hp
        );
        redirectUriManager.call();
    }

    public void coverageUrl() {
        coverageUrlManager = new MNVCoverageUrlManager(
                this,
                "/get_system_setting/mnv_isat_coverage_url",
                "mnv_isat_coverage_url",
                userName,
                no_hp
        );
        coverageUrlManager.call();
    }


    /**
     * These values are written into the shared IPConfiguration singleton. They therefore apply to
     * every later CyteTo call in the process, including apiIsatMNV.
     */
    public void initCyteTo(String url_hit, String client_id, String redirect_uri, String coverage_url) {
        IPConfiguration.getInstance().setCustomUrls(false);
        IPConfiguration.getInstance().setCOVERAGE_URL(Uri.parse(coverage_url + "?client_id=" + client_id));
        IPConfiguration.getInstance().setAUTHORIZATION_URL(Uri.parse(url_hit));
        IPConfiguration.getInstance().setENV(IPEnvironment.PRODUCTION);
        IPConfiguration.getInstance().setCLIENT_ID(client_id);
        IPConfiguration.getInstance().setREDIRECT_URI(Uri.parse(redirect_uri));
    }


    public void apiIsatMNV() {
        // The callback is built first and passed to startCheckCoverage at the end of the method,
        // and authentication starts only when the coverage response reports the number as
        // available.
        IPCoverageCallback coverageCallback = new IPCoverageCallback() {
            @Override
            public void onSuccess(CoverageResponse coverageResponse) {
                if (coverageResponse.isAvailable()) {
                    AuthRequest.Builder builder = new AuthRequest.Builder();
                    // login_hint uses the same formatted number as the coverage check, and state
                    // carries the user name. With the "code" response type and the openid
                    // ip:phone_verify scope, the request asks for an authorization code.
                    builder.addQueryParam("login_hint", Formatter.reFormatNoHPMNV(no_hp));
                    builder.setScope("openid ip:phone_verify");
                    builder.setState(userName);
                    builder.setResponseType("code");
                    AuthRequest request = builder.build();
                    CyteToCallback authCallback = new CyteToCallback() {
                        @Override
                        public void onSuccess(AuthResponse authResponse) {
                            String nextURL = authResponse.getResponseData();
                            OkHttpClient.Builder client = new OkHttpClient.Builder();
                            Log.i("TestAPI", "enable network specific dns lookup");
                            // A fresh client with 30-second read and connect timeouts is built for
                            // each call. enqueue delivers its callbacks on an OkHttp background
                            // thread, which is why every fallback below is posted with
                            // runOnUiThread.
                            client.readTimeout(30, TimeUnit.SECONDS)
                                    .connectTimeout(30, TimeUnit.SECONDS)
                                    .build()
                                    .newCall(Formatter.ApiRequest(nextURL + "&username=" + userName + "&state=" + userName))
                                    .enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            System.out.println("request failed: " + e.getMessage());
                                            runOnUiThread(() -> callModuleSettingPinOtp());
                                        }

                                        @Override
                                        public void onResponse(
                                                Call call,
                                                Response response
                                        ) throws IOException {
                                            try {
                                                okhttp3.ResponseBody responseBody = response.body();
                                                // Only HTTP 200 moves on. Reading the body as a
                                                // string consumes and closes it, but its contents
                                                // are not used; any other status closes the response
                                                // and falls back.
                                                if (response.code() == 200) {
                                                    String resp = response.body().string();
                                                    try {
                                                        // The sync request is started from the OkHttp
                                                        // background thread. Only a JsonSyntaxException
                                                        // thrown while building or starting it is handled
                                                        // here; other exceptions reach the outer catch,
                                                        // which also falls back.
                                                        new GetSycnDataApiManagerMNV(
                                                                LoadingMNVActivity.this,
                                                                "/members/authenticating"
                                                        ).call();
                                                    } catch (JsonSyntaxException e) {
                                                        e.printStackTrace();
                                                        System.err.println("Error parsing JSON: " + e.getMessage());
                                                        runOnUiThread(() -> callModuleSettingPinOtp());
                                                    }
                                                } else {
                                                    response.close();
                                                    runOnUiThread(() -> callModuleSettingPinOtp());
                                                }
                                            } catch (Exception e) {
                                                e.getMessage();
                                                runOnUiThread(() -> callModuleSettingPinOtp());
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onError(CyteToError cyteToError) {
                            // The error message is read but discarded, so every CyteTo error leads
                            // to the same fallback.
                            cyteToError.getErrorMessage();
                            runOnUiThread(() -> callModuleSettingPinOtp());
                        }

                        @Override
                        public void onIMCancel() {
                            runOnUiThread(() -> callModuleSettingPinOtp());
                        }
                    };
                    // The activity field is the host for the authentication flow, and its result
                    // arrives through authCallback.
                    CyteToServices.Factory.startAuthentication(activity, request, authCallback);
                } else {
                    // When coverage is unavailable, the response data and status code are read but
                    // not used.
                    coverageResponse.getResponseData();
                    coverageResponse.getStatusCode();
                    runOnUiThread(() -> callModuleSettingPinOtp());
                }
            }

            @Override
            public void onError(CyteToError error) {
                error.getErrorMessage();
                error.getError_code();
                error.getError_description();
                runOnUiThread(() -> callModuleSettingPinOtp());
            }
        };
        // phoneNumber keeps the formatted number that the coverage check was sent.
        phoneNumber = Formatter.reFormatNoHPMNV(no_hp);
        CyteToServices.Factory.startCheckCoverage(phoneNumber, this, coverageCallback);
    }

    /**
     * Replaces the loading panel with the retry panel, message and gif, then after 3000 ms starts
     * the OTP settings request. It touches views, so it has to run on the main thread, which is
     * why callers post it with runOnUiThread. If the first request throws, the catch sends one
     * identical request, and an exception from that second attempt propagates.
     */
    public void callModuleSettingPinOtp() {
        lin_loading.setVisibility(View.GONE);
        lin_coba_kembali.setVisibility(View.VISIBLE);
        txt_pesan_error.setText("Sepertinya koneksi kamu tidak sesuai.\nHarap Tunggu Sebentar.");
        img_not_found.setVisibility(View.GONE);
        loading_gif.setVisibility(View.VISIBLE);

        // Fall back to OTP login after a short delay
        lin_coba_kembali.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReqAccessTokenSystemSettingLoginApiManagerMNVIsat(
                            (LoadingMNVActivity) activity,
                            "/get_system_setting/otp_login_kyw",
                            "otp_login_kyw",
                            no_hp,
                            userName
                    ).call();
                } catch (Exception e) {
                    new ReqAccessTokenSystemSettingLoginApiManagerMNVIsat(
                            (LoadingMNVActivity) activity,
                            "/get_system_setting/otp_login_kyw",
                            "otp_login_kyw",
                            no_hp,
                            userName
                    ).call();
                }
            }
        }, 3 * 1000);
    }

    /**
     * Does nothing when activity is null. A null or empty statusApi shows the generic SIM mismatch
     * text. A statusApi containing "Kode" keeps that headline and appends the status to the info
     * line, so "Kode 12" gives "Segera update data kamu ke CS PNMDigi..! Kode 12". Any other
     * status becomes the headline, and the info line is cleared.
     */
    public void MNVFalse(Activity activity, String statusApi) {
        if (activity == null) {
        } else {
            try {
                // setCancelable(false) stops back presses and outside taps from closing the
                // dialog, so the button is the only way forward.
                Dialog dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.zm_dialog_cek_mnv);

                NestedScrollView nested_scroll_view = dialog.findViewById(R.id.nested_scroll_view);
                nested_scroll_view.setVisibility(View.VISIBLE);
                TextView txt_pesan = dialog.findViewById(R.id.txt_pesan);
                TextView txt_pesan_info = dialog.findViewById(R.id.txt_pesan_info);
                if (statusApi == null || "".equals(statusApi)) {
                    txt_pesan.setText("Sepertinya koneksi kamu tidak sesuai dengan kartu SIM");
                    txt_pesan_info.setText("Segera update data kamu ke CS PNMDigi..!");
                } else {
                    if (statusApi.contains("Kode")) {
                        txt_pesan.setText("Sepertinya koneksi kamu tidak sesuai dengan kartu SIM");
                        txt_pesan_info.setText("Segera update data kamu ke CS PNMDigi..! " + statusApi);
                    } else {
                        txt_pesan.setText(statusApi);
                        txt_pesan_info.setText("");
                    }
                }
                // ColorDrawable(0) gives a fully transparent window background, so only the
                // layout's own drawing shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                AppCompatButton bt_lanjut = dialog.findViewById(R.id.bt_lanjut_mnv);
                bt_lanjut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Here activity is the method parameter, not the field, and it is cast to
                        // LoadingMNVActivity, so callers pass this screen.
                        new ReqAccessTokenSystemSettingLoginApiManagerMNVIsat(
                                (LoadingMNVActivity) activity,
                                "/get_system_setting/otp_login_kyw",
                                "otp_login_kyw",
                                no_hp,
                                userName
                        ).call();
                    }
                });
                dialog.create();
                dialog.show();

            } catch (Exception e) {
                // Any exception while building or showing the dialog shows statusApi as a toast
                // instead.
                Toast.makeText(this, statusApi, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The body is empty, so calls to this method have no effect.
     */
    public void showProgress(final boolean show) {
    }

    /**
     * Tokens are cleared on the calling thread, members are deleted in the background, and then on
     * the main thread the images are removed, the preferences cleared and the start page opened.
     * The preferences are cleared only after the member deletion has finished.
     */
    public void doSilentLogout() {
        try {
            TokenManager tokenManager = new TokenManager(LoadingMNVActivity.this);
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The repository is created and used on the background thread, and this delete
                    // must finish before onPostExecute runs.
                    memberRepository = new MemberRepository(LoadingMNVActivity.this);
                    memberRepository.deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Intent intent = new Intent(LoadingMNVActivity.this, StartedPage.class);
                    try {
                        // Failures while deleting the images are swallowed, so clearing the
                        // preferences and navigating still happen.
                        File root = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File file = new File(root, PROFILE_FILE_NAME);
                        File qrCode = new File(root, QRCODE_MEMBER_FILE_NAME);
                        if (file.exists())
                            file.delete();
                        if (qrCode.exists())
                            qrCode.delete();
                    } catch (Exception e) {
                    }
                    // sharedPrefMgr is the instance created in initComponent, so this assumes
                    // onCreate has completed.
                    sharedPrefMgr.clear();
                    // CLEAR_TOP together with NEW_TASK opens StartedPage and clears any activities
                    // stacked above it in its task, so the logged-out screens are not left on the
                    // back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };

            asyncTask.execute();
        } catch (Exception e) {
            // Only exceptions from clearing the tokens or creating and starting the task land
            // here; failures inside the background work are not caught by this block.
            Toast.makeText(LoadingMNVActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
