/*
 * Checks a module's availability with the backend before opening that module's screen. Each public
 * method picks an endpoint based on whether entityName contains "BPR" and sends the request
 * asynchronously with Retrofit. When the response arrives, a status of 0 opens a maintenance
 * notice. Any other status sets the module's stored icon flag to "1" if it still equals the
 * coming-soon constant, fills the caller's intent with title, url and class_back extras, starts
 * that intent and finishes the calling activity. The first method serves logged-in users: it knows
 * more module names and also forwards the url's token. The second, for users who are not logged
 * in, opens a different maintenance screen.
 */
package com.seldara.digi.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenanceLuarLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stateless holder of static helpers; every call builds its own API client and preference manager,
 * so calls share no state beyond the stored preferences.
 */
public class ModuleSettingWebview {

    /**
     * Returns at once and does all its work in the callback. The caller's intent is filled and
     * started only when the module is available. judul_modul becomes the "title" extra, url is
     * passed through unchanged and also searched for a token, and entityName chooses the endpoint.
     */
    public static void getStatusModuleSetting(Activity activity, Intent intent, Intent intentnya, String nama_modul, String judul_modul, String url, String entityName){
        // A one-slot array lets the anonymous callback write a value through a reference that is
        // effectively final, which plain captured locals do not allow.
        String[] backfromurl = new String[1];
        try {
            CommonAPI api = ApiDigiClientNew.buildClient(activity).create(CommonAPI.class);
            SharedPreferenceManager sharedPreferenceManager= new SharedPreferenceManager(activity);

            Call<ResponseAPI<ModuleSetting>> download;
            // Substring match, so any entity name containing "BPR" goes to the BPR endpoint and
            // every other name goes to the default one. A null entityName throws here and ends in
            // the outer catch.
            if (entityName.contains("BPR")){
                download = api.getModuleSettingBPR(nama_modul);
            } else {
                download = api.getModuleSettingnew(nama_modul);
            }

            // Retrofit on Android delivers these callbacks on the main thread by default, which is
            // why the Toast, startActivity and finish calls can run directly inside them.
            download.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> apiResponse = response.body();
                    // The body is null for unsuccessful HTTP codes or an empty body. Unlike the
                    // other error paths, this one does not finish the activity, so the user stays
                    // on the current screen.
                    if (apiResponse == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();


                    } else if (apiResponse.isStatus()) {
                        ModuleSetting data = apiResponse.getContent();
                        int status = data.getStatus();
                        String message = data.getMessage();

                        // A status of 0 means the module is under maintenance. The notice screen
                        // opens on top, the calling activity stays open, and the target intent is
                        // never started.
                        if (status == 0) {
                            setNotifTransaksiMaintenance(message,activity);

                        } else {
                            // Only the branch whose name matches runs, and it changes the stored
                            // flag only while it equals the coming-soon constant; any other stored
                            // value is left as is. Unknown module names skip straight to
                            // navigation.
                            if ("sepeda_club".equals(nama_modul)) {
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMBersepeda())) {
                                    sharedPreferenceManager.setLogoPNMBersepeda("1");
                                }
                            }else if ("pnm_abas".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMAbas())) {
                                    sharedPreferenceManager.setLogoPNMAbas("1");
                                }
                            }else if ("pnm_futsal".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMFutsal())) {
                                    sharedPreferenceManager.setLogoPNMFutsal("1");
                                }
                            }else if ("pnm_music".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMMusic())) {
                                    sharedPreferenceManager.setLogoPNMMusic("1");
                                }
                            }else if ("mdm".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMDM())) {
                                    sharedPreferenceManager.setLogoMDM("1");
                                }
                            }else if ("pnm_shop".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoDigiMerch())) {
                                    sharedPreferenceManager.setLogoDigiMerch("1");
                                }
                            }else if ("mtm_digi".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMTMDigi())) {
                                    sharedPreferenceManager.setLogoMTMDigi("1");
                                }
                            }else if ("reg_kopkar".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoKopKarPendaftaran())) {
                                    sharedPreferenceManager.setLogoKopkarPendaftaran("1");
                                }
                            }else if ("mbm".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMBM())) {
                                    sharedPreferenceManager.setLogoMBM("1");
                                }
                                // For "mbm" the title is sent a second time under the "qrCode"
                                // extra.
                                String value = judul_modul;
                                intent.putExtra("qrCode", value);
                            }else if ("peduli_lindungi".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPeduliLindungi())) {
                                    sharedPreferenceManager.setLogoPeduliLindung("1");
                                }
                            }else if ("bpjstk".equals(nama_modul)) {
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoBPJSTK())) {
                                    sharedPreferenceManager.setLogoBPJSTK("1");
                                }
                            }else if ("legal_corner".equals(nama_modul)) {
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoLegalCorner())) {
                                    sharedPreferenceManager.setLogoLegalCorner("1");
                                }
                            }else if ("huca".equals(nama_modul)) {
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoHuca())) {
                                    sharedPreferenceManager.setLogoHuca("1");
                                }
                            }
                            String tokens = "";
                            // For example, a url ending in "?token=abc" gives "abc".
                            // getQueryParameter throws on non-hierarchical URIs, and that
                            // exception is swallowed here, which leaves the token empty.
                            try {
                                Uri uri = Uri.parse(url);
                                tokens = uri.getQueryParameter("token");
                            } catch (Exception e) {
                            }
                            // getQueryParameter returns null when the url has no token parameter,
                            // so this keeps the token extra a non-null string.
                            if (tokens == null) {
                                tokens = "";
                            }
                            intent.putExtra("title", judul_modul);
                            // Reads the back-target hint from the intent that opened the calling
                            // activity, not from the intent being launched.
                            final Intent intentget = activity.getIntent();
                            try {
                                // getStringExtra returns null when the extra is missing, so
                                // class_back can be null. "BottomActivity" is used only if this
                                // lookup throws.
                                backfromurl[0] = intentget.getStringExtra("backfromfcm");
                            }catch (Exception e){
                                backfromurl[0] = "BottomActivity";
                            }
                            intent.putExtra("url", url);
                            intent.putExtra("class_back", backfromurl[0]);
                            intent.putExtra("token", tokens);
                            // Starting first and then finishing removes the calling screen from
                            // the back stack, so pressing Back in the module skips it.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    // Network or conversion failures end the same way, with a toast and the
                    // calling activity finished.
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Same flow as getStatusModuleSetting, with three differences: maintenance opens
     * NotifMaintenanceLuarLogin, only the names sepeda_club through mbm update icon flags, and no
     * token extra is added.
     */
    public static void getStatusModuleSettingLuarLogin(Activity activity, Intent intent, Intent intentnya, String nama_modul, String judul_modul, String url, String entityName){
        String[] backfromurl = new String[1];

        try {
            CommonAPI api = ApiDigiClientNew.buildClient(activity).create(CommonAPI.class);
            SharedPreferenceManager sharedPreferenceManager= new SharedPreferenceManager(activity);

            Call<ResponseAPI<ModuleSetting>> download;
            if (entityName.contains("BPR")){
                download = api.getModuleSettingBPR(nama_modul);
            } else {
                download = api.getModuleSettingnew(nama_modul);
            }

            download.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
                    ResponseAPI<ModuleSetting> apiResponse = response.body();
                    // The same null-body case as above: a toast is shown and the current activity
                    // is not finished.
                    if (apiResponse == null) {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();


                    } else if (apiResponse.isStatus()) {
                        ModuleSetting data = apiResponse.getContent();
                        int status = data.getStatus();
                        String message = data.getMessage();

                        // Maintenance routes to the screen for users who are not logged in, and
                        // the calling activity stays open.
                        if (status == 0) {
                            setNotifTransaksiMaintenanceLuarLogin(message,activity);

                        } else {
                            // The first nine module names are checked, the same as the logged-in
                            // method; the other four names are not, so their flags stay unchanged
                            // on this path.
                            if ("sepeda_club".equals(nama_modul)) {
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMBersepeda())) {
                                    sharedPreferenceManager.setLogoPNMBersepeda("1");
                                }
                            }else if ("pnm_abas".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMAbas())) {
                                    sharedPreferenceManager.setLogoPNMAbas("1");
                                }
                            }else if ("pnm_futsal".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMFutsal())) {
                                    sharedPreferenceManager.setLogoPNMFutsal("1");
                                }
                            }else if ("pnm_music".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoPNMMusic())) {
                                    sharedPreferenceManager.setLogoPNMMusic("1");
                                }
                            }else if ("mdm".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMDM())) {
                                    sharedPreferenceManager.setLogoMDM("1");
                                }
                            }else if ("pnm_shop".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoDigiMerch())) {
                                    sharedPreferenceManager.setLogoDigiMerch("1");
                                }
                            }else if ("mtm_digi".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMTMDigi())) {
                                    sharedPreferenceManager.setLogoMTMDigi("1");
                                }
                            }else if ("reg_kopkar".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoKopKarPendaftaran())) {
                                    sharedPreferenceManager.setLogoKopkarPendaftaran("1");
                                }
                            }else if ("mbm".equals(nama_modul)){
                                if (TextUtils.equals(ConstantString.icon_comming_soon, sharedPreferenceManager.getLogoMBM())) {
                                    sharedPreferenceManager.setLogoMBM("1");
                                }
                                String value = judul_modul;
                                intent.putExtra("qrCode", value);
                            }
                            // No token is read from the url here, so the launched screen gets only
                            // title, url, class_back and, for mbm, qrCode.
                            intent.putExtra("title", judul_modul);
                            final Intent intentget = activity.getIntent();
                            try {
                                // As in the logged-in method, this takes null when the extra is
                                // absent; the fallback value applies only if the lookup throws.
                                backfromurl[0] = intentget.getStringExtra("backfromfcm");
                            }catch (Exception e){
                                backfromurl[0] = "BottomActivity";
                            }
                            intent.putExtra("url", url);
                            intent.putExtra("class_back", backfromurl[0]);
                            // Start and then finish, the same as the logged-in path.
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                }
                @Override
                public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
                    // Transport failure: a toast is shown and the calling activity finishes.
                    Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            });
        } catch (Exception e) {
            // Synchronous setup failure is handled the same way as a network failure.
            Toast.makeText(activity.getApplicationContext(), "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Opens the maintenance notice with the server's message in the "message" extra. It does not
     * finish the caller, so returning from the notice lands back on the calling screen.
     */
    private static void setNotifTransaksiMaintenance(String message, Activity activity){
        Intent intent = new Intent(activity, NotifMaintenance.class);
        intent.putExtra("message", message);
        activity.startActivity(intent);
    }

    /**
     * The same as setNotifTransaksiMaintenance, but it targets the notice screen used outside
     * login.
     */
    private static void setNotifTransaksiMaintenanceLuarLogin(String message, Activity activity){
        Intent intent = new Intent(activity, NotifMaintenanceLuarLogin.class);
        intent.putExtra("message", message);
        activity.startActivity(intent);
    }
}
