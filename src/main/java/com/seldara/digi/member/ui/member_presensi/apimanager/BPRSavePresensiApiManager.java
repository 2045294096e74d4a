/*
 * Sends one attendance check-in and hands the saved record back to AbsenceQrPasswordActivity. The
 * request is built from the activity's presenceBundle and the user data in sharedPrefMgr. call()
 * fills the AttendanceBPR held in a field and enqueues it asynchronously. A valid reply goes to
 * doProcessIfCallSuccess, which copies the returned details into the activity's fields and then
 * calls setNotifPresensiSukses. Any other outcome hides progress and shows a toast, so the
 * activity must already hold presenceBundle, sharedPrefMgr and, when a deviation applies,
 * deviationDesc.
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

import android.widget.Toast;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.AttendanceBPR;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BPRSavePresensiApiManager extends BaseManager implements ApiManager {
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    AbsenceQrPasswordActivity activity;
    /**
     * Request object reused across calls; call() overwrites each field it sends before every
     * request.
     */
    AttendanceBPR attendanceBPR;
    int tot_jawab = 0;

    public BPRSavePresensiApiManager(AbsenceQrPasswordActivity activity) {
        super(activity);
        this.activity = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        attendanceAPI = retrofit.create(AttendanceAPI.class);
        this.attendanceBPR = new AttendanceBPR();
    }

    @Override
    public void call() {

        try {
            showProgressBar();

            // The bundle's deviasiPresensi value only acts as a flag: when present, the text
            // actually sent is the activity's deviationDesc; when absent, alasan stays null and
            // deviasi is set to null.
            String alasan = activity.presenceBundle.getString("deviasiPresensi");
            if (alasan != null) {
                alasan = activity.deviationDesc;
            }

            attendanceBPR.setAbsensiId(activity.sharedPrefMgr.getAbsensiId());
            attendanceBPR.setCheckInLocation(activity.presenceBundle.getString("entityName"));
            attendanceBPR.setDeviasi(alasan);
            attendanceBPR.setEntity_id(activity.sharedPrefMgr.getEntityName());
            // Bundle.getDouble and getFloat return 0 for a missing key, so an absent location is
            // sent as "0.0" rather than failing; values travel as text, e.g. -6.2 becomes "-6.2".
            attendanceBPR.setLatitude(String.valueOf(activity.presenceBundle.getDouble("latitude")));
            attendanceBPR.setLongitude(String.valueOf(activity.presenceBundle.getDouble("longitude")));
            attendanceBPR.setRadius(String.valueOf(activity.presenceBundle.getFloat("radius")));
            attendanceBPR.setUser_id(activity.sharedPrefMgr.getEmployeeId());

            Call<ResponseAPI<AttendanceBPR>> call = attendanceAPI.savePresensiBPR(attendanceBPR);
            // enqueue returns at once and the callbacks run later, so the surrounding try/catch
            // covers only building and enqueuing the request, not handling the reply.
            call.enqueue(new Callback<ResponseAPI<AttendanceBPR>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AttendanceBPR>> call, Response<ResponseAPI<AttendanceBPR>> response) {
                    closeProgressBar();
                    ResponseAPI<AttendanceBPR> body = response.body();
                    if (isResponseAPIValid(body)) {
                        doProcessIfCallSuccess(body);
                    } else {
                        // Every non-success path hides progress and shows the same
                        // connection-check toast, even when the server returned a business
                        // message.
                        activity.showProgress(false);
                        if (body != null) {
                            doProcessIfCallReceivedBusinessFailed(body.getMessage());
                            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        } else {
                            doProcessIfCallGetEmptyResponse();
                            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AttendanceBPR>> call, Throwable t) {
                    closeProgressBar();
                    activity.showProgress(false);
                    doProcessIfCallGetException();
                    Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            closeProgressBar();
            activity.showProgress(false);
            Toast.makeText(activity.getApplicationContext(), "Cek koneksi internet anda ..!", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        ResponseAPI<AttendanceBPR> body = responseAPI;
        AttendanceBPR content = body.getContent();
        // Date and time are joined with one space and then converted into the user's stored time
        // zone; content is dereferenced directly, so a valid response must carry it.
        String waktu = content.getTanggal() + " " + content.getWaktu();
        String waktuPresensi = Formatter.formatTimeZone(waktu, activity.sharedPrefMgr.getTimeZone());

        // The verify button is re-enabled with its primary background only after the check-in is
        // saved.
        activity.mVerifyButton.setEnabled(true);
        activity.mVerifyButton.setBackgroundResource(R.drawable.btn_rounded_primary);
        //get data deviasi

        String deviation = content.getDeviasi();
        // Both branches copy the same values, so a null deviation simply leaves alasan_pres null.
        if (deviation != null) {
            activity.nama_pres = activity.sharedPrefMgr.getMemberName();
            activity.nik_pres = activity.sharedPrefMgr.getEmployeeId();
            activity.waktu_pres = waktuPresensi;
            activity.lokasi_pres = content.getCheckInLocation();
            activity.alasan_pres = content.getDeviasi();
        } else {
            activity.nama_pres = activity.sharedPrefMgr.getMemberName();
            activity.nik_pres = activity.sharedPrefMgr.getEmployeeId();
            activity.waktu_pres = waktuPresensi;
            activity.lokasi_pres = content.getCheckInLocation();
            activity.alasan_pres = content.getDeviasi();
        }

        // Called last so the activity's success notice runs after all the fields above are set.
        activity.setNotifPresensiSukses();
    }
}
