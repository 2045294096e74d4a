/*
 * Confirms a user's login PIN with two chained requests. call() first sends the stored username,
 * SIM card id and the given url to accessTokenV1bind through a shared client. When that succeeds,
 * the returned police access token is used to build the inner CheckPINKaryawanApiManagerr, whose
 * client carries the token. The inner manager posts the stored credentials plus the typed PIN to
 * checkPINLoginKaryawanNew. On success it records the confirmation time, clears the FCM token and
 * opens QuickMenuActivity as a fresh task. The outer progress bar stays open across both requests
 * and is closed by whichever step ends the flow.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClientPolice;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.baseapi.BaseManagerPin;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.utils.ToastActivity;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.PINresp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckPINKaryawanApiManager extends BaseManagerPin implements ApiManager{
	LoginPINActivity activity;
	SaveMemberToRepositoryTask saveMemberTask;
	MemberAPI memberApi;
	Retrofit retrofit;
	private MemberRepository memberRepository;
	public SharedPreferenceManager sharedPrefMgr;

	private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
	private static final String PROFILE_FILE_NAME = "Profile.jpg";
	private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
	String url;
	
	/**
	 * url is not the request path; it travels inside the AccessToken body.
	 */
	public CheckPINKaryawanApiManager(LoginPINActivity activity, String url){
		super(activity);
		this.activity = activity;
		this.retrofit = ApiDigiClientPoliceHelper.getClient();
		this.memberApi = this.retrofit.create(MemberAPI.class);
		this.url = url;
		sharedPrefMgr = new SharedPreferenceManager(activity);
	}
	@Override
	public void call() {
		showProgressBar();

		try {
			String username_in = this.activity.sharedPrefMgr.getUserName();

			AccessToken accessToken = new AccessToken();
			accessToken.setUrl(this.url);
			accessToken.setUserName(username_in);
			accessToken.setSimcardId(this.activity.sharedPrefMgr.getSimcardId());

			this.memberApi.accessTokenV1bind(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
				@Override
				public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
					ResponseAPI<AccessToken> responseAPI = response.body();
					// The bar is closed here only when the flow stops: a null body or a false
					// status. On a true status it stays open for the inner PIN request.
					if (responseAPI == null || !responseAPI.isStatus()) closeProgressBar();
					if (responseAPI == null) {
						// Each toast ends in its own code, which marks the failing branch: ATAN
						// for a null body, ATMN for a false status with no message, ATAF for a
						// transport failure, ATAE for an exception while building the request, and
						// ATCN for missing token content.
						Toast.makeText(activity.getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.",
								Toast.LENGTH_LONG).show();
					} else {
						if (responseAPI.isStatus() == true) {
							doProcessIfCallSuccess(responseAPI);
						} else if ((responseAPI.getMessage() != null) && !"".equals(responseAPI.getMessage())) {
							String message = responseAPI.getMessage();
							Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(activity.getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.",
									Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
					closeProgressBar();
					Toast.makeText(activity.getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.",
							Toast.LENGTH_LONG).show();
				}
			});

		}catch (Exception e){
			closeProgressBar();
			if(activity != null){
				Toast.makeText(activity.getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
		AccessToken accessToken = (AccessToken) responseAPI.getContent();
		// The status can be true while the content is still null. That case closes the bar,
		// because no inner request will start to close it.
		if (accessToken != null) {
			CheckPINKaryawanApiManagerr manag = new CheckPINKaryawanApiManagerr(this.activity, accessToken.getPolice_access_token());
			manag.call();
		}else {
			closeProgressBar();
			Toast.makeText(activity.getApplicationContext(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This is not part of ApiManager. The inner manager calls it directly once the PIN check
	 * reports success.
	 */
	public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
		Date currentTime = new Date();
		// The stored PIN-confirmation time uses day-month-year order with a 24-hour clock.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String strcurrentTime = format.format(currentTime);
		ToastActivity.toastSuksesNya("PIN PNMDigi terkonfirmasi.", activity, activity.getLayoutInflater());
		sharedPrefMgr.setExp_pin(strcurrentTime);
		sharedPrefMgr.setFCMToken("");
		Intent intent = new Intent(activity, QuickMenuActivity.class);
		// Clearing the task means Back cannot return to the login screens. finish() also removes
		// the PIN screen itself.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void doProcessIfCallGetEmptyResponse() {
		final CommonDialog dialog = new CommonDialog(this.activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
		dialog.show();
		dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
	}

	@Override
	public void doProcessIfCallGetException() {
		// Any exception while creating or showing the dialog is caught and dropped.
		try {
		final CommonDialog dialog = new CommonDialog(this.activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
		dialog.show();
		dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
		} catch (Exception ex){

		}
	}

	/**
	 * This is a non-static inner class, so it shares the outer activity, memberApi and progress
	 * bar. Its own BaseManager has a separate progress bar, which it never shows.
	 */
	private class CheckPINKaryawanApiManagerr extends BaseManager implements ApiManager {
		AttendanceAPI attendanceAPI;
		Retrofit retrofit_login;
		Context context_login;
		LoginPINActivity activity_login;
		SharedPreferenceTimerApi preferenceTimerApi;
		public CheckPINKaryawanApiManagerr(LoginPINActivity activity, String token){
			super(activity);
			this.activity_login = activity;
			this.context_login = activity.getApplicationContext();
			this.retrofit_login = ApiDigiClientPolice.buildClient(this.context_login, token);
			// This overwrites the outer memberApi field, so from now on the outer manager also
			// uses the client that carries the token.
			memberApi = this.retrofit_login.create(MemberAPI.class);
			// The activity's preference manager is replaced before call() reads the stored
			// credentials from it.
			activity.sharedPrefMgr = new SharedPreferenceManager(this.activity_login);
		}

		@Override
		public void call() {
			String username = activity.sharedPrefMgr.getUserName();
			String simcard_id = activity.sharedPrefMgr.getSimcardId();

			try {
				// Everything except the PIN comes from stored preferences; the PIN is the
				// activity's current str_pin_input.
				PINresp body_param = new PINresp();
				body_param.setUserName(activity.sharedPrefMgr.getUserName());
				body_param.setPassword(activity.sharedPrefMgr.getPassword());
				body_param.setSimcardId(activity.sharedPrefMgr.getSimcardId());
				body_param.setNik(activity.sharedPrefMgr.getNik());
				body_param.setPin(activity.str_pin_input);
				body_param.setNohp(activity.sharedPrefMgr.getNoHp());

				memberApi.checkPINLoginKaryawanNew(body_param).enqueue(new Callback<ResponseAPI<PINresp>>() {

					@Override
					public void onResponse(Call<ResponseAPI<PINresp>> call, Response<ResponseAPI<PINresp>> response) {
						try {
							// The call is qualified to close the outer manager's bar, the one
							// shown in the first request.
							CheckPINKaryawanApiManager.this.closeProgressBar();
							ResponseAPI<PINresp> responseAPI = response.body();
							if (responseAPI == null) {
								CheckPINKaryawanApiManager.this.doProcessIfCallGetEmptyResponse();
							} else if (responseAPI.isStatus()){
								doProcessIfCallSuccessNew(responseAPI);
							}else{
								// On a rejected PIN, the input is cleared and the server message
								// is shown. Only a message containing "Terblokir" with a capital
								// letter forces a logout.
								activity.pin_input.setText("");
								Toast.makeText(activity,responseAPI.getMessage(), Toast.LENGTH_SHORT).show();
								if (responseAPI.getMessage() != null && responseAPI.getMessage().contains("Terblokir")){
									activity.dologout();
								}
							}
						} catch (Exception e) {
							// Any exception while handling the response logs the user out, rather
							// than leaving the PIN screen in an unknown state.
							activity.dologout();
						}

					}

					@Override
					public void onFailure(Call<ResponseAPI<PINresp>> call, Throwable t) {
						CheckPINKaryawanApiManager.this.closeProgressBar();
						// A transport failure on the PIN request reuses the outer manager's
						// connection dialog.
						CheckPINKaryawanApiManager.this.doProcessIfCallGetException();
					}
				});
			}catch (Exception e){

			}

		}
	}
}
