/*
 * Collects the deposit amount, a daily-limit choice and acceptance of the terms, then checks the
 * amount against the wallet balance. If the user confirms, it passes control to ModuleSettingOTP.
 * At creation it starts three asynchronous requests: the daily-limit list, the amount setting
 * through GetSystemSettingMonitAmountApiManager and the sk_monit terms text. The balance is
 * fetched again on every onStart. The callbacks write shared fields (saldo_pnm_digi,
 * syarat_ketentuan, limitHarianDesc) that the click handlers read later, so a tap before a
 * response arrives sees the initial values. Registration itself starts only when onActivityResult
 * receives request code 111 with RESULT_OK.
 */
package com.seldara.digi.member.ui.member_monit.registrasi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.ui.CommonDialogNotifChooise;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingOTP;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.adapter.ListLimitHarianArrayAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.ListLimitHarian;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_monit.registrasi.apiManager.DaftarMonitApiManager;
import com.seldara.digi.member.ui.member_monit.registrasi.apiManager.GetSystemSettingMonitAmountApiManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisMonitSecondActivity extends AppCompatActivity{

    public SharedPreferenceManager sharedPrefMgr;
    public TextView textICN, textISA;
    public TextView txt_saldo_pnm_digi;
    public TextView txt_syarat_ketentuan;
    private Button btn_lanjutkan_monit_LAMD;
    private Spinner spinner_limit_harian;
    private TextView txt_kembali;
    private CheckBox checkBox_SK;

    Button monit_plus;
    Button monit_minus;

    /**
     * The activity itself; initSpinnerLimitHarian uses it to build its API client.
     */
    Context context = this;
    private ListLimitHarianArrayAdapter mAdapter;
    DaftarMonitApiManager daftarMonitApiManager;
    GetSystemSettingMonitAmountApiManager systemSettingMonitAmountApiManager;

    /**
     * The deposit amount in rupiah as an int. The plus and minus handlers change it and copy it
     * into amount each time.
     */
    public int count=20000;

    /**
     * ipaddress, pin and otp are filled only from the result intent in onActivityResult, just
     * before registration starts.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    /**
     * Holds the nominal of the selected daily-limit item as a string, and stays empty until the
     * spinner reports a selection.
     */
    public String limitHarianDesc = "";
    public String card_name = "";
    /**
     * This is the string form of count, which the continue button parses as a long. It starts at
     * the same 20000 as count, so the two agree before any tap.
     */
    public String amount = "20000";
    /**
     * This is the floor for the minus button. It is parsed with Integer.valueOf on every tap, so
     * it must stay a plain integer string.
     */
    public String sys_val = "20000";
    /**
     * It stays null until the terms request finishes, and the terms click handler does nothing
     * while it is null or empty.
     */
    String syarat_ketentuan;

    /**
     * It starts at 0, so the continue button refuses any positive amount until a balance response
     * replaces it.
     */
    String saldo_pnm_digi = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zh_layout_aktifkan_monit_dua);
        // All views and listeners are wired here, and the network requests for the spinner, the
        // amount setting and the terms are started from initComponent.
        initComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or one that is not RESULT_OK, are ignored and do
        // not start registration.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // A null data intent throws inside the try. The three values then fall back to empty
            // strings, and registration is still attempted.
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
            } catch (Exception e) {
                ipaddress = "";
                otp = "";
                pin = "";
            }
            daftarAgenMonit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is requested again each time the activity becomes visible, so saldo_pnm_digi
        // is refreshed after other screens close.
        showEWalletBalance(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DoubleCheckedSecurity.checkBlurAppsBackground(this);
    }

    private void initComponent(){
        sharedPrefMgr = new SharedPreferenceManager(RegisMonitSecondActivity.this);
        checkBox_SK = (CheckBox)findViewById(R.id.checkBox_SK);
        txt_saldo_pnm_digi = (TextView)findViewById(R.id.txt_saldo_pnm_digi);

        textICN = (TextView) findViewById(R.id.textICN);
        textICN.setText(sharedPrefMgr.getMemberName() );
        card_name = sharedPrefMgr.getMemberName();

        spinner_limit_harian = (Spinner) findViewById(R.id.spinner_limit_harian);
        // The spinner stays empty until this request answers. Its selection listener is attached
        // only inside the success callback.
        initSpinnerLimitHarian();

        txt_kembali = (TextView) findViewById(R.id.txt_kembali);
        txt_kembali.setOnClickListener(view -> finish());

        textISA = (TextView) findViewById(R.id.textISA);
        monit_plus = (Button) findViewById(R.id.monit_plus);
        monit_minus = (Button) findViewById(R.id.monit_minus) ;
        txt_syarat_ketentuan = (TextView) findViewById(R.id.txt_syarat_ketentuan);

        // The response is handled by GetSystemSettingMonitAmountApiManager, which receives this
        // activity.
        systemSettingAmount();

        monit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Amount
                if(count < 10000){
                    count = 10000;
                }else{
                    count = count + 10000;
                }
                textISA.setText("Rp "+String.format("%,d", count)+",- ");
                amount = String.valueOf(count);
            }
        });

        monit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Amount
                if(count <= Integer.valueOf(sys_val)){
                    Toast.makeText(getApplicationContext(),"Setoran awal minimal Rp. "+ Formatter.currencyFormat(sys_val)+",- ",Toast.LENGTH_SHORT).show();
                }else{
                    // This branch is reached only when sys_val is below 10000. Example: sys_val
                    // 5000 and count 10000 give 5000.
                    if(count == 10000 ){
                        count = Integer.valueOf(sys_val);
                    }else{
                        // The clamp keeps the result at or above the floor. Example: count 25000
                        // with sys_val 20000 gives max(15000, 20000) = 20000, not 15000.
                        count = Math.max(count - 10000, Integer.valueOf(sys_val));
                    }
                    textISA.setText("Rp "+String.format("%,d", count)+",-");
                    amount = String.valueOf(count);
                }
            }
        });

        btn_lanjutkan_monit_LAMD = (Button) findViewById(R.id.btn_lanjutkan_monit_LAMD);

        btn_lanjutkan_monit_LAMD.setOnClickListener(view -> {
            // The terms checkbox gates everything else, so the balance comparison and the
            // confirmation dialog appear only once it is ticked.
            if(checkBox_SK.isChecked()){

                // Both are plain integer strings (the balance's fraction is cut when it is read).
                // Example: amount 30000 against balance 25000 is refused.
                if(Long.parseLong(amount)>Long.parseLong(saldo_pnm_digi)){
                    Toast.makeText(getApplicationContext(),"Saldo Digi kamu tidak mencukupi! Harap lakukan isi ulang terlebih dahulu!", Toast.LENGTH_SHORT).show();
                }else{
                    // "Nanti" only closes the dialog. "Yakin" closes it and calls ModuleSettingOTP
                    // with the otp_register_monit key and the stored phone number.
                    CommonDialogNotifChooise dialogNotifChooise = new CommonDialogNotifChooise(this, "Konfirmasi",
                            "Apakah anda yakin ingin mendaftar Virtual Debit Card?", "Nanti", "Yakin");
                    dialogNotifChooise.show();

                    dialogNotifChooise.setCommonDialogAfterNantiInterface(() -> {
                        dialogNotifChooise.dismiss();
                    });
                    dialogNotifChooise.setCommonDialogAfterLanjutInterface(() -> {
                        dialogNotifChooise.dismiss();
                        // Nothing else happens in this class until a result reaches
                        // onActivityResult.
                        ModuleSettingOTP.getStatusSystemSettingMonit(RegisMonitSecondActivity.this,"otp_register_monit",sharedPrefMgr.getNoHp());
                    });
                }



            }else{
                Toast.makeText(getApplicationContext(),"Harap checked persetujuan terlebih dahulu.",Toast.LENGTH_SHORT).show();
            }
        });

        // The request runs at creation, and the click handler below reads whatever value it has
        // stored by the time of the tap.
        getSystemSettingSyaratKetentuanMonit();
        txt_syarat_ketentuan.setOnClickListener(view -> {
            if(syarat_ketentuan != null && !"".equals(syarat_ketentuan)){
                // Any value containing "http" anywhere is routed as a link. Everything else,
                // including the fallback connection message, is shown as text in a CommonDialog.
                if(syarat_ketentuan.contains("http")){
                    RoutingHelpers.Routing(this,syarat_ketentuan,"link","");
                }else{
                    CommonDialog syarat_ketentuan_monit = new CommonDialog(this, syarat_ketentuan);
                    syarat_ketentuan_monit.show();
                    syarat_ketentuan_monit.setCommonDialogAfterOkInterface(() -> syarat_ketentuan_monit.dismiss());
                }
            }
        });


    }


    private void daftarAgenMonit(){
        daftarMonitApiManager = new DaftarMonitApiManager(this);
        daftarMonitApiManager.call();
    }
    private void systemSettingAmount(){
        systemSettingMonitAmountApiManager = new GetSystemSettingMonitAmountApiManager(this);
        systemSettingMonitAmountApiManager.call();
    }

    public void getSystemSettingSyaratKetentuanMonit(){
        // A fresh dialog is made per call. Every exit path passes it back with status "0", so the
        // loading overlay is always dismissed.
        Dialog progressdialog = new Dialog(RegisMonitSecondActivity.this);
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(this).create(CommonAPI.class);
            initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "1");

            // The terms text is stored server-side under the sk_monit key, and its sys_val becomes
            // the terms content.
            api.getSystemSettingNew("sk_monit")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            ResponseAPI<SystemSetting> api = response.body();
                            // A null body, a false status, a transport failure and an exception
                            // all store the same connection message as the terms text.
                            if(api == null){
                                syarat_ketentuan = "Periksa koneksi internet anda.";
                                initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "0");
                            }else{
                                if(api.isStatus()){
                                    String result = api.getContent().getSys_val();
                                    syarat_ketentuan = result;
                                    initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "0");
                                }else{
                                    syarat_ketentuan = "Periksa koneksi internet anda.";
                                    initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "0");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                            syarat_ketentuan = "Periksa koneksi internet anda.";
                            initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "0");
                        }
                    });


        }catch (Exception e){
            syarat_ketentuan = "Periksa koneksi internet anda.";
            initilizeProgressBar(RegisMonitSecondActivity.this, progressdialog, "0");
        }
    }

    private void initSpinnerLimitHarian(){

        // This uses ApiDigiClient, while the terms request uses ApiDigiClientNew.
        CommonAPI api = ApiDigiClient.buildClient(context).create(CommonAPI.class);
        api.getListLimitHarian("1")
                .enqueue(new Callback<ResponseAPI<List<ListLimitHarian>>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<List<ListLimitHarian>>> call, Response<ResponseAPI<List<ListLimitHarian>>> response) {
                        ResponseAPI<List<ListLimitHarian>> api = response.body();
                        // A null body or a false status leaves the spinner without an adapter and
                        // shows no message.
                        if (api != null && api.isStatus()) {
                            List<ListLimitHarian> result = api.getContent();
                            mAdapter = new ListLimitHarianArrayAdapter(RegisMonitSecondActivity.this, R.layout.zh_item_list_limit_harian, result);
                            spinner_limit_harian.setAdapter(mAdapter);
                            spinner_limit_harian.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // This is the only place limitHarianDesc is set. It takes the
                                    // nominal of the item at the selected position.
                                    limitHarianDesc = String.valueOf(mAdapter.getItem(position).getNominal());
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<List<ListLimitHarian>>> call, Throwable t) {
                        // Only a transport failure shows this toast. An unsuccessful body is
                        // silent.
                        Toast.makeText(getApplicationContext(), "Cek Koneksi Internet Anda..!! Kode : CDG", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    public static void initilizeProgressBar(Activity context, Dialog dialog_load, String status_dialog){
        // Status "1" builds and shows the overlay, and any other value, including null, dismisses
        // it.
        if("1".equals(status_dialog)){
            // The title feature must be requested before setContentView, or Android throws.
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            // Cancelable, so the back key can dismiss the overlay before the request finishes.
            dialog_load.setCancelable(true);

            // The current window attributes are copied first so that only width and height change.
            // The transparent background leaves only the loading layout visible.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog_load.getWindow().getAttributes());
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog_load.getWindow().setAttributes(lp);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();
        }else{
            // Calling dismiss on a dialog that was never shown is harmless, so the catch blocks
            // can always pass "0".
            dialog_load.dismiss();
        }

    }

    private void showEWalletBalance( Activity activity) {
            // Each call makes its own dialog, so overlapping onStart calls do not share one.
            Dialog progressdialog = new Dialog(activity);
            try {
                initilizeProgressBar(activity, progressdialog, "1");
                MemberAPI api = ApiDigiClient.buildClient(this).create(MemberAPI.class);
                // The wallet id is read from shared preferences, so the balance belongs to the
                // member who is logged in.
                Call<ResponseAPI<Wallet>> walletInfoCall = api.getWalletInfo(sharedPrefMgr.getWalletId());
                Log.d("WALLET", sharedPrefMgr.getWalletId());
                walletInfoCall.enqueue(new Callback<ResponseAPI<Wallet>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                        ResponseAPI<Wallet> api = response.body();
                        // A null body and a false status both reset the shown balance and
                        // saldo_pnm_digi to 0, which blocks any positive amount.
                        if (api != null) {
                            if (api.isStatus()) {
                                txt_saldo_pnm_digi.setText("Rp " + Formatter.currencyFormat(api.getContent().getBalance()));
                                // The balance is stored without its fraction, because the continue
                                // button parses it as a whole number. Only the displayed text is
                                // formatted.
                                saldo_pnm_digi = new BigDecimal(api.getContent().getBalance().trim()).setScale(0, RoundingMode.DOWN).toPlainString();
                                initilizeProgressBar(activity, progressdialog, "0");
                            } else {
                                txt_saldo_pnm_digi.setText("Rp. 0");
                                saldo_pnm_digi = "0";
                                initilizeProgressBar(activity, progressdialog, "0");
                            }

                        } else {
                            txt_saldo_pnm_digi.setText("Rp. 0");
                            saldo_pnm_digi = "0";
                            initilizeProgressBar(activity, progressdialog, "0");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {

                        // On failure the previous text and saldo_pnm_digi are left unchanged, and
                        // only the overlay is dismissed.
                        Log.d("LOG", String.valueOf(t.getMessage()));
                        initilizeProgressBar(activity, progressdialog, "0");
                    }
                });
            } catch (Exception e) {
                // An exception while building the call still dismisses the overlay that was shown
                // a line earlier.
                initilizeProgressBar(activity, progressdialog, "0");
            }
    }
}
