package com.seldara.digi.member.ui.member_dompet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.CustomCallbackAPI;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.apiManager.ReqAccessTokenSaldoWalletCustomApiManager;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.Wallet;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.InputWallet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First screen of a wallet-to-wallet transfer: the user types the destination wallet id, the
 * app looks it up (GET api-members/members/find/wallet/{walletId}) and, when a member owns it,
 * opens InputWallet for the amount with the extras it reads: "nameID" (the owner's name),
 * "walletID" (the destination wallet id) and "saldoWalet" (the user's balance as shown here,
 * e.g. "Rp. 1.500.000"). The balance comes from ReqAccessTokenSaldoWalletCustomApiManager each
 * time the screen is shown. InputWallet checks the amount, the balance and a transfer to one's own wallet.
 */
public class TransferWalletActivity extends AppCompatActivity {

    private static final String TAG = "TransferWalletActivity";

    public SharedPreferenceManager sharedPrefMgr;
    private TextView mSaldoView;
    private EditText mWalletTujuanView;
    private Button btn_lanjut;

    /** The balance as shown ("Rp. ..."); empty until the wallet info has arrived. */
    private String saldoWallet = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet);
        sharedPrefMgr = new SharedPreferenceManager(getApplicationContext());
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * The balance is read again whenever the screen comes back, e.g. after a transfer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
        showEWalletBalance();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SpannableString s = new SpannableString(getString(R.string.wallet_transfer_title));
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), 0, s.length(), 0);
        getSupportActionBar().setTitle(s);
        toolbar.setTitleMarginStart(20);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        mSaldoView = findViewById(R.id.transfer_saldo_wallet);
        mWalletTujuanView = findViewById(R.id.transfer_wallet_tujuan);
        btn_lanjut = findViewById(R.id.btn_lanjut_transfer);

        mSaldoView.setText("-");
        btn_lanjut.setOnClickListener(view -> attemptTransfer());
    }

    /**
     * Rules, in this order: the destination wallet id is filled in, and the balance is known (it
     * is what InputWallet checks the amount against). Then the destination is looked up.
     */
    private void attemptTransfer() {
        mWalletTujuanView.setError(null);
        // Spaces around the typed id are not part of it.
        String walletTujuan = mWalletTujuanView.getText().toString().trim();

        if ("".equals(walletTujuan)) {
            mWalletTujuanView.setError("Wallet ID tujuan harus diisi !");
            mWalletTujuanView.requestFocus();
            return;
        }

        if ("".equals(saldoWallet)) {
            Toast.makeText(getApplicationContext(), "Saldo Anda belum tersedia, silahkan coba kembali !", Toast.LENGTH_SHORT).show();
            showEWalletBalance();
            return;
        }

        findWalletTujuan(walletTujuan);
    }

    /** A failed lookup leaves the balance as it was. */
    private void showEWalletBalance() {
        new ReqAccessTokenSaldoWalletCustomApiManager(this, "/members/wallet/" + sharedPrefMgr.getWalletId(),
                sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), sharedPrefMgr.getWalletId(),
                new CustomCallbackAPI<Wallet>() {
                    @Override
                    public void onSucess(Wallet wallet) {
                        try {
                            saldoWallet = "Rp. " + Formatter.currencyFormat(wallet.getBalance());
                            mSaldoView.setText(saldoWallet);
                        } catch (NumberFormatException e) {
                            Log.d(TAG, "unreadable balance: " + wallet.getBalance());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.d(TAG, message);
                    }
                }).call();
    }

    /**
     * Looks the destination up by wallet id. The button stays disabled while the lookup runs, so
     * repeated taps send one request. A wallet no member owns is reported on the field.
     */
    private void findWalletTujuan(final String walletTujuan) {
        btn_lanjut.setEnabled(false);
        final ProgressDialog pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("Mencari Wallet ID tujuan...");
        pdLoading.setCancelable(false);
        pdLoading.show();

        try {
            MemberAPI memberAPI = ApiDigiClient.buildClient(getApplicationContext()).create(MemberAPI.class);
            memberAPI.findByWalletId(walletTujuan).enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    pdLoading.dismiss();
                    btn_lanjut.setEnabled(true);
                    ResponseAPI<Member> result = response.body();
                    if (result == null) {
                        Toast.makeText(getApplicationContext(), "Gangguan sistem, Silahkan coba kembali!", Toast.LENGTH_SHORT).show();
                    } else if (result.isStatus() && result.getContent() != null) {
                        openInputWallet(result.getContent(), walletTujuan);
                    } else {
                        String message = result.getMessage();
                        mWalletTujuanView.setError(message != null && !"".equals(message) ? message : "Wallet ID tidak ditemukan !");
                        mWalletTujuanView.requestFocus();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    pdLoading.dismiss();
                    btn_lanjut.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            pdLoading.dismiss();
            btn_lanjut.setEnabled(true);
            Toast.makeText(getApplicationContext(), "Terjadi kesalahan koneksi ke server atau Cek koneksi internet anda..!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The owner's name goes as "nameID" (InputWallet shows it masked); a member without a name
     * goes by its user name. The wallet id is the one the server found, else the typed one.
     */
    private void openInputWallet(Member tujuan, String walletTujuan) {
        String nama = tujuan.getName();
        if (nama == null || "".equals(nama.trim())) {
            nama = tujuan.getUserName() != null ? tujuan.getUserName() : walletTujuan;
        }
        String walletId = tujuan.getWalletId() != null && !"".equals(tujuan.getWalletId().trim())
                ? tujuan.getWalletId().trim() : walletTujuan;

        Intent intent = new Intent(TransferWalletActivity.this, InputWallet.class);
        intent.putExtra("nameID", nama);
        intent.putExtra("walletID", walletId);
        intent.putExtra("saldoWalet", saldoWallet);
        startActivity(intent);
    }

    /**
     * Every menu item, including Up, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
