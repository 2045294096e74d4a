package com.seldara.digi.member.ui.member_2fe;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreference2fe;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.adapter.List2feAdapter;
import com.seldara.digi.member.model.SessionData2fe;

import org.apache.commons.codec.binary.Base32;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * The 2FA authenticator ("more_2fa" in the More Menu). The user adds an account by name and
 * Base32 secret key; each account shows its current six-digit time-based code
 * (Formatter.generateTOTPMain: HMAC-SHA1, 30-second steps), a copy button and a countdown to the
 * next code. Accounts are kept in SharedPreference2fe; tapping an account's delete view removes
 * it after confirmation. When the countdown runs out (List2feAdapter's OnTimerFinishListener)
 * every code is computed again for the new period.
 */
public class Main2FE extends AppCompatActivity implements List2feAdapter.OnTimerFinishListener {

    /** Length of one code's validity, in ms. */
    public static final long PERIOD_MS = 30_000L;
    private static final String INVALID_OTP = "------";

    RecyclerView recyclerView;
    LinearLayout show_data;
    LinearLayout not_data;
    EditText input_nama;
    EditText input_token;
    Button btn_tambah;

    SharedPreference2fe sharedPreference2fe;
    List2feAdapter mAdapter;
    private final ArrayList<SessionData2fe> sessions = new ArrayList<>();
    /** The 30-second step whose codes are on screen; -1 before the first refresh. */
    private long shownPeriod = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2fe);
        initToolbar();
        initComponent();
    }

    @Override
    public void onStart() {
        super.onStart();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
        // Time has passed while the screen was away, so the codes are always computed again.
        refreshCodes();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimers();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.hub_title_2fe));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    private void initComponent() {
        sharedPreference2fe = new SharedPreference2fe(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        show_data = findViewById(R.id.show_data);
        not_data = findViewById(R.id.not_data);
        input_nama = findViewById(R.id.input_nama_2fe);
        input_token = findViewById(R.id.input_token_2fe);
        btn_tambah = findViewById(R.id.btn_tambah_2fe);

        btn_tambah.setOnClickListener(v -> addSession());
    }

    /** Checks the form and stores a new account. */
    private void addSession() {
        String nama = input_nama.getText().toString().trim();
        String secret = input_token.getText().toString().trim();

        if (TextUtils.isEmpty(nama)) {
            input_nama.setError("Nama akun harus diisi !");
            input_nama.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            input_token.setError("Kode rahasia harus diisi !");
            input_token.requestFocus();
            return;
        }
        String key = normalizeSecret(secret);
        Base32 base32 = new Base32();
        if (!base32.isInAlphabet(key) || base32.decode(key).length == 0) {
            input_token.setError("Kode rahasia tidak valid !");
            input_token.requestFocus();
            return;
        }

        long now = System.currentTimeMillis();
        SessionData2fe session = new SessionData2fe(UUID.randomUUID().toString(), nama, key, generateOtp(key), now);
        sharedPreference2fe.addNewData(session);

        input_nama.setText("");
        input_token.setText("");
        Toast.makeText(this, "Akun berhasil ditambahkan !", Toast.LENGTH_SHORT).show();
        refreshCodes();
    }

    /**
     * Computes every stored account's code for the current step, saves them, and shows them with
     * a countdown that ends at the step's end.
     */
    void refreshCodes() {
        long now = System.currentTimeMillis();
        ArrayList<SessionData2fe> stored = sharedPreference2fe.getDataArray();
        for (SessionData2fe s : stored) {
            s.setOtp(generateOtp(s.getToken()));
            s.setTime(now);
        }
        sharedPreference2fe.saveDataArray(stored);

        sessions.clear();
        sessions.addAll(stored);
        shownPeriod = now / PERIOD_MS;
        int untilNext = (int) (PERIOD_MS - (now % PERIOD_MS));

        stopTimers();
        mAdapter = new List2feAdapter(this, sessions, this, untilNext);
        mAdapter.setOnItemClickListener((view, obj, position) -> confirmDelete(obj));
        recyclerView.setAdapter(mAdapter);

        if (sessions.isEmpty()) {
            not_data.setVisibility(View.VISIBLE);
            show_data.setVisibility(View.GONE);
        } else {
            not_data.setVisibility(View.GONE);
            show_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every row's countdown ends together; the first one to report refreshes all codes and the
     * others find the step already shown.
     */
    @Override
    public void onTimerFinished(String id, String nama, String token, Long timenya) {
        if (System.currentTimeMillis() / PERIOD_MS != shownPeriod) {
            refreshCodes();
        }
    }

    /** Stops the countdowns of the rows on screen, so replaced rows stop reporting. */
    private void stopTimers() {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof List2feAdapter.OriginalViewHolder) {
                List2feAdapter.OriginalViewHolder row = (List2feAdapter.OriginalViewHolder) holder;
                if (row.countDownTimer != null) {
                    row.countDownTimer.cancel();
                }
            }
        }
    }

    private void confirmDelete(final SessionData2fe session) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.zr_dialog_delete2fe);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View lanjutPin = dialog.findViewById(R.id.bt_lanjut_pin);
        if (lanjutPin != null) {
            lanjutPin.setVisibility(View.GONE);
        }
        TextView pesan = dialog.findViewById(R.id.txt_value_pesan);
        pesan.setText("Hapus akun " + session.getNama() + " dari daftar 2FA ?");

        dialog.findViewById(R.id.btn_tutup).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.bt_delete_data).setOnClickListener(v -> {
            dialog.dismiss();
            sharedPreference2fe.removeDataById(session.getId());
            Toast.makeText(Main2FE.this, "Akun berhasil dihapus !", Toast.LENGTH_SHORT).show();
            refreshCodes();
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Upper case, without spaces, dashes or '=' padding. */
    public static String normalizeSecret(String secret) {
        return secret.replace(" ", "").replace("-", "").replace("=", "").toUpperCase(Locale.ROOT);
    }

    /** The current six-digit code of a Base32 key, or "------" when the key cannot be read. */
    static String generateOtp(String base32Secret) {
        try {
            return Formatter.generateTOTPMain(normalizeSecret(base32Secret));
        } catch (Exception e) {
            return INVALID_OTP;
        }
    }
}
