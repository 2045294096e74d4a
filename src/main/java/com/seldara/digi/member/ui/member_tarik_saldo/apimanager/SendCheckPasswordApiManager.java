/*
 * Checks the password typed on the withdrawal confirmation screen by sending the user name and the
 * AES-encrypted password to the authenticate endpoint. On success it branches on the status_sms
 * intent extra. A value of "1" forwards the withdrawal details to the OTP confirmation screen and
 * closes this one. Any other value opens the PIN screen for a result, keeping this screen open.
 * Rejections, transport errors and exceptions are reported with short toasts.
 */
package com.seldara.digi.member.ui.member_tarik_saldo.apimanager;

import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.KonfirmasiTarikSaldoOTPActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo.TarikSaldoPINActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SendCheckPasswordApiManager extends BaseManager implements ApiManager {


    /**
     * Uses the plain ApiDigiClient built from the activity.
     */
    public SendCheckPasswordApiManager(KonfirmasiTarikSaldoActivity activity){
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        memberApi = retrofit.create(MemberAPI.class);
    }

    KonfirmasiTarikSaldoActivity activity;
    Retrofit retrofit;
    MemberAPI memberApi;

    @Override
    public void call() {
        showProgressBar();
        try {
            // Only the encrypted password is sent; the plain text is kept on the activity's
            // passwordInput field. If encryption throws, that field is not updated and the catch
            // block reports the error.
            String passwordInputEncryped = AESCrypt.encrypt(activity.passwordEdit.getText().toString());
            activity.passwordInput = activity.passwordEdit.getText().toString();

            Member member = new Member();
            member.setUserName(activity.sharedPrefMgr.getUserName());
            member.setPassword(passwordInputEncryped);

            Call<ResponseAPI<Member>> memberCall = memberApi.authenticate(member);
            memberCall.enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    closeProgressBar();
                    ResponseAPI<Member> result = response.body();
                    // Only a non-null invalid result triggers feedback: the base class's
                    // business-failure handling runs first, then a wrong-password toast.
                    if (isResponseAPIValid(result)){
                        doProcessIfCallSuccess(result);
                    }else {
                        if (result != null) {
                            doProcessIfCallReceivedBusinessFailed(result.getMessage());
                            Toast.makeText(activity.getApplicationContext(), "Password yang anda input salah ..!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    closeProgressBar();
                    String  tv = t.getMessage();
                    Toast.makeText(activity.getApplicationContext(),"Silahkan periksa koneksi Internet anda ..!!",Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){
            // Errors while building the request, including from encryption, get the same
            // connection toast as a transport failure.
            closeProgressBar();
            String tv = e.getMessage();
            Toast.makeText(activity.getApplicationContext(),"Silahkan periksa koneksi Internet anda ..!!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null member content does nothing beyond closing the progress bar. Otherwise the status_sms
     * extra decides between the OTP screen and the PIN screen.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        closeProgressBar();
        Member member = (Member) responseAPI.getContent();
        if (member != null ) {
            if(activity.getIntent().getStringExtra("status_sms").equals("1")){
                Intent confirmTarik = new Intent(activity, KonfirmasiTarikSaldoOTPActivity.class);
                // The intent extras received by this screen are copied one by one, so the OTP
                // screen gets the same amount, fee, bank, account and status values.
                confirmTarik.putExtra("jmlh_penarikkan", activity.getIntent().getStringExtra("jmlh_penarikkan"));
                confirmTarik.putExtra("biaya_admin", activity.getIntent().getStringExtra("biaya_admin"));
                confirmTarik.putExtra("bank", activity.getIntent().getStringExtra("bank"));
                confirmTarik.putExtra("no_rek", activity.getIntent().getStringExtra("no_rek"));
                confirmTarik.putExtra("atas_nama", activity.getIntent().getStringExtra("atas_nama"));
                confirmTarik.putExtra("jmlh_diterima", activity.getIntent().getStringExtra("jmlh_diterima"));
                confirmTarik.putExtra("status_sms", activity.getIntent().getStringExtra("status_sms"));
                // The balance comes from the activity's walletBalance field, not from an intent
                // extra.
                confirmTarik.putExtra("saldo",activity.walletBalance);

                activity.startActivity(confirmTarik);
                activity.finish();
            }else{
                Intent inputPin = new Intent(activity, TarikSaldoPINActivity.class);
                inputPin.putExtra("no_hp", activity.sharedPrefMgr.getNoHp());
                // This activity stays open and receives the PIN screen's result under request code
                // 111.
                activity.startActivityForResult(inputPin, 111);
            }
        }

    }

}
