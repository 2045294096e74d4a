/*
 * Checks the OTP entered on SignUpOtpActivity against the server and, if the server accepts it,
 * hands off to ReqAccessTokenSaveRegisApiManager with the "/members/register" path. call() reads
 * the phone number, code and IP address from public fields of the activity, and its Retrofit
 * callback sends each outcome to the overridden handlers. A business failure shows a dialog, plus
 * a silent logout for a blocked account; an empty body or a network error shows a dialog that
 * leads back to LoginActivity. doProcessIfCallSuccess saves a server-returned member locally and
 * stores client credentials in TokenManager. A second path builds a member from the activity's
 * bundles, registers it through MemberAPI and saves it with RegisterDataTask before returning to
 * login.
 */
package com.seldara.digi.member.ui.member_registrasi.apiManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;
import com.seldara.digi.member.ui.member_registrasi.SignUpOtpActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpRegistrasiApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    CommonAPI commonAPI;
    /**
     * The screen that started the check. Its public fields supply the OTP request, and its bundles
     * supply the member data.
     */
    SignUpOtpActivity activity;
    Bundle bundleMember;
    TokenManager tokenManager;
    /**
     * The constructor assigns this same instance to sharedPrefMgr, so writes through either field
     * reach the same preference store.
     */
    public SharedPreferenceManager sharedPrefMgr1;
    SharedPreferenceManager sharedPrefMgr;
    SaveMemberToRepositoryTask saveMemberTask;
    private MemberRepository memberRepository;
    FirebaseAuth mAuth;
    TextInputEditText mVerifyPhoneOtpView;
    AppCompatButton mVerifyPhoneOtpButton;
    String codeSent;
    private View mProgressView;

    public CheckOtpRegistrasiApiManager(SignUpOtpActivity mSignUpOtpActivity) {
        super(mSignUpOtpActivity);
        this.activity = mSignUpOtpActivity;
        // The OTP check uses a client from ApiDigiClient, while member registration below builds a
        // separate one from APIClient.
        retrofit = ApiDigiClient.buildClient(mSignUpOtpActivity);
        commonAPI = retrofit.create(CommonAPI.class);
        sharedPrefMgr1 = new SharedPreferenceManager(mSignUpOtpActivity);
        sharedPrefMgr = sharedPrefMgr1;
        this.tokenManager = new TokenManager(mSignUpOtpActivity);
    }

    @Override
    public void call() {
        // The bar is shown before the request. onResponse closes it at once, and onFailure closes
        // it through doProcessIfCallGetException, so every outcome hides it.
        showProgressBar();
        OtpResp mOtpResp;
            try {
                mOtpResp = new OtpResp();
                mOtpResp.setNohp(activity.no_hp);
                mOtpResp.setOtp(activity.otpEntriedByUser);
                mOtpResp.setIpaddress(activity.ipaddress);
                commonAPI.checkOTP(mOtpResp).enqueue(new Callback<ResponseAPI<OtpResp>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<OtpResp>> call, Response<ResponseAPI<OtpResp>> response) {
                        closeProgressBar();
                        ResponseAPI<OtpResp> responseAPI = response.body();

                        // A valid reply's content is not read here; control passes to
                        // ReqAccessTokenSaveRegisApiManager with the register path.
                        if (isResponseAPIValid(responseAPI)) {
                            new ReqAccessTokenSaveRegisApiManager(activity, "/members/register").call();

                        } else if (responseAPI != null) {
                            String responseMsg = responseAPI.getMessage();
                            doProcessIfCallReceivedBusinessFailed(responseMsg);
                            // Either capitalization of "terblokir" in the message triggers a
                            // silent logout after the error dialog is shown.
                            if (responseMsg != null && (responseMsg.contains("terblokir") ||
                                    responseMsg.contains("Terblokir"))) {
                                activity.doSilentLogout();
                            }
                        } else {
                            doProcessIfCallGetEmptyResponse();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<OtpResp>> call, Throwable t) {
                        doProcessIfCallGetException();
                    }
                });

            } catch (Exception e) {
            }
        }

    /**
     * Builds the member to register: nik comes from activity.data_karyawan, and every other field
     * comes from activity.bundleMember.
     */
    private void doRegistrasiProcessIfCallSuccess() {
        Bundle data_karyawan = activity.data_karyawan;

        String nik = data_karyawan.getString("nik");
        String userName = activity.bundleMember.getString("userName");
        Log.d("nik -------- > ",String.valueOf(nik));
        Log.d("nik -------- > ",String.valueOf(userName));

        final Member member = new Member();
        member.setNik(data_karyawan.getString("nik"));
        member.setUserName(activity.bundleMember.getString("userName"));

        try {
            // The password is AES-encrypted and trimmed. If encryption throws, only the trace is
            // printed and registration goes on without a password set.
            member.setPassword(AESCrypt.encrypt(activity.bundleMember.getString("password")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        member.setName(activity.bundleMember.getString("fullName"));
        member.setEmail(activity.bundleMember.getString("email"));
        member.setNoHp(activity.bundleMember.getString("noHp"));
        member.setSimcardId(activity.bundleMember.getString("simcardId"));
        member.setAbsensiId(activity.bundleMember.getString("absensiId"));

        // The bar stays visible until CreateMemberAPITask's callback closes it.
        showProgressBar();

        new CreateMemberAPITask(member).doCreate();
    }

    private void toastSuksesNya(String message) {
        ToastActivity.toastSuksesNya(message,activity,activity.getLayoutInflater());
    }


    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The content is cast to Member without a check, so callers must pass a response whose
        // content is a Member.
        final Member returnMember = (Member) responseAPI.getContent();
        // Only the insert runs in doInBackground. The preference writes and the token save wait
        // for onPostExecute, so they run on the UI thread after the insert attempt, whether or not
        // it threw.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                memberRepository = new MemberRepository(activity);
                try{
                    memberRepository.createMember(returnMember);
                }catch(Exception e){

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                sharedPrefMgr1.setUserName(returnMember.getUserName());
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

                // The client credentials are the server-returned user name and password, the same
                // values just written to preferences.
                tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());

            }
        }.execute();
    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String msg) {
        closeProgressBar();
        // A null or empty message falls back to a generic apology text.
        if(msg == null || msg.equals("")) {
            msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }
        CommonDialog commonDialog = new CommonDialog(activity, msg);
        commonDialog.show();
        // The OK handler is attached after show(). OK only dismisses the dialog; unlike the
        // empty-response and exception handlers, it does not navigate.
        commonDialog.setCommonDialogAfterOkInterface(() -> {
            commonDialog.dismiss();
        });
    }

    @Override
    public void doProcessIfCallGetEmptyResponse() {
        closeProgressBar();
        // The dialog is not cancelable, so OK is the only way out; it starts LoginActivity and
        // finishes the current screen.
        final AlertDialog alert = new AlertDialog.Builder(baseActivity).create();
        alert.setTitle("Informasi");
        alert.setMessage("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivity(intent);
                baseActivity.finish();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void doProcessIfCallGetException() {
        closeProgressBar();
        // A network failure gets the same non-cancelable route back to LoginActivity as an empty
        // reply, with only the message changed.
        final AlertDialog alert = new AlertDialog.Builder(baseActivity).create();
        alert.setTitle("Informasi");
        alert.setMessage("Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivity(intent);
                baseActivity.finish();
                dialog.dismiss();
            }
        });
        alert.show();
    }


    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mVerifyPhoneOtpButton.setEnabled(false);
        }
        else {
            mVerifyPhoneOtpButton.setEnabled(true);
        }
    }

    /**
     * Same registration flow as the one in VerificationPhoneOtpActivity, but it uses the manager's
     * progress bar and baseActivity in place of the activity's own views.
     */
    private class CreateMemberAPITask {
        private final Member member;
        Retrofit retrofit;
        MemberAPI memberApi;

        CreateMemberAPITask(Member member) {
            this.member = member;
            this.retrofit = APIClient.getClient(baseActivity.getApplicationContext());
            this.memberApi = retrofit.create(MemberAPI.class);
        }

        protected void doCreate() {
            memberApi.registerMember(member).enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<Member>> call, @NonNull Response<ResponseAPI<Member>> response) {
                    closeProgressBar();
                    ResponseAPI<Member> responseAPI = response.body();
                    if (responseAPI != null) {
                        boolean isSuccess = responseAPI.isStatus();
                        if (isSuccess) {
                            Member returnMember = responseAPI.getContent();
                            // Unlike the activity version, the bar is not shown again here, so it
                            // stays hidden while RegisterDataTask saves.
                            new RegisterDataTask(returnMember).execute();
                        }
                        else {
                            closeProgressBar();
                            String msg = responseAPI.getMessage();
                            final AlertDialog alert = new AlertDialog.Builder(baseActivity).create();
                            alert.setTitle("Informasi");
                            alert.setMessage(msg);
                            alert.setCancelable(false);
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(baseActivity, LoginActivity.class);
                                    baseActivity.startActivity(intent);
                                    baseActivity.finish();
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }
                    else {
                        // Retrofit also returns a null body for non-2xx replies, so those are
                        // reported as a connection problem too.
                        closeProgressBar();
                        Toast.makeText(baseActivity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<Member>> call, @NonNull Throwable t) {
                    closeProgressBar();
                    Toast.makeText(baseActivity.getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class RegisterDataTask extends AsyncTask<Void, Void, Long> {
        private Member member;

        RegisterDataTask(Member vMember) {
            this.member = vMember;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // Runs off the UI thread. sharedPrefMgr below is the same instance as sharedPrefMgr1.
            MemberRepository repository = new MemberRepository(baseActivity);
            member.setLogin(true);
            // The id starts at 0. If the insert or a preference write throws, the task
            // returns null and the success path is skipped.
            Long memberId = 0L;
            try {
                memberId = repository.createMember(member);

                sharedPrefMgr.setUserName(member.getUserName());
                // If the server returned a null password, trim() throws here. The catch below then
                // sets the id to null, and onPostExecute takes the failure branch.
                sharedPrefMgr.setPassword(member.getPassword().trim());
                sharedPrefMgr.setEmployeeId(member.getNik());
                sharedPrefMgr.setWalletId(member.getWalletId());
                sharedPrefMgr.setEntityName(member.getEntityName());
                sharedPrefMgr.setAbsensiId(member.getAbsensiId());
                sharedPrefMgr.setNoHp(member.getNoHp());
                sharedPrefMgr.setEmail(member.getEmail());

            }
            catch(Exception e) {
                Log.i("D", String.valueOf(e.getMessage()));
                memberId = null;
            }

            return memberId;
        }

        @Override
        protected void onPostExecute(final Long memberid) {
            // Null means the catch ran or createMember returned null; any other id, including 0,
            // closes the bar and goes to login.
            if (memberid != null) {
                closeProgressBar();
                toastSuksesNya("Registrasi sukses, silahkan Login ..!!");
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivity(intent);
                baseActivity.finish();
            }
            else {
                closeProgressBar();
                Toast.makeText(baseActivity.getApplicationContext(), "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
