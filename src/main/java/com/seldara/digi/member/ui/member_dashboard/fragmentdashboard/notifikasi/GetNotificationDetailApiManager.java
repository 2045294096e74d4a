/*
 * Fetches one notification by id when a list row is tapped and opens whatever it points to. call()
 * enqueues the detail request, and on success doProcessIfCallSuccess picks a destination from the
 * notification's url or, failing that, its screen value. Business failures and transport failures
 * each open NotifMaintenance with a different fixed message. Unlike the list manager, there is no
 * 504 retry, and the list screen's panels are never changed.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.model.Notification;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetNotificationDetailApiManager extends BaseManager implements ApiManager {

    CommonAPI memberApi;
    Context context;
    DashboardNotificationActivity activity;
    Retrofit retrofit;
    /**
     * Notification id passed unchanged to CommonAPI.getDetailNotification.
     */
    String id;
    Bundle presenceBundle;


    public GetNotificationDetailApiManager(DashboardNotificationActivity activity, String id_notif) {
        super(activity);
        this.id = id_notif;
        this.activity = activity;
        this.context = activity;
        retrofit = ApiDigiClient.buildClient(activity);
        memberApi = retrofit.create(CommonAPI.class);

    }

    @Override
    public void call() {
        try {
            showProgressBar();
            Call<ResponseAPI<Notification>> call = memberApi.getDetailNotification(id);
            call.enqueue(new Callback<ResponseAPI<Notification>>() {

                @Override
                public void onResponse(Call<ResponseAPI<Notification>> call, Response<ResponseAPI<Notification>> response) {
                    closeProgressBar();
                    ResponseAPI<Notification> responseBody = response.body();
                    // Same three-way split as the list manager: valid body, rejected non-null
                    // body, and null body handled by the inherited
                    // doProcessIfCallGetEmptyResponse.
                    if (isResponseAPIValid(responseBody)) {
                        doProcessIfCallSuccess(responseBody);
                    } else if (responseBody != null) {
                        doProcessIfCallReceivedBusinessFailed(responseBody.getMessage());

                    } else {
                        doProcessIfCallGetEmptyResponse();
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<Notification>> call, Throwable t) {

                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });
        } catch (Exception e) {
            closeProgressBar();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {

        Notification dataNotif = (Notification) response.getContent();
        String url = dataNotif.getUrl();
        String screen = dataNotif.getScreen();
        String title = dataNotif.getTitle();
        String username = dataNotif.getUsername();
        String message = dataNotif.getMessage();
        dataNotif.getTarget();

        // url takes priority over screen: when both are set only the url is opened, and when
        // neither is non-empty nothing happens beyond closing the progress bar.
        if (url != null && !"".equals(url)) {
            // PDFs go to an external viewer, other links open in-app
            if (url.contains(".pdf")) {
                // The test is a plain substring match, so a url such as a.pdf?x=1 also goes to the
                // chooser, which offers every app that handles ACTION_VIEW for that url.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context.startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            } else {
                // Other urls open in PKMEventUrlActivity with the notification's username, title
                // and message as extras, plus a class_back value naming EmpDashboardActivity.
                Intent intent = new Intent(activity, PKMEventUrlActivity.class);
                intent.putExtra("username", username);

                intent.putExtra("title", title);
                intent.putExtra("url", url);
                intent.putExtra("message", message);
                intent.putExtra("class_back", "EmpDashboardActivity");

                context.startActivity(intent);
            }

        } else if (screen != null && !"".equals(screen)) {
            // RoutingHelpers maps the screen string to an Intent; null is passed as its third
            // argument.
            Intent intent = RoutingHelpers.RoutingFCM(activity, screen, null);
            context.startActivity(intent);
        }

    }

    @Override
    public void doProcessIfCallReceivedBusinessFailed(String message) {

        Intent intent = new Intent(context, NotifMaintenance.class);
        intent.putExtra("message", "Kesalahan Pada API");
        context.startActivity(intent);
    }

    @Override
    public void doProcessIfCallGetException() {
        // Transport failures open NotifMaintenance on top of the list with the network-error text.
        Intent intent = new Intent(context, NotifMaintenance.class);
        intent.putExtra("message", "Kesalahan Pada Jaringan");
        context.startActivity(intent);
    }

}
