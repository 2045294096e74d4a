/*
 * Verifies an employee's PIN at login in two asynchronous steps. First it fetches an access token
 * through accessTokenV1bind. Then an inner manager swaps the outer memberApi for a
 * token-authorised client and posts the PIN together with the stored username, password, SIM card
 * id, NIK and phone number. On success, doProcessIfCallSuccessNew turns the returned PINresp into
 * a Member, stores it in MemberRepository on a background thread, writes its fields into the
 * activity's preferences and the TokenManager, and starts SaveMemberToRepositoryTaskPIN. A
 * progress bar appears at the start of each step, and each callback closes it.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.baseapi.BaseManagerPin;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTaskPIN;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The outer class owns memberApi and tokenManager. The inner class writes to memberApi, and
 * doProcessIfCallSuccessNew reads tokenManager.
 */
public class LoginPINCheckPINKaryawanApiManager extends BaseManagerPin implements ApiManager {
    LoginDenganPINActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;
    private MemberRepository memberRepository;
    String url;
    public SharedPreferenceManager sharedPrefMgr1;
    SaveMemberToRepositoryTaskPIN saveMemberTask;
    TokenManager tokenManager;
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";

    /**
     * The token-free helper client is used only for the token request. The PIN check runs on the
     * client that the inner constructor installs.
     */
    public LoginPINCheckPINKaryawanApiManager(LoginDenganPINActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberApi = retrofit.create(MemberAPI.class);
        this.url = url;
        this.tokenManager = new TokenManager(activity);
    }

