/*
 * Checks that this device is still the one logged in for the stored username, then opens the
 * screen or web page named in the launch extras. The title, screen and url extras are kept in
 * fields and passed to cekLoginCode. That method posts the username and a device identifier from
 * getDeviceIMEI as a multipart form to cekTrackNew. A null body, a failure or an exception sends
 * the user to BottomActivity. A false status wipes the local member data and preferences, then
 * opens StartedPage. A true status hands off to fcmHandler, which starts the target after a 3100
 * ms delay.
 */
package com.seldara.digi.member.ui.member_dashboard.bottomnav;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.ui.CommonDialogPermission;
import com.seldara.digi.common.ui.CommonDialogPermissionDua;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.DoubleCheckedSecurity;
import com.seldara.digi.fcm_services.helpers.ScreenRoutingHelper;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CekDeviceIdFCMActivity extends BaseActivity {

    private ImageView not_found;
    /**
     * Runtime permission that getDeviceIMEI checks before it reads the SIM serial; without it the
     * serial read is skipped or fails and the Android ID is used instead.
     */
    private static final String WANT_PERMISSION_PHONE = Manifest.permission.READ_PHONE_STATE;
    private MemberRepository memberRepository;
    /**
     * Filled from the launch extras in initComponent. They may be null when the intent has extras
     * but lacks a key, because Bundle.getString returns null for a missing key.
     */
    private String title_target, screen_target, url_target;
    /**
     * Static, so every instance of this activity shares one manager. initComponent recreates it
     * before cekLoginCode reads the username, and the logout task replaces it again before
     * clearing.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    /**
     * Request code passed to ActivityCompat.requestPermissions for the phone-state request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);
        not_found = findViewById(R.id.not_found);
        // The network check starts at once, so the loading layout set above stays on screen until
        // one of the redirects runs.
        initComponent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        DoubleCheckedSecurity.doubleCheckSecurity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK replaces the whole task with BottomActivity. Back
        // therefore never returns to whatever screen launched this one.
        Intent a = new Intent(CekDeviceIdFCMActivity.this, BottomActivity.class);
        a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(a);
        finish();
    }

    private void initComponent() {
        sharedPrefMgr = new SharedPreferenceManager(CekDeviceIdFCMActivity.this);
        ButterKnife.bind(CekDeviceIdFCMActivity.this);

        // getExtras returns null for an intent with no extras, so getString throws. The catch then
        // sets all three targets to empty, which makes fcmHandler route by an empty screen name.
        try {
            Bundle extras = getIntent().getExtras();
            title_target = extras.getString("title");
            screen_target = extras.getString("screen");
            url_target = extras.getString("url");
        } catch (Exception e) {
            title_target = "";
            screen_target = "";
            url_target = "";
        }

        cekLoginCode(title_target,screen_target,url_target);
    }

    private void cekLoginCode(String title,String screen,String url) {
        try {
            // Any exception while building the client or the form body falls to the outer catch,
            // which shows the network toast and goes to BottomActivity.
            CommonAPI webService = ApiDigiClientNew.buildClient(CekDeviceIdFCMActivity.this).create(CommonAPI.class);

            // getDeviceIMEI runs synchronously while the body is built. A permission dialog it
            // opens does not delay the request, which is sent with whatever identifier was
            // available at that moment.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username",sharedPrefMgr.getUserName())
                    .addFormDataPart("login_code",getDeviceIMEI())
                    .build();

            Call<ResponseAPI<String>> responseAPICall = webService.cekTrackNew(requestBody);
            responseAPICall.enqueue(new Callback<ResponseAPI<String>>() {
                @Override
                public void onResponse(Call<ResponseAPI<String>> call, Response<ResponseAPI<String>> response) {
                    // Retrofit returns a null body for a non-2xx HTTP response, so an error status
                    // from the server takes this same network-problem path.
                    ResponseAPI<String> res = response.body();

                    if (res == null) {
                        Toast.makeText(getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        Intent a = new Intent(CekDeviceIdFCMActivity.this, BottomActivity.class);
                        a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(a);
                        finish();
                        return;
                    }

                    // A false status means the server did not accept this login code for the
                    // username.
                    if (!res.isStatus()) {
                        Toast.makeText(getApplicationContext(), "Anda terdeteksi login di Device lain ..!",
                                Toast.LENGTH_SHORT).show();

                        // Deleting the members and clearing preferences run off the main thread in
                        // doInBackground. onPostExecute runs only after both finish, so
                        // StartedPage never opens with stale data. Its CLEAR_TASK flag also
                        // removes this activity from the task.
                        new AsyncTask<Void, Void, Void>(){

                            @Override
                            protected Void doInBackground(Void... voids) {
                                memberRepository = new MemberRepository(CekDeviceIdFCMActivity.this);
                                memberRepository.deleteAllMember();
                                sharedPrefMgr = new SharedPreferenceManager(CekDeviceIdFCMActivity.this);
                                sharedPrefMgr.clear();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                Intent intent2 = new Intent(CekDeviceIdFCMActivity.this, StartedPage.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent2);
                            }
                        }.execute();
                    } else {
                        // On success the original extras are forwarded unchanged; fcmHandler does
                        // its own null handling.
                        fcmHandler(title,screen,url);

                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<String>> call, Throwable t) {
                    // Both branches navigate the same way, so a failure while showing the toast
                    // still leaves this screen.
                    try {
                        Toast.makeText(getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        Intent a = new Intent(CekDeviceIdFCMActivity.this, BottomActivity.class);
                        a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(a);
                        finish();
                    } catch (Exception x) {
                        Intent a = new Intent(CekDeviceIdFCMActivity.this, BottomActivity.class);
                        a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(a);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
            Intent a = new Intent(CekDeviceIdFCMActivity.this, BottomActivity.class);
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(a);
            finish();
        }

    }

    /**
     * Returns the SIM serial with every 'f' and 'F' removed, or the Android ID when no serial is
     * readable. For example, a serial of 12f3F4 becomes 1234.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            // When the permission is missing, this shows the explanation dialog and returns at
            // once without waiting for the user. The serial read below then runs without the
            // permission.
            if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {

                CommonDialogPermissionDua commonDialog = new CommonDialogPermissionDua(CekDeviceIdFCMActivity.this,
                        "Untuk Security Single Device Login, Izinkan PNM Digi Untuk Mengakses Telepon Pada Perangkat Anda.",
                        R.drawable.ze_ic_telepon);
                commonDialog.show();
                commonDialog.setCommonDialogAfterNantiInterface(() -> commonDialog.dismiss());
                commonDialog.setCommonDialogAfterLanjutInterface(() -> {
                    commonDialog.dismiss();
                    // On API 30 and above, a still-missing permission sends the user to this app's
                    // system settings page. Below 30, it asks through the standard runtime
                    // permission request instead.
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (ActivityCompat.checkSelfPermission(this, WANT_PERMISSION_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            CommonDialogPermission commonDialogPermission = new CommonDialogPermission(CekDeviceIdFCMActivity.this,
                                    "Silahkan Periksa Perizinan Aplikasi Anda. Kami Membutuhkan Perizinan Ke Akses Telepon.");
                            commonDialogPermission.show();
                            commonDialogPermission.setCommonDialogAfterOkInterface(() -> {
                                commonDialogPermission.dismiss();
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            });
                            // Exits only the "continue" callback, not getDeviceIMEI, which has
                            // already returned by the time the user taps.
                            return;
                        }
                    } else {
                        requestPermission(WANT_PERMISSION_PHONE);
                    }
                });
            }

            if (null != tm) {
                try {
                    // getSimSerialNumber throws a SecurityException when the permission is
                    // missing. The empty catch swallows it and leaves the identifier null, so the
                    // Android ID fallback below is used.
                    deviceUniqueIdentifier = tm.getSimSerialNumber();
                } catch (Exception e) {
                }
            }
        }

        // Without a SIM serial, fall back to the unmodified Android ID
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            return Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // The lowercase pass runs first, then the uppercase pass, so both cases of the letter are
        // stripped from the serial.
        String hasil = deviceUniqueIdentifier.replace("f", "");
        String haisl = hasil.replace("F", "");
        return haisl;
    }

    private void fcmHandler(String title,String screen, String url) {
        // The Handler binds to the calling thread's looper. Here that is the main thread, because
        // Retrofit on Android delivers onResponse there, so the delayed startActivity runs on the
        // UI thread.
        Handler handler = new Handler();

        try {
            Intent targetIntent;

            // Each target is turned from null into an empty string, so the equals call below
            // cannot throw.
            if (title == null || title.equals("")) {
                title = "";
            }
            if (screen == null || screen.equals("")) {
                screen = "";
            }
            if (url == null || url.equals("")) {
                url = "";
            }

            // An empty url routes by screen name and marks the intent with backfromfcm. Any
            // non-empty url opens PKMEventUrlActivity with the title and url, and sets class_back
            // to BottomActivityUrl.
            if (url.equals("")) {
                targetIntent = ScreenRoutingHelper.getIntent(getApplicationContext(), screen);
                targetIntent.putExtra("backfromfcm", "backfromfcm");
            } else {
                targetIntent = new Intent(getApplicationContext(), PKMEventUrlActivity.class);
                targetIntent.putExtra("title", title);
                targetIntent.putExtra("url", url);
                targetIntent.putExtra("class_back", "BottomActivityUrl");
            }


            // targetIntent is assigned exactly once in either branch, so the Runnable may capture
            // it. The target is started and this activity finished after 3100 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(targetIntent);
                    finish();
                }
            }, 3100L);

        } catch (Exception e) {

            // Reached if building the target throws, for example when
            // ScreenRoutingHelper.getIntent returns null and putExtra is called on it.
            // BottomActivity then opens after the same 3100 ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), BottomActivity.class));
                    finish();
                }
            }, 3100L);

        }
    }

    /**
     * The toast appears only when the system reports that a rationale should be shown. The
     * permission is requested in either case.
     */
    private void requestPermission(String permission){

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }
}
