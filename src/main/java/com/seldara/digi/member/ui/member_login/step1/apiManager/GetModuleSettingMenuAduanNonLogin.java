/*
 * Asks the module-setting service for the setting under key url_menu_aduan_non_login and shows or
 * hides the login screen's lin_btn_bantuan to match. The request is enqueued, so the button
 * changes only when the callback runs, after call() has returned. The button becomes visible only
 * when the reply has a body, a true status and a content status other than 0. A missing body, a
 * false status, a status of 0, a network failure or an exception while building the call all hide
 * it.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.ModuleSetting;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Keeps the LoginActivity because the callbacks run later and need its lin_btn_bantuan view.
 */
public class GetModuleSettingMenuAduanNonLogin extends BaseManager implements ApiManager {
	Context context;
	Retrofit retrofit;
	CommonAPI commonAPI;
	LoginActivity activity;

	public GetModuleSettingMenuAduanNonLogin(LoginActivity activity) {
		super(activity);
		this.activity = activity;
		context = activity.getApplicationContext();
		retrofit = ApiDigiClientNew.buildClient(context);
		commonAPI = retrofit.create(CommonAPI.class);
	}

	@Override
	public void call() {
		try {
			// Fixed key sent to getModuleSettingnew; the returned ModuleSetting status decides the
			// button.
			String keyx = "url_menu_aduan_non_login";

			Call<ResponseAPI<ModuleSetting>> call = commonAPI.getModuleSettingnew(keyx);

			call.enqueue(new Callback<ResponseAPI<ModuleSetting>>() {
				@Override
				public void onResponse(Call<ResponseAPI<ModuleSetting>> call, Response<ResponseAPI<ModuleSetting>> response) {
					ResponseAPI<ModuleSetting> responseAPI = response.body();

					// Retrofit leaves body() null on a non-2xx reply, so that case also hides the
					// button.
					if (responseAPI == null) {
						activity.lin_btn_bantuan.setVisibility(View.GONE);

					} else {
						if (responseAPI.isStatus()) {
							ModuleSetting moduleSetting = responseAPI.getContent();
							int status = moduleSetting.getStatus();
							String message = moduleSetting.getMessage();

							// Status 0 hides the button; any other value, for example 1 or 2,
							// shows it.
							if (status == 0) {
								activity.lin_btn_bantuan.setVisibility(View.GONE);
							} else {
								activity.lin_btn_bantuan.setVisibility(View.VISIBLE);
							}
						} else {
							activity.lin_btn_bantuan.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseAPI<ModuleSetting>> call, Throwable t) {
					activity.lin_btn_bantuan.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			// Covers exceptions thrown while building or enqueueing the request; errors inside the
			// callbacks are not caught here.
			activity.lin_btn_bantuan.setVisibility(View.GONE);
		}
	}

	@Override
	public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

	}
}
