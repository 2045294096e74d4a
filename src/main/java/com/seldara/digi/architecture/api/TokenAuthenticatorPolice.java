/*
 * Answers OkHttp authentication challenges by resending the request once with this app's
 * User-Agent header. If the resend is challenged too, it logs the user out and stops. The logout
 * runs from the held Context. It shows a toast and blanks the stored token and client credentials.
 * It then removes member rows on a background thread, and afterwards on the main thread deletes
 * two cached images, clears shared preferences and starts StartedPage in a cleared task.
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

import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;
import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

class TokenAuthenticatorPolice implements Authenticator {

    private TokenManager tokenManager;
    private Context context;

    public SharedPreferenceManager sharedPrefMgr;

    private MemberRepository memberRepository;

    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    /**
     * The dots are stripped, so "1.5.7" becomes "157", which userAgent appends.
     */
    public static final String versionName = "1.5.7".replace(".", "");
    public static final String userAgent = "PNMDIGI/Android-" + versionName;

    public TokenAuthenticatorPolice(TokenManager tokenManager, Context context) {
        this.tokenManager = tokenManager;
        this.context = context;
        this.sharedPrefMgr = new SharedPreferenceManager(context);
    }

    /**
     * OkHttp resends whatever this returns after an auth challenge. On the first challenge it
     * returns the same request, with User-Agent replaced rather than added; if that is challenged
     * again, it logs out silently and returns null so no further attempt is made.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // Logs every challenge's status code, including the one that leads to logout.
        Log.d("JWT_AUTHENTICATE", "RESPONSE CODE >> " + String.valueOf(response.code()));
        // A prior response marks a challenge to a request OkHttp already resent or redirected.
        // Before null is returned, the token and client keys are blanked synchronously, while
        // member deletion, file cleanup and navigation finish later on other threads.
        if (response.priorResponse() != null) {
            doSilentLogout();
            return null;
        }

        // header() replaces any existing User-Agent rather than adding a second one.
        return response.request().newBuilder().header("User-Agent", userAgent).build();
    }

    public void doSilentLogout() {
        try {
            // The toast is posted to the main looper because authenticate calls this on an OkHttp
            // thread, where a Toast cannot be shown directly.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Sesi Habis. Silahkan Login Kembali..!!", Toast.LENGTH_LONG).show();
                }
            });
            // A fresh TokenManager removes the saved token and client credentials by saving null,
            // so their getters return null afterwards.
            TokenManager tokenManager = new TokenManager(context);
            tokenManager.saveClientInfo(null,null);
            tokenManager.saveToken(null);

            // doInBackground deletes the member rows off the main thread; onPostExecute runs on
            // the main thread after that, so cleanup and navigation follow the deletion.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    memberRepository = new MemberRepository(context);
                    memberRepository.deleteAllMember();
                    return null;
                }
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent(context, StartedPage.class);
                    try {
                        //delete image
                        File imageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File imageProfile = new File(imageDir, PROFILE_FILE_NAME);
                        File imageQrMember = new File(imageDir, QRCODE_MEMBER_FILE_NAME);
                        if(imageProfile.exists()){
                            imageProfile.delete();
                        }
                        if(imageQrMember.exists()){
                            imageQrMember.delete();
                        }
                    }catch (Exception e){

                    }

                    sharedPrefMgr.clear();
                    // NEW_TASK allows starting an activity from a non-Activity context, and
                    // CLEAR_TASK drops the existing back stack so only StartedPage remains.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }.execute();


        } catch (Exception e) {
            // Only errors before execute() returns are caught here; failures inside the AsyncTask
            // callbacks are outside this block.
            Handler handler1 = new Handler(Looper.getMainLooper());
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Error..!!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
