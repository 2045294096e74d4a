/*
 * Fetches the card details for the id stored in the activity's shared preferences and shows them
 * on HomeMonitActivity. call() shows the progress bar and enqueues the request. The Retrofit
 * callback then routes each outcome: a valid body goes to doProcessIfCallSuccess, a non-null
 * invalid body to the business-failure dialog, a null body to the empty-response dialog, and a
 * transport failure or thrown exception to the connection dialog. Every route closes the progress
 * bar before it changes the screen. On success the card number, expiry and CVV views are filled,
 * with masked placeholders for missing values, and the detail panel and the activity's countdown
 * are started.
 */
package com.seldara.digi.member.ui.member_monit.home.apiManager;

import android.content.Context;
import android.view.View;

import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.ui.CommonDialog;
import com.seldara.digi.common.ui.CommonDialogAfterOkInterface;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Monit;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HomeCekDetailCardApiManager extends BaseManager implements ApiManager {

    HomeMonitActivity activity;
    Context context;
    CommonAPI commonAPI;
    Retrofit retrofit;

    /**
     * Builds a separate Retrofit client and CommonAPI proxy for this manager; the activity serves
     * both as the owner of the views that are updated and as the Context.
     */
    public HomeCekDetailCardApiManager(HomeMonitActivity activity) {
        super(activity);
        this.activity = activity;
        this.context = activity;
        this.retrofit = ApiDigiClient.buildClient(activity);
        this.commonAPI = this.retrofit.create(CommonAPI.class);
    }

    @Override
    public void call() {
        try {

            // The progress bar is shown before the request, so every exit path below must close
            // it; the success path closes it inside doProcessIfCallSuccess rather than in the
            // callback.
            showProgressBar();

            String absensiId = this.activity.sharedPrefMgr.getAbsensiId();

            this.commonAPI.getDetailCardMonit(absensiId
            ).enqueue(new Callback<ResponseAPI<Monit>>() {

                @Override
                public void onResponse(Call<ResponseAPI<Monit>> call, Response<ResponseAPI<Monit>> response) {

                    // Retrofit's body() is null for an unsuccessful HTTP code or an empty body,
                    // and that case ends in the empty-response dialog below.
                    ResponseAPI<Monit> responseAPI = response.body();

                    // response API valid
                    if (isResponseAPIValid(responseAPI))
                    {
                        doProcessIfCallSuccess(responseAPI);
                    }

                    else
                    {
                        closeProgressBar();

                        // A body that exists but fails the validity check carries the server's
                        // message into the dialog; a null body has no message to show.
                        if (responseAPI != null)
                        {
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());
                        }

                        else
                        {
                            doProcessIfCallGetEmptyResponse();
                        }

                    }

                }

                @Override
                public void onFailure(Call<ResponseAPI<Monit>> call, Throwable t) {
                    closeProgressBar();
                    doProcessIfCallGetException();
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while reading preferences or enqueuing land here; the
            // callback runs later, so its failures arrive through onFailure instead.
            closeProgressBar();
            doProcessIfCallGetException();
        }
    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

        try {
            closeProgressBar();

            Monit content = (Monit) responseAPI.getContent();
            // Null content keeps all three fields masked and skips the panel, card and timer
            // changes below, so card_kartu_monit stays enabled.
            if (content == null) {
                this.activity.txt_no_rekening.setText("**** **** **** ****");
                this.activity.txt_valid_thru.setText("**/**");
                this.activity.txt_cvv.setText("***");
            } else {
                // Each field is checked on its own, so a response with a card number but no CVV
                // shows the formatted number next to the "***" placeholder.
                if (content.getCard_number() != null && !"".equals(content.getCard_number())) {
                    this.activity.txt_no_rekening.setText(Formatter.formatCard(content.getCard_number()));
                } else {
                    this.activity.txt_no_rekening.setText("**** **** **** ****");
                }

                if (content.getValid_date() != null && !"".equals(content.getValid_date())) {
                    this.activity.txt_valid_thru.setText(content.getValid_date());
                } else {
                    this.activity.txt_valid_thru.setText("**/**");
                }

                if (content.getCvv() != null && !"".equals(content.getCvv())) {
                    this.activity.txt_cvv.setText(content.getCvv());
                } else {
                    this.activity.txt_cvv.setText("***");
                }


                // Disables the card view while the details are on screen.
                this.activity.card_kartu_monit.setEnabled(false);

                // Swaps txt_detail_card out for lin_open_detail_card.
                this.activity.txt_detail_card.setVisibility(View.GONE);
                this.activity.lin_open_detail_card.setVisibility(View.VISIBLE);
                //start the timer
                this.activity.mulaiTimer();
                //setting value to desired time (1 minute)
                this.activity.TIMEOUT_COUNTER = 60000;//60 second
                // Cancelling before starting makes the countdown begin again from its full length,
                // even if an earlier success left it running.
                this.activity.countDownTimer.cancel();
                this.activity.countDownTimer.start();
            }

        } catch (Exception e) {

            // Any exception while filling the views, including one from Formatter.formatCard or
            // the timer calls, falls back to the masked placeholders; the panel and card state
            // stay as they were when it was thrown.
            closeProgressBar();

            this.activity.txt_no_rekening.setText("**** **** **** ****");
            this.activity.txt_valid_thru.setText("**/**");
            this.activity.txt_cvv.setText("***");
        }

    }
    @Override
    public void doProcessIfCallReceivedBusinessFailed(String text) {

        String msg = text;

        // A null or empty server message is replaced with a fixed fallback text, so the dialog
        // always has something to show.
        if ( msg == null  || msg.equals("")){

            msg = "Mohon Maaf Terjadi Kesalahan, Coba Beberapa Saat Lagi..!!";
        }


        CommonDialog commonDialog = new CommonDialog(this.activity, msg);

        commonDialog.show();

        // The OK handler only dismisses the dialog; no retry or navigation follows.
        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }
    @Override
    public void doProcessIfCallGetEmptyResponse() {

        // Shown when the response has no body; the text is fixed and does not depend on the
        // server.
        CommonDialog commonDialog = new CommonDialog(this.activity, "Request tidak dikenali. Dan Coba Beberapa Saat lagi..!!");

        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }
    @Override
    public void doProcessIfCallGetException() {

        // Shown for a transport failure or a thrown exception, with a fixed text.
        CommonDialog commonDialog = new CommonDialog(this.activity, "Cek Koneksi Anda. Dan Coba Beberapa Saat lagi..!!");

        commonDialog.show();

        commonDialog.setCommonDialogAfterOkInterface(new CommonDialogAfterOkInterface() {
            @Override
            public void afterOkClicked() {
                commonDialog.dismiss();
            }
        });
    }

}
