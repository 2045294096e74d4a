/*
 * The form is built only when a user name is stored and no logout was asked; otherwise onCreate
 * returns before setContentView, the view fields stay null, and only the logout's background
 * delete and redirect run. Saving goes through validate, then saveProfile, which sends the whole
 * member record (stored name, password and SIM id) with just the e-mail and phone taken from the
 * fields. The stored e-mail and phone change only after the server reports success, so the
 * no-change check in validate always compares against the last saved values.
 */
package com.seldara.digi.member.ui.member_trash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.common.utils.ValidityChecker;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logged-in member's profile data: name, NIK and username as registered, and the e-mail and
 * phone number, which can be completed or corrected here (PUT api-members/members/updatinginfo,
 * the same update and checks as the profile tab). Opened from the "profile" item of the PPOB and
 * attendance screens' toolbars. AbsenceOTSFindLocActivity opens it with extra command=logout when
 * the session token is gone: the session is then ended and the login screen opened, as it is
 * whenever no member is logged in.
 */
public class FormProfileDataActivity extends AppCompatActivity {

    /**
     * Source of the shown values and of the extra fields sent with the update; logout clears it.
     */
    private SharedPreferenceManager sharedPrefMgr;
    private EditText profileEmail;
    private EditText profilePhone;
    private Button btnSimpan;
    private ProgressBar progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefMgr = new SharedPreferenceManager(this);

        String userName = sharedPrefMgr.getUserName();
        // Either condition alone logs out: for example, command=logout with a user name still
        // stored ends the session anyway.
        if ("logout".equals(getIntent().getStringExtra("command")) || userName == null || userName.isEmpty()) {
            logout();
            // Returning here skips the layout, so no view is looked up or used on this path.
            return;
        }

        setContentView(R.layout.activity_form_profile_data);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Profil");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);

        ((TextView) findViewById(R.id.profile_name)).setText(sharedPrefMgr.getMemberName());
        ((TextView) findViewById(R.id.profile_nik)).setText(sharedPrefMgr.getNik());
        ((TextView) findViewById(R.id.profile_username)).setText(userName);
        profileEmail = findViewById(R.id.profile_email);
        profileEmail.setText(sharedPrefMgr.getEmail());
        profilePhone = findViewById(R.id.profile_phone);
        profilePhone.setText(sharedPrefMgr.getNoHp());
        progressView = findViewById(R.id.profile_progress);
        btnSimpan = findViewById(R.id.btn_simpan_profile);
        btnSimpan.setOnClickListener(v -> {
            if (validate()) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The security check is skipped once the activity is already finishing.
        if (!isFinishing()) {
            DoubleCheckedSecurity.doubleCheckSecurity(this);
        }
    }

    /** Same checks and messages as the profile tab's e-mail / phone change. */
    private boolean validate() {
        String email = profileEmail.getText().toString().trim();
        String phone = profilePhone.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one error shows at a time.
        if (email.isEmpty()) {
            profileEmail.setError("Isikan email baru anda !");
            return false;
        }
        if (!ValidityChecker.isEmailValid(email)) {
            profileEmail.setError("Email tidak valid");
            return false;
        }
        if (phone.isEmpty()) {
            profilePhone.setError("Isikan no HP baru anda !");
            return false;
        }
        // A leading "+" selects Formatter's plus-aware check, any other start the plain one.
        boolean digitsOnly = phone.startsWith("+") ? Formatter.regexFormatsymbolplus(phone) : Formatter.regexFormatsymbol(phone);
        if (!digitsOnly) {
            ToastActivity.toastWarningNya("No Hp hanya berupa angka", this, getLayoutInflater());
            return false;
        }
        if (email.equals(sharedPrefMgr.getEmail()) && phone.equals(sharedPrefMgr.getNoHp())) {
            Toast.makeText(this, "Tidak Ada Perubahan Yang Dilakukan", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveProfile() {
        // The button is disabled while the request runs, and every outcome below (answer, failure,
        // thrown exception) hides the progress again.
        showProgress(true);
        final Member updateMember = new Member();
        updateMember.setUserName(sharedPrefMgr.getUserName());
        // Trimmed the same way as in validate, so the values checked are the values sent.
        updateMember.setEmail(profileEmail.getText().toString().trim());
        updateMember.setNoHp(profilePhone.getText().toString().trim());
        updateMember.setName(sharedPrefMgr.getMemberName());
        updateMember.setPassword(sharedPrefMgr.getPassword());
        updateMember.setSimcardId(sharedPrefMgr.getSimcardId());
        // Anything thrown while building the client or queueing the call lands in the catch; for
        // example a null from buildClient makes create throw a NullPointerException.
        try {
            MemberAPI memberAPI = ApiDigiClient.buildClient(this).create(MemberAPI.class);
            memberAPI.updatingMemberInfo(updateMember).enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
                    showProgress(false);
                    ResponseAPI<Member> result = response.body();
                    // Retrofit leaves the body null for a non-2xx answer or an unreadable body,
                    // and that case is shown as a connection problem.
                    if (result == null) {
                        Toast.makeText(FormProfileDataActivity.this, "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG).show();
                    } else if (result.isStatus()) {
                        // The preferences take the values that were sent, not values from the
                        // response.
                        sharedPrefMgr.setEmail(updateMember.getEmail());
                        sharedPrefMgr.setNoHp(updateMember.getNoHp());
                        ToastActivity.toastSuksesNya("Data profil berhasil diubah", FormProfileDataActivity.this, getLayoutInflater());
                        finish();
                    } else {
                        String message = result.getMessage();
                        // The server's message is shown when present; a null or empty one falls
                        // back to the phone-format warning.
                        ToastActivity.toastWarningNya(message != null && !message.isEmpty() ? message : "Format No Hp Yang Anda Masukkan Salah..!!",
                                FormProfileDataActivity.this, getLayoutInflater());
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
                    showProgress(false);
                    Toast.makeText(FormProfileDataActivity.this, "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            showProgress(false);
            Toast.makeText(this, "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_LONG).show();
        }
    }

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        btnSimpan.setEnabled(!show);
    }

    /** Ends the session (token, stored member, preferences) and opens the login screen. */
    @SuppressLint("StaticFieldLeak")
    private void logout() {
        TokenManager tokenManager = new TokenManager(this);
        // Client info and token are cleared at once, before the background delete starts.
        tokenManager.saveClientInfo(null, null);
        tokenManager.saveToken(null);
        final MemberRepository memberRepository = new MemberRepository(getApplicationContext());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Room refuses queries on the main thread, so the member rows are deleted on the
                // AsyncTask's worker thread.
                memberRepository.deleteAllMember();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Preferences are cleared only after the delete finishes; the flags then start
                // login as a new task on a cleared stack, so Back cannot return to a screen of the
                // ended session.
                sharedPrefMgr.clear();
                Intent intent = new Intent(FormProfileDataActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow only closes this screen, back to whichever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
