/*
 * Finishes phone-number registration: the typed SMS code is paired with the verification id from
 * the launching Intent to form a Firebase phone credential, which is then signed in. After a
 * successful sign-in, the member fields carried in the "bundleMember" extra are sent to the
 * server's register endpoint through Retrofit. On success, the member the server returns is saved
 * to the local repository and shared preferences in a background AsyncTask, and the app moves on
 * to LoginActivity. showProgress wraps each network step, so the button stays disabled while a
 * request runs.
 */
package com.seldara.digi.member.ui.member_registrasi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.APIClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.library.utils.AESCrypt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VerificationPhoneOtpActivity extends AppCompatActivity {
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Verification id from the earlier SMS request, read from the "codeSent" extra;
     * PhoneAuthProvider pairs it with the code the user types.
     */
    String codeSent;
    FirebaseAuth mAuth;
    TextInputEditText mVerifyPhoneOtpView;
    AppCompatButton mVerifyPhoneOtpButton;
    private View mProgressView;
    /**
     * Holds the activity itself so the inner CreateMemberAPITask can build its Retrofit client
     * from it.
     */
    Context context = this;
    /**
     * Registration form values under the keys "nik", "userName", "password", "fullName", "email",
     * "noHp", "simcardId" and "absensiId"; they are copied into a Member when sign-in starts.
     */
    Bundle bundleMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_phone_otp);
        Tools.setSystemBarColor(this, R.color.blue_header_pnmdigi);

        sharedPrefMgr = new SharedPreferenceManager(this);

        //Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        mVerifyPhoneOtpView = findViewById(R.id.sms_otp_inputedit);
        mVerifyPhoneOtpButton = findViewById(R.id.sms_otp_button);
        mProgressView = findViewById(R.id.otp_verification_progress);

        mVerifyPhoneOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only sets an inline error, and no Firebase request is made.
                if (TextUtils.isEmpty(mVerifyPhoneOtpView.getText().toString())) {
                        mVerifyPhoneOtpView.setError("OTP Belum Diisi");
                } else {
                    verifySignInCode();
                }
            }
        });
        // Both extras are read after the listener is attached. A click cannot arrive before
        // onCreate returns, so they are set by the time verifySignInCode runs.
        codeSent = getIntent().getStringExtra("codeSent");
                bundleMember = getIntent().getBundleExtra("bundleMember");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same check also runs in onResume, so at launch it runs twice and then again each
        // time the activity returns to the foreground.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    /**
     * The verify button stays disabled for as long as the spinner is visible, so a second tap
     * cannot start a parallel sign-in or registration.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mVerifyPhoneOtpButton.setEnabled(false);
        }
        else {
            mVerifyPhoneOtpButton.setEnabled(true);
        }
    }

    private void verifySignInCode(){
        String code = mVerifyPhoneOtpView.getText().toString();
        // The credential is only built here; whether the code is right becomes known when Firebase
        // answers in signInWithPhoneAuthCredential.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(codeSent, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The Member is built before sign-in so the completion callback can pass it straight to
        // the server call; it is final so the anonymous listener can capture it.
        final Member member = new Member();

        member.setNik(bundleMember.getString("nik"));
        member.setUserName(bundleMember.getString("userName"));

        try {
            // The password is sent AES-encrypted and trimmed. If encryption throws, the trace is
            // printed and the member continues without a password being set.
            member.setPassword(AESCrypt.encrypt(bundleMember.getString("password")).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        member.setName(bundleMember.getString("fullName"));
        member.setEmail(bundleMember.getString("email"));
        member.setNoHp(bundleMember.getString("noHp"));
        member.setSimcardId(bundleMember.getString("simcardId"));
        member.setAbsensiId(bundleMember.getString("absensiId"));

        showProgress(true);

        // The listener is scoped to the activity, so Firebase drops it if the activity stops
        // before the answer arrives.
        mAuth.signInWithCredential(credential).addOnCompleteListener(VerificationPhoneOtpActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //verification successful, register the member on the server
                    new CreateMemberAPITask(member).doCreate();
                }
                else {
                    // On failure the button is re-enabled. Only an invalid-credential error,
                    // meaning a wrong code, gets a message; other errors end without one.
                    showProgress(false);
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Toast.makeText(getApplicationContext(), "Kode Verifikasi Anda Salah !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows the text in the custom toast_sukses layout, stretched across the top of the screen
     * instead of the default toast position.
     */
    private void toastSuksesNya(String message) {
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        View layout = getLayoutInflater().inflate(R.layout.toast_sukses, null);
        TextView title = layout.findViewById(R.id.title);
        title.setText(message);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Wraps a single server registration call. It is a plain inner class rather than an AsyncTask
     * because Retrofit's enqueue already runs the request off the main thread and delivers the
     * callback back on it.
     */
    private class CreateMemberAPITask {
        private final Member member;
        Retrofit retrofit;
        MemberAPI memberApi;

        CreateMemberAPITask(Member member) {
            this.member = member;
            this.retrofit = APIClient.getClient(context);
            this.memberApi = retrofit.create(MemberAPI.class);
        }

        protected void doCreate() {
            memberApi.registerMember(member).enqueue(new Callback<ResponseAPI<Member>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<Member>> call, @NonNull Response<ResponseAPI<Member>> response) {
                    // The spinner is hidden first and shown again only on the success path, which
                    // keeps the button locked while the local save runs.
                    showProgress(false);
                    ResponseAPI<Member> responseAPI = response.body();
                    if (responseAPI != null) {
                        boolean isSuccess = responseAPI.isStatus();
                        if (isSuccess) {
                            Member returnMember = responseAPI.getContent();
                            showProgress(true);
                            // The member the server returns is what gets stored, not the one built
                            // locally, so values such as wallet id and entity name come from the
                            // server reply.
                            new RegisterDataTask(returnMember).execute();
                        }
                        else {
                            showProgress(false);
                            String msg = responseAPI.getMessage();
                            final AlertDialog alert = new AlertDialog.Builder(VerificationPhoneOtpActivity.this).create();
                            alert.setTitle("Informasi");
                            alert.setMessage(msg);
                            alert.setCancelable(false);
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A rejected registration cannot be dismissed except through
                                    // OK, which opens LoginActivity and closes this screen.
                                    Intent intent = new Intent(VerificationPhoneOtpActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }
                    else {
                        // Retrofit leaves body() null for non-2xx replies as well, so server
                        // errors here are also reported as a connection problem.
                        showProgress(false);
                        Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<Member>> call, @NonNull Throwable t) {
                    showProgress(false);
                    Toast.makeText(getApplicationContext(), "Silahkan periksa koneksi Internet anda ..!!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Saves the registered member in doInBackground, off the UI thread; onPostExecute then runs
     * back on the UI thread to navigate or report the outcome.
     */
    private class RegisterDataTask extends AsyncTask<Void, Void, Long> {
        private Member member;

        RegisterDataTask(Member vMember) {
            this.member = vMember;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            MemberRepository repository = new MemberRepository(VerificationPhoneOtpActivity.this);
            // The stored member is flagged as logged in before it is inserted.
            member.setLogin(true);
            // The id starts at 0. A failed insert or preference write returns null, and
            // onPostExecute then reports the failure instead of going on to login.
            Long memberId = 0L;
            try {
                memberId = repository.createMember(member);

                sharedPrefMgr.setUserName(member.getUserName());
                // Stores the password the server returned, trimmed again.
                sharedPrefMgr.setPassword(member.getPassword().trim());
                sharedPrefMgr.setEmployeeId(member.getNik());
                sharedPrefMgr.setWalletId(member.getWalletId());
                sharedPrefMgr.setEntityName(member.getEntityName());
                sharedPrefMgr.setAbsensiId(member.getAbsensiId());
                sharedPrefMgr.setNoHp(member.getNoHp());
                sharedPrefMgr.setEmail(member.getEmail());

            }
            catch(Exception e) {
                Log.i("D", "Registrasi lokal gagal", e);
                return null;
            }

            return memberId;
        }

        @Override
        protected void onPostExecute(final Long memberid) {
            // Null means the catch ran or createMember itself returned null; any other id,
            // including 0, counts as success and leads to login.
            if (memberid != null) {
                toastSuksesNya("Registrasi sukses, silahkan Login ..!!");
                Intent intent = new Intent(VerificationPhoneOtpActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                showProgress(false);
                Toast.makeText(getApplicationContext(), "Registrasi gagal, silahkan coba lagi ..!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
