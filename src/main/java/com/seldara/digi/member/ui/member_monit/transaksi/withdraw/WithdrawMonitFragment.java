/*
 * Screen for withdrawing Virtual Debit Card balance, with the amount chosen by plus and minus
 * buttons or from an option list built from the wallet balance. onStart fetches the balance
 * through CekSaldoMonitApiManager. getPilihanSaldo turns walletBalance into amount options, and
 * count and amount hold the chosen value for the withdraw button's balance check. After
 * confirmation, getStatusSystemSettingMonit reads the "otp_reversal_monit" setting and opens the
 * PIN or OTP screen with request code 111. Its result arrives in onActivityResult, which sets
 * ipaddress, otp and pin before starting WithdrawMonitApiManager.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.CommonDialogNotifChooise;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.member.adapter.PilihanSaldoMonitAdapter;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.apiManager.CekSaldoMonitApiManager;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.apiManager.WithdrawMonitApiManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WithdrawMonitFragment extends Fragment {

    View view_frag_mutasi;
    public TextView textWMA;
    public TextView walletView_wdrw;
    public SharedPreferenceManager sharedPrefMgr;
    public Button monit_plus, monit_minus;
    public Button btn_withdraw_monit;

    /**
     * Chosen withdrawal amount as an int; amount holds the same value as a string and is updated
     * together with it in every handler.
     */
    public int count = 20000;
    /**
     * Compared against count on the withdraw button, e.g. balance 30000 with count 40000 shows the
     * insufficient-balance toast; at 0 every withdrawal is blocked because count never drops below
     * 20000 from the buttons.
     */
    public int walletBalance = 0;

    /**
     * Filled from the OTP or PIN screen's result in onActivityResult; empty until then.
     */
    public String ipaddress = "";
    public String pin = "";
    public String otp = "";
    public String amount = "20000";

    RecyclerView recyclerViewSaldo;
    PilihanSaldoMonitAdapter saldoAdapter;

    CekSaldoMonitApiManager cekSaldoMonitApiManager;
    public WithdrawMonitApiManager withdrawMonitApiManager;

    /**
     * Options for the amount picker, rebuilt in place by getPilihanSaldo.
     */
    ArrayList<String> saldo_pilihan = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view_frag_mutasi = inflater.inflate(R.layout.zh_fragment_monit_withdraw, container, false);
        initComponent();
        initToolbar();
        return view_frag_mutasi;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The balance is requested each time the fragment starts, so returning to the screen
        // refreshes it.
        getSaldoMonit();
        DoubleCheckedSecurity.doubleCheckSecurity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(getActivity());
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        textWMA = (TextView) view_frag_mutasi.findViewById(R.id.textWMA);
        monit_plus = (Button) view_frag_mutasi.findViewById(R.id.monit_plus);
        monit_minus = (Button) view_frag_mutasi.findViewById(R.id.monit_minus);
        btn_withdraw_monit = (Button) view_frag_mutasi.findViewById(R.id.btn_withdraw_monit);
        walletView_wdrw = (TextView) view_frag_mutasi.findViewById(R.id.textSM);
        recyclerViewSaldo = (RecyclerView) view_frag_mutasi.findViewById(R.id.recyclerViewSaldo);
        // The horizontal LinearLayoutManager set below replaces this grid manager, so the options
        // scroll sideways.
        recyclerViewSaldo.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerViewSaldo.setHasFixedSize(true);
        recyclerViewSaldo.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSaldo.setLayoutManager(layoutMgr);

        btn_withdraw_monit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A balance below the chosen amount stops here, before any dialog or request.
                if (walletBalance < count) {
                    Toast.makeText(getActivity(), "Saldo Virtual Debit Card kamu tidak mencukupi!\nHarap lakukan isi ulang terlebih dahulu!", Toast.LENGTH_SHORT).show();
                } else {
                    // memilih pengiriman berdasarkan OTP atau PIN Dialog
                    final CommonDialogNotifChooise dialogChooise = new CommonDialogNotifChooise(getActivity(), "Konfirmasi", "Apakah anda yakin ingin menarik saldo Virtual Debit Card?", "Nanti", "Yakin");
                    dialogChooise.show();
                    dialogChooise.setCommonDialogAfterNantiInterface(() -> {
                        dialogChooise.dismiss();
                    });
                    dialogChooise.setCommonDialogAfterLanjutInterface(() -> {
                        dialogChooise.dismiss();
                        // Confirming asks the server whether to verify by OTP or PIN; the chosen
                        // screen reports back through onActivityResult with request code 111.
                        getStatusSystemSettingMonit("otp_reversal_monit", sharedPrefMgr.getNoHp());
                    });
                }
            }
        });

        monit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // There is no upper bound here; only the balance check on the withdraw button
                // limits the amount, e.g. 20000 becomes 30000.
                count += 10000;
                textWMA.setText("Rp " + String.format("%,d", count) + ",-");
                amount = String.valueOf(count);
            }
        });

        monit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 20000 is the floor: from 30000 one tap gives 20000, and a further tap at 20000
                // shows the minimum toast.
                if (count > 20000) {
                    count -= 10000;
                    textWMA.setText("Rp " + String.format("%,d", count) + ",-");
                    amount = String.valueOf(count);
                } else {
                    Toast.makeText(getActivity(), "Withdraw minimal Rp.20.000,- ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getSaldoMonit() {
        cekSaldoMonitApiManager = new CekSaldoMonitApiManager(WithdrawMonitFragment.this);
        cekSaldoMonitApiManager.call();
    }

    public void getPilihanSaldo() {
        // Empties the list in place so the rebuilt adapter below starts from the fixed first
        // option.
        saldo_pilihan.removeAll(saldo_pilihan);
        saldo_pilihan.add(0, String.valueOf(20000));

        int i;
        int bts_saldo = 50000;

        // Adds 50000, 100000 and so on while each step is strictly below the balance; i ends at
        // the next free index.
        for (i = 1; bts_saldo < walletBalance; i++) {
            saldo_pilihan.add(i, String.valueOf(bts_saldo));
            bts_saldo += 50000;
        }

        // The full balance goes last when it is above 20000, e.g. balance 120000 gives [20000,
        // 50000, 100000, 120000], balance 100000 gives [20000, 50000, 100000], and balance 0 gives
        // only [20000].
        if (walletBalance > 20000) {
            saldo_pilihan.add(i, String.valueOf(walletBalance));
        }

        saldoAdapter = new PilihanSaldoMonitAdapter(getActivity(), saldo_pilihan);
        saldoAdapter.setOnItemClickListener(new PilihanSaldoMonitAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, String pilihan_withdraw, int position) {
                // A tap sets count and amount to the option; the option is parsed as an integer,
                // so the list must hold plain digit strings as built above.
                textWMA.setText("Rp " + String.format("%,d", Integer.valueOf(pilihan_withdraw)) + ",-");
                count = Integer.valueOf(pilihan_withdraw);
                amount = String.valueOf(count);
            }
        });
        recyclerViewSaldo.setAdapter(saldoAdapter);
    }

    private void initToolbar() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used for both the OTP and the PIN screen, so either result lands
        // here.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                ipaddress = data.getStringExtra("ipaddress");
                otp = data.getStringExtra("otp");
                pin = data.getStringExtra("pin");
            } catch (Exception E) {
                ipaddress = "";
                otp = "";
                pin = "";
            }
            withdrawMonit();
        }
    }

    private void withdrawMonit() {
        withdrawMonitApiManager = new WithdrawMonitApiManager(WithdrawMonitFragment.this);
        withdrawMonitApiManager.call();
    }

    /**
     * A sys_val of 0 selects the PIN screen. Any other value, a null body, a false status or a
     * failed call selects the OTP screen with template "MONIT_WITHDRAW". Each path dismisses the
     * loading dialog after starting the next activity. No screen opens once the user has left.
     */
    public void getStatusSystemSettingMonit(String nama_modul, String no_hp) {
        // Created before the try so the catch can dismiss it as well.
        Dialog dialog_load = new Dialog(getActivity());
        try {
            Retrofit retrofit = ApiDigiClientNew.buildClient(getActivity());
            CommonAPI commonAPI = retrofit.create(CommonAPI.class);

            // "1" shows the loading dialog; each exit path below passes "0" to dismiss it after
            // starting the next screen.
            initilizeProgressBar(getActivity(), dialog_load, "1");
            // Final copy so the anonymous callback can refer to the dialog.
            final Dialog finalDialog_load = dialog_load;
            Call<ResponseAPI<SystemSetting>> call = commonAPI.getSystemSettingNew(nama_modul);
            call.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // the user has left the screen: no next step to open
                    if (getActivity() == null) return;
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI == null) { // set to default (Otp)
                        // default OTP
                        Intent intenOtp = new Intent(getActivity(), MonitOtpActivity.class);
                        intenOtp.putExtra("no_hp", no_hp);
                        intenOtp.putExtra("nama_template", "MONIT_WITHDRAW");
                        startActivityForResult(intenOtp, 111);
                        initilizeProgressBar(getActivity(), finalDialog_load, "0");
                    } else {
                        if (responseAPI.isStatus()) {
                            SystemSetting system = responseAPI.getContent();
                            int otp_reversal;
                            try {
                                // A non-numeric sys_val becomes -1 and so takes the OTP branch,
                                // e.g. "0" selects PIN while "1" or "x" select OTP.
                                otp_reversal = Integer.parseInt(system.getSys_val());
                            } catch (NumberFormatException e) {
                                otp_reversal = -1;
                            }
                            String code = system.getMessage();
                            if (otp_reversal == 0) {
                                final Intent intentPIN = new Intent(getActivity(), MonitPINActivity.class);
                                intentPIN.putExtra("no_hp", no_hp);
                                startActivityForResult(intentPIN, 111);
                                initilizeProgressBar(getActivity(), finalDialog_load, "0");
                            } else {
                                // default OTP
                                Intent intenOtp = new Intent(getActivity(), MonitOtpActivity.class);
                                intenOtp.putExtra("no_hp", no_hp);
                                intenOtp.putExtra("nama_template", "MONIT_WITHDRAW");
                                startActivityForResult(intenOtp, 111);
                                initilizeProgressBar(getActivity(), finalDialog_load, "0");
                            }
                        } else {
                            // default OTP
                            Intent intenOtp = new Intent(getActivity(), MonitOtpActivity.class);
                            intenOtp.putExtra("no_hp", no_hp);
                            intenOtp.putExtra("nama_template", "MONIT_WITHDRAW");
                            startActivityForResult(intenOtp, 111);
                            initilizeProgressBar(getActivity(), finalDialog_load, "0");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    if (getActivity() == null) return;
                    // default OTP
                    Intent intenOtp = new Intent(getActivity(), MonitOtpActivity.class);
                    intenOtp.putExtra("no_hp", no_hp);
                    intenOtp.putExtra("nama_template", "MONIT_WITHDRAW");
                    startActivityForResult(intenOtp, 111);
                    initilizeProgressBar(getActivity(), finalDialog_load, "0");
                }
            });
        } catch (Exception e) {
            // default OTP
            Intent intenOtp = new Intent(getActivity(), MonitOtpActivity.class);
            // Errors while building the client or enqueueing the call also fall back to the OTP
            // screen.
            intenOtp.putExtra("no_hp", no_hp);
            intenOtp.putExtra("nama_template", "MONIT_WITHDRAW");
            startActivityForResult(intenOtp, 111);
            initilizeProgressBar(getActivity(), dialog_load, "0");
        }
    }

    /**
     * Shows or hides the loading dialog: "1" configures and shows it, and any other string
     * dismisses it.
     */
    public static void initilizeProgressBar(Activity context, Dialog dialog, String param) {
        if ("1".equals(param)) {
            // requestWindowFeature has to run before setContentView, since Android rejects window
            // features once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.z_dialog_loading); // your custom view.
            // Cancelable, so back closes the loading dialog, but the request keeps running and its
            // callback still opens the next screen.
            dialog.setCancelable(true);
            // Copies the current window attributes and stretches them to full screen;
            // ColorDrawable(0) is fully transparent, so only the loading layout is drawn.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
}
