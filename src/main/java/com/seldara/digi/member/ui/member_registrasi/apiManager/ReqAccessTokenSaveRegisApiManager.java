/*
 * Registers a new member in two chained network calls and then stores the result on the device.
 * call() first asks the MemberAPI for an access token, sending the stored url with the user name
 * and SIM card id taken from the SignUpOtpActivity's bundleMember. On success, the nested
 * SaveRegisApiManager builds a second Retrofit client around that token and posts the full Member,
 * built from bundleMember and data_karyawan. The RegisterDataTask then writes the returned member
 * to MemberRepository and SharedPreferenceManager on a background thread and opens LoginActivity.
 * Most failure paths show a non-cancelable dialog whose only button sends the user to
 * LoginActivity and finishes the current screen.
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_registrasi.SignUpOtpActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Top-level manager of the chain: call() starts the token request, and doProcessIfCallSuccess
 * hands the token on to the registration step. Both steps read the same SignUpOtpActivity bundles,
 * so those bundles must be filled before call() runs.
 */
public class ReqAccessTokenSaveRegisApiManager extends BaseManager implements ApiManager {

    /**
     * Screen that owns the bundles read by both steps; it is also passed on to the inner
     * SaveRegisApiManager.
     */
    SignUpOtpActivity activity;
    Context context;
    /**
     * Client from ApiDigiClientPoliceHelper.getClient(), built without a token because the token
     * is what this step fetches.
     */
    Retrofit retrofit;
    MemberAPI memberAPI;

