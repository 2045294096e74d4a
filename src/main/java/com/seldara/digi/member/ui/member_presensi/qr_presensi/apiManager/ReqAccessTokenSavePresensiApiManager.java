/*
 * Submits a QR attendance check-in in two chained network calls and, after a successful check-in,
 * starts periodic location tracking. call() first asks MemberAPI for an access token using the
 * scanned URL plus the user name and SIM card id from preferences. doProcessIfCallSuccess then
 * passes the returned police token to the inner savePresensiApiManager, which builds a
 * token-bearing client and posts the stored Attendance. A successful check-in fills the activity's
 * result fields through attendanceLocationTask. If no tracking is running, doTracking fetches the
 * employee's tracking config and schedules either repeating alarms or a periodic job, each with a
 * finishing alarm. Failures surface through the activity: most hide its progress and show a toast,
 * and the check-in and tracking steps re-enable the verify button.
 */
package com.seldara.digi.member.ui.member_presensi.qr_presensi.apiManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.api.TrackerAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.EmployeeTrackingConf;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerAlarm;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerFinisher;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerJobService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenSavePresensiApiManager extends BaseManager implements ApiManager {

    /**
     * Shared with the inner manager and the tracking methods, which update its views, preferences
     * and timer directly.
     */
    AbsenceQrPasswordActivity activity;
    /**
     * Application context, used only to build the tracker API client in doTracking.
     */
    Context context;
    Retrofit retrofit;
    MemberAPI memberAPI;
    String url;
    /**
     * Attendance body sent by the check-in call, and also the source of the check-in location
     * shown after success.
     */
    Attendance attendance;

    public ReqAccessTokenSavePresensiApiManager(AbsenceQrPasswordActivity activity, String url, Attendance attendance) {
        super(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // No token is known yet, so this client comes from ApiDigiClientPoliceHelper.getClient()
        // rather than from the token-based buildClient used for the check-in.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
        this.attendance = attendance;
    }

    @Override
    public void call() {
        try {
            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(activity.sharedPrefMgr.getUserName());
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            // The request runs asynchronously; only a non-null body with a true status continues
            // to the check-in, and every other outcome hides progress and shows a toast.
            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    ResponseAPI<AccessToken> respon = response.body();
                    // A null body also covers non-2xx responses, since Retrofit leaves body() null
                    // for them.
                    if (respon == null) {
                        activity.showProgress(false);
                        Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                    } else if (!respon.isStatus()) {
                        activity.showProgress(false);
                        // The server's message is shown when present; a null or empty one falls
                        // back to the network-instability text.
                        if (respon.getMessage() != null && !"".equals(respon.getMessage())) {
                            String message = respon.getMessage();
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        doProcessIfCallSuccess(respon);
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    activity.showProgress(false);
                    Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or enqueuing the request land here; the activity is
            // checked before its views are touched.
            if (activity != null) {
                activity.showProgress(false);
                Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI respon) {
        // Only a non-null token payload leads on; the police access token it carries is fixed into
        // the check-in client.
        AccessToken result = (AccessToken) respon.getContent();
        if (result != null) {
            new savePresensiApiManager(activity, result.getPolice_access_token(), attendance).call();

        } else {
            activity.showProgress(false);
            Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the check-in once the token is known; the token is set on its Retrofit client at
     * construction, so each token needs a new instance.
     */
    private class savePresensiApiManager extends BaseManager implements ApiManager {

        Context context_login;
        AbsenceQrPasswordActivity activity_login;
        SharedPreferenceManager sharedPrefMgr;
        Attendance attendance_login;
        Retrofit retrofit_login;
        AttendanceAPI attendanceAPI;
        String encryptedPass = null;

        public savePresensiApiManager(AbsenceQrPasswordActivity activity, String token_police, Attendance attendance) {
            super(activity);
            this.activity_login = activity;
            this.context_login = activity.getApplicationContext();
            retrofit_login = ApiDigiClientPolice.buildClient(context_login, token_police);
            attendanceAPI = retrofit_login.create(AttendanceAPI.class);
            this.sharedPrefMgr = new SharedPreferenceManager(activity);
            this.attendance_login = attendance;
        }

        @Override
        public void call() {
            try {
                // Sends the outer manager's attendance field as the request body.
                attendanceAPI.checkInV3(attendance).enqueue(new Callback<ResponseAPI<Attendance>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Attendance>> call, Response<ResponseAPI<Attendance>> response) {
                        ResponseAPI<Attendance> responseApi = response.body();


                        // Any response, successful or not, stops the password countdown before the
                        // result is handled.
                        if (activity_login.countDownTimer != null) {
                            activity_login.countDownTimer.cancel();
                        }

                        if (responseApi != null) {
                            if (responseApi.isStatus()) {
                                Attendance result = responseApi.getContent();
                                String message = null;
                                // Only these two response codes pass the server message on; for
                                // any other code, message stays null.
                                if ("CHECK-IN-NULL".equals(responseApi.getResponseCode()) || "CHECK-IN-MORE".equals(responseApi.getResponseCode())) {
                                    message = responseApi.getMessage();
                                }

                                attendanceLocationTask(result, message);
                                // Tracking starts only when the preference says none is running,
                                // so repeated check-ins do not schedule it again.
                                if (!sharedPrefMgr.isTrackingInProgress()) {
                                    doTracking();
                                }

                            } else {
                                // A rejected check-in re-enables and recolours the verify button
                                // so the user can try again.
                                activity_login.showProgress(false);
                                Toast.makeText(activity_login, responseApi.getMessage(), Toast.LENGTH_SHORT).show();
                                activity_login.mProgressView.setVisibility(View.GONE);
                                activity_login.mVerifyButton.setEnabled(true);
                                activity_login.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                            }
                        } else {
                            activity_login.showProgress(false);
                            Toast.makeText(activity_login, "Cek koneksi internet anda ..! Kode : CKPR", Toast.LENGTH_SHORT).show();
                            activity_login.mVerifyButton.setEnabled(true);
                            activity_login.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAPI<Attendance>> call, Throwable t) {
                        activity_login.showProgress(false);
                        AbsenceQrPasswordActivity.initilizeProgressBar(activity_login, dialog, "0");
                        if (activity_login.countDownTimer != null) {
                            activity_login.countDownTimer.cancel();
                        }
                        Toast.makeText(activity_login, "Cek koneksi internet anda ..! Kode : CKPF", Toast.LENGTH_SHORT).show();
                        activity_login.mProgressView.setVisibility(View.GONE);
                        activity_login.mVerifyButton.setEnabled(true);
                        activity_login.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                    }
                });
            } catch (Exception e) {
                // Mirrors onFailure for errors thrown while enqueuing the check-in.
                if (activity_login != null) {
                    activity_login.showProgress(false);
                    if (activity_login.countDownTimer != null) {
                        activity_login.countDownTimer.cancel();
                    }
                    Toast.makeText(activity_login, "Cek koneksi internet anda ..! Kode : CKPF", Toast.LENGTH_SHORT).show();
                    activity_login.mProgressView.setVisibility(View.GONE);
                    activity_login.mVerifyButton.setEnabled(true);
                    activity_login.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            }
        }
    }

    /**
     * Fetches this employee's tracking settings with the plain ApiDigiClient, stores them in
     * preferences and hands off to doTrackingProcess; a response with no body or a false status
     * changes nothing.
     */
    private void doTracking() {
        TrackerAPI trackerAPI = ApiDigiClient.buildClient(context).create(TrackerAPI.class);
        try {
            trackerAPI.getEmployeeTrackingConf(activity.sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<EmployeeTrackingConf>>() {
                @Override
                public void onResponse(Call<ResponseAPI<EmployeeTrackingConf>> call, Response<ResponseAPI<EmployeeTrackingConf>> response) {
                    ResponseAPI<EmployeeTrackingConf> responesAPI = response.body();
                    if (responesAPI != null && responesAPI.isStatus()) {
                        EmployeeTrackingConf result = response.body().getContent();
                        activity.sharedPrefMgr.setIsThisEmployeeNeedToTrack(true);
                        activity.sharedPrefMgr.setRepeatingTimeForTracking(result.getRepeatingTime());
                        // Hours until tracking stops; the value is saved and also passed straight
                        // on, so doTrackingProcess does not read it back from preferences.
                        int finishingTrackTime = result.getDeltaFinishingTimeInHour();
                        activity.sharedPrefMgr.setFinishingTrackInHour(finishingTrackTime);
                        doTrackingProcess(finishingTrackTime);
                    }
                }


                @Override
                public void onFailure(Call<ResponseAPI<EmployeeTrackingConf>> call, Throwable t) {
                    activity.mVerifyButton.setEnabled(true);
                    activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
                }
            });
        } catch (Exception e) {
            // Only errors thrown while building or enqueuing the call reach here; this path also
            // shows the password area again.
            Toast.makeText(activity, "Periksa Kembali Koneksi Internet Anda..! Kode : PKTE", Toast.LENGTH_SHORT).show();
            activity.mProgressView.setVisibility(View.GONE);
            activity.mVerifyButton.setEnabled(true);
            activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
            activity.lin_password.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both preferences are checked again here, so a call made when tracking is not needed or is
     * already running does nothing.
     */
    private void doTrackingProcess(int finishingTimeTrackInHour) {
        if (activity.sharedPrefMgr.isThisEmployeeNeedToTrack() && !activity.sharedPrefMgr.isTrackingInProgress()) {
            try {
                // Intervals below the job scheduler's 15 minute minimum use the alarm manager
                int repeatMin = activity.sharedPrefMgr.getRepeatingTimeForTracking();
                if (repeatMin < 15) {
                    runTrackerAlarmManager(activity.sharedPrefMgr.getRepeatingTimeForTracking(), finishingTimeTrackInHour);
                } else {
                    // At exactly 15 minutes the job path is used, which matches JobScheduler's
                    // minimum period.
                    runTrackingJobService(activity.sharedPrefMgr.getRepeatingTimeForTracking(), finishingTimeTrackInHour);
                }
            } catch (Exception e) {
                activity.mVerifyButton.setEnabled(true);
                activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
            }

        }
    }

    /**
     * Schedules a periodic job and a one-shot finishing alarm, then re-enables the verify button
     * and marks tracking as running.
     */
    private void runTrackingJobService(int repeatingTimeTrack, int finishingTimeTrack) {
        ComponentName componentName = new ComponentName(activity, TrackerJobService.class);
        // The fixed job id 123 means a later schedule replaces the earlier job with this id
        // instead of adding another; a 20-minute repeat gives a period of 20 * 60 * 1000 =
        // 1,200,000 ms.
        JobInfo info = new JobInfo.Builder(123, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setPeriodic(repeatingTimeTrack * 60 * 1000)
                .build();

        // Below API 21 no job is scheduled, but the finisher alarm is still set and the
        // in-progress flag is still raised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(info);
        }

        // TrackerFinisher is called after the given number of hours; for example, 8 hours gives
        // now + 8 * 60 * 60 * 1000 = 28,800,000 ms, and RTC_WAKEUP fires on wall-clock time and
        // wakes the device.
        Intent alarmIntent = new Intent(activity, TrackerFinisher.class);
        PendingIntent pending = PendingIntent.getBroadcast(activity, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + finishingTimeTrack * 60 * 60 * 1000, pending);

        activity.mVerifyButton.setEnabled(true);
        activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
        // The flag is set last, after both schedules, so an exception above leaves it false and
        // doTrackingProcess's catch re-enables the button.
        activity.sharedPrefMgr.setTrackingInProgress(true);
    }

    /**
     * Used for intervals under 15 minutes: a repeating broadcast to TrackerAlarm plus a one-shot
     * TrackerFinisher broadcast.
     */
    private void runTrackerAlarmManager(int repeatingTimeTrack, int finishingTimeTrack) {
        Intent alarmIntent = new Intent(activity, TrackerAlarm.class);
        alarmIntent.putExtra("mydata", "contoh");
        PendingIntent pending = PendingIntent.getBroadcast(activity, 0, alarmIntent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The first firing is one minute from now, then every repeatingTimeTrack minutes; for
        // example, 5 gives an interval of 300,000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1 * 60 * 1000, repeatingTimeTrack * 60 * 1000, pending);

        Intent alarmIntent2 = new Intent(activity, TrackerFinisher.class);
        // The finisher receives the repeating alarm's PendingIntent under "tracker_intent"; both
        // use request code 0 but target different receivers, so they are distinct PendingIntents.
        alarmIntent2.putExtra("tracker_intent", pending);
        PendingIntent pending2 = PendingIntent.getBroadcast(activity, 0, alarmIntent2, 0);
        AlarmManager am2 = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Fires after finishingTimeTrack hours, computed in int milliseconds as in
        // runTrackingJobService.
        am2.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + finishingTimeTrack * 60 * 60 * 1000, pending2);

        activity.mVerifyButton.setEnabled(true);
        activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
        activity.sharedPrefMgr.setTrackingInProgress(true);
    }

    /**
     * Copies check-in details into the activity's display fields, then always triggers the success
     * notification, even when attendance is null and no field is set.
     */
    public void attendanceLocationTask(Attendance attendance, String additional_message) {
        String deviation = attendance != null ? attendance.getAttendanceDeviation() : null;

        if (attendance != null && attendance.getCheckInTime() != null) {
            String checkInTime = attendance.getCheckInTimeStr();
            // The last two characters of the check-in string are dropped before it is converted to
            // the user's stored time zone, so the string must hold at least two characters.
            checkInTime = Formatter.formatTimeZone(checkInTime.substring(0, checkInTime.length() - 2), activity.sharedPrefMgr.getTimeZone());

            if (deviation != null) {
                activity.nama_pres = activity.sharedPrefMgr.getMemberName();
                activity.nik_pres = activity.sharedPrefMgr.getEmployeeId();
                activity.waktu_pres = checkInTime;
                // The location comes from the attendance that was sent, not from the server's
                // reply; the time and deviation come from the response, and the name and employee
                // id come from preferences.
                activity.lokasi_pres = this.attendance.getCheckInLocation();
                activity.alasan_pres = deviation;
            } else {
                activity.nama_pres = activity.sharedPrefMgr.getMemberName();
                activity.nik_pres = activity.sharedPrefMgr.getEmployeeId();
                activity.waktu_pres = checkInTime;
                activity.lokasi_pres = this.attendance.getCheckInLocation();
                activity.alasan_pres = deviation;
            }
        }

        activity.setNotifPresensiSukses();
    }
}