    public void call() {
        // The progress bar is closed in both callbacks, and the inner call shows it again, so each
        // request has its own show/close pair.
        showProgressBar();
        try {
            String username = activity.sharedPrefMgr.getUserName();
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(username);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    closeProgressBar();
                    // The toast codes tell the failures apart: ATAN for a missing body, a
                    // non-empty server message shown as it is, ATMN for an empty or absent
                    // message, ATAF for a transport failure and ATAE for a synchronous exception.
                    if (responseAPI == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
                    } else if (responseAPI.isStatus()) {
                        doProcessIfCallSuccess(responseAPI);
                    } else if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
                        String errorMsg = responseAPI.getMessage();
                        Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    closeProgressBar();
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Null content ends the flow with toast ATCN. Otherwise the police access token builds the
     * inner manager, which is called at once.
     */
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        AccessToken accessToken = (AccessToken) responseAPI.getContent();
        if (accessToken != null) {
            CheckPINKaryawanApiManagerr access = new CheckPINKaryawanApiManagerr(activity, accessToken.getPolice_access_token());
            access.call();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The inner manager relies on side effects set up in its constructor, so its call() must come
     * after construction, as doProcessIfCallSuccess does.
     */
    private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        LoginDenganPINActivity activity_login;
        public CheckPINKaryawanApiManagerr(LoginDenganPINActivity activity_login, String token_access) {
            super(activity_login);
            this.activity_login = activity_login;
            this.context_login = activity_login.getApplicationContext();
            this.retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_access);
            // Replaces the outer manager's API with one authorised by the fetched token
            LoginPINCheckPINKaryawanApiManager.this.memberApi = retrofit_login.create(MemberAPI.class);
            // The activity's preference manager is replaced with a new instance before call()
            // reads the username, password, NIK and phone number from it.
            activity.sharedPrefMgr = new SharedPreferenceManager(activity_login);
        }
        @Override
        public void call() {
            try {
                showProgressBar();

                PINresp listData = new PINresp();
                listData.setUserName(activity.sharedPrefMgr.getUserName());
                listData.setPassword(activity.sharedPrefMgr.getPassword());
                listData.setSimcardId(activity.sharedPrefMgr.getSimcardId());
                listData.setNik(activity.sharedPrefMgr.getNik());
                // The PIN is taken from the activity's str_pin_input field as it stands when the
                // request is built.
                listData.setPin(activity.str_pin_input);
                listData.setNohp(activity.sharedPrefMgr.getNoHp());


                // memberApi here is the outer field that the constructor just replaced, so the
                // request carries the fetched token.
                memberApi.checkPINLoginKaryawanNew(listData).enqueue(new Callback<ResponseAPI<PINresp>>() {
                    private Dialog dialog;

                    @Override
                    public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
                        closeProgressBar();
                        ResponseAPI<PINresp> responseAPI = response.body();
                        // A null body throws at isStatus, and a failure with a null message throws
                        // at contains. Both land in the catch, which reports code CPSE.
                        try {
                            if (responseAPI.isStatus()) {
                                doProcessIfCallSuccessNew(responseAPI);
                            } else {
                                // On a rejected PIN the input is cleared for another try. The user
                                // is logged out only when the message contains "Terblokir" with a
                                // capital T.
                                activity.pin_input.setText("");
                                Toast.makeText(activity, responseAPI.getMessage(), Toast.LENGTH_SHORT).show();

                                if(responseAPI.getMessage().contains("Terblokir")){
                                    activity.dologout();
                                }
                            }
                        } catch (Exception e) {
                            doProcessIfCallReceivedBusinessFailed("Request tidak dikenali. Dan Coba Beberapa Saat lagi..!! Kode : CPSE");
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
                        closeProgressBar();
                        // The outer instance is named explicitly so that its exception dialog is
                        // shown, not anything the inner BaseManager defines.
                        LoginPINCheckPINKaryawanApiManager.this.doProcessIfCallGetException();
                    }
                });

            } catch (Exception e) {
                doProcessIfCallReceivedBusinessFailed("teeeees");
            }
        }
    }
    /**
     * The success path runs two independent jobs. One is an AsyncTask that inserts into the
     * repository and then writes preferences on the main thread, and the other is
     * SaveMemberToRepositoryTaskPIN.
     */
    public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
        try {
            PINresp listData = (PINresp) responseAPI.getContent();
            Gson gson =new Gson();
            Type type = new TypeToken<Member>(){}.getType();
            // The Gson round trip copies values by JSON field name. A PINresp field with no
            // matching Member field is dropped, and a Member field with no source stays at its
            // default value.
            String someObjectString = gson.toJson(listData);
            Member returnMember = gson.fromJson(someObjectString, type);

            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    // The repository is created and written on the background thread, and an
                    // insert failure does not stop the preference writes in onPostExecute.
                    memberRepository = new MemberRepository(activity);
                    try {
                        memberRepository.createMember(returnMember);
                    }catch (Exception e){

                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        // Every stored preference value comes from the converted Member, so a
                        // field that did not survive the conversion is saved as null.
                        activity.sharedPrefMgr.setUserName(returnMember.getUserName());
                        activity.sharedPrefMgr.setMemberName(returnMember.getName());
                        activity.sharedPrefMgr.setPassword(returnMember.getPassword());
                        activity.sharedPrefMgr.setEmployeeId(returnMember.getNik());
                        activity.sharedPrefMgr.setWalletId(returnMember.getWalletId());
                        activity.sharedPrefMgr.setEntityName(returnMember.getEntityName());
                        activity.sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
                        activity.sharedPrefMgr.setNoHp(returnMember.getNoHp());
                        activity.sharedPrefMgr.setAbsensiId(returnMember.getAbsensiId());
                        activity.sharedPrefMgr.setEmail(returnMember.getEmail());
                        activity.sharedPrefMgr.setTimeZone(returnMember.getTimeZone());
                        activity.sharedPrefMgr.setAvc("lautaro");
                        activity.sharedPrefMgr.seturlgokil("");
                        activity.sharedPrefMgr.setSimcardId(returnMember.getSimcardId());
                        // Client info is saved with the same username and password that were just
                        // written to preferences.
                        tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());
                    }catch (Exception e){
                    }
                }
            }.execute();
            saveMemberTask=new SaveMemberToRepositoryTaskPIN(activity, returnMember);
            // the task opens PINLoading once the member is stored
            saveMemberTask.execute();
        }catch (Exception e){
            // Any exception during conversion or task setup logs the user out.
            activity.dologout();
        }
    }
    @Override
    public void doProcessIfCallGetEmptyResponse() {
        CommonDialog commonDialog = new CommonDialog(activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }

    @Override
    public void doProcessIfCallGetException() {
        CommonDialog commonDialog = new CommonDialog(activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
        commonDialog.show();
        commonDialog.setCommonDialogAfterOkInterface(() -> this.dialog.dismiss());
    }


}
