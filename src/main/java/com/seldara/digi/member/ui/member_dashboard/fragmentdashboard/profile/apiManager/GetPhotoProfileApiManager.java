/*
 * Fetches the member's profile photo through two chained requests. The outer manager posts the
 * username, SIM card id and the given url to the member API to get an access token. If that works,
 * the returned police access token builds a second Retrofit client in the inner manager, which
 * asks for the photo by employee id, username and SIM card id. On success the photo path is stored
 * in the fragment's sharedPrefMgr and drawn as a circular image into its icon_prof. Any failure
 * there shows a white placeholder instead. Both outcomes record a timestamp in
 * SharedPreferenceTimerApi.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.apiManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_notif.NotifErrorNotReload;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * First stage: gets the access token and hands it to the inner photo manager. Failures at this
 * stage only raise toasts, each with its own code, and leave the image untouched.
 */
public class GetPhotoProfileApiManager extends BaseManager implements ApiManager {

    MemberAPI memberAPI;
    Retrofit retrofit;
    Context context;
    String url;
    ProfileMenuFragment activity;


    /**
     * getActivity() is read once here and reused as the context, so the fragment should be
     * attached to its activity when the manager is built.
     */
    public GetPhotoProfileApiManager(final ProfileMenuFragment activity, String url) {
        super(activity.getActivity());
        this.activity = activity;
        this.context = activity.getActivity();
        // This client has no police token yet; the token it fetches is what the second client is
        // built with.
        retrofit = ApiDigiClientPoliceHelper.getClient();
        this.memberAPI = retrofit.create(MemberAPI.class);
        this.url = url;
    }

