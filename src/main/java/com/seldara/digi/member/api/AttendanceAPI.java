/*
 * Declares Retrofit HTTP endpoints for check-in, attendance history, attendance questionnaires,
 * the mood survey, profile photos, agent referral and a whitelist check. Each method returns a
 * Call whose body is parsed into a ResponseAPI wrapping the model named in its generic type.
 * Nothing is sent until the caller executes or enqueues that Call. None of the paths has a leading
 * slash, so Retrofit resolves each one against the full base URL of whichever Retrofit instance
 * creates this interface.
 */
package com.seldara.digi.member.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.AgenSahabatDigi;
import com.seldara.digi.member.model.Attendance;
import com.seldara.digi.member.model.AttendanceBPR;
import com.seldara.digi.member.model.AttendanceDetail;
import com.seldara.digi.member.model.MoodSurveyPresensi;
import com.seldara.digi.member.model.Photo;
import com.seldara.digi.member.model.QuestionPresensi;
import com.seldara.digi.member.model.SaveQuestionPresensi;
import com.seldara.digi.member.model.WhitelistAttendance;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AttendanceAPI {

    /**
     * Five check-in methods post an Attendance body and expect an Attendance back, and differ only
     * in target path.
     */
    @POST("api-presences/checkin/fr")
    Call<ResponseAPI<Attendance>> checkInFR(@Body Attendance attendance);

    @POST("api-checkin/checkin")
    Call<ResponseAPI<Attendance>> checkIn(@Body Attendance attendance);

    @POST("api-checkin/checkin/v2")
    Call<ResponseAPI<Attendance>> checkInV2(@Body Attendance attendance);

    @POST("checkin/v3")
    Call<ResponseAPI<Attendance>> checkInV3(@Body Attendance attendance);

    @POST("members/wallet")
    Call<ResponseAPI<Attendance>> checkInV3New(@Body Attendance attendance);

    @GET("api-presences/history/{employeeId}")
    Call<ResponseAPI<List<Attendance>>> getAttendanceHistory(@Path("employeeId") String employeeId);

    @GET("backoffice-bpr-api/attendances/history_presensi_fe")
    Call<ResponseAPI<List<Attendance>>> getAttendanceHistoryBPR(@Query("nip") String nip);



    @GET("api-presences/last-presence/{employeeId}")
    Call<ResponseAPI<List<Attendance>>> getAttendanceLastPresence(@Path("employeeId") String employeeId);

    /**
     * Sends no parameters.
     */
    @GET("api-m2question/questions/my_questions")
    Call<ResponseAPI<List<QuestionPresensi>>> getQuestionPresensi();

    @POST("api-m2question/answers/answer_users")
    Call<ResponseAPI<SaveQuestionPresensi>> saveQuestionPresensi(@Body SaveQuestionPresensi saveQuestionPresensi);

    @GET("api-m2report/api/m2pay/get_question")
    Call<ResponseAPI<MoodSurveyPresensi>> getQuestionMoodPresensi();

    /**
     * Takes a raw RequestBody, so the caller supplies both content and media type; the other POSTs
     * pass model objects to the converter instead.
     */
    @POST("api-m2report/api/m2pay/create_answer")
    Call<ResponseAPI<AttendanceDetail>> addAnswerMood(@Body RequestBody requestBody);

    @POST("api-presences/location/update")
    Call<ResponseAPI<Attendance>> addLocation(@Body Attendance attendance);

    @POST("backoffice-bpr-api/attendances")
    Call<ResponseAPI<AttendanceBPR>> savePresensiBPR(@Body AttendanceBPR attendance);

    @GET("api-members/members/find/photo/{nik}")
    Call<ResponseAPI<Photo>> getPhotoProfile(@Path("nik") String nik);

    /**
     * Takes the same photo path segment as getPhotoProfile, plus two query parameters sent on a
     * different path.
     */
    @GET("members/find/photo/{nik}")
    Call<ResponseAPI<Photo>> getPhotoProfileNew(@Path("nik") String nik,@Query("userName") String username,@Query("simcardId") String simcardId);

    /**
     * Both nik and absen_id are sent as query parameters of one GET.
     */
    @GET("digi-referral/api/referral_code/check_agen/karyawan")
    Call<ResponseAPI<AgenSahabatDigi>> cekInfoAgen(@Query("nik") String nik,@Query("absen_id") String absen_id);

    @POST("digi-referral/api/referral_code/create_new_agen/karyawan")
    Call<ResponseAPI<AgenSahabatDigi>> saveAgenSahabatDigi(@Body AgenSahabatDigi agen);

    /**
     * Sends nik as its only query parameter and parses the reply into WhitelistAttendance.
     */
    @GET("api-m2report/api/m2pay/get_whitelist_presences")
    Call<ResponseAPI<WhitelistAttendance>> checkWhitelistAttendance(@Query("nik") String nik);


}
