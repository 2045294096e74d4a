/*
 * Verifies the one-time code a user typed, then signs that user in on the device. call() sends the
 * phone number, OTP and IP address held by LoginOtpActivity to checkOTPV2 and shows a progress bar
 * that both callbacks close. On a valid response, doProcessIfCallSuccess stores the returned
 * Member in MemberRepository on a background thread. It then copies the member's fields into
 * SharedPreferenceManager and TokenManager, and only after that starts the PIN-status request. A
 * business failure, an empty body or a transport error each opens its own CommonDialog.
 */
package com.seldara.digi.member.ui.member_login.step2.apiManager;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.member.model.Member;
import com.seldara.digi.member.model.OtpResp;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_login.step3.SaveMemberToRepositoryTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckOtpLoginApiManager extends BaseManager implements ApiManager {
	LoginOtpActivity activity;
	Retrofit retrofit;
	CommonAPI commonAPI;
	private MemberRepository memberRepository;
	public SharedPreferenceManager sharedPrefMgr1;
	GetStatusPINKaryawanLogin statusPINKaryawanLogin;
	SaveMemberToRepositoryTask saveMemberTask;
	TokenManager tokenManager;

	/**
	 * The PIN-status manager is built here with the "/members/check_pin" path, so the success
	 * handler can start it without any more setup.
	 */
	public CheckOtpLoginApiManager(LoginOtpActivity activity){
		super(activity);
		this.activity = activity;
		this.retrofit = ApiDigiClient.buildClient(activity);
		this.commonAPI = retrofit.create(CommonAPI.class);
		sharedPrefMgr1 = new SharedPreferenceManager(activity);
		statusPINKaryawanLogin = new GetStatusPINKaryawanLogin(activity, "/members/check_pin");
		tokenManager = new TokenManager(activity);
	}
	@Override
	public void call() {
		showProgressBar();
		try {
			OtpResp otpResp = new OtpResp();
			otpResp.setNohp(this.activity.no_hp);
			otpResp.setOtp(this.activity.otpEntriedByUser);
			otpResp.setIpaddress(activity.ipaddress);
    	
			commonAPI.checkOTPV2(otpResp).enqueue(new Callback<ResponseAPI<Member>>() {

				@Override
				public void onResponse(Call<ResponseAPI<Member>> call, Response<ResponseAPI<Member>> response) {
					closeProgressBar();
					ResponseAPI<Member> responseAPI = response.body();
					// When isResponseAPIValid rejects the response, the branch depends on the
					// body: a non-null body goes to the message dialog, and a null body goes to
					// the empty-response dialog.
					if (isResponseAPIValid(responseAPI)) {
						doProcessIfCallSuccess(responseAPI);
					} else {
						if (responseAPI != null) {
							doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
							// Both capitalizations are matched. The dialog is created first, then
							// doSilentLogout runs, so a blocked user is logged out while the
							// message is on screen.
							if (responseAPI.getMessage() != null && (responseAPI.getMessage().contains("terblokir") || responseAPI.getMessage().contains("Terblokir"))){
								activity.doSilentLogout();
							}
						} else {
							doProcessIfCallGetEmptyResponse();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseAPI<Member>> call, Throwable t) {
					closeProgressBar();
					doProcessIfCallGetException();
				}
			});
		}catch (Exception e){

		}

	}

	@Override
	public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
		// The raw ResponseAPI is cast to Member, so the content must be a Member or a
		// ClassCastException is thrown here.
		final Member returnMember = (Member) responseAPI.getContent();
		// The database write runs in doInBackground, off the main thread. The Toast and preference
		// writes wait for onPostExecute, which runs on the main thread.
		new AsyncTask<Void, Void, Void>(){
			// This stays false when createMember throws, and onPostExecute uses it as its only
			// signal of failure.
			boolean memberSaved;

			@Override
			protected Void doInBackground(Void... voids) {
				memberRepository = new MemberRepository(activity);
				try {
					memberRepository.createMember(returnMember);
					memberSaved = true;
				} catch (Exception ex) {
					Log.e("DBREPOSITORY", "createMember failed", ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// When the save failed, no preferences or token credentials are written and the
				// PIN check never starts, so the user stays on the OTP screen.
				if (!memberSaved) {
					Toast.makeText(activity, "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The next login step reads these values back from SharedPreferenceManager, so
				// they must be written before the PIN-status call below.
				sharedPrefMgr1.setUserName(returnMember.getUserName());
				sharedPrefMgr1.setMemberName(returnMember.getName());
				sharedPrefMgr1.setPassword(returnMember.getPassword());

				sharedPrefMgr1.setEmployeeId(returnMember.getNik());
				sharedPrefMgr1.setWalletId(returnMember.getWalletId());
				sharedPrefMgr1.setEntityName(returnMember.getEntityName());
				sharedPrefMgr1.setAbsensiId(returnMember.getAbsensiId());
				sharedPrefMgr1.setNoHp(returnMember.getNoHp());
				sharedPrefMgr1.setAbsensiId(returnMember.getAbsensiId());

				sharedPrefMgr1.setEmail(returnMember.getEmail());

				sharedPrefMgr1.setTimeZone(returnMember.getTimeZone());

				sharedPrefMgr1.setAvc("lautaro");
				sharedPrefMgr1.seturlgokil("");
				sharedPrefMgr1.setSimcardId(returnMember.getSimcardId());
				// save client credentials for the token manager
				tokenManager.saveClientInfo(returnMember.getUserName(), returnMember.getPassword());
				// This runs last, so the PIN-status check always sees a stored member and filled
				// preferences.
				statusPINKaryawanLogin.call();
			}
		}.execute();
	}
	
	@Override
	public void doProcessIfCallReceivedBusinessFailed(String message) {
		String messageTmp = "";
		// A null or empty server message is replaced by a generic retry text, so the dialog never
		// opens blank.
		if((message == null) || (message.equals(""))){
			messageTmp = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
		} else {
			messageTmp = message;
		}
		final CommonDialog dialog = new CommonDialog(this.activity, messageTmp);
		dialog.show();
		// OK only dismisses the dialog; the user stays on the OTP screen and can retry.
		dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
	}

	@Override
	public void doProcessIfCallGetEmptyResponse() {
		// This covers a response that had no body at all, as opposed to a transport failure.
		final CommonDialog dialog = new CommonDialog(this.activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");
		dialog.show();
		dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
	}

	@Override
	public void doProcessIfCallGetException() {
		// This is reached from onFailure, meaning the request never produced an HTTP response.
		final CommonDialog dialog = new CommonDialog(this.activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");
		dialog.show();
		dialog.setCommonDialogAfterOkInterface(() -> dialog.dismiss());
	}
}