    @Override
    public void call() {
        try {
            // The credentials come from the fragment's own sharedPrefMgr, so the fragment must
            // have set that up before call() runs.
            String username = activity.sharedPrefMgr.getUserName();
            AccessToken mAccessToken = new AccessToken();
            mAccessToken.setUrl(url);
            mAccessToken.setUserName(username);
            mAccessToken.setSimcardId(activity.sharedPrefMgr.getSimcardId());
            Call<ResponseAPI<AccessToken>> call = memberAPI.accessTokenV1(mAccessToken);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers both
            // callbacks back on the main thread, so showing toasts there is allowed.
            call.enqueue(new Callback<ResponseAPI<AccessToken>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseAPI<AccessToken>> call, @NonNull Response<ResponseAPI<AccessToken>> getToken) {
                    ResponseAPI<AccessToken> mResponseAPI = getToken.body();
                    // Retrofit returns a null body for non-2xx HTTP responses and for bodies that
                    // cannot be parsed, so both cases end up at this toast.
                    if (mResponseAPI == null) {
                        Toast.makeText(activity.getActivity(),
                                "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAN.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (mResponseAPI.isStatus()) {
                        doProcessIfCallSuccess(mResponseAPI);
                    } else {
                        // A non-empty server message is shown as it is; a null or empty one falls
                        // back to the generic text with code ATMN.
                        if (mResponseAPI.getMessage() != null && !"".equals(mResponseAPI.getMessage())) {
                            String show = mResponseAPI.getMessage();
                            Toast.makeText(activity.getActivity(),
                                    show,
                                    Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(activity.getActivity(),
                                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATMN.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseAPI<AccessToken>> call, @NonNull Throwable t) {
                    Toast.makeText(activity.getActivity(),
                            "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAF.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Only errors thrown while the request is being built and queued land here, for
            // example when sharedPrefMgr is null; errors inside the callbacks do not.
            if(activity != null) {
                Toast.makeText(activity.getActivity(),
                        "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATAE.",
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {
        // The raw ResponseAPI is cast to AccessToken. A null content gives the ATCN toast instead
        // of a second request.
        AccessToken ac = (AccessToken) responseAPI.getContent();
        if(ac != null){
            // The inner class is non-static, so each instance keeps a reference to this outer
            // manager and can read its fragment and context.
            new GetPhotoProfileApiManager.GetPhotoProfileApiManagerr(this.activity,ac.getPolice_access_token()).call();
        }else{
            Toast.makeText(activity.getActivity(),
                    "Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu. Kode: ATCN",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second stage: fetches the photo with a client that carries the token, then either shows the
     * photo or falls back to the placeholder.
     */
    private class GetPhotoProfileApiManagerr extends BaseManager implements ApiManager {

        AttendanceAPI attendanceAPI;
        Retrofit retrofit_login;
        ProfileMenuFragment activity_login;
        Context context_login;
        SharedPreferenceTimerApi preferenceTimerApi;

        public GetPhotoProfileApiManagerr(final ProfileMenuFragment activity_login, String token_access) {
            super(activity_login.getActivity());
            this.activity_login = activity_login;
            this.context_login = activity_login.getActivity();
            // The token is passed to buildClient, so every request this instance makes goes out
            // with that token.
            retrofit_login = ApiDigiClientPoliceNew.buildClient(this.context_login, token_access);
            this.attendanceAPI = retrofit_login.create(AttendanceAPI.class);
            preferenceTimerApi = new SharedPreferenceTimerApi(activity_login.getActivity());
        }

        @Override
        public void call() {
            // The outer activity and activity_login are the same fragment, because
            // doProcessIfCallSuccess passes this.activity in.
            String nik = GetPhotoProfileApiManager.this.activity.sharedPrefMgr.getUserName();
            String key = GetPhotoProfileApiManager.this.activity.sharedPrefMgr.getSimcardId();
            try {
                Call<ResponseAPI<Photo>> call = attendanceAPI.getPhotoProfileNew(this.activity_login.sharedPrefMgr.getEmployeeId(),nik,key);
                call.enqueue(new Callback<ResponseAPI<Photo>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseAPI<Photo>> call, @NonNull Response<ResponseAPI<Photo>> responseQuest) {
                        ResponseAPI<Photo> responseAPI = responseQuest.body();

                        // Valid responses are shown. A response with a message goes to the
                        // business-failure handler, and a null body goes to the empty-response
                        // handler. Both failure paths also show the placeholder, so the image
                        // never stays on stale content.
                        if (isResponseAPIValid(responseAPI)) {
                            try {
                                // Any exception thrown while handling a valid response, such as a
                                // ClassCastException from a wrong content type, is turned into the
                                // placeholder.
                                doProcessIfCallSuccessNew(responseAPI);
                            } catch (Exception e) {
                                showImageFailed();
                            }
                        } else {
                            if (responseAPI != null) {
                                String errMessage = responseAPI.getMessage();
                                doProcessIfCallReceivedBusinessFailed(errMessage);
                                showImageFailed();
                            } else {
                                doProcessIfCallGetEmptyResponse();
                                showImageFailed();
                            }
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseAPI<Photo>> call, @NonNull Throwable throwable) {
                        try {
                            // The check is case-sensitive and matches only the substrings "SSL" or
                            // "ssl", so a message containing only "Ssl" goes to the placeholder
                            // branch. A match opens NotifErrorNotReload and finishes the host
                            // activity, which closes the profile screen.
                            if (throwable.getMessage() != null && (throwable.getMessage().contains("SSL") || throwable.getMessage().contains("ssl"))) {
                                if(activity_login.getActivity() != null) {
                                    Intent mIntent = new Intent(activity_login.getActivity(), NotifErrorNotReload.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity_login.startActivity(mIntent);
                                    activity_login.getActivity().finish();
                                }
                            } else {
                                showImageFailed();
                            }
                        }catch (Exception e){

                        }

                    }
                });

            } catch (Exception e) {
                // This runs only if building or queuing the request throws; in that case the image
                // and the stored timestamp are left unchanged.
                closeProgressBar();
            }
        }

        public void doProcessIfCallSuccessNew(ResponseAPI responseAPI) {
            Photo photo = (Photo) responseAPI.getContent();
            try {
                // A null photo throws here and falls through to showImageFailed. The path is
                // stored before Glide loads it, so it stays stored even if the download later
                // fails and only the white error colour is shown.
                activity_login.sharedPrefMgr.setPhotoProfile(photo.getPathFoto());
                Glide
                        .with(activity_login.getActivity())
                        .load(photo.getPathFoto())
                        .asBitmap()
                        .placeholder(com.seldara.digi.R.color.white).error(com.seldara.digi.R.color.white)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(activity_login.icon_prof) {
                            // Each decoded bitmap is wrapped in a RoundedBitmapDrawable with
                            // setCircular(true), so the centre-cropped image is drawn as a circle.
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(GetPhotoProfileApiManager.this.context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                activity_login.icon_prof.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String strDate = sdf.format(new Date());
                // Success and failure both write this timestamp, so it records the last finished
                // attempt, not the last successful load.
                preferenceTimerApi.setPhotoProfileTimer(strDate);
            } catch (Exception e) {
                showImageFailed();
            }
        }

        /**
         * Draws the white placeholder and stores the "data_kosong" marker as the photo path, so
         * later readers of the preference see the same value this method loads.
         */
        public void showImageFailed(){
            Picasso.get()
                    .load("data_kosong")
                    .placeholder(com.seldara.digi.R.color.white).error(com.seldara.digi.R.color.white)
                    .fit()
                    .into(activity_login.icon_prof);
            activity_login.sharedPrefMgr.setPhotoProfile("data_kosong");

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String strDate = sdf.format(new Date());
            preferenceTimerApi.setPhotoProfileTimer(strDate);
        }

    }

}
