/*
 * Loads the member's profile photo onto the home screen through two chained network calls. call()
 * sends an AccessToken request built from the stored user name, the SIM card id and the url given
 * to the constructor. When that request returns a successful status, doProcessIfCallSuccess passes
 * the returned police access token to the inner ShowDashboardPhotoProfileApiManagerNew. The inner
 * manager builds a client that carries the token and fetches the photo record. It then either
 * draws the photo as a circle into the fragment's icon_prof or blanks it through showImageFailed,
 * and both outcomes store a photo path in sharedPrefMgr and write a timestamp to
 * SharedPreferenceTimerApi.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.apiManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceHelper;
import com.seldara.digi.architecture.api.ApiDigiClientPoliceNew;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.member.api.AttendanceAPI;
import com.seldara.digi.member.api.MemberAPI;
import com.seldara.digi.member.model.AccessToken;
import com.seldara.digi.member.model.Photo;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GetDashboardPhotoProfileApiManager extends BaseManager implements ApiManager{

    /**
     * Host fragment. It supplies sharedPrefMgr for the request fields and the Activity used as the
     * Toast context.
     */
    HomeFragment activity;
    MemberAPI memberAPI;
    Retrofit retrofit;
    Context context;
    /**
     * Sent as the url field of the access-token request; it is not used as a Retrofit base URL
     * here.
     */
    String url;

    public GetDashboardPhotoProfileApiManager(HomeFragment activity, String url) {
        super(activity.getActivity());
        this.activity = activity;
        this.context = activity.getContext();
        // The token request uses ApiDigiClientPoliceHelper's client, while the photo request later
        // uses a separate client built with the returned token.
        this.retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }



    @Override
    public void call() {
        try{
            String userName = activity.sharedPrefMgr.getUserName();

            AccessToken accessToken = new AccessToken();
            accessToken.setUrl(url);
            accessToken.setUserName(userName);
            accessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());

            memberAPI.accessTokenV1(accessToken).enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(Call<ResponseAPI<AccessToken>> call, Response<ResponseAPI<AccessToken>> response) {
                    // Responses can arrive after the fragment is detached, when getActivity() is
                    // null and a Toast has no context, so the result is dropped.
                    if (activity.getActivity() == null){
                        return;
                    }
                    ResponseAPI<AccessToken> responseAPI = response.body();
                    // A null body (non-2xx or unparsable reply) shows the generic network toast
                    // with code ATAN. Each failure path here uses its own code (ATMN, ATAF, ATAE,
                    // ATCN), so reports can tell them apart.
                    if (responseAPI == null){
                        Toast.makeText(activity.getActivity(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN."    , Toast.LENGTH_LONG).show();
                    }else{
                        if (responseAPI.isStatus()){
                            doProcessIfCallSuccess(responseAPI);
                        }else{
                            // A failed status shows the server's message when there is one; a null
                            // or empty message falls back to the ATMN toast.
                            if (responseAPI.getMessage() == null || "".equals(responseAPI.getMessage())){
                                Toast.makeText(activity.getActivity(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.", Toast.LENGTH_LONG).show();
                            }else{
                                String errorMsg = responseAPI.getMessage();
                                Toast.makeText(activity.getActivity(),errorMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<AccessToken>> call, Throwable t) {
                    // Transport failures only show a toast, and only while the fragment is still
                    // attached; no retry is made.
                    if (activity.getActivity() != null){
                        Toast.makeText(activity.getActivity(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }catch(Exception x){
            // Catches exceptions thrown synchronously while reading preferences or enqueueing. The
            // callbacks above run later and are not covered by this catch.
            if (activity != null){
                Toast.makeText(activity.getActivity(),"Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs only after a status-true token response. If the content is null there is no token, so
     * the photo request is skipped and the ATCN toast is shown instead.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI response) {
        AccessToken accessToken = (AccessToken) response.getContent();
        if (accessToken != null) {

            ShowDashboardPhotoProfileApiManagerNew getDashboardIconApiManagerNew = new ShowDashboardPhotoProfileApiManagerNew(activity, accessToken.getPolice_access_token());
            getDashboardIconApiManagerNew.call();

        }
        else {
            Toast.makeText(activity.getActivity(),"Kelihatannya jaringan kamu kurang stabil. " +
                    "Cek kembali jaringan kamu. Kode: ATCN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second stage: fetches the photo record with a client authorised by the token from the first
     * stage. A new instance is created for each token and called once from doProcessIfCallSuccess.
     */
    private class ShowDashboardPhotoProfileApiManagerNew extends BaseManager implements ApiManager{

        HomeFragment activityLogin;
        Retrofit retrofitLogin;
        Context contextLogin;
        AttendanceAPI attendanceAPI;
        /**
         * Holds the photo timestamp, which is written on both the success path and the failure
         * path.
         */
        SharedPreferenceTimerApi preferenceTimerApi;

        public ShowDashboardPhotoProfileApiManagerNew(HomeFragment activity, String tokenAccess) {
            super(activity.getActivity());
            this.activityLogin = activity;
            this.contextLogin = activity.getActivity();
            // The token is built into this client, so a different token needs a new instance.
            this.retrofitLogin = ApiDigiClientPoliceNew.buildClient(contextLogin, tokenAccess);
            this.attendanceAPI = retrofitLogin.create(AttendanceAPI.class);
            this.preferenceTimerApi = new SharedPreferenceTimerApi(activityLogin.getActivity());
        }

        @Override
        public void call() {

            // User name and SIM id are read through the outer instance, and the employee id
            // through activityLogin. Both refer to the same HomeFragment, because the outer class
            // passes its own.
            String userName = GetDashboardPhotoProfileApiManager.this.activity.sharedPrefMgr.getUserName();
            String simcardId = GetDashboardPhotoProfileApiManager.this.activity.sharedPrefMgr.getSimcardId();

            try{
                attendanceAPI.getPhotoProfileNew(
                        activityLogin.sharedPrefMgr.getEmployeeId(),userName,simcardId
                ).enqueue(new Callback<ResponseAPI<Photo>>() {
                    @Override
                    public void onResponse(Call<ResponseAPI<Photo>> call, Response<ResponseAPI<Photo>> response) {
                        ResponseAPI<Photo> responseAPI = response.body();

                        // There are three outcomes. A valid response draws the photo, and any
                        // exception while doing so falls back to showImageFailed. A body with a
                        // failed status goes to the inherited business-failure handler, and a null
                        // body goes to the empty-response handler; both of these branches also
                        // reset the avatar.
                        if (isResponseAPIValid(responseAPI)){
                            try{
                                doProcessIfCallSuccessNew(responseAPI);
                            }catch (Exception x){

                                showImageFailed();

                            }
                        }else if (responseAPI != null){
                            doProcessIfCallReceivedBusinessFailed(responseAPI.getMessage());

                            showImageFailed();

                        }
                        else{

                            doProcessIfCallGetEmptyResponse();

                            showImageFailed();

                        }
                    }



                    @Override
                    public void onFailure(Call<ResponseAPI<Photo>> call, Throwable t) {
                        try{
                            String message = t.getMessage();
                            // Only failures whose message mentions SSL are treated as fatal. For
                            // example, "SSL handshake aborted" opens NotifErrorNotReload, while
                            // "timeout" or a null message only blanks the avatar. The check
                            // matches "SSL" and "ssl" only.
                            if (message == null || (!message.contains("SSL") && !message.contains("ssl"))){

                                showImageFailed();

                            }else{

                                if (activityLogin.getActivity() != null){
                                    Intent intent = new Intent(activityLogin.getActivity(), NotifErrorNotReload.class);
                                    // The error screen starts with CLEAR_TOP and NEW_TASK.
                                    // Finishing the host Activity afterwards takes the dashboard
                                    // off the back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activityLogin.startActivity(intent);
                                    activityLogin.getActivity().finish();
                                }

                            }
                        }catch (Exception x){

                        }
                    }
                });
            }catch (Exception x){
                // Reached only when enqueueing itself throws. The image is left unchanged and only
                // the inherited progress bar is closed.
                closeProgressBar();
            }
        }

        /**
         * Order matters here. The path is saved to preferences before Glide starts. Any exception,
         * such as a null photo content making getPathFoto throw, lands in showImageFailed, which
         * overwrites the saved path with "data_kosong".
         */
        public void doProcessIfCallSuccessNew(ResponseAPI response) {

            Photo photo = (Photo) response.getContent();
            try {
                activityLogin.sharedPrefMgr.setPhotoProfile(photo.getPathFoto());

                // Glide loads asynchronously, so a load error only swaps in the white error colour
                // and does not reach the catch block below.
                Glide.with(activityLogin.getActivity())
                        .load(photo.getPathFoto())
                        .asBitmap()
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .centerCrop().into(new BitmapImageViewTarget(activityLogin.icon_prof) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap assignment: the decoded bitmap is wrapped in
                        // a circular RoundedBitmapDrawable, using the outer context's resources.
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(GetDashboardPhotoProfileApiManager.this.context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        activityLogin.icon_prof.setImageDrawable(circularBitmapDrawable);
                    }
                });

                // The timestamp uses day-month-year with 24-hour time, in the default locale and
                // time zone. It is written as soon as the Glide load starts, not when the image
                // finishes loading.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date date = new Date();
                String dateString = dateFormat.format(date);
                preferenceTimerApi.setPhotoProfileTimer(dateString);

            }catch (Exception x){

                showImageFailed();

            }
        }

        /**
         * Fallback for the error paths. Picasso replaces any earlier request on icon_prof with one
         * for the literal "data_kosong", with white as both placeholder and error, and fit() sizes
         * it to the view.
         */
        public void showImageFailed(){

            Picasso.get()
                    .load("data_kosong")
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .fit()
                    .into(activityLogin.icon_prof);

            // Stores the same literal as the saved photo path and writes the timer, so a failed
            // attempt is recorded the same way as a successful one.
            activityLogin.sharedPrefMgr.setPhotoProfile("data_kosong");

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = new Date();
            String dateString = dateFormat.format(date);
            preferenceTimerApi.setPhotoProfileTimer(dateString);

        }

    }


}
