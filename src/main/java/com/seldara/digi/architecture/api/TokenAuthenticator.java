/*
 * Handles 401 responses for clients built by ApiDigiClient. authenticate fetches a new JWT
 * synchronously through ApiDigiClientHelper, using the client name, password and SIM card ID from
 * TokenManager, saves it, and retries the failed request with a Bearer header. If a refreshed
 * request is rejected again or the refresh fails, doSilentLogout clears credentials, members,
 * cached images and preferences, then restarts at StartedPage.
 */
package com.seldara.digi.architecture.api;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.seldara.digi.BuildConfig;
import com.seldara.digi.architecture.model.JwtRequest;
import com.seldara.digi.architecture.model.JwtToken;
import com.seldara.digi.common.api.TokenAuthenticationAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

class TokenAuthenticator implements Authenticator {
    public static final String versionName = BuildConfig.VERSION_NAME.replace(".", "");
    /**
     * Built the same way as in the API builders, so for version 1.5.7 retried requests carry a
     * user agent ending in Android-157.
     */
    public static final String userAgent = "PNMDIGI/Android-" + versionName;
    /**
     * Directory under external storage holding the cached profile and QR member images that
     * doSilentLogout deletes.
     */
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";
    public SharedPreferenceManager sharedPrefMgr;
    private TokenManager tokenManager;
    private MemberRepository memberRepository;
    private Context context;
    public TokenAuthenticator(TokenManager tokenManager, Context context) {
        this.tokenManager = tokenManager;
        this.context = context;
        this.sharedPrefMgr = new SharedPreferenceManager(context);
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException{
        Log.d("JWT_AUTHENTICATE", "RESPONSE CODE >> " + String.valueOf(response.code()));
        // Only 401 is handled; any other code, such as a 407 proxy challenge, gets null, which
        // tells OkHttp not to retry.
        if (response.code() == 401) {
            // A 401 after an earlier refresh means the new token was rejected as well.
            if (hasPriorUnauthorized(response)) {
                doSilentLogout();
                return null;
            }
            // The refresh uses a separate client whose own authenticator handles its 401s, so a
            // failed token call does not come back into this method.
            TokenAuthenticationAPI authenticationAPI = ApiDigiClientHelper.getClient(context).create(TokenAuthenticationAPI.class);
            final JwtRequest jwtRequest = new JwtRequest();
            jwtRequest.setClientName(tokenManager.getClientName());
            jwtRequest.setPassword(tokenManager.getClientPassword());
            jwtRequest.setSimcardId(tokenManager.getSimcardId());
            Call<JwtToken> call = authenticationAPI.requestToken(jwtRequest);
            String newJwtToken;
            try {
                // execute blocks this OkHttp thread until the token call returns. A null body, as
                // Retrofit gives for a non-2xx reply, throws NullPointerException and is treated
                // as a failed refresh.
                newJwtToken = call.execute().body().getToken();
                tokenManager.saveToken(newJwtToken);
            }catch(Exception e){
                // force logout by removing sharedpref
                doSilentLogout();
                return null;
            }
            // The retry copies the original request and replaces Authorization and User-Agent. For
            // example, 401, refresh, then 401 again: the second response's priorResponse is the
            // first 401, so the check above logs out.
            return response.request()
                    .newBuilder()
                    .header("Authorization", "Bearer " + newJwtToken)
                    .header("User-Agent", userAgent)
                    .build();
        }
        return null;
    }

    /**
     * Walks back through the earlier responses of this call; a first 401 has no prior response, so
     * the result is false.
     */
    private static boolean hasPriorUnauthorized(Response response) {
        for (Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse()) {
            if (prior.code() == 401) {
                return true;
            }
        }
        return false;
    }

    public void doSilentLogout() {
        try {
            // authenticate runs on an OkHttp worker thread and a Toast needs a Looper thread, so
            // the message is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Sesi Habis. Silahkan Login Kembali..!!", Toast.LENGTH_LONG).show();
                }
            });

            TokenManager tMgr = new TokenManager(context);
            tMgr.saveClientInfo(null, null);
            tMgr.saveToken(null);

            // hapus local db
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    memberRepository = new MemberRepository(context);
                    memberRepository.deleteAllMember();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // onPostExecute runs on the main thread after the member delete finishes, so
                    // the screen change waits until member data is gone.
                    Intent nextView = new Intent(context, StartedPage.class);

                    // Failures deleting the files are ignored, so preference clearing and
                    // navigation still happen.
                    try {
                        File photos_dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profile = new File(photos_dir, PROFILE_FILE_NAME);
                        File qRCode = new File(photos_dir, QRCODE_MEMBER_FILE_NAME);
                        if(profile.exists()) {
                            profile.delete();
                        }

                        if(qRCode.exists()) {
                            qRCode.delete();
                        }
                    } catch (Exception e) {
                    }

                    sharedPrefMgr.clear();

                    // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK with
                    // CLEAR_TOP drops the existing back stack so earlier screens cannot be
                    // returned to.
                    nextView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(nextView);
                }
            }.execute();
        } catch(Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Error..!!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
