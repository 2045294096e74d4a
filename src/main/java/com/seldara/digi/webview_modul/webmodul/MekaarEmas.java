/*
 * Opens a web page for a user after getting a one-time access, with two routes in the code.
 * onCreate shows a loading layout and calls initComponent, which sends users whose entity name is
 * "BPR" to a notice screen and starts a ReqAccessTokenUrlWebviewApiManager token request for
 * everyone else, aimed at PKMEventUrlActivity. The second route is getUrlMekaarEmas: it fetches
 * the "url_mekaar_emas" system setting into the static fields, then getStatusModuleMekaarEmas
 * turns the stored credentials into an encrypted token and appends it to that URL.
 * getStatusModuleMekaarEmas reads urlEmas, so the settings callback must fill it first.
 */
package com.seldara.digi.webview_modul.webmodul;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.ui.BaseActivity;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.ModuleSettingWebview;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.webmodul.apiManager.ReqAccessTokenUrlWebviewApiManager;
import com.seldara.library.utils.AESCrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MekaarEmas extends BaseActivity {
    private static int MODULE_STATUS;
    String backfromurl;
    Intent intentnya;
    /**
     * Static, so it outlives any one instance; it starts empty, and if getStatusModuleMekaarEmas
     * runs before the settings callback sets it, the URL begins with "?token=" and has no host.
     */
    private static String urlEmas = "";
    private ImageView not_found;
    /**
     * Static and replaced on every onCreate; initComponent and getStatusModuleMekaarEmas both read
     * it, so onCreate must have run first.
     */
    private static SharedPreferenceManager sharedPrefMgr;
    private static int MODULE_STATUS8;
    private static Dialog dialogue;
    private static String MS8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        not_found = (ImageView) findViewById(R.id.not_found);
        // Must be created before initComponent, which reads the entity name from it straight away.
        sharedPrefMgr = new SharedPreferenceManager(MekaarEmas.this);
        initComponent();
    }

    private void initComponent() {
        Formatter.firebaseLog(MekaarEmas.this, "TAB.EMAS", "HALAMAN");

        // An exact, case-sensitive match on the stored entity name picks the notice branch; any
        // other value goes on to the token request.
        if (sharedPrefMgr.getEntityName().equals("BPR")) {
            // The notice opens on top of this loading screen, and this branch sends no token
            // request.
            setNotifTransaksiMaintenance("Saat ini Tabungan Emas hanya " +
                    "tersedia untuk karyawan PNM.");

        } else {
            Intent intent = new Intent(this, PKMEventUrlActivity.class);
            intentnya = getIntent();

            // The last two arguments fill the slots where PKMEvent passes latitude and longitude,
            // so empty strings send no location. "mekaar_emas_v2" is the module key and
            // "url_mekaar_emas_v2" is the URL setting key.
            ReqAccessTokenUrlWebviewApiManager reqDataTokenUrlWebviewApi = new ReqAccessTokenUrlWebviewApiManager(MekaarEmas.this, "/webview/request_token", "url_mekaar_emas_v2",
                    sharedPrefMgr.getUserName(), sharedPrefMgr.getSimcardId(), intent, intentnya,"Tabungan Emas",sharedPrefMgr.getEntityName(),
                    "mekaar_emas_v2","", "");
            reqDataTokenUrlWebviewApi.call();

        }
    }

    public void getUrlMekaarEmas(){
        try {
            ApiDigiClientNew.buildClient(MekaarEmas.this).create(CommonAPI.class).getSystemSettingNew("url_mekaar_emas")
                    .enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                        @Override
                        public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                            // Retrofit gives a null body when the HTTP status is not successful,
                            // and that lands in the outer else branch.
                            ResponseAPI<SystemSetting> resp = response.body();
                            if (resp != null) {
                                if (resp.isStatus()) {
                                    SystemSetting systemSetting = resp.getContent();
                                    if (systemSetting != null) {
                                        // The status and URL are stored before
                                        // getStatusModuleMekaarEmas is called, because that method
                                        // reads urlEmas when it builds the link.
                                        MODULE_STATUS8 = systemSetting.getStatus();
                                        urlEmas = systemSetting.getSys_val();
                                        getStatusModuleMekaarEmas();
                                    } else {
                                        // Every unusable outcome (no content, false status, null
                                        // body, transport failure, a thrown exception) shows the
                                        // same toast and closes the activity.
                                        Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                                "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                            "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                        "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                                    "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }catch (Exception e){
            // Catches exceptions thrown synchronously while the client is built or the call is
            // enqueued, as opposed to errors that arrive later through onFailure.
            Toast.makeText(getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. " +
                    "Cek kembali jaringan kamu.!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the final link from the stored urlEmas and a token made from the username and the
     * decrypted password, then passes it on with the module key "mekaar_emas".
     */
    public void getStatusModuleMekaarEmas(){

        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intentnya = getIntent();

        String username = sharedPrefMgr.getUserName();
        String pass = "";

        try {
            // If decryption throws, pass stays empty, so the token text becomes the username
            // followed by "|".
            pass = AESCrypt.decrypt(sharedPrefMgr.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two fields joined by "|": user "ani" with password "x1" gives "ani|x1".
        String requestText = username + "|" + pass ;
        String encryptedString = null;
        try {
            encryptedString = AESCrypt.encrypt(requestText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes any line breaks in the encrypted text so the token fits in a single query value.
        encryptedString = encryptedString.replace("\n", "");

        String url = "";
        try {
            // URLEncoder escapes the characters that would break a query string, for example
            // "ab+c=" becomes "ab%2Bc%3D".
            url = urlEmas + "?token=" + URLEncoder.encode(encryptedString.toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ModuleSettingWebview.getStatusModuleSetting(this,intent,intentnya,"mekaar_emas",
                "Tabungan Emas", url,sharedPrefMgr.getEntityName());
    }

    /**
     * Opens NotifMaintenance and passes the text under the extra key "message".
     */
    private void setNotifTransaksiMaintenance(String pesan) {
        Intent intent = new Intent(MekaarEmas.this, NotifMaintenance.class);
        intent.putExtra("message", pesan);
        startActivity(intent);
    }

}
