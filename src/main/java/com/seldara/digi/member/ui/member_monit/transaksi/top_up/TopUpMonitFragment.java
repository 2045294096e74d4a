/*
 * Lets the user top up the Virtual Debit Card from their Digi wallet balance. onCreateView
 * inflates the view, wires the buttons and starts the minimum-amount lookup. onStart fetches the
 * wallet balance into walletBalance, which in turn builds the horizontal list of quick-pick
 * amounts. The chosen amount lives in count, as an int, and in amount, as a string, and every
 * plus, minus or pick updates both. Confirming checks the balance, asks the server whether the
 * "otp_topup_monit" step uses a PIN or an OTP, and opens that screen with request code 111.
 * onActivityResult then stores ipaddress, otp and pin and starts the top-up through
 * TopUpMonitApiManager, which is handed this fragment itself.
 */
package com.seldara.digi.member.ui.member_monit.transaksi.top_up;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.CommonDialogNotifChooise;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.adapter.PilihanSaldoMonitAdapter;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.top_up.apiManager.GetSystemSettingMonitAmountApiManager;
import com.seldara.digi.member.ui.member_monit.transaksi.top_up.apiManager.TopUpMonitApiManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopUpMonitFragment extends Fragment {
    private Button monit_plus, monit_minus, btn_topup_monit;
    public TextView textISA;
    public TextView walletView;
    View view_frag_mutasi;
    /**
     * Starts at 20000 to match the defaults of amount and sys_val; count is the value compared and
     * stepped, and amount is its string copy.
     */
    public int count = 20000;
    public String ipaddress = "";
    /**
     * sys_val is the minimum top-up: the minus button will not step at or below it, and its toast
     * quotes it.
     */
    public String pin = "", otp = "", amount = "20000", sys_val = "20000";
    /**
     * Stays 0 until the balance response arrives, so a confirm tapped before then always gets the
     * insufficient-balance toast, because count starts at 20000.
     */
    public int walletBalance = 0;

    ArrayList<String> saldo_pilihan = new ArrayList<>();
    RecyclerView recyclerViewSaldo;
    PilihanSaldoMonitAdapter saldoAdapter;
    public SharedPreferenceManager sharedPrefMgr;
    TopUpMonitApiManager topUpMonitApiManager;
    GetSystemSettingMonitAmountApiManager systemSettingMonitAmountApiManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view_frag_mutasi = inflater.inflate(R.layout.zh_fragment_monit_topup, container, false);
        sharedPrefMgr = new SharedPreferenceManager(getActivity());
        initToolbar();
        initComponent();
        return view_frag_mutasi;
    }

    @Override
    public void onStart() {
        super.onStart();
        getEWalletBalance();
        DoubleCheckedSecurity.doubleCheckSecurity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(getActivity());
    }

    private void initComponent() {
        textISA = view_frag_mutasi.findViewById(R.id.textISA);
        monit_plus = view_frag_mutasi.findViewById(R.id.monit_plus);
        monit_minus = view_frag_mutasi.findViewById(R.id.monit_minus);
        btn_topup_monit = view_frag_mutasi.findViewById(R.id.btn_topup_monit);
        walletView = view_frag_mutasi.findViewById(R.id.textSDKTM);
        recyclerViewSaldo = view_frag_mutasi.findViewById(R.id.recyclerViewSaldo);
        // The grid manager set here is replaced a few lines below by a horizontal
        // LinearLayoutManager, and only the last manager set takes effect.
        recyclerViewSaldo.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerViewSaldo.setHasFixedSize(true);
        recyclerViewSaldo.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSaldo.setLayoutManager(linearLayoutManager);
        // Starts the minimum-amount lookup once per view creation; the balance, by contrast,
        // reloads on every onStart.
        topupAmountMonit();

        btn_topup_monit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A balance equal to the amount is allowed. With a balance of 15000 and count at
                // 20000, the toast shows and no dialog opens.
                if (walletBalance < count) {
                    Toast.makeText(getActivity(), "Saldo Digi kamu tidak mencukupi!\nHarap lakukan isi ulang terlebih dahulu!", Toast.LENGTH_SHORT).show();
                } else {
                    final CommonDialogNotifChooise commonDialogNotifChooise = new CommonDialogNotifChooise(getActivity(), "Konfirmasi", "Apakah anda yakin ingin top up saldo Virtual Debit Card?", "Nanti", "Yakin");
                    commonDialogNotifChooise.show();
                    commonDialogNotifChooise.setCommonDialogAfterNantiInterface(() -> commonDialogNotifChooise.dismiss());
                    commonDialogNotifChooise.setCommonDialogAfterLanjutInterface(() -> {
                        commonDialogNotifChooise.dismiss();
                        // Only the "Yakin" choice moves on, and it does so by asking which
                        // verification screen to open for the "otp_topup_monit" module and this
                        // phone number.
                        getStatusSystemSettingMonit("otp_topup_monit", sharedPrefMgr.getNoHp());
                    });
                }
            }
        });

        monit_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values under 10000 jump straight to 10000, and anything else rises by 10000, so
                // 20000 becomes 30000. There is no upper cap here; the balance check on confirm
                // handles an amount that is too high.
                if (count < 10000) {
                    count = 10000;
                } else {
                    count += 10000;
                }
                textISA.setText("Rp " + String.format("%,d", Integer.valueOf(count)) + ",-");
                amount = String.valueOf(count);
            }
        });

        monit_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only while count is above sys_val. With sys_val 20000, 30000 drops to
                // 20000, and a further tap only shows the minimum toast. The count == 10000 branch
                // can only be reached when sys_val is below 10000: with sys_val 5000, 10000 drops
                // to 5000.
                if (count > Integer.valueOf(sys_val)) {
                    if (count == 10000) {
                        count = Integer.valueOf(sys_val);
                    } else {
                        count -= 10000;
                    }
                    textISA.setText("Rp " + String.format("%,d", Integer.valueOf(count)) + ",-");
                    amount = String.valueOf(count);
                } else {
                    Toast.makeText(getActivity(), "Top Up minimal Rp. " + Formatter.currencyFormat(sys_val) + ",- ", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void getPilihanSaldo() {
        // Removing the list from itself empties it, so each balance fetch rebuilds the choices
        // from scratch instead of adding to them.
        saldo_pilihan.removeAll(saldo_pilihan);

        // Choices: 20.000, then steps of 50.000 below the balance, then the full balance
        saldo_pilihan.add(0, String.valueOf(20000));
        // i is both the insert position and the current list size. A balance of 120000 gives
        // 20000, 50000, 100000, 120000. A balance of 50000 gives 20000, 50000. A balance of 10000
        // leaves only 20000, which the confirm check then rejects.
        int i = 1;
        for (int saldo = 50000; saldo < walletBalance; saldo += 50000, i++) {
            saldo_pilihan.add(i, String.valueOf(saldo));
        }

        if (walletBalance > 20000) {
            saldo_pilihan.add(i, String.valueOf(walletBalance));
        }

        // A new adapter is built on every rebuild, so the click listener below always points at
        // the current list.
        saldoAdapter = new PilihanSaldoMonitAdapter(getActivity(), saldo_pilihan);
        saldoAdapter.setOnItemClickListener(new PilihanSaldoMonitAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String pilihan_topup, int position) {
                textISA.setText("Rp " + String.format("%,d", Integer.valueOf(pilihan_topup)) + ",-");
                count = Integer.valueOf(pilihan_topup);
                amount = String.valueOf(count);
            }
        });
        recyclerViewSaldo.setAdapter(saldoAdapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 comes from both MonitPINActivity and MonitOtpActivity. If data is null,
        // the first getStringExtra throws and all three values fall back to "", but the top-up
        // call still runs on RESULT_OK.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ipaddress = data.getStringExtra("ipaddress");
                    otp = data.getStringExtra("otp");
                    pin = data.getStringExtra("pin");
                } catch (Exception e) {
                    ipaddress = "";
                    otp = "";
                    pin = "";
                }
                topupMonit();
            }
        }
    }

    private void initToolbar() {
    }

    /**
     * Builds a new manager for each call, passing this fragment to it.
     */
    private void topupMonit() {
        topUpMonitApiManager = new TopUpMonitApiManager(TopUpMonitFragment.this);
        topUpMonitApiManager.call();
    }

    private void topupAmountMonit() {
        systemSettingMonitAmountApiManager = new GetSystemSettingMonitAmountApiManager(TopUpMonitFragment.this);
        systemSettingMonitAmountApiManager.call();
    }

    private void getEWalletBalance() {
        // Each fetch gets its own loading dialog, and every branch below dismisses it. Because the
        // fetch runs in onStart, the balance also refreshes when the user returns from the PIN or
        // OTP screen.
        final Dialog dialog = new Dialog(getActivity());
        try {
            initilizeProgressBar(getActivity(), dialog, "1");
            Call<ResponseAPI<Wallet>> callbackGet = ApiDigiClient.buildClient(getActivity()).create(MemberAPI.class).getWalletInfo(sharedPrefMgr.getWalletId());
            Log.d("WALLET", sharedPrefMgr.getWalletId());
            callbackGet.enqueue(new Callback<ResponseAPI<Wallet>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Wallet>> call, Response<ResponseAPI<Wallet>> response) {
                    ResponseAPI responseAPI = response.body();
                    if (responseAPI != null) {
                        if (responseAPI.isStatus()) {
                            walletView.setText("Rp. " + Formatter.currencyFormat(((Wallet) responseAPI.getContent()).getBalance()));
                            String str_balance = ((Wallet) responseAPI.getContent()).getBalance();
                            walletBalance = Integer.parseInt(str_balance);
                            // The choices can only be built once walletBalance is known, so this
                            // happens inside the success branch and before the loader closes.
                            getPilihanSaldo();
                            initilizeProgressBar(getActivity(), dialog, "0");
                        } else {
                            Toast.makeText(dialog.getContext(), responseAPI.getMessage(), Toast.LENGTH_SHORT).show();
                            initilizeProgressBar(getActivity(), dialog, "0");
                        }
                    } else {
                        Toast.makeText(dialog.getContext(), "Gagal Menampilkan Saldo.", Toast.LENGTH_SHORT).show();
                        initilizeProgressBar(getActivity(), dialog, "0");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Wallet>> call, Throwable t) {
                    Log.d("LOG", String.valueOf(t.getMessage()));
                    Toast.makeText(dialog.getContext(), "Gagal Menampilkan Saldo.", Toast.LENGTH_SHORT).show();
                    initilizeProgressBar(getActivity(), dialog, "0");
                }
            });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Gagal Menampilkan Saldo.", Toast.LENGTH_SHORT).show();
            initilizeProgressBar(getActivity(), dialog, "0");
        }
    }

    /**
     * Only a successful response whose sys_val parses to 0 leads to MonitPINActivity. A null body,
     * false status, failure or exception all lead to MonitOtpActivity with template "MONIT_TOPUP".
     * Both return through request code 111. Neither opens once the user has left the screen.
     */
    public void getStatusSystemSettingMonit(final String nama_modul, final String no_hp) {
        final Dialog dialog = new Dialog(getActivity());
        try {
            // The settings query uses ApiDigiClientNew, while the balance fetch uses
            // ApiDigiClient.
            CommonAPI apiService = ApiDigiClientNew.buildClient(getActivity()).create(CommonAPI.class);
            initilizeProgressBar(getActivity(), dialog, "1");
            Call<ResponseAPI<SystemSetting>> limitRequestCall = apiService.getSystemSettingNew(nama_modul);
            limitRequestCall.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // the user has left the screen: no next step to open
                    if (getActivity() == null) return;
                    ResponseAPI<SystemSetting> responseApi = response.body();
                    if (responseApi != null) {
                        if (responseApi.isStatus()) {
                            SystemSetting systemSettingResp = responseApi.getContent();
                            // A non-numeric sys_val counts as any value other than 0.
                            int flagOpen;
                            try {
                                flagOpen = Integer.parseInt(systemSettingResp.getSys_val());
                            } catch (NumberFormatException e) {
                                flagOpen = -1;
                            }
                            systemSettingResp.getMessage();
                            if (flagOpen == 0) {
                                Intent intent1 = new Intent(getActivity(), MonitPINActivity.class);
                                intent1.putExtra("no_hp", no_hp);
                                startActivityForResult(intent1, 111);
                                // The loader closes only after the next screen has been started,
                                // so it covers the gap before that screen appears.
                                initilizeProgressBar(getActivity(), dialog, "0");
                            } else {
                                Intent intent1 = new Intent(getActivity(), MonitOtpActivity.class);
                                intent1.putExtra("no_hp", no_hp);
                                intent1.putExtra("nama_template", "MONIT_TOPUP");
                                startActivityForResult(intent1, 111);
                                initilizeProgressBar(getActivity(), dialog, "0");
                            }
                        } else {
                            Intent intent1 = new Intent(getActivity(), MonitOtpActivity.class);
                            intent1.putExtra("no_hp", no_hp);
                            intent1.putExtra("nama_template", "MONIT_TOPUP");
                            startActivityForResult(intent1, 111);
                            initilizeProgressBar(getActivity(), dialog, "0");
                        }
                    } else {
                        Intent intent1 = new Intent(getActivity(), MonitOtpActivity.class);
                        intent1.putExtra("no_hp", no_hp);
                        intent1.putExtra("nama_template", "MONIT_TOPUP");
                        startActivityForResult(intent1, 111);
                        initilizeProgressBar(getActivity(), dialog, "0");
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    // Same guard as in onResponse: once the fragment is detached, getActivity is
                    // null and no screen can be started.
                    if (getActivity() == null) return;
                    Intent intent1 = new Intent(getActivity(), MonitOtpActivity.class);
                    intent1.putExtra("no_hp", no_hp);
                    intent1.putExtra("nama_template", "MONIT_TOPUP");
                    startActivityForResult(intent1, 111);
                    initilizeProgressBar(getActivity(), dialog, "0");
                }
            });
        } catch (Exception e) {
            // This catch runs synchronously inside the tap handler, while the fragment is still
            // attached, so it needs no getActivity guard.
            Intent intent1 = new Intent(getActivity(), MonitOtpActivity.class);
            intent1.putExtra("no_hp", no_hp);
            intent1.putExtra("nama_template", "MONIT_TOPUP");
            startActivityForResult(intent1, 111);
            initilizeProgressBar(getActivity(), dialog, "0");
        }
    }

    /**
     * The value "1" builds and shows a full-screen loader with a transparent background, and any
     * other string dismisses it. requestWindowFeature has to come before setContentView, and the
     * platform rejects it once content is set, so each Dialog can be shown this way only once.
     * Every caller here creates a fresh Dialog for that reason. Setting it cancelable lets the
     * back button close the loader, though the pending callback still runs.
     */
    public static void initilizeProgressBar(Activity context, Dialog dialog, String data) {
        if ("1".equals(data)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.z_dialog_loading);
            dialog.setCancelable(true);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }


}
