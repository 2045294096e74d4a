/*
 * Fetches the notification list for the username stored in SharedPreferenceManager through the
 * CommonAPI Retrofit client and shows the outcome in DashboardNotificationActivity. call() shows a
 * progress bar, enqueues the request and sends the reply to one of the ApiManager handlers. A
 * non-empty list becomes a NotificationListAdapter, an empty one shows the no-data panel,
 * transport failures show the failure panel and a non-null body the base class rejects opens
 * NotifMaintenance. A 504 is retried once through a second manager instance flagged by isRetry.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.Notification;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetNotificationApiManager extends BaseManager implements ApiManager {
    CommonAPI memberApi;
    Context context;
    DashboardNotificationActivity activity;
    Retrofit retrofit;
    /**
     * Set only on the instance created for a 504 retry; when true, a second 504 goes to the
     * failure panel instead of retrying, so gateway timeouts cause at most two requests.
     */
    private boolean isRetry;

    public GetNotificationApiManager(DashboardNotificationActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        memberApi = retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {
            showProgressBar();

            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            String username = sharedPreferenceManager.getUserName();

            Call<ResponseAPI<List<Notification>>> call = memberApi.getListNotification(username);
            call.enqueue(new Callback<ResponseAPI<List<Notification>>>() {
                @Override
                public void onResponse(Call<ResponseAPI<List<Notification>>> call, Response<ResponseAPI<List<Notification>>> response) {
                    // Closed before any branching so every path, including the early 504 returns,
                    // leaves the progress bar hidden.
                    closeProgressBar();
                    // Gateway timeout: retry once with a fresh manager, then show the failure panel
                    if (response.code() == 504) {
                        if (isRetry) {
                            doProcessIfCallGetException();
                            return;
                        }
                        // The retry builds its own Retrofit client and shows its own progress bar;
                        // this instance does nothing more after the return.
                        GetNotificationApiManager apiManager = new GetNotificationApiManager(activity);
                        apiManager.isRetry = true;
                        apiManager.call();
                        return;
                    }

                    ResponseAPI<List<Notification>> responseBody = response.body();
                    // isResponseAPIValid is inherited from BaseManager; a non-null body it rejects
                    // counts as a business failure, while a null body, as Retrofit gives for
                    // non-2xx replies, goes to the inherited empty-response handler.
                    if (isResponseAPIValid(responseBody)) {
                        doProcessIfCallSuccess(responseBody);
                    } else if (responseBody != null) {
                        doProcessIfCallReceivedBusinessFailed(responseBody.getMessage());
                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<List<Notification>>> call, Throwable t) {
                    closeProgressBar();
                    // Every transport failure shows the failure panel; only a host-resolution
                    // error also shows a toast and replaces the panel's message text.
                    doProcessIfCallGetException();

                    if (t.getMessage() != null && t.getMessage().contains("Unable to resolve host")) {
                        Toast.makeText(context, "Periksa Koneksi Internet Anda ..!!", Toast.LENGTH_LONG).show();
                        activity.pesan_notifikasi.setText("Periksa Koneksi Internet Anda ..!!");
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueueing the request; the panels keep
            // their current visibility.
            closeProgressBar();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {

        List<Notification> list = (List<Notification>) response.getContent();

        // An empty list hides the scroll view and shows the no-data panel instead of attaching an
        // adapter with no rows.
        if (list.size() < 1) {
            activity.nested_scroll_view.setVisibility(View.GONE);
            activity.not_data.setVisibility(View.VISIBLE);
            activity.gagal_jaringan.setVisibility(View.GONE);
        } else {
            NotificationListAdapter notificationAdapter = new NotificationListAdapter(activity, list);
            activity.notificationRv.setAdapter(notificationAdapter);

            activity.nested_scroll_view.setVisibility(View.VISIBLE);
            activity.not_data.setVisibility(View.GONE);
            activity.gagal_jaringan.setVisibility(View.GONE);
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {
        // The server's message is ignored; NotifMaintenance always receives the fixed API-error
        // text.
        Intent intent = new Intent(context, NotifMaintenance.class);
        intent.putExtra("message", "Kesalahan Pada API");
        context.startActivity(intent);
    }

    @Override
    public void doProcessIfCallGetException() {
        activity.nested_scroll_view.setVisibility(View.GONE);
        activity.not_data.setVisibility(View.GONE);
        activity.gagal_jaringan.setVisibility(View.VISIBLE);
    }
}
