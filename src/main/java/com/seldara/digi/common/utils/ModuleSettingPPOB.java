/*
 * Handles two pre-transaction checks for PPOB screens, each sending a Retrofit request and acting
 * only in its asynchronous callback. cekDeviceTrackPPOB posts the username and device id; an
 * explicit false status wipes locally stored member data on a background task and then restarts
 * the app at StartedPage in a cleared task. The two getStatusModuleSettingPPOB methods show a
 * full-screen loading dialog and fetch a system setting for a module name. They open
 * PPOBPINActivity only when that setting parses to exactly 0 and PPOBOtpActivity in every other
 * case, passing the same five extras, then dismiss the dialog. No fields are shared: each call
 * creates its own Dialog and hands it to the callback, which closes it.
 */
package com.seldara.digi.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.PPOBOtpActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.PPOBPINActivity;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModuleSettingPPOB {

    /**
     * Returns at once, because the outcome arrives only through the enqueued callback. username
     * and device_id go out as the form fields "username" and "login_code". A true status produces
     * no visible action. A missing body, a network failure or an exception while building the
     * request each give the same toast and sound.
     */
    public static void cekDeviceTrackPPOB(final Activity activity, String username,
                                          String device_id, final LayoutInflater layoutInflater) {

        try {
            CommonAPI apiInterface =
                    ApiDigiClientNew
                            .buildClient(activity)
                            .create(CommonAPI.class);

            // Created before the request so that the anonymous callback and its background task
            // can capture it, which is why it is final.
            final MemberRepository memberRepository = new MemberRepository(activity);

            // A multipart/form-data body is used rather than URL-encoded fields; both parts are
            // plain text values.
            MultipartBody.Builder builder =
                    new MultipartBody
                            .Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("username", username)
                            .addFormDataPart("login_code", device_id);
            MultipartBody body = builder.build();

            Call<ResponseAPI<String>> cekDeviceLogin =
                    apiInterface.cekTrackNew(body);

            // enqueue runs the call asynchronously, so everything below happens after this method
            // has returned.
            cekDeviceLogin.enqueue(new Callback<ResponseAPI<String>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<String>> call, @NonNull Response<ResponseAPI<String>>
                        response) {

                    // Retrofit's body() is null when the HTTP status is not successful or no body
                    // was parsed, so a server error is reported as an unstable network rather than
                    // being treated as a logout.
                    ResponseAPI<String> responseAPI = response.body();

                    if(responseAPI == null){

                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", Toast.LENGTH_LONG).show();

                        MediaPlayer mediaPlayer;
                        mediaPlayer= MediaPlayer.create(activity, R.raw.jaringan_tidak_stabil);
                        // The release listener is attached before start so the native player is
                        // freed once the clip ends, even though no reference to it is kept.
                        releaseWhenDone(mediaPlayer);
                        mediaPlayer.start();

                    }else{

                        // Only an explicit false status is treated as a login on another device;
                        // the flow then clears local data and navigates away.
                        if (!responseAPI.isStatus()) {
                            Toast.makeText(activity, "Anda terdeteksi login di Device lain ..!", Toast.LENGTH_SHORT).show();

                            // The member table is cleared inside doInBackground so the database
                            // work stays off the main thread. Navigation sits in onPostExecute so
                            // StartedPage opens only after deletion has finished. The lint
                            // suppression covers the anonymous task holding the activity.
                            @SuppressLint("StaticFieldLeak")
                            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    memberRepository.deleteAllMember();
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    Intent intent = new Intent(activity, StartedPage.class);
                                    // NEW_TASK together with CLEAR_TASK discards the existing
                                    // task, so Back cannot return to screens that assumed a
                                    // logged-in member.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                }
                            };
                            // Runs the task once; each AsyncTask instance can execute only a
                            // single time, so a fresh one is built on every false status.
                            asyncTask.execute();

                        }
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onFailure(@NonNull Call<ResponseAPI<String>> call, @NonNull Throwable t) {

                    // Every exception thrown while showing the toast or playing the sound is
                    // swallowed, so a failure callback cannot crash the activity.
                    try{

                        Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu..!", Toast.LENGTH_LONG).show();
                        MediaPlayer mediaPlayer;
                        mediaPlayer= MediaPlayer.create(activity, R.raw.jaringan_tidak_stabil);
                        releaseWhenDone(mediaPlayer);
                        mediaPlayer.start();

                    }catch (Exception e){

                    }

                }
            });

        } catch (Exception e){

            // This branch is reached when building the client or the request throws synchronously,
            // before anything is enqueued; the user gets the same feedback as for a network
            // failure.
            Toast.makeText(activity,"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu...!", Toast.LENGTH_LONG).show();
            MediaPlayer mediaPlayer;
            mediaPlayer= MediaPlayer.create(activity, R.raw.jaringan_tidak_stabil);
            releaseWhenDone(mediaPlayer);
            mediaPlayer.start();

        }

    }

    /**
     * Registers a completion listener that releases the player when playback ends. Without it,
     * each call would keep a native player alive after its clip.
     */
    private static void releaseWhenDone(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    /**
     * Decides between the PIN and OTP screens from the server setting named by nama_modul. no_hp,
     * nominal, walletid_tujuan, produk and produk_terpilih are not read here; they are only
     * forwarded as intent extras. Every screen is started with request code 111, so results come
     * back to this activity's onActivityResult.
     */
    public static void getStatusModuleSettingPPOB(final Activity activity,String nama_modul,final String no_hp,final String nominal,final String walletid_tujuan,final String produk,final String produk_terpilih) {

        // A single Dialog instance is shared by the show call and by every dismiss call in the
        // callback, so the dialog that is closed is the one that was opened.
        Dialog dialog = new Dialog(activity);

        try {
            CommonAPI apiInterface =
                    ApiDigiClientNew
                            .buildClient(activity)
                            .create(CommonAPI.class);

            new SharedPreferenceManager(activity);

            // "1" shows the loading dialog before the request starts; any other value dismisses
            // it.
            ModuleSettingPPOB.initilizeProgressBar(activity,dialog,"1");
            // A final alias lets the anonymous callback capture the dialog.
            final Dialog finalDialog = dialog;

            Call<ResponseAPI<SystemSetting>> sms_otp =
                    apiInterface.getSystemSettingNew(nama_modul);

            sms_otp.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<SystemSetting>> call, @NonNull Response<ResponseAPI<SystemSetting>>
                        response) {

                    // A missing body, for example after an HTTP error, falls back to OTP instead
                    // of blocking the transaction.
                    ResponseAPI<SystemSetting> responseAPI = response.body();

                    if(responseAPI == null){

                        Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                        mintaOtp.putExtra("no_hp", no_hp);
                        mintaOtp.putExtra("nominal", nominal);
                        mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                        mintaOtp.putExtra("produk", produk);
                        mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                        activity.startActivityForResult(mintaOtp,111);
                        ModuleSettingPPOB.initilizeProgressBar(activity,finalDialog,"0");

                    }else{

                        if (responseAPI.isStatus()) {

                            // Only a true status reaches the setting value; it is the single path
                            // on which PIN can be chosen.
                            SystemSetting data = responseAPI.getContent();
                            String sys_val = data.getSys_val();
                            data.getMessage();

                            // sys_val is expected to be a plain decimal integer string such as "0"
                            // or "3". Only exactly 0 selects PIN. Any other number, negative ones
                            // included, or a value that does not parse, selects OTP.
                            int jumlah_ketikPIN;
                            try {
                                jumlah_ketikPIN = Integer.parseInt(sys_val);
                            } catch (NumberFormatException e) {
                                jumlah_ketikPIN = -1;
                            }

                            if(jumlah_ketikPIN==0){

                                // PIN branch, taken only when the parsed value is 0; it carries
                                // the same extras and request code as the OTP branches.
                                Intent mintaPIN = new Intent(activity, PPOBPINActivity.class);
                                mintaPIN.putExtra("no_hp", no_hp);
                                mintaPIN.putExtra("nominal", nominal);
                                mintaPIN.putExtra("walletid_tujuan", walletid_tujuan);
                                mintaPIN.putExtra("produk", produk);
                                mintaPIN.putExtra("produk_terpilih", produk_terpilih);
                                activity.startActivityForResult(mintaPIN,111);
                                // The dialog is dismissed after startActivityForResult, so it
                                // stays visible until the next screen has been requested.
                                ModuleSettingPPOB.initilizeProgressBar(activity,finalDialog,"0");

                            }else{

                                Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                                mintaOtp.putExtra("no_hp", no_hp);
                                mintaOtp.putExtra("nominal", nominal);
                                mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                                mintaOtp.putExtra("produk", produk);
                                mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                                activity.startActivityForResult(mintaOtp,111);
                                ModuleSettingPPOB.initilizeProgressBar(activity,finalDialog,"0");

                            }

                        } else {

                            // A false status is handled exactly like a missing body and opens OTP.
                            Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                            mintaOtp.putExtra("no_hp", no_hp);
                            mintaOtp.putExtra("nominal", nominal);
                            mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                            mintaOtp.putExtra("produk", produk);
                            mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                            activity.startActivityForResult(mintaOtp,111);
                            ModuleSettingPPOB.initilizeProgressBar(activity,finalDialog,"0");

                        }
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onFailure(@NonNull Call<ResponseAPI<SystemSetting>> call, @NonNull Throwable t) {

                    // A network failure also opens OTP, so all callback outcomes end on a
                    // verification screen with the dialog dismissed.
                    Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                    mintaOtp.putExtra("no_hp", no_hp);
                    mintaOtp.putExtra("nominal", nominal);
                    mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                    mintaOtp.putExtra("produk", produk);
                    mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                    activity.startActivityForResult(mintaOtp,111);
                    ModuleSettingPPOB.initilizeProgressBar(activity,finalDialog,"0");

                }
            });

        } catch (Exception e){

            // Reached if the client or call cannot be built; OTP opens directly with the same
            // extras. finalDialog is declared inside the try block and so cannot be named in this
            // handler.
            Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
            mintaOtp.putExtra("no_hp", no_hp);
            mintaOtp.putExtra("nominal", nominal);
            mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
            mintaOtp.putExtra("produk", produk);
            mintaOtp.putExtra("produk_terpilih", produk_terpilih);
            activity.startActivityForResult(mintaOtp,111);

        }

    }

    /**
     * Makes the same PIN-or-OTP decision as getStatusModuleSettingPPOB. It differs in two ways:
     * every screen starts with request code 112 instead of 111, and the dialog goes through
     * initilizeProgressBarLiknAja.
     */
    public static void getStatusModuleSettingPPOBLinkAja(final Activity activity,String nama_modul,final String no_hp,final String nominal,final String walletid_tujuan,final String produk,final String produk_terpilih) {

        Dialog dialog = new Dialog(activity);

        try {
            CommonAPI apiInterface =
                    ApiDigiClientNew
                            .buildClient(activity)
                            .create(CommonAPI.class);

            new SharedPreferenceManager(activity);

            // Shows the loading dialog before the request is enqueued, matching the "0" dismiss
            // calls in each callback branch.
            ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,dialog,"1");
            final Dialog finalDialog = dialog;

            Call<ResponseAPI<SystemSetting>> sms_otp =
                    apiInterface.getSystemSettingNew(nama_modul);

            sms_otp.enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<SystemSetting>> call, @NonNull Response<ResponseAPI<SystemSetting>>
                        response) {

                    ResponseAPI<SystemSetting> responseAPI = response.body();

                    // A null body again means HTTP failure or an empty response, and it falls back
                    // to OTP.
                    if(responseAPI == null){

                        Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                        mintaOtp.putExtra("no_hp", no_hp);
                        mintaOtp.putExtra("nominal", nominal);
                        mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                        mintaOtp.putExtra("produk", produk);
                        mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                        activity.startActivityForResult(mintaOtp,112);
                        ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,finalDialog,"0");

                    }else{

                        if (responseAPI.isStatus()) {

                            SystemSetting data = responseAPI.getContent();
                            String sys_val = data.getSys_val();
                            data.getMessage();

                            // Uses the same parsing as the other method: "0" selects PIN, and "5",
                            // "-1" or "abc" (mapped to -1) select OTP.
                            int jumlah_ketikPIN;
                            try {
                                jumlah_ketikPIN = Integer.parseInt(sys_val);
                            } catch (NumberFormatException e) {
                                jumlah_ketikPIN = -1;
                            }

                            if(jumlah_ketikPIN==0){

                                Intent mintaPIN = new Intent(activity, PPOBPINActivity.class);
                                mintaPIN.putExtra("no_hp", no_hp);
                                mintaPIN.putExtra("nominal", nominal);
                                mintaPIN.putExtra("walletid_tujuan", walletid_tujuan);
                                mintaPIN.putExtra("produk", produk);
                                mintaPIN.putExtra("produk_terpilih", produk_terpilih);
                                activity.startActivityForResult(mintaPIN,112);
                                ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,finalDialog,"0");

                            }else{

                                Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                                mintaOtp.putExtra("no_hp", no_hp);
                                mintaOtp.putExtra("nominal", nominal);
                                mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                                mintaOtp.putExtra("produk", produk);
                                mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                                activity.startActivityForResult(mintaOtp,112);
                                ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,finalDialog,"0");

                            }

                        } else {

                            // A false status sends the user to OTP with request code 112.
                            Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                            mintaOtp.putExtra("no_hp", no_hp);
                            mintaOtp.putExtra("nominal", nominal);
                            mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                            mintaOtp.putExtra("produk", produk);
                            mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                            activity.startActivityForResult(mintaOtp,112);
                            ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,finalDialog,"0");

                        }
                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onFailure(@NonNull Call<ResponseAPI<SystemSetting>> call, @NonNull Throwable t) {

                    // A network failure opens OTP and closes the dialog, as in the other method.
                    Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
                    mintaOtp.putExtra("no_hp", no_hp);
                    mintaOtp.putExtra("nominal", nominal);
                    mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
                    mintaOtp.putExtra("produk", produk);
                    mintaOtp.putExtra("produk_terpilih", produk_terpilih);
                    activity.startActivityForResult(mintaOtp,112);
                    ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,finalDialog,"0");

                }
            });

        } catch (Exception e){

            Intent mintaOtp = new Intent(activity, PPOBOtpActivity.class);
            mintaOtp.putExtra("no_hp", no_hp);
            mintaOtp.putExtra("nominal", nominal);
            mintaOtp.putExtra("walletid_tujuan", walletid_tujuan);
            mintaOtp.putExtra("produk", produk);
            mintaOtp.putExtra("produk_terpilih", produk_terpilih);
            activity.startActivityForResult(mintaOtp,112);
            // Here the handler dismisses through the local dialog variable, because finalDialog is
            // scoped to the try block.
            ModuleSettingPPOB.initilizeProgressBarLiknAja(activity,dialog,"0");

        }

    }

    /**
     * The string "1" configures and shows dialog_load, and any other value, null included,
     * dismisses it; comparing with "1".equals keeps a null argument from throwing. The show branch
     * calls requestWindowFeature, so it must run on a Dialog whose content has not been set yet,
     * which means once per instance. The context parameter is not read.
     */
    public static void initilizeProgressBar(final Activity context, final Dialog dialog_load, String status_dialog){

        if("1".equals(status_dialog)){

            // Window features must be requested before setContentView; reversing these two lines
            // makes Android throw.
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            // Cancelable lets Back close the overlay; the pending network call is not cancelled
            // and still fires its callback.
            dialog_load.setCancelable(true);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first means only width and height change and the
            // other window settings are kept.
            lp.copyFrom(dialog_load.getWindow().getAttributes());
            // MATCH_PARENT in both dimensions, together with the transparent background below,
            // makes the loading layout cover the whole screen without the default dialog frame.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog_load.getWindow().setAttributes(lp);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();

        }else{

            // Closes the dialog passed in; the callers pass the same instance they showed earlier.
            dialog_load.dismiss();

        }

    }

    /**
     * Behaves the same as initilizeProgressBar, with the same "1" check, layout, sizing and
     * cancelable setting; getStatusModuleSettingPPOBLinkAja calls this one.
     */
    public static void initilizeProgressBarLiknAja(final Activity context, final Dialog dialog_load, String status_dialog){

        if("1".equals(status_dialog)){

            // The no-title feature must again be requested before content is set, so the "1"
            // branch runs once per Dialog.
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_load.setContentView(R.layout.z_dialog_loading);
            dialog_load.setCancelable(true);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Starts from the window's existing attributes and overrides only the size to fill the
            // screen.
            lp.copyFrom(dialog_load.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog_load.getWindow().setAttributes(lp);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_load.show();

        }else{

            // Any status other than "1" ends up here and closes the overlay.
            dialog_load.dismiss();

        }

    }

}