    /**
     * url_police is kept in url and travels inside the AccessToken request body; the constructor
     * itself makes no network call.
     */
    public ReqAccessTokenSaveRegisApiManager(SignUpOtpActivity activity, String url_police) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url_police;
    }

    /**
     * Target url sent to the token endpoint with the user name and SIM card id.
     */
    String url;

    @Override
    public void call() {
        try {
            showProgressBar();
            // bundleMember must be non-null. A missing bundle throws here, before anything is
            // enqueued, and the exception ends in the catch block at the bottom.
            String userName = activity.bundleMember.getString("userName");

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.bundleMember.getString("simcardId"));
            // enqueue runs the request asynchronously, so call() returns at once. Retrofit on
            // Android delivers onResponse or onFailure on the main thread, which lets the
            // callbacks build dialogs directly.
            memberAPI.accessTokenV1(accessToken)
                    .enqueue(new Callback<ResponseAPI<AccessToken>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                            // Retrofit returns a null body for non-2xx responses and for bodies it
                            // cannot convert, so this branch covers server errors as well as empty
                            // replies.
                            ResponseAPI<AccessToken> responseAPI = response.body();
                            if (responseAPI == null) {
                                closeProgressBar();
                                // The dialog is non-cancelable, so its OK button, which opens
                                // LoginActivity and finishes this screen, is the only way to leave
                                // it.
                                final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                alertDialog.setTitle("Informasi");
                                alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        (dialog, which) -> {
                                            Intent intent = new Intent(baseActivity, LoginActivity.class);
                                            baseActivity.startActivity(intent);
                                            baseActivity.finish();
                                            dialog.dismiss();
                                        });
                                alertDialog.show();
                                // Return stops the flow so the null responseAPI is never
                                // dereferenced below.
                                return;
                            }
                            // Only a true status continues to the registration step; the token
                            // content itself is checked in doProcessIfCallSuccess.
                            if (responseAPI.isStatus()) {
                                doProcessIfCallSuccess(responseAPI);
                            } else {
                                closeProgressBar();
                                // Shows the server's message when it is non-null and non-empty,
                                // and otherwise the same fixed fallback text used for network
                                // errors. Both branches lead back to LoginActivity.
                                if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                                    String message = responseAPI.getMessage();
                                    final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                    alertDialog.setTitle("Informasi");
                                    alertDialog.setMessage(message);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                            (dialog, which) -> {
                                                Intent intent = new Intent(baseActivity, LoginActivity.class);
                                                baseActivity.startActivity(intent);
                                                baseActivity.finish();
                                                dialog.dismiss();
                                            });
                                    alertDialog.show();
                                } else {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                    alertDialog.setTitle("Informasi");
                                    alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                            (dialog, which) -> {
                                                Intent intent = new Intent(baseActivity, LoginActivity.class);
                                                baseActivity.startActivity(intent);
                                                baseActivity.finish();
                                                dialog.dismiss();
                                            });
                                    alertDialog.show();
                                }
                            }
                        }

                        // Transport-level failures, such as no connection or a timeout, reach here
                        // instead of onResponse.
                        @Override
                        public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                            closeProgressBar();
                            final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                            alertDialog.setTitle("Informasi");
                            alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    (dialog, which) -> {
                                        Intent intent = new Intent(baseActivity, LoginActivity.class);
                                        baseActivity.startActivity(intent);
                                        baseActivity.finish();
                                        dialog.dismiss();
                                    });
                            alertDialog.show();
                        }
                    });
        } catch (Exception e) {
            // Handles exceptions thrown synchronously inside call(), for example a missing bundle
            // or a failed client call, with the same dialog as a network failure.
            if (activity != null) {
                closeProgressBar();

                final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                alertDialog.setTitle("Informasi");
                alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                alertDialog.setCancelable(false);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        (dialog, which) -> {
                            Intent intent = new Intent(baseActivity, LoginActivity.class);
                            baseActivity.startActivity(intent);
                            baseActivity.finish();
                            dialog.dismiss();
                        });
                alertDialog.show();
            }
        }
    }

    /**
     * Receives the raw ResponseAPI and casts its content to AccessToken. The progress bar is
     * closed first because SaveRegisApiManager shows its own when its call() starts.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken_police = (AccessToken) responseAPI.getContent();
        if (accessToken_police != null) {
            closeProgressBar();
            // Only the token string is passed on; the inner manager wraps it into its own Retrofit
            // client.
            new SaveRegisApiManager(activity, accessToken_police.getPolice_access_token())
                    .call();
        } else {
            // Null content gives a long Toast and no navigation, so the user stays on the OTP
            // screen. This differs from the dialog paths, which all return to LoginActivity.
            closeProgressBar();
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second step of the chain: it sends the registration with a token-bearing client and, on
     * success, starts RegisterDataTask. As an inner class it reads the outer activity field and
     * baseActivity from BaseManager.
     */
    private class SaveRegisApiManager extends BaseManager implements ApiManager {
        SignUpOtpActivity activity_login;
        Context context_login;
        Retrofit retrofit_login;
        MemberAPI memberAPI_login;
        SharedPreferenceManager sharedPrefMgr;

        /**
         * activity_login and the outer activity field point to the same SignUpOtpActivity, because
         * doProcessIfCallSuccess passes the outer activity in.
         */
        public SaveRegisApiManager(SignUpOtpActivity activity, String token_access) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            // ApiDigiClientPolice.buildClient receives the context and the token from the first
            // step. Every request through memberAPI_login therefore uses a client built around
            // that token.
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            this.memberAPI_login = retrofit_login.create(MemberAPI.class);
            sharedPrefMgr = new SharedPreferenceManager(activity);
        }

        /**
         * Log tag used for failure stack traces in this step.
         */
        String TAG = "SignUpActivity";

        @Override
        public void call() {
            try {
                showProgressBar();

                // activity here is the outer class's field, not activity_login. Both are the same
                // instance, so data_karyawan and bundleMember come from one screen.
                Bundle data_karyawan = activity.data_karyawan;
                String nik = data_karyawan.getString("nik");
                String userName = activity.bundleMember.getString("userName");

                Log.d("nik -------- > ", String.valueOf(nik));
                Log.d("nik -------- > ", String.valueOf(userName));

                // nik comes from data_karyawan; all other member fields come from bundleMember.
                Member member = new Member();
                member.setNik(data_karyawan.getString("nik"));
                member.setUserName(activity.bundleMember.getString("userName"));

                // If AESCrypt.encrypt throws, the stack trace is printed and the member is still
                // sent without a password; the outer try does not see this exception.
                try {
                    member.setPassword(AESCrypt.encrypt(activity.bundleMember.getString("password")).trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                member.setName(activity.bundleMember.getString("fullName"));
                member.setEmail(activity.bundleMember.getString("email"));
                member.setNoHp(activity.bundleMember.getString("noHp"));
                member.setSimcardId(activity.bundleMember.getString("simcardId"));
                member.setAbsensiId(activity.bundleMember.getString("absensiId"));
                // The registration request goes through the token-bearing client, not the plain
                // client of the outer class.
                memberAPI_login.registrasiMemberV2(member)
                        .enqueue(new Callback<ResponseAPI<Member>>() {
                            @Override
                            public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                                ResponseAPI<Member> responseAPI = response.body();
                                if (responseAPI != null) {
                                    // Success needs both a true status and non-null content,
                                    // because RegisterDataTask dereferences the member it
                                    // receives.
                                    if (responseAPI.isStatus() && responseAPI.getContent() != null) {
                                        closeProgressBar();

                                        Member dataMember = responseAPI.getContent();
                                        // The server's member, not the locally built one, is
                                        // saved. Disk work runs in an AsyncTask so the main thread
                                        // is not blocked.
                                        new RegisterDataTask(dataMember).execute();
                                    } else {
                                        closeProgressBar();

                                        // On a rejected registration, the server's message is
                                        // shown as is, and OK returns to LoginActivity.
                                        String message = responseAPI.getMessage();
                                        final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                        alertDialog.setTitle("Informasi");
                                        alertDialog.setMessage(message);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                                (dialog, which) -> {
                                                    Intent intent = new Intent(baseActivity, LoginActivity.class);
                                                    baseActivity.startActivity(intent);
                                                    baseActivity.finish();
                                                    dialog.dismiss();
                                                });
                                        alertDialog.show();
                                    }
                                } else {
                                    // A null body is treated like a network failure.
                                    closeProgressBar();
                                    final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                    alertDialog.setTitle("Informasi");
                                    alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                            (dialog, which) -> {
                                                Intent intent = new Intent(baseActivity, LoginActivity.class);
                                                baseActivity.startActivity(intent);
                                                baseActivity.finish();
                                                dialog.dismiss();
                                            });
                                    alertDialog.show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                                closeProgressBar();
                                Log.d(TAG, Log.getStackTraceString(t));
                                final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                                alertDialog.setTitle("Informasi");
                                alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        (dialog, which) -> {
                                            Intent intent = new Intent(baseActivity, LoginActivity.class);
                                            baseActivity.startActivity(intent);
                                            baseActivity.finish();
                                            dialog.dismiss();
                                        });
                                alertDialog.show();
                            }
                        });
            } catch (Exception e) {
                // Catches synchronous exceptions from building the member or enqueueing, such as a
                // missing data_karyawan bundle, logs them, and shows the fallback dialog.
                if (activity_login != null) {
                    closeProgressBar();

                    Log.d(TAG, Log.getStackTraceString(e));
                    final AlertDialog alertDialog = new AlertDialog.Builder(baseActivity).create();
                    alertDialog.setTitle("Informasi");
                    alertDialog.setMessage("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            (dialog, which) -> {
                                Intent intent = new Intent(baseActivity, LoginActivity.class);
                                baseActivity.startActivity(intent);
                                baseActivity.finish();
                                dialog.dismiss();
                            });
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Saves the registered member off the main thread. doInBackground returns the new row id, or
     * null on failure, and onPostExecute decides between navigation and an error toast.
     */
    private class RegisterDataTask extends AsyncTask<Void, Void, Long> {

        /**
         * Member returned by the server, so walletId and entityName here can only come from that
         * response.
         */
        private Member member;
        private SharedPreferenceManager sharedPrefMgr;

        RegisterDataTask(Member member) {
            this.member = member;
        }

        @Override
        protected Long doInBackground(Void... data) {
            // Repository and preference manager are created on the worker thread, so their first
            // disk access also happens off the main thread.
            MemberRepository memberRepository = new MemberRepository(baseActivity);
            sharedPrefMgr = new SharedPreferenceManager(baseActivity);
            // Marks the member as logged in before it is persisted, so the stored row carries that
            // flag.
            member.setLogin(true);

            showProgressBar();
            // If createMember or any preference write throws, the task returns null. Writes made
            // before the exception are kept.
            long idMember = 0;
            try {
                // createMember runs first. The preference writes below run only after it returns
                // without throwing.
                idMember = memberRepository.createMember(member);
                sharedPrefMgr.setUserName(member.getUserName());
                // The stored password is the server's value, trimmed.
                sharedPrefMgr.setPassword(member.getPassword().trim());
                sharedPrefMgr.setEmployeeId(member.getNik());
                sharedPrefMgr.setWalletId(member.getWalletId());
                sharedPrefMgr.setEntityName(member.getEntityName());
                sharedPrefMgr.setAbsensiId(member.getAbsensiId());
                sharedPrefMgr.setNoHp(member.getNoHp());
                sharedPrefMgr.setEmail(member.getEmail());

            } catch (Exception ex) {
                Log.i("D", String.valueOf(ex.getMessage()));
                return null;
            }

            // Autoboxes the id into the Long result that onPostExecute receives on the main
            // thread.
            return idMember;
        }

        /**
         * result is null when saving failed; the user then stays here with an error message.
         */
        protected void onPostExecute(Long result) {
            // On success, a short Toast is shown, LoginActivity is opened and this screen is
            // finished, so the user signs in with the data just saved.
            if (result != null) {
                closeProgressBar();
                Toast.makeText(baseActivity, "Registrasi sukses, silahkan Login ..!!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivity(intent);
                baseActivity.finish();
            }
            else {
                closeProgressBar();
                Toast.makeText(baseActivity, "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
