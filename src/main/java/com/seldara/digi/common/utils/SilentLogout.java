/*
 * Tokens are cleared synchronously on the caller's thread. The member delete runs on AsyncTask's
 * worker thread, and the file deletion, preference clearing and navigation follow in onPostExecute
 * on the main thread. Only the application context is used throughout.
 */
package com.seldara.digi.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import java.io.File;

/**
 * Ends the session without asking, for the screens written with this build: tokens are cleared at
 * once, the stored member in the background, then the cached photos and the preferences, and
 * StartedPage opens as a new task.
 */
public final class SilentLogout {
    private static final String IMAGE_DIRECTORY = "/M2Pay/Images";
    private static final String PROFILE_FILE_NAME = "Profile.jpg";
    private static final String QRCODE_MEMBER_FILE_NAME = "QRMember.jpg";

    private SilentLogout() {
    }

    public static void run(Context context) {
        final Context appContext = context.getApplicationContext();
        try {
            TokenManager tokenManager = new TokenManager(appContext);
            // Done before the task starts, so the token and client info are gone even if a later
            // step fails.
            tokenManager.saveClientInfo(null, null);
            tokenManager.saveToken(null);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // onPostExecute runs only after this returns, so navigation waits for the
                    // member delete.
                    new MemberRepository(appContext).deleteAllMember();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    try {
                        // Any exception here is swallowed, so the preferences are still cleared
                        // and StartedPage still opens.
                        File folder = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
                        File profile = new File(folder, PROFILE_FILE_NAME);
                        File qrMember = new File(folder, QRCODE_MEMBER_FILE_NAME);
                        if (profile.exists()) {
                            profile.delete();
                        }
                        if (qrMember.exists()) {
                            qrMember.delete();
                        }
                    } catch (Exception e) {
                        // nothing to delete
                    }
                    new SharedPreferenceManager(appContext).clear();

                    Intent intent = new Intent(appContext, StartedPage.class);
                    // NEW_TASK is needed to start an activity from the application context.
                    // CLEAR_TASK drops the old back stack, so Back cannot reach a signed-in
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    appContext.startActivity(intent);
                }
            }.execute();
        } catch (Exception e) {
            // Catches only failures in the synchronous part; exceptions thrown later inside the
            // task do not reach this block.
            Toast.makeText(appContext, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
