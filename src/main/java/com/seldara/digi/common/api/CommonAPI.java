/*
 * Declares Retrofit HTTP endpoints for banners, promotions, system and module settings,
 * notifications, events, card balances and limits, news, phone login and OTP, cash withdrawal and
 * device tracking. Each method only describes a request; calling it returns a Call that the caller
 * must execute or enqueue. Replies are parsed from JSON into ResponseAPI around the payload type
 * named in the generic. Paths have no leading slash, so Retrofit resolves them against the base
 * URL of whichever Retrofit instance creates this interface.
 */
package com.seldara.digi.common.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.model.ActivasiEmas;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.model.BannerScroll;
import com.seldara.digi.member.model.BeritaTerbaru;
import com.seldara.digi.member.model.Ems;
import com.seldara.digi.member.model.EmsRiwayat;
import com.seldara.digi.member.model.EmsSimpanEvent;
import com.seldara.digi.member.model.KantorTerdekat;
import com.seldara.digi.member.model.ListLimitHarian;
import com.seldara.digi.member.model.MNVLogin;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.model.MonitHistory;
import com.seldara.digi.member.model.MonitRegis;
import com.seldara.digi.member.model.Notification;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.Promotion;
import com.seldara.digi.member.model.RequestTokenOTP;
import com.seldara.digi.member.model.ScreeningCovid;
import com.seldara.digi.member.model.TarikSaldo;
import com.seldara.digi.member.model.TopUpChannel;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CommonAPI {

    //Common
    @GET("api-m2report/api/m2pay/get_banner")
    Call<ResponseAPI<List<Banner>>> getActiveBanner(@Query("longitude")String longitude,
                                                     @Query("latitude")String latitude);

    @GET("api-m2report/api/m2pay/get_banner")
    Call<ResponseAPI<List<Banner>>> getActiveBannerCampaign(@Query("position")String position);

    @GET("api-m2report/api/m2pay/get_scroll_banner")
    Call<ResponseAPI<List<BannerScroll>>> getActiveBannerScroll();

    @GET("api-commons/commons/promoactive")
    Call<ResponseAPI<Promotion>> getActivePromotion();

    @GET("api-m2report/api/m2pay/get_system_setting/{key}")
    Call<ResponseAPI<SystemSetting>> getSystemSetting(@Path("key")String key);

    @GET("system/get/{key}")
    Call<ResponseAPI<SystemSetting>> getSystemSettingNew(@Path("key")String key);

    @GET("api-m2report/api/m2pay/get_modul_setting/{name}")
    Call<ResponseAPI<ModuleSetting>> getModuleSetting(@Path("name")String name);

    @GET("module/get/{name}")
    Call<ResponseAPI<ModuleSetting>> getModuleSettingnew(@Path("name")String name);

    @GET("api-m2report/api/m2pay/get_modul_setting_bpr/{name}")
    Call<ResponseAPI<ModuleSetting>> getModuleSettingBPR(@Path("name")String name);

    /**
     * History is filtered by the username query parameter even though the Java parameter is named
     * id.
     */
    @GET("api-notification/fcm/history")
    Call<ResponseAPI<List<Notification>>> getListNotification(@Query("username")String id);

    @GET("api-notification/fcm/detail_history")
    Call<ResponseAPI<Notification>> getDetailNotification(@Query("id")String id);

    @GET("api-m2report/api/m2pay/detail_by_nasabah")
    Call<ResponseAPI<ActivasiEmas>> getActivasiEmas(@Query("username")String id);

    @GET("kantor_pnms/kantor")
    Call<ResponseAPI<List<KantorTerdekat>>> getKantorTerdekat(@Query("latitude")String latitude,
                                                              @Query("longitude")String longitude);

    @GET("api-commons/commons/topupchannel")
    Call<ResponseAPI<List<TopUpChannel>>> getTopUpChannel();

    /**
     * Despite its get prefix this is a POST that carries a ScreeningCovid JSON body, and its reply
     * reuses the SystemSetting payload type.
     */
    @POST("screening-cov19-api/user/checkanswer")
    Call<ResponseAPI<SystemSetting>> getTimeScreeningCovid19(@Body ScreeningCovid data);


    @POST("api-commons/common/user/password/reset")
    Call<ResponseAPI<Member>> resetUserPassword(@Body Member member);

    @POST("api-commons/common/user/password/change")
    Call<ResponseAPI<Member>> changeUserPassword(@Body Member member);

    //EMS
    @POST("api-ems/master_event/findaktif/")
    Call<ResponseAPI<Ems>> checkEvent(@Body Ems ems);

    @POST("api-ems/master_event/scan/")
    Call<ResponseAPI<Ems>> checkEventName(@Body Ems ems);

    /**
     * RiwayatEventOkk and RiwayatEventOk send the same absensi_id query to different paths,
     * download and upcomingevent.
     */
    @GET("api-ems/master_event/download/?")
    Call<ResponseAPI<EmsRiwayat>> RiwayatEventOkk(@Query("absensi_id")String absensiid);

    @GET("api-ems/master_event/upcomingevent/?")
    Call<ResponseAPI<EmsRiwayat>> RiwayatEventOk(@Query("absensi_id")String absensiid);

    @POST("api-ems/attendance_history/")
    Call<ResponseAPI<EmsSimpanEvent>> SimpanEventName(@Body EmsSimpanEvent ems);

    @POST("api-ems/attendance_history/historyall/")
    Call<ResponseAPI<EmsRiwayat>> RiwayatEvent(@Query("absensiid")String absensiid);


    //Digi Monit
    @POST("digi-card/card")
    Call<ResponseAPI<Monit>> saveAgenMonit(@Body MonitRegis monitRegis);

    /**
     * topupUserMonit, withdrawUserMonit and updateLimitHarianMOnit all name the card by absensiId
     * in the path and send the values in a MonitRegis body. The PUT update targets the same path
     * that getUserMonit reads.
     */
    @POST("digi-card/card/add_balance/{absensiId}")
    Call<ResponseAPI<Monit>> topupUserMonit(@Path("absensiId")String absensiId, @Body MonitRegis monitRegis);

    @POST("digi-card/card/refund_balance/{absensiId}")
    Call<ResponseAPI<Monit>> withdrawUserMonit(@Path("absensiId")String absensiId, @Body MonitRegis monitRegis);

    @GET("digi-card/card/{absensiId}")
    Call<ResponseAPI<Monit>> getUserMonit(@Path("absensiId")String id);

    @GET("digi-card/card/detail/{absensiId}")
    Call<ResponseAPI<Monit>> getDetailCardMonit(@Path("absensiId")String id);

    @PUT("digi-card/card/{absensiId}")
    Call<ResponseAPI<Monit>> updateLimitHarianMOnit(@Path("absensiId")String absensiId, @Body MonitRegis monitRegis);

    /**
     * The status value is sent as a query parameter, or left out when null.
     */
    @GET("digi-card/daily_limit")
    Call<ResponseAPI<List<ListLimitHarian>>> getListLimitHarian(@Query("status")String status);

    /**
     * Paging values are strings sent unchanged as page and data_per_page, and a null omits that
     * parameter.
     */
    @GET("digi-card/transaction")
    Call<ResponseAPI<MonitHistory>> getHistoryTrxMonit(@Query("absensi_id")String absensiId,
                                                       @Query("page")String page,
                                                       @Query("data_per_page")String data_per_page);

    //Berita Terbaru
    @GET("api-m2report/api/news_api/list_limit")
    Call<ResponseAPI<List<BeritaTerbaru>>> getBeritaTerbaruLimit();

    /**
     * Returns the same BeritaTerbaru list type as the list_limit call, but from the list path with
     * no parameters.
     */
    @GET("api-m2report/api/news_api/list")
    Call<ResponseAPI<List<BeritaTerbaru>>> getBeritaTerbaru();

    //New Main Activity

    @GET("home/callback")
    Call<ResponseAPI<Member>> requestCallbackMNV(@Query("url")String url,
                                                 @Query("phone")String phone,
                                                 @Query("token")String token);

    /**
     * The body is a raw okhttp RequestBody, so the caller picks both its content and its media
     * type. The reply is parsed as MNVLogin, while requestCallbackMNV above passes url, phone and
     * token as query parameters.
     */
    @POST("home/initialize")
    Call<ResponseAPI<MNVLogin>> requestMNV(@Body RequestBody request);

    @GET("{url}")
    Call<ResponseAPI<String>> requestWebhookMNV(@Path("url")String url);

    /**
     * getTokenOTP and sendOTPFromToken both post a RequestTokenOTP. checkOTP answers with an
     * OtpResp, whereas checkOTPV2 on the check_otp_nohp path answers with a Member.
     */
    @POST("sms-jwt/messages/req_token")
    Call<ResponseAPI<RequestTokenOTP>> getTokenOTP(@Body RequestTokenOTP data);

    @POST("sms-jwt/messages")
    Call<ResponseAPI<OtpResp>> sendOTPFromToken(@Body RequestTokenOTP token);

    @POST("sms-jwt/messages/check_otp")
    Call<ResponseAPI<OtpResp>> checkOTP(@Body OtpResp token);

    @POST("sms-jwt/messages/check_otp_nohp")
    Call<ResponseAPI<Member>> checkOTPV2(@Body OtpResp token);

    //Tarik Saldo
    @GET("cashout-api/transaksis/riwayat_transaksi")
    Call<ResponseAPI<List<TarikSaldo>>> getActiveSaldo(@Query("nik") String nik, @Query("limit") String limit);

    /**
     * Same riwayat_transaksi endpoint as getActiveSaldo, but without the limit parameter.
     */
    @GET("cashout-api/transaksis/riwayat_transaksi")
    Call<ResponseAPI<List<TarikSaldo>>> getActiveSaldoAll(@Query("nik") String nik);

    /**
     * CreateTarikSaldo, CreateTarikSaldoV2 and KonfirmasiTarikSaldo all post a TarikSaldo body and
     * expect a list of TarikSaldo back. The V2 call uses the cashout path instead of cashout-api.
     */
    @POST("cashout-api/transaksis")
    Call<ResponseAPI<List<TarikSaldo>>> CreateTarikSaldo(@Body TarikSaldo bodyTarikSaldo);

    @POST("cashout/transaksis_v2")
    Call<ResponseAPI<List<TarikSaldo>>> CreateTarikSaldoV2(@Body TarikSaldo bodyTarikSaldo);

    /**
     * Reuses TarikSaldo as the request body and returns a list of OtpResp.
     */
    @POST("cashout-api/otp/get_otp")
    Call<ResponseAPI<List<OtpResp>>> sendOtpForMobileNumber(@Body TarikSaldo bodyTarikSaldo);

    @POST("cashout-api/transaksis/konfirmasi_tarik_saldo")
    Call<ResponseAPI<List<TarikSaldo>>> KonfirmasiTarikSaldo(@Body TarikSaldo bodyTarikSaldo);

    /**
     * All four device-track calls take a raw RequestBody and read a String payload. deviceTrack
     * and cekTrack use api-m2report paths, while the New pair uses device/ paths.
     */
    @POST("api-m2report/api/m2pay/device_track")
    Call<ResponseAPI<String>> deviceTrack(@Body RequestBody request);

    @POST("api-m2report/api/m2pay/get_device_track")
    Call<ResponseAPI<String>> cekTrack(@Body RequestBody request);

    @POST("device/get-track")
    Call<ResponseAPI<String>> cekTrackNew(@Body RequestBody request);

    @POST("device/track")
    Call<ResponseAPI<String>> deviceTrackNew(@Body RequestBody request);

}
