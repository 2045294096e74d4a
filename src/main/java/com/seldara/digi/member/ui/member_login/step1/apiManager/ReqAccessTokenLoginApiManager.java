/*
 * Runs the login chain started from the login screen. It first requests an access token with the
 * user name, SIM id and a caller-given URL. It then authenticates through a client built with the
 * returned police access token, and finally requests a JWT, which is saved before the member data
 * is stored and the system-setting step starts. Each stage is enqueued from the previous stage's
 * success callback, so the order is fixed and the failure paths stop the chain with a toast or
 * dialog carrying a short code. LoginActivity supplies shared state: the user name and password
 * views, simcardId and showProgress. A reply carrying the SID-changed message instead opens a
 * dialog whose button, after any countdown, starts the SID reset request.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.architecture.model.JwtRequest;
import com.seldara.digi.architecture.model.JwtToken;
import com.seldara.digi.common.api.TokenAuthenticationAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.MemberDetail;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step1.apiManagerSID.ReqAccessTokenFindResetSIDApiManagerNew;
import com.seldara.library.utils.AESCrypt;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReqAccessTokenLoginApiManager extends BaseManager implements ApiManager {
	Context context;
	Retrofit retrofit;
	MemberAPI memberAPI;
	LoginActivity activity;
	/**
	 * URL put into the AccessToken request body; set once by the constructor.
	 */
	String url;

	public ReqAccessTokenLoginApiManager(LoginActivity activity, String url) {
		super(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		// The first stage uses a client without a token; the second stage builds its own client
		// with the token returned here.
		this.retrofit = ApiDigiClientPoliceHelper.getClient();
		this.memberAPI = this.retrofit.create(MemberAPI.class);
		this.url = url;
	}

	/**
	 * Reads the user name and simcardId from the activity at call time, so they must be filled
	 * before call() runs.
	 */
	public void call() {
		try {

			String userName = activity.mUserNameView.getText().toString();
			String simcardId = activity.simcardId;

			AccessToken member = new AccessToken();

			member.setUrl(this.url);
			member.setUserName(userName);
			member.setSimcardId(simcardId);

			Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(member);

			call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
				@Override
				public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
					ResponseAPI<AccessToken> responseAPI = response.body();

					// A null body (Retrofit gives one for non-2xx replies) ends the login with
					// code ATAN.
					if (responseAPI == null) {
						activity.showProgress(false);
						Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.", Toast.LENGTH_LONG).show();
					} else {
						if (responseAPI.isStatus()) {
							doProcessIfCallSuccess(responseAPI);

						} else {
							activity.showProgress(false);

							// A non-empty server message is shown as it is; only a null or empty
							// message falls back to the ATMN text.
							if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
								String pesanError = responseAPI.getMessage();

								Toast.makeText(activity, pesanError, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
							}

						}
					}
				}

				@Override
				public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
					activity.showProgress(false);
					Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			// Only exceptions raised while building or enqueueing the request reach here; the
			// callbacks run later, outside this try.
			LoginActivity loginActivity = this.activity;
			if (loginActivity != null) {
				loginActivity.showProgress(false);
				Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
		// Passes the police access token to the second stage with the same activity, so both
		// stages read the same views and simcardId.
		AccessToken data = (AccessToken) responseAPI.getContent();
		if (data != null) {
			new CekLoginApiManager(this.activity
					, data.getPolice_access_token()).call();
		} else {
			activity.showProgress(false);
			Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the SID-update dialog, whose button mode is chosen by countsid. With 0 the button is
	 * enabled at once. With 1 or 2 it is disabled for timeCount ms with a countdown label. Any
	 * other value does the same but also sets the button's layout height to 200 while counting and
	 * to 100 when done. The click casts ac, so ac must be a LoginActivity.
	 */
	public void getSubmitPresensi(final Activity ac, final Integer countsid, Long timeCount) {
		if (ac != null) {
			final Dialog dialog = new Dialog(ac);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.zq_dialog_update_sid);

			NestedScrollView nsvContent = (NestedScrollView) dialog.findViewById(R.id.nested_scroll_view);
			nsvContent.setVisibility(View.VISIBLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			AppCompatTextView lihat_banner = (AppCompatTextView) dialog.findViewById(R.id.bt_lain_kali);

			lihat_banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					dialog.dismiss();

				}
			});

			final AppCompatButton banner_presensi = (AppCompatButton) dialog.findViewById(R.id.bt_presensi_now);

			if (countsid == 0) {
				banner_presensi.setEnabled(true);
				banner_presensi.setBackgroundResource(R.drawable.btn_rounded_primary);
			} else if (countsid != 1 && countsid != 2) {
				new CountDownTimer(timeCount, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Example: with 3,725,000 ms left, hours = 1, minutes = 62 % 60 = 2 and
						// seconds = 3725 % 60 = 5, so the label shows 1 Jam 2 Menit 5 Detik. It is
						// refreshed every 1000 ms.
						int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
						int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
						int seconds = (int) ((millisUntilFinished / 1000) % 60);
						// Disabled state and grey background are reapplied on each tick; onFinish
						// restores the enabled look and the Hubungkan label.
						banner_presensi.setEnabled(false);
						banner_presensi.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
						ViewGroup.LayoutParams params1 = banner_presensi.getLayoutParams();
						params1.height = 200;

						banner_presensi.setText("Silahkan tunggu " + hours + " Jam " + minutes + " Menit " + seconds + " Detik");
					}

					@Override
					public void onFinish() {
						banner_presensi.setEnabled(true);
						banner_presensi.setBackgroundResource(R.drawable.btn_rounded_primary);
						ViewGroup.LayoutParams params1 = banner_presensi.getLayoutParams();
						params1.height = 100;
						banner_presensi.setText("Hubungkan");
					}
				}.start();
			} else {
				// Branch for counts 1 and 2, which doProsessIfCallSuccessSID pairs with the
				// one-minute window; the countdown is the same but the layout height is left
				// alone.
				new CountDownTimer(timeCount, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
						int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
						int seconds = (int) ((millisUntilFinished / 1000) % 60);
						banner_presensi.setEnabled(false);
						banner_presensi.setBackgroundResource(R.drawable.btn_rounded_primary_abu);
						ViewGroup.LayoutParams params1 = banner_presensi.getLayoutParams();

						banner_presensi.setText("Silahkan tunggu " + hours + " Jam " + minutes + " Menit " + seconds + " Detik");
					}

					@Override
					public void onFinish() {
						banner_presensi.setEnabled(true);
						banner_presensi.setBackgroundResource(R.drawable.btn_rounded_primary);
						ViewGroup.LayoutParams params1 = banner_presensi.getLayoutParams();
						banner_presensi.setText("Hubungkan");
					}
				}.start();
			}

			banner_presensi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Starts the SID reset stage with its own endpoint path; the click does not
					// dismiss the dialog.
					new ReqAccessTokenFindResetSIDApiManagerNew((LoginActivity) ac, "/members/request_otp_sid_self").call();
				}
			});

			dialog.create();
			dialog.show();
		}

	}

	/**
	 * Second stage: authenticates with the encrypted password through a client that carries the
	 * police access token, then requests and saves a JWT.
	 */
	private class CekLoginApiManager extends BaseManager implements ApiManager {
		Context context_login;
		Retrofit retrofit_login;
		MemberAPI memberAPI_login;
		LoginActivity activity_login;
		/**
		 * Holds the stored credentials and member data, plus the SID attempt count and time read
		 * by doProsessIfCallSuccessSID.
		 */
		SharedPreferenceManager sharedPrefMgr;
		SharedPreferenceTimerApi preferenceTimerApi;

		public CekLoginApiManager(LoginActivity activity_login, String token_access) {
			super(activity_login);
			this.activity_login = activity_login;
			this.context_login = activity_login.getApplicationContext();
			this.retrofit_login = ApiDigiClientPoliceNew.buildClient(this.context_login, token_access);
			this.memberAPI_login = this.retrofit_login.create(MemberAPI.class);
			this.sharedPrefMgr = new SharedPreferenceManager(activity_login);
			this.preferenceTimerApi = new SharedPreferenceTimerApi(activity_login);
		}

		public void call() {
			try {

				String userName = activity_login.mUserNameView.getText().toString();
				String password = activity_login.mPasswordView.getText().toString();
				// Newlines are stripped from the encrypted text so it is sent and stored as a
				// single line.
				String encryptedPass = AESCrypt.encrypt(password);
				encryptedPass = encryptedPass.replace("\n","");

				// Written before the request is sent, so this preference holds the new value even
				// when authentication fails.
				sharedPrefMgr.setPassword(encryptedPass);
				Member member = new Member();
				member.setUserName(userName);
				member.setPassword(encryptedPass);
				member.setSimcardId(activity_login.simcardId);

				Call<ResponseAPI<MemberDetail>> call = memberAPI_login.authenticatingV3New(member);

				call.enqueue(new Callback<ResponseAPI<MemberDetail>>() {
					@Override
					public void onResponse(Call<ResponseAPI<MemberDetail>> call, Response<ResponseAPI<MemberDetail>> response) {
						ResponseAPI<MemberDetail> responseAPI = response.body();

						if (responseAPI == null) {
							activity_login.showProgress(false);
							Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: LAAN.", Toast.LENGTH_LONG).show();
						} else {
							if (responseAPI.isStatus()) {
								doProcessIfCallSuccess(responseAPI);

							} else {
								activity_login.showProgress(false);
								if (responseAPI.getMessage() != null && !"".equals(responseAPI.getMessage())) {
									// Only the exact SID-changed message reads the content as
									// member details and opens the SID dialog; any other message
									// is shown in an alert.
									if(responseAPI.getMessage() == "Mobile phone (sid) tidak teregistrasi, code:ERR_SID_CHANGED"||"Mobile phone (sid) tidak teregistrasi, code:ERR_SID_CHANGED".equals(responseAPI.getMessage())){
										activity_login.showProgress(false);
										doProsessIfCallSuccessSID(responseAPI);
									}else{
										activity_login.showProgress(false);
										// The builder uses the outer activity, which is the same
										// LoginActivity instance as activity_login.
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
										alertDialog.setTitle("Informasi");
										alertDialog.setMessage(responseAPI.getMessage());
										alertDialog.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												dialogInterface.dismiss();
											}
										});
										alertDialog.show();
									}
								} else {
									Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: LAMN.", Toast.LENGTH_LONG).show();
								}
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseAPI<MemberDetail>> call, Throwable t) {
						activity_login.showProgress(false);
						Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: LAAF.", Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				LoginActivity loginActivity = this.activity_login;
				if (loginActivity != null) {
					loginActivity.showProgress(false);
					Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: LAAE.", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

			// Re-encrypts the current password field; the JWT request and the saved client info
			// both use this value.
			String encryptedPass = null;
			MemberDetail memberDetail = (MemberDetail) responseAPI.getContent();
			String password = activity_login.mPasswordView.getText().toString();
			try {
				encryptedPass = AESCrypt.encrypt(password);
			} catch (Exception e) {
				encryptedPass = null;
			}
			encryptedPass = encryptedPass.replace("\n","");

			// The JWT request goes through a third client, obtained from ApiDigiClientHelper with
			// the application context.
			TokenAuthenticationAPI tokenAPI
					= ApiDigiClientHelper.getClient(ReqAccessTokenLoginApiManager.this.activity.getApplicationContext()).create(TokenAuthenticationAPI.class);

			final JwtRequest jwtRequest = new JwtRequest();
			jwtRequest.setClientName(memberDetail.getUserName());
			jwtRequest.setPassword(encryptedPass);
			jwtRequest.setSimcardId(activity.simcardId);

			// Final copies so the anonymous callback can capture them.
			final String finalEncryptedPass = encryptedPass;
			final MemberDetail finalMemberDetail = memberDetail;
			tokenAPI.requestToken(jwtRequest).enqueue(new Callback<JwtToken>() {
				@Override
				public void onResponse(Call<JwtToken> call, Response<JwtToken> response) {
					TokenManager tokenManager = new TokenManager(activity);
					// A null body means no token was issued; the login stops with the CGT toast.
					if (response.body() != null) {
						JwtToken jwtToken = response.body();
						// Client info and token are saved before the user name and SIM checks, so
						// they stay stored even when those checks reject the login.
						tokenManager.saveClientInfo(finalMemberDetail.getUserName(), finalEncryptedPass);
						tokenManager.saveToken(jwtToken.getToken());

						// The user name demo_user skips the SIM comparison and goes straight to
						// storing the session.
						if (finalMemberDetail.getUserName().equals("demo_user")) {
							sharedPrefMgr.setUserName(finalMemberDetail.getUserName());
							sharedPrefMgr.setNoHp(finalMemberDetail.getNoHp());
							sharedPrefMgr.setSimcardId(finalMemberDetail.getSimcardId());
							sharedPrefMgr.setEmployeeId(finalMemberDetail.getNik());
							sharedPrefMgr.setPassword(finalEncryptedPass);
							// Dots are stripped from the version text, so the stored value becomes
							// android/v157.
							sharedPrefMgr.setAvc("android/v" + "1.5.7".replaceAll("\\.", ""));

							// After the preferences are written, the device track is published and
							// the system-setting stage takes over with the member's phone number
							// and name.
							activity_login.publishDeviceTrack();

							String suffixUrl = "/get_system_setting/otp_login_kryw_mnv_sat";
							String suffixUrlForLog = "otp_login_kryw_mnv_sat";

							new ReqAccessTokenSystemSettingLoginApiManager(activity, suffixUrl, suffixUrlForLog, finalMemberDetail.getNoHp(), finalMemberDetail.getName()).call();
						} else {
							String simcardIdPn = finalMemberDetail.getSimcardId();
							// A missing SIM id on either side is treated as "no SIM installed"
							if(activity_login.simcardId == null || simcardIdPn == null) {
								// Example: a null device id becomes xxx and the server id becomes
								// 1, so the equality check below fails and the xxx branch shows
								// the SIM toast. This also writes xxx into the activity's
								// simcardId field.
								activity_login.simcardId = "xxx";
								simcardIdPn = "1";
							}
							// Only a device SIM id equal to the server's lets the login finish; a
							// different real id opens the dialog asking for the registration SIM
							// or handset.
							if (activity_login.simcardId.equals(simcardIdPn)) {
								sharedPrefMgr.setUserName(finalMemberDetail.getUserName());
								sharedPrefMgr.setNoHp(finalMemberDetail.getNoHp());
								sharedPrefMgr.setSimcardId(finalMemberDetail.getSimcardId());
								sharedPrefMgr.setEmployeeId(finalMemberDetail.getNik());
								sharedPrefMgr.setPassword(finalEncryptedPass);
								sharedPrefMgr.setAvc("android/v" + "1.5.7".replaceAll("\\.", ""));

								activity_login.publishDeviceTrack();

								String suffixUrl = "/get_system_setting/otp_login_kryw_mnv_sat";
								String suffixUrlForLog = "otp_login_kryw_mnv_sat";
								new ReqAccessTokenSystemSettingLoginApiManager(activity, suffixUrl, suffixUrlForLog, finalMemberDetail.getNoHp(), finalMemberDetail.getName()).call();
							} else if(activity_login.simcardId.equals("xxx")) {
								activity_login.showProgress(false);
								Toast.makeText(activity, "Pastikan Kartu SIM anda telah terpasang ", Toast.LENGTH_SHORT).show();
							} else {
								activity_login.showProgress(false);
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("Informasi");
								builder.setMessage("Gunakan kartu SIM atau Handphone " +
										"\nyang digunakan untuk registrasi aplikasi ini");
								builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						}
					} else {
						activity_login.showProgress(false);
						Toast.makeText(activity, "CGT : User tidak ditemukan.", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<JwtToken> call, Throwable t) {
					activity_login.showProgress(false);
					Toast.makeText(activity, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: RTAF.", Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Stores the server's NIK, phone number and new SIM id, then works out how long the reset
		 * button stays locked from count_sid and count_time in preferences. Counts 1 and 2 get
		 * what is left of one minute, and any other count gets what is left of twelve hours.
		 * Without a stored time, the count is reset to 0 and the button is enabled at once.
		 */
		public void doProsessIfCallSuccessSID(ResponseAPI responseAPI) {
			MemberDetail memberDetail = (MemberDetail) responseAPI.getContent();
			sharedPrefMgr.setNik(memberDetail.getNik());
			sharedPrefMgr.setNoHp(memberDetail.getNohp());
			sharedPrefMgr.setSimcardId_new(memberDetail.getSimcardId());
			final String count_sid = sharedPrefMgr.getCount_sid();
			// Now is formatted and parsed back, so it has the same whole-second precision as the
			// stored text.
			DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();
			final String strDate = dateFormat.format(date);
			String count_time = sharedPrefMgr.getCount_time();
			if (count_time != null && !"".equals(count_time)) {
				try {
					final Date date_sharedpreference = dateFormat.parse(count_time);
					final Date date_now = dateFormat.parse(strDate);
					if (Integer.parseInt(count_sid) == 1) {
						long oneMinuteMS = 60 * 1000;
						// Example: stored 10:00:00 and now 10:00:45 give 60000 - 45000 = 15000 ms.
						// A stored time more than a minute old gives a negative value.
						long toMinuteMs = oneMinuteMS - (date_now.getTime() - date_sharedpreference.getTime());
						getSubmitPresensi(activity_login, Integer.valueOf(count_sid), toMinuteMs);
					} else if (Integer.parseInt(count_sid) == 2) {
						long oneMinuteMS = 60 * 1000;
						long toMinuteMs = oneMinuteMS - (date_now.getTime() - date_sharedpreference.getTime());
						getSubmitPresensi(activity_login, Integer.valueOf(count_sid), toMinuteMs);
					} else {
						// 12 hours is 43,200,000 ms, which fits in an int before widening to long.
						long twelveHour = 1000 * 60 * 60 * 12;
						long toDayMs = twelveHour - (date_now.getTime() - date_sharedpreference.getTime());
						getSubmitPresensi(activity_login, Integer.valueOf(count_sid), toDayMs);
					}
					} catch(ParseException e){
						// An unparsable stored time ends with code LAAE, the same code the
						// exception path in call() uses.
						activity_login.showProgress(false);
						Toast.makeText(activity_login, "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: LAAE.", Toast.LENGTH_LONG).show();
					}
				}else{
					// With count 0 the dialog enables the button at once, so the 6000 ms passed
					// here starts no countdown.
					sharedPrefMgr.setCount_sid(String.valueOf(0));
					getSubmitPresensi(activity_login, 0, 6000l);
				}
		}
	}

}
