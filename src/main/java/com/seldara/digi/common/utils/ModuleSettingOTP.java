/*
 * Decides whether the user confirms an action with a PIN or with an OTP by fetching one named
 * system setting from the server, then opens the matching verification screen. Each public method
 * builds a CommonAPI service, enqueues getSystemSettingNew(nama_modul) and does its routing inside
 * the Retrofit callback, so the method returns before any screen opens. isPinSetting turns the
 * setting into a yes/no: only a successful response whose sys_val parses to 0 counts as PIN. Every
 * other outcome falls back to the OTP screen, including a null body, a false status, a network
 * failure or an exception while building the call. initilizeProgressBar shows or dismisses the
 * loading dialog used by the monitoring flow.
 */
package com.seldara.digi.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordPINActivity;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static helpers and no fields; each call creates its own API service and, for the
 * monitoring flow, its own dialog.
 */
public class ModuleSettingOTP {

    /**
     * Routes the reset-password flow after the setting lookup. Every branch, the PIN one included,
     * opens ResetPasswordOtpActivity with no_hp and username and then finishes the calling
     * activity, so pressing back on the OTP screen does not return to the reset form.
     * showProgress(false) is called on every path, after the next screen has been started.
     */
    public static void getStatusModuleSettingResetPassword(final ResetPasswordActivity context,
                                                           String nama_modul,
                                                           String no_hp, String username) {
        try {
            // Built from ApiDigiClientNew, unlike the login flow, which builds its service from
            // ApiDigiClient.
            CommonAPI getProsedurResponse_ = ApiDigiClientNew.buildClient(context).create(CommonAPI.class);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            // enqueue returns at once and the routing below runs later in the callback, so the
            // surrounding try only covers building and enqueuing the call, not the callback code.
            getProsedurResponse_.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    // Retrofit gives a null body for an unsuccessful HTTP status, so an unusable
                    // answer is handled like a failed lookup and goes straight to the OTP screen.
                    if (responseAPI == null) {
                        Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        intent.putExtra("username", username);
                        context.startActivity(intent);
                        context.finish();
                        context.showProgress(false);
                    } else {
                        // When status is false the content is not read at all and the OTP screen
                        // opens.
                        if (responseAPI.isStatus()) {
                            SystemSetting systemSetting = responseAPI.getContent();
                            // A null content or a sys_val that is not a number counts as OTP, like
                            // any value other than 0.
                            boolean pin = isPinSetting(systemSetting);
                            String message = systemSetting != null ? systemSetting.getMessage() : null;
                            // Both branches here start the same activity, so in this flow the
                            // value of pin does not change where the user goes.
                            if (pin) {
                                Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("username", username);
                                context.startActivity(intent);
                                context.finish();
                                context.showProgress(false);
                            } else {
                                Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("username", username);
                                context.startActivity(intent);
                                context.finish();
                                context.showProgress(false);
                            }
                        } else {
                            Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            intent.putExtra("username", username);
                            context.startActivity(intent);
                            context.finish();
                            context.showProgress(false);
                        }
                    }
                }

                // A transport failure such as no connection or a timeout also leads to the OTP
                // screen, so a failed lookup still moves the user on to the next step.
                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    intent.putExtra("username", username);
                    context.startActivity(intent);
                    context.finish();
                    context.showProgress(false);
                }
            });
        } catch (Exception e) {
            // Reached when building the client or enqueuing throws synchronously; the fallback
            // matches the failure callback above.
            Intent intent = new Intent(context, ResetPasswordOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            intent.putExtra("username", username);
            context.startActivity(intent);
            context.finish();
            context.showProgress(false);
        }
    }

    /**
     * Same lookup for the login flow, but a PIN setting opens LoginDenganPINActivity. The calling
     * LoginActivity is not finished, so it stays beneath the next screen on the back stack. The
     * name travels under the extra key nama rather than username.
     */
    public static void getStatusModuleSettingLogin(final LoginActivity context,
                                                   String nama_modul,
                                                   String no_hp, String nama) {
        try {
            CommonAPI getProsedurResponse_ = ApiDigiClient.buildClient(context).create(CommonAPI.class);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            getProsedurResponse_.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI == null) {
                        Intent intent = new Intent(context, LoginOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        intent.putExtra("nama", nama);
                        context.startActivity(intent);
                        context.showProgress(false);
                    } else {
                        if (responseAPI.isStatus()) {
                            SystemSetting systemSetting = responseAPI.getContent();
                            // Example: sys_val "0" gives true and LoginDenganPINActivity; "1", "2"
                            // or a null content give false and LoginOtpActivity.
                            boolean pin = isPinSetting(systemSetting);
                            String message = systemSetting != null ? systemSetting.getMessage() : null;
                            if (pin) {
                                Intent intent = new Intent(context, LoginDenganPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("nama", nama);
                                context.startActivity(intent);
                                context.showProgress(false);
                            } else {
                                Intent intent = new Intent(context, LoginOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("nama", nama);
                                context.startActivity(intent);
                                context.showProgress(false);
                            }
                        } else {
                            Intent intent = new Intent(context, LoginOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            intent.putExtra("nama", nama);
                            context.startActivity(intent);
                            context.showProgress(false);
                        }
                    }
                }

                // Any failure of the lookup defaults to OTP rather than leaving the user on the
                // login screen with the progress indicator running.
                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Intent intent = new Intent(context, LoginOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    intent.putExtra("nama", nama);
                    context.startActivity(intent);
                    context.showProgress(false);
                }
            });
        } catch (Exception e) {
            Intent intent = new Intent(context, LoginOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            intent.putExtra("nama", nama);
            context.startActivity(intent);
            context.showProgress(false);
        }
    }

    /**
     * Fragment variant: it starts screens through the fragment and uses the fragment's dialog
     * field as the loading indicator. That dialog is shown before the call and dismissed on every
     * path that reaches a callback. The new and old passwords travel as extras to the PIN or OTP
     * change screen.
     */
    public static void getStatusModuleSettingChangePassword(final ProfileMenuFragment context,
                                                          String nama_modul,
                                                          String no_hp, String password, String oldPassword) {
        try {
            CommonAPI getProsedurResponse_ = ApiDigiClientNew.buildClient(context.getActivity()).create(CommonAPI.class);
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context.getActivity());
            // Shown before enqueue so it covers the whole wait; the callbacks, not this method,
            // dismiss it.
            context.dialog.show();
            getProsedurResponse_.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    // The answer can arrive after the fragment has been detached. At that point
                    // getActivity() returns null and Fragment.startActivity throws
                    // IllegalStateException, so only the dialog is dismissed and no screen opens.
                    if (!context.isAdded()) {
                        context.dialog.dismiss();
                        return;
                    }
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI == null) {
                        Intent intent = new Intent(context.getActivity(), ChangePasswordOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        intent.putExtra("password", password);
                        intent.putExtra("oldPassword", oldPassword);
                        context.startActivity(intent);
                        context.dialog.dismiss();
                    } else {
                        if (responseAPI.isStatus()) {
                            SystemSetting systemSetting = responseAPI.getContent();
                            // Example: sys_val "00" parses to 0 and opens
                            // ChangePasswordPINActivity; " 0" with a leading space fails to parse
                            // and opens ChangePasswordOtpActivity.
                            boolean pin = isPinSetting(systemSetting);
                            String message = systemSetting != null ? systemSetting.getMessage() : null;
                            if (pin) {
                                Intent intent = new Intent(context.getActivity(), ChangePasswordPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("password", password);
                                intent.putExtra("oldPassword", oldPassword);
                                context.startActivity(intent);
                                context.dialog.dismiss();
                            } else {
                                Intent intent = new Intent(context.getActivity(), ChangePasswordOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                intent.putExtra("password", password);
                                intent.putExtra("oldPassword", oldPassword);
                                context.startActivity(intent);
                                context.dialog.dismiss();
                            }
                        } else {
                            Intent intent = new Intent(context.getActivity(), ChangePasswordOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            intent.putExtra("password", password);
                            intent.putExtra("oldPassword", oldPassword);
                            context.startActivity(intent);
                            context.dialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    // Same detachment check as in onResponse, for the same reason.
                    if (!context.isAdded()) {
                        context.dialog.dismiss();
                        return;
                    }
                    Intent intent = new Intent(context.getActivity(), ChangePasswordOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    intent.putExtra("password", password);
                    intent.putExtra("oldPassword", oldPassword);
                    context.startActivity(intent);
                    context.dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Intent intent = new Intent(context.getActivity(), ChangePasswordOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            intent.putExtra("password", password);
            intent.putExtra("oldPassword", oldPassword);
            context.startActivity(intent);
            context.dialog.dismiss();
        }
    }

    /**
     * Monitoring variant that works with any Activity. It creates its own Dialog, shows it through
     * initilizeProgressBar with "1" and closes it with "0" in each callback branch. The
     * verification screen is started with startActivityForResult and request code 111, so the
     * caller's onActivityResult has to match that code to receive the outcome.
     */
    public static void getStatusSystemSettingMonit(final Activity activity,
                                                   String nama_modul,
                                                   String no_hp) {
        // Created per call and captured by the callback, so the instance that was shown is the
        // same one that gets dismissed.
        final Dialog dialog = new Dialog(activity);
        try {
            CommonAPI getProsedurResponse_ = ApiDigiClientNew.buildClient(activity).create(CommonAPI.class);

            initilizeProgressBar(activity,dialog,"1");
            getProsedurResponse_.getSystemSettingNew(nama_modul).enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> responseAPI = response.body();
                    if (responseAPI == null) {
                        Intent intent = new Intent(activity, MonitOtpActivity.class);
                        intent.putExtra("no_hp", no_hp);
                        // In every callback branch the dialog is dismissed only after the next
                        // screen has been started.
                        activity.startActivityForResult(intent, 111);

                        initilizeProgressBar(activity,dialog,"0");
                    } else {
                        if (responseAPI.isStatus()) {
                            SystemSetting systemSetting = responseAPI.getContent();
                            boolean pin = isPinSetting(systemSetting);
                            String message = systemSetting != null ? systemSetting.getMessage() : null;
                            if (pin) {
                                Intent intent = new Intent(activity, MonitPINActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                activity.startActivityForResult(intent, 111);

                                initilizeProgressBar(activity,dialog,"0");
                            } else {
                                Intent intent = new Intent(activity, MonitOtpActivity.class);
                                intent.putExtra("no_hp", no_hp);
                                activity.startActivityForResult(intent, 111);

                                initilizeProgressBar(activity,dialog,"0");

                            }
                        } else {
                            Intent intent = new Intent(activity, MonitOtpActivity.class);
                            intent.putExtra("no_hp", no_hp);
                            activity.startActivityForResult(intent, 111);

                            initilizeProgressBar(activity,dialog,"0");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {
                    Intent intent = new Intent(activity, MonitOtpActivity.class);
                    intent.putExtra("no_hp", no_hp);
                    activity.startActivityForResult(intent, 111);

                    initilizeProgressBar(activity,dialog,"0");
                }
            });
        } catch (Exception e) {
            // Reached if building the client, showing the dialog or enqueuing throws.
            Intent intent = new Intent(activity, MonitOtpActivity.class);
            intent.putExtra("no_hp", no_hp);
            activity.startActivityForResult(intent, 111);
        }
    }

    /**
     * Shows the loading dialog when status_dialog is "1" and dismisses it for any other value. A
     * null status also dismisses, because equals is called on the literal. Android rejects
     * requestWindowFeature once content has been set, so showing with "1" works only once per
     * Dialog instance; a second "1" on the same dialog throws.
     */
    public static void initilizeProgressBar(Activity context, Dialog dialog_load, String status_dialog) {
        if ("1".equals(status_dialog)){
            // Must run before setContentView on the next line; reversing the two makes Android
            // throw.
            dialog_load.requestWindowFeature(Window.FEATURE_NO_TITLE);  //off title
            dialog_load.setContentView(R.layout.z_dialog_loading);
            dialog_load.setCancelable(true);   //allow the dialog to be cancelled
            // Starts from a copy of the window's current attributes so the other settings are
            // kept, and only width and height are widened to fill the screen.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final WindowManager.LayoutParams before = dialog_load.getWindow().getAttributes();
            params.copyFrom(before);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog_load.getWindow().setAttributes(params);
            dialog_load.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   //make background transparent
            dialog_load.show();
        } else {
            dialog_load.dismiss();
        }
    }

    /**
     * Returns true only for non-null content whose sys_val parses as an int equal to 0.
     * Integer.parseInt throws NumberFormatException both for text such as "abc" or " 0" and for a
     * null sys_val, and that exception becomes false. Examples: "0" and "00" give true, while "1"
     * and "-1" give false.
     */
    private static boolean isPinSetting(SystemSetting systemSetting) {
        try {
            return systemSetting != null && Integer.parseInt(systemSetting.getSys_val()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
