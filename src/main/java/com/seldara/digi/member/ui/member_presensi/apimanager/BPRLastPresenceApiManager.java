/*
 * Loads the employee's attendance history and fills the home screen's arrival (tgl_last_absen) and
 * departure (tgl_last_absen_pulang) labels with today's first and last check-in times as HH:mm:ss.
 * The same two values are saved through SharedPreferenceTimerApi, together with the current time
 * in dd-MM-yyyy HH:mm:ss as the moment of the fetch. Only the first history record is examined,
 * and only if its date equals today. Its detail times are sorted into arrival or departure by
 * hour, with 13 as the dividing line. Every path, including failures, empty data and parse errors,
 * writes both labels and all three preference slots, with "belum ada data" filling any slot that
 * has no time.
 */
package com.seldara.digi.member.ui.member_presensi.apimanager;

import android.text.format.DateFormat;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceDetail;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BPRLastPresenceApiManager extends BaseManager implements ApiManager {
    HomeFragment fragment;
    Retrofit retrofit;
    AttendanceAPI attendanceAPI;
    SharedPreferenceTimerApi preferenceTimerApi;

    public BPRLastPresenceApiManager(HomeFragment fragment) {
        // The fragment must be attached, since its activity supplies the context for the base
        // manager, the client and the preferences.
        super(fragment.getActivity());
        this.fragment = fragment;
        retrofit = ApiDigiClient.buildClient(fragment.getActivity());
        attendanceAPI = retrofit.create(AttendanceAPI.class);
        preferenceTimerApi = new SharedPreferenceTimerApi(fragment.getActivity());
    }

    @Override
    public void call() {

        try
        {
            showProgressBar();
            // The history is requested by the employee id from the fragment's sharedPrefMgr.
            attendanceAPI.getAttendanceHistoryBPR(fragment.sharedPrefMgr.getEmployeeId()).enqueue(new Callback<ResponseAPI<List<Attendance>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<Attendance>>> call, Response<ResponseAPI<List<Attendance>>> response) {
                    closeProgressBar();
                    ResponseAPI<List<Attendance>> responseAPI = response.body();
                    if (isResponseAPIValid(responseAPI)) {
                        doProcessIfCallSuccess(responseAPI);
                    } else {
                        // A business failure, an empty body and, below, a network failure or an
                        // enqueue exception all end in the same state: both labels and both stored
                        // slots say "belum ada data", and the timer slot records the current time.
                        if (responseAPI != null) {
                            fragment.tgl_last_absen.setText("belum ada data");
                            fragment.tgl_last_absen_pulang.setText("belum ada data");


                            //save Preference
                            final String format = "dd-MM-yyyy HH:mm:ss";
                            // The timer slot holds when the data was last refreshed, not the time
                            // of a check-in; for example, it might read 05-03-2024 08:15:42.
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            Date chDate = new Date();
                            String str_lastabsen_date = sdf.format(chDate);
                            preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
                            preferenceTimerApi.setLastPresenceDatang("belum ada data");
                            preferenceTimerApi.setLastPresencePulang("belum ada data");
                        } else {
                            fragment.tgl_last_absen.setText("belum ada data");
                            fragment.tgl_last_absen_pulang.setText("belum ada data");

                            //save Preference
                            final String format = "dd-MM-yyyy HH:mm:ss";
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            Date chDate = new Date();
                            String str_lastabsen_date = sdf.format(chDate);
                            preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
                            preferenceTimerApi.setLastPresenceDatang("belum ada data");
                            preferenceTimerApi.setLastPresencePulang("belum ada data");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<Attendance>>> call, Throwable t) {
                    closeProgressBar();
                    fragment.tgl_last_absen.setText("belum ada data");
                    fragment.tgl_last_absen_pulang.setText("belum ada data");

                    //save Preference
                    final String format = "dd-MM-yyyy HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    Date chDate = new Date();
                    String str_lastabsen_date = sdf.format(chDate);
                    preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
                    preferenceTimerApi.setLastPresenceDatang("belum ada data");
                    preferenceTimerApi.setLastPresencePulang("belum ada data");
                }
            });
        }catch (Exception ex){
            closeProgressBar();
            fragment.tgl_last_absen.setText("belum ada data");
            fragment.tgl_last_absen_pulang.setText("belum ada data");

            //save Preference
            final String format = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date chDate = new Date();
            String str_lastabsen_date = sdf.format(chDate);
            preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
            preferenceTimerApi.setLastPresenceDatang("belum ada data");
            preferenceTimerApi.setLastPresencePulang("belum ada data");

        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        List<Attendance> content_attendance = (List<Attendance>) responseAPI.getContent();
        // Today's date as yyyy-MM-dd is compared as text with the first record's date, so the
        // server must send that exact format for a match.
        String currentDate = DateFormat.format("yyyy-MM-dd",Calendar.getInstance()).toString();
        // The outer catch also covers data problems. An empty list makes get(0) throw, null
        // content throws, and a time that fails to parse leaves a null Date whose format() call
        // throws. Each of these ends with "belum ada data" everywhere.
        try
        {
            // If the first record is not today, both views and stored slots get "belum ada
            // data".
            if (content_attendance.get(0).getAttendanceDate().equals(currentDate)) {
                //lastabsen datang & pulang
                List<AttendanceDetail> attendanceDetails = content_attendance.get(0).getAttendanceList();
                // With 0 details the final else below blanks both slots. With 1 detail the time
                // goes to one slot, and with 2 or more the first and last times are used.
                int attendanceDetailsSize = attendanceDetails.size();
                if(attendanceDetailsSize == 1){
                    String lastabsen_date_ori = attendanceDetails.get(0).getAttendanceTimeStr();
                    //last absen date format
                    SimpleDateFormat format_lastabsen_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = format_lastabsen_date.parse(lastabsen_date_ori);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat format_lastabsen_show_date = new SimpleDateFormat("HH:mm:ss");
                    String str_lastabsen_date = format_lastabsen_show_date.format(date);
                    // The 24-hour field decides the slot. For example, 2024-03-05 07:58:10 gives
                    // 7, so it is shown as arrival 07:58:10; a time at 13:05 gives 13, which is
                    // not below 13 and goes to departure.
                    int time_lastabsen = Integer.parseInt(new SimpleDateFormat("HH").format(date));

                    if(time_lastabsen < 13){
                        //Datang
                        fragment.tgl_last_absen.setText(str_lastabsen_date);
                        fragment.tgl_last_absen_pulang.setText("belum ada data");

                        //save Preference
                        final String format = "dd-MM-yyyy HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        Date chDate = new Date();
                        String str_chDate = sdf.format(chDate);
                        preferenceTimerApi.setLastPresenceTimer(str_chDate);
                        preferenceTimerApi.setLastPresenceDatang(str_lastabsen_date);
                        preferenceTimerApi.setLastPresencePulang("belum ada data");
                    }else{
                        //Pulang
                        fragment.tgl_last_absen.setText("belum ada data");
                        fragment.tgl_last_absen_pulang.setText(str_lastabsen_date);

                        //save Preference
                        final String format = "dd-MM-yyyy HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        Date chDate = new Date();
                        String str_chDate = sdf.format(chDate);
                        preferenceTimerApi.setLastPresenceTimer(str_chDate);
                        preferenceTimerApi.setLastPresenceDatang("belum ada data");
                        preferenceTimerApi.setLastPresencePulang(str_lastabsen_date);
                    }
                }else if(attendanceDetailsSize > 1) {
                    // get first index
                    String lastabsen_datang_ori = attendanceDetails.get(0).getAttendanceTimeStr();
                    //get last index
                    String lastabsen_pulang_ori = attendanceDetails.get(attendanceDetails.size()-1).getAttendanceTimeStr();
                    //last absen date format
                    SimpleDateFormat format_lastabsen_datang1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_datang1 = null;
                    try {
                        date_datang1 = format_lastabsen_datang1.parse(lastabsen_datang_ori);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //last absen date pulang format
                    SimpleDateFormat format_lastabsen_pulang1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date_pulang1 = null;
                    try {
                        date_pulang1 = format_lastabsen_pulang1.parse(lastabsen_pulang_ori);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat format_lastabsen_show_datang_date = new SimpleDateFormat("HH:mm:ss");
                    String str_lastabsen_datang_date = format_lastabsen_show_datang_date.format(date_datang1);
                    SimpleDateFormat format_lastabsen_show_pulang_date = new SimpleDateFormat("HH:mm:ss");
                    String str_lastabsen_pulang_date = format_lastabsen_show_pulang_date.format(date_pulang1);
                    //check if > 13
                    String s_time_lastabsen_datang = new SimpleDateFormat("HH").format(date_datang1);
                    String s_time_lastabsen_pulang = new SimpleDateFormat("HH").format(date_pulang1);
                    int time_lastabsen_datang = Integer.parseInt(s_time_lastabsen_datang);
                    int time_lastabsen_pulang = Integer.parseInt(s_time_lastabsen_pulang);
                    // The first check-in is after 13 (hour 14 or later), so there is no arrival
                    // and only a departure is shown. For example, first 14:10 and last 17:30 give
                    // hours 14 and 17, and since 17 > 14 the departure is 17:30:00.
                    if(time_lastabsen_datang > 13){
                        //Pulang
                        fragment.tgl_last_absen.setText("belum ada data");
                        if(time_lastabsen_pulang > time_lastabsen_datang){
                            fragment.tgl_last_absen_pulang.setText(str_lastabsen_pulang_date);

                            //save Preference
                            final String format = "dd-MM-yyyy HH:mm:ss";
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            Date chDate = new Date();
                            String str_chDate = sdf.format(chDate);
                            preferenceTimerApi.setLastPresenceTimer(str_chDate);
                            preferenceTimerApi.setLastPresenceDatang("belum ada data");
                            preferenceTimerApi.setLastPresencePulang(str_lastabsen_pulang_date);
                        }else{
                            // When the last hour is not greater than the first, as with first
                            // 15:20 and last 15:45 (both hour 15), the first time is shown as
                            // departure.
                            fragment.tgl_last_absen_pulang.setText(str_lastabsen_datang_date);

                            //save Preference
                            final String format = "dd-MM-yyyy HH:mm:ss";
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            Date chDate = new Date();
                            String str_chDate = sdf.format(chDate);
                            preferenceTimerApi.setLastPresenceTimer(str_chDate);
                            preferenceTimerApi.setLastPresenceDatang("belum ada data");
                            preferenceTimerApi.setLastPresencePulang(str_lastabsen_datang_date);
                        }
                    }else if (time_lastabsen_pulang < 13){
                        //Datang
                        fragment.tgl_last_absen.setText(str_lastabsen_datang_date);
                        fragment.tgl_last_absen_pulang.setText("belum ada data");

                        //save Preference
                        final String format = "dd-MM-yyyy HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        Date chDate = new Date();
                        String str_chDate = sdf.format(chDate);
                        preferenceTimerApi.setLastPresenceTimer(str_chDate);
                        preferenceTimerApi.setLastPresenceDatang(str_lastabsen_datang_date);
                        preferenceTimerApi.setLastPresencePulang("belum ada data");
                    }else{
                        // Otherwise the first hour is at most 13 and the last at least 13, so both
                        // are shown. For example, first 07:45 and last 17:05 show 07:45:00 and
                        // 17:05:00, and first 13:10 with last 13:40 also lands here.
                        fragment.tgl_last_absen.setText(str_lastabsen_datang_date);
                        fragment.tgl_last_absen_pulang.setText(str_lastabsen_pulang_date);

                        //save Preference
                        final String format = "dd-MM-yyyy HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(format);
                        Date chDate = new Date();
                        String str_chDate = sdf.format(chDate);
                        preferenceTimerApi.setLastPresenceTimer(str_chDate);
                        preferenceTimerApi.setLastPresenceDatang(str_lastabsen_datang_date);
                        preferenceTimerApi.setLastPresencePulang(str_lastabsen_pulang_date);
                    }
                }else{
                    // Today's record has no detail entries.
                    fragment.tgl_last_absen.setText("belum ada data");
                    fragment.tgl_last_absen_pulang.setText("belum ada data");

                    //save Preference
                    final String format = "dd-MM-yyyy HH:mm:ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    Date chDate = new Date();
                    String str_lastabsen_date = sdf.format(chDate);
                    preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
                    preferenceTimerApi.setLastPresenceDatang("belum ada data");
                    preferenceTimerApi.setLastPresencePulang("belum ada data");
                }
            }else{
                // The first record is from another day, so today has no check-ins yet.
                fragment.tgl_last_absen.setText("belum ada data");
                fragment.tgl_last_absen_pulang.setText("belum ada data");

                //save Preference
                final String format = "dd-MM-yyyy HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                Date chDate = new Date();
                String str_lastabsen_date = sdf.format(chDate);
                preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
                preferenceTimerApi.setLastPresenceDatang("belum ada data");
                preferenceTimerApi.setLastPresencePulang("belum ada data");
            }
        }catch (Exception ex){
            fragment.tgl_last_absen.setText("belum ada data");
            fragment.tgl_last_absen_pulang.setText("belum ada data");

            //save Preference
            final String format = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date chDate = new Date();
            String str_lastabsen_date = sdf.format(chDate);
            preferenceTimerApi.setLastPresenceTimer(str_lastabsen_date);
            preferenceTimerApi.setLastPresenceDatang("belum ada data");
            preferenceTimerApi.setLastPresencePulang("belum ada data");

        }
    }

}
