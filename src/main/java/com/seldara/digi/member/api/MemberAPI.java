/*
 * Declares Retrofit endpoints for member accounts. They cover lookup by nik and user name,
 * registration, login and authentication, password and PIN changes with their OTP steps, settings,
 * wallet data and attendance deviations. Each method only describes an HTTP request: a Retrofit
 * instance turns the interface into an implementation, resolves each relative path against its
 * base URL and decodes the reply into ResponseAPI wrapping the named model. Nothing is sent until
 * the returned Call is executed or enqueued, and a Call can run only once. Several endpoints come
 * in pairs: an api-members or api-otentikator path and a members or users path, both taking the
 * same body type.
 */
package com.seldara.digi.member.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.AttendanceDeviation;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.MemberDetail;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.model.QRLocation;
import com.seldara.digi.member.model.RCPassword;
import com.seldara.digi.member.model.TokenUrlWebview;
import com.seldara.digi.member.model.TransactionHistory;
import com.seldara.digi.member.repositories.NewsDetail;
import com.seldara.digi.member.repositories.Wallet;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MemberAPI {
    /**
     * The nik is inserted as a URL-encoded path segment, so a character such as a slash is escaped
     * instead of splitting the path.
     */
    @GET("api-members/members/check/{nik}")
    Call<ResponseAPI<Member>> checkNik(@Path("nik") String nik);

    /**
     * Retrofit leaves a null userName or simcardId out of the query string instead of sending it
     * empty.
     */
    @GET("members/check/{nik}")
    Call<ResponseAPI<Member>> checkNikV2(@Path("nik") String nik, @Query("userName") String userName, @Query("simcardId") String simcardId);

    @GET("api-members/members/find/{nik}/{userName}")
    Call<ResponseAPI<Member>> find(@Path("nik") String nik, @Path("userName") String userName);

    /**
     * Builds exactly the same request as find, so both decode the same Member reply.
     */
    @GET("api-members/members/find/{nik}/{userName}")
    Call<ResponseAPI<Member>> cekSimCardID(@Path("nik") String nik, @Path("userName") String userName);

    /**
     * The looked-up userName goes in the path, while myUserName is sent under the userName query
     * key. For example, nik 123, userName bob, myUserName alice and simCardId s1 give
     * members/find/123/bob?userName=alice&simcardId=s1.
     */
    @GET("members/find/{nik}/{userName}")
    Call<ResponseAPI<Member>> findV2(@Path("nik") String nik, @Path("userName") String userName, @Query("userName") String myUserName, @Query("simcardId") String simCardId);

    @POST("api-members/members")
    Call<ResponseAPI<Member>> createMember(@Body Member member);

    @GET("api-members/info/attendancedeviation")
    Call<ResponseAPI<List<AttendanceDeviation>>> getDeviasiPresensiList();

    @GET("news/detail/{idNews}")
    Call<ResponseAPI<NewsDetail>> getNewsInfo(@Path("idNews") String idNews);

    /**
     * Both values travel as path segments, each URL-encoded separately.
     */
    @GET("api-members/members/{userName}/{password}")
    Call<ResponseAPI<Member>> login(@Path("userName") String userName, @Path("password") String password);

    @POST("api-members/members/auth")
    Call<ResponseAPI<Member>> authenticate(@Body Member member);

    @POST("api-members/members/authenticating")
    Call<ResponseAPI<Member>> authenticating(@Body Member member);

    @POST("members/authenticating")
    Call<ResponseAPI<Member>> authenticatingNew(@Body Member member);

    @POST("api-members/members/authenticating/v2")
    Call<ResponseAPI<Member>> authenticatingV2(@Body Member member);

    /**
     * Sends a Member body like the earlier authentication calls, but decodes the reply as
     * MemberDetail instead of Member.
     */
    @POST("login/v3")
    Call<ResponseAPI<MemberDetail>> authenticatingV3(@Body Member member);

    @POST("users/login")
    Call<ResponseAPI<MemberDetail>> authenticatingV3New(@Body Member member);

    @PUT("api-members/members/update")
    Call<ResponseAPI<Member>> updateMemberInfo(@Body Member member);

    @PUT("api-members/members/changepassword")
    Call<ResponseAPI<Member>> changePassword(@Body Member member);

    @PUT("api-members/members/changingpassword")
    Call<ResponseAPI<Member>> changingPassword(@Body Member member);

    /**
     * The same RCPassword type is used for both the request body and the decoded reply.
     */
    @PUT("members/forgotpassword/v3")
    Call<ResponseAPI<RCPassword>> resetPasswordMemberV2(@Body RCPassword userReset);

    @PUT("users/forgotpass")
    Call<ResponseAPI<RCPassword>> resetPasswordMemberV2New(@Body RCPassword userReset);

    @PUT("api-members/members/updatinginfo")
    Call<ResponseAPI<Member>> updatingMemberInfo(@Body Member member);

    /**
     * Shares its path, body and reply types with getUrlWebviewV1, so the two produce identical
     * requests.
     */
    @POST("webview/request_token")
    Call<ResponseAPI<TokenUrlWebview>> getUrlWebviewV1Bind(@Body TokenUrlWebview userTokenWebview);

    @POST("webview/request_token")
    Call<ResponseAPI<TokenUrlWebview>> getUrlWebviewV1(@Body TokenUrlWebview userTokenWebview);

    /**
     * Same path and types as accessTokenV1. accessTokenV1old posts the same body to request_access
     * instead.
     */
    @POST("users/access/request")
    Call<ResponseAPI<AccessToken>> accessTokenV1bind(@Body AccessToken userAccessToken);

    @POST("request_access")
    Call<ResponseAPI<AccessToken>> accessTokenV1old(@Body AccessToken userAccessToken);

    @POST("users/access/request")
    Call<ResponseAPI<AccessToken>> accessTokenV1(@Body AccessToken userAccessToken);


    @PUT("api-members/members/forgotpassword/v2")
    Call<ResponseAPI<RCPassword>> resetPasswordV2(@Body RCPassword userReset);

    @PUT("api-members/members/changingpassword/v2")
    Call<ResponseAPI<RCPassword>> changePasswordV2(@Body RCPassword userReset);

    @POST("api-otentikator/v10/user/auth")
    Call<ResponseAPI<Member>> authenticatingV10(@Body Member member);

    /**
     * The key is a path segment and the caller identity goes in the query. For key k, user u and
     * sim s, the request is get_modul_setting/k?userName=u&simcardId=s.
     */
    @GET("get_modul_setting/{key}")
    Call<ResponseAPI<ModuleSetting>> module_settingV2(@Path("key") String key,
                                                      @Query("userName") String userName,
                                                      @Query("simcardId") String simcardId);


    @GET("get_system_setting/{key}")
    Call<ResponseAPI<SystemSetting>> system_settingV2(@Path("key") String key,
                                                      @Query("userName") String userName,
                                                      @Query("simcardId") String simcardId);

    /**
     * Takes the same parameters as system_settingV2 but uses the system/get path, and decodes the
     * same SystemSetting reply.
     */
    @GET("system/get/{key}")
    Call<ResponseAPI<SystemSetting>> system_settingV2New(@Path("key") String key,
                                                         @Query("userName") String userName,
                                                         @Query("simcardId") String simcardId);


    /**
     * Both coordinates are sent as strings exactly as given, under named query keys. Swapping the
     * two arguments sends the values under the wrong keys without any error.
     */
    @GET("api/getNearestLocation")
    Call<ResponseAPI<List<QRLocation>>> getNearestLocation(@Query("longitude") String longitude,
                                                           @Query("latitude") String latitude);

    @GET("api-members/wallet/{walletId}")
    Call<ResponseAPI<Wallet>> getWalletInfo(@Path("walletId") String walletId);
    /**
     * Same wallet lookup as getWalletInfo, under the members prefix, with the caller identity
     * added as query parameters.
     */
    @GET("members/wallet/{walletId}")
    Call<ResponseAPI<Wallet>> getWalletInfoV2(@Path("walletId") String walletId,@Query("userName") String userName, @Query("simcardId") String simcardId);

    /**
     * entity_id is the only filter, and a null value drops the parameter entirely.
     */
    @GET("backoffice-bpr-api/attendance_deviations")
    Call<ResponseAPI<List<AttendanceDeviation>>> getDeviasiPresensiListBPR(@Query("entity_id") String entity_id);

    @GET("api-members/wallet/mutasi/{walletId}")
    Call<ResponseAPI<List<TransactionHistory>>> walletMutation(@Path("walletId") String walletId);

    @GET("api-members/members/find/wallet/{walletId}")
    Call<ResponseAPI<Member>> findByWalletId(@Path("walletId") String walletId);


    @POST("api-otentikator/v10/idn/create")
    Call<ResponseAPI<PINresp>> createPIN(@Body PINresp userCreatePIN);

    @POST("members/submit_create_pin")
    Call<ResponseAPI<PINresp>> createPINNew(@Body PINresp userCreatePIN);

    @POST("members/request_info_member_registrasi")
    Call<ResponseAPI<Member>> validasiCheckNikOtp(@Body OtpResp otpResp);

    @POST("members/request_otp_info_member_registrasi")
    Call<ResponseAPI<OtpResp>> checkNikOtp(@Body OtpResp otpResp);

    @POST("users/request-register")
    Call<ResponseAPI<OtpResp>> checkNikOtpNew(@Body OtpResp otpResp);

    @POST("members/request_otp_info_member_forgot_pass")
    Call<ResponseAPI<OtpResp>> findforgot(@Body OtpResp otpResp);

    @POST("users/request-forgotpass")
    Call<ResponseAPI<OtpResp>> findforgotNew(@Body OtpResp otpResp);

    @POST("members/request_info_member_forgot_pass")
    Call<ResponseAPI<OtpResp>> checkOTP1(@Body OtpResp otpResp);

    @POST("users/info-forgotpass")
    Call<ResponseAPI<OtpResp>> checkOTP1New(@Body OtpResp otpResp);

    @POST("api-otentikator/v10/idn/change")
    Call<ResponseAPI<PINresp>> changePIN(@Body PINresp userChangePIN);

    @POST("members/submit_change_pin")
    Call<ResponseAPI<PINresp>> changePINNew(@Body PINresp userChangePIN);

    @POST("api-otentikator/v10/idn/forget")
    Call<ResponseAPI<PINresp>> resetPIN(@Body PINresp userChangePIN);

    @POST("members/submit_change_pin_forget")
    Call<ResponseAPI<PINresp>> resetPINNew(@Body PINresp userChangePIN);

    /**
     * The reply payload is a bare String rather than a model object.
     */
    @POST("api-otentikator/v11/idn/check_age")
    Call<ResponseAPI<String>> checkPINExpKaryawan(@Body PINresp userCheckPIN);

    @POST("members/check_pin_age")
    Call<ResponseAPI<String>> checkPINExpKaryawanNew(@Body PINresp userCheckPIN);

    @POST("api-otentikator/v10/idn/check")
    Call<ResponseAPI<PINresp>> checkPINKaryawan(@Body PINresp userCheckPIN);

    @POST("members/check_pin")
    Call<ResponseAPI<PINresp>> checkPINKaryawanNew(@Body PINresp userCheckPIN);

    @POST("api-otentikator/v10/idn/auth")
    Call<ResponseAPI<PINresp>> checkPINLoginKaryawan(@Body PINresp userCheckPIN); //get data member for authentication

    @POST("members/auth_pin")
    Call<ResponseAPI<PINresp>> checkPINLoginKaryawanNew(@Body PINresp userCheckPIN); //get data member for authentication

    /**
     * Posts to the same path as checkPINLoginKaryawan but decodes the reply into Member instead of
     * PINresp. The chosen method decides which model the same response fills.
     */
    @POST("api-otentikator/v10/idn/auth")
    Call<ResponseAPI<Member>> checkPINLoginPINKaryawan(@Body PINresp userCheckPIN); //get data member for authentication

    /**
     * Same path as checkPINLoginKaryawanNew, with the reply decoded into Member instead.
     */
    @POST("members/auth_pin")
    Call<ResponseAPI<Member>> checkPINLoginPINKaryawanNew(@Body PINresp userCheckPIN); //get data member for authentication


    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path the
     * base URL carries. For example, a base ending in /x/ loses the /x part.
     */
    @GET("/api-m2report/api/m2pay/get_device_track")
    Call<ResponseAPI<Member>> cekLoginCode(@Query("userName") String userName, @Query("login_code") String loginCode);


    @POST("members/request_otp_sid_self")
    Call<ResponseAPI<OtpResp>> findSidNew(@Body OtpResp otpResp);
    /**
     * One of three create-PIN paths under members: this one requests an OTP and
     * check_otp_create_pin checks one. submit_create_pin is shared with createPINNew.
     */
    @POST("members/request_otp_create_pin")
    Call<ResponseAPI<PINresp>> sendOTPFromTokenCreateBind(@Body PINresp pinResp);
    @POST("members/check_otp_create_pin")
    Call<ResponseAPI<PINresp>> checkOTPCreateBind(@Body PINresp pinResp);
    @POST("members/submit_create_pin")
    Call<ResponseAPI<PINresp>> createPINNewBind(@Body PINresp pinResp);

    /**
     * The change-PIN counterpart of the create-PIN OTP pair, with the same PINresp body and reply.
     */
    @POST("members/request_otp_change_pin")
    Call<ResponseAPI<PINresp>> sendOTPFromTokenBind(@Body PINresp pinResp);
    @POST("members/check_otp_change_pin")
    Call<ResponseAPI<PINresp>> checkOTPBind(@Body PINresp pinResp);


    /**
     * Forgot-PIN OTP request. Its check counterpart follows, and the final submit is resetPINNew's
     * path.
     */
    @POST("members/request_otp_change_pin_forget")
    Call<ResponseAPI<PINresp>> sendOTPFromTokenForgotBind(@Body PINresp pinResp);
    @POST("members/check_otp_change_pin_forget")
    Call<ResponseAPI<PINresp>> checkOTPForgotBind(@Body PINresp pinResp);

    @POST("members/members_sid_self")
    Call<ResponseAPI<OtpResp>> checkOTPSidNew(@Body OtpResp otpResp);

    /**
     * Posts an OtpResp body but decodes the reply as a Member.
     */
    @POST("members/validasi_username_registrasi")
    Call<ResponseAPI<Member>> newFindV2(@Body OtpResp otpResp);


    @POST("api-members/members/register")
    Call<ResponseAPI<Member>> registerMember(@Body Member member);

    /**
     * Same Member body and reply as registerMember, under the members prefix.
     */
    @POST("members/register")
    Call<ResponseAPI<Member>> registrasiMemberV2(@Body Member member);

}
