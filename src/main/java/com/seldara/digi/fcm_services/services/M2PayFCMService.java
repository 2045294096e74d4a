/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and hands new tokens
 * to FCMHelper. onMessageReceived copies the data keys screen, url, title, image and message into
 * the fields, then takes one of two paths. If a notification payload is present, its title and
 * body are shown; if not, the data title and message are. Each path may download an image, builds
 * an intent to PKMEventUrlActivity or to the screen returned by ScreenRoutingHelper, and calls a
 * builder method that wraps it in a PendingIntent and posts it. Titles containing "Kode: DAKL" or
 * "Kode: DAKN" update a web view instead of posting.
 */
package com.seldara.digi.fcm_services.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldara.digi.R;
import com.seldara.digi.fcm_services.helpers.FCMHelper;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.fcm_services.helpers.ScreenRoutingHelper;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanNonLoginUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanUrlActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The fields are reset for each message and assigned only when it carries a data payload. The
 * service instance can handle several messages, so a message without data starts from empty values.
 */
public class M2PayFCMService extends FirebaseMessagingService {
    String screen_target = "";
    String url_target = "";
    String title_target = "";
    String image_url = "";
    String message = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** Firebase hands a new token here; it goes to the server as M2PayFCMInstanceIdService sends it. */
    @Override
    public void onNewToken(String token) {
        FCMHelper.sendRegistrationToServer(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Untuk notifikasi kalau klik tombol dapat route
        try {
            this.screen_target = "";
            this.url_target = "";
            this.title_target = "";
            this.image_url = "";
            this.message = "";
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d("FCM Message", "Message data payload: " + remoteMessage.getData());
                this.screen_target = remoteMessage.getData().get("screen");
                this.url_target = remoteMessage.getData().get("url");
                this.title_target = remoteMessage.getData().get("title");
                this.image_url = remoteMessage.getData().get("image");
                this.message = remoteMessage.getData().get("message");
            }

            RemoteMessage.Notification notification = remoteMessage.getNotification();

            // With a notification payload, the shown title and body come from notif; the fields
            // only choose the target and the image.
            if(notification != null){
                RemoteMessage.Notification notif = remoteMessage.getNotification();
                // The "PNM Digi" default reaches the user only as the title extra of the URL
                // activity, not as the notification title.
                this.title_target = this.title_target != null && !this.title_target.equals("") ? this.title_target : "PNM Digi";
                this.url_target = this.url_target != null && !this.url_target.equals("") ? this.url_target : "";
                this.image_url = this.image_url != null && !this.image_url.equals("") ? this.image_url : "";
                Bitmap bitmap = null;
                if(!this.image_url.equals(""))
                    bitmap = getImageBitmapFromURL(this.image_url);

                // A URL wins over a screen name. A payload carrying both a non-empty url and a
                // screen opens PKMEventUrlActivity, and the screen is ignored.
                if(this.url_target != null && !this.url_target.equals("") && !this.title_target.equals("")){
                    urlNotification(this.title_target, this.url_target, notif, bitmap);
                } else if(this.screen_target != null && !this.screen_target.equals("")){
                    screenNotification(this.screen_target, notif, bitmap);
                } else {
                    screenNotification("", notif, bitmap);
                }
            } else {

                // Without a notification payload, the data fields become the displayed text, so
                // they get defaults here.
                this.title_target = this.title_target != null && !this.title_target.equals("") ? this.title_target : "PNM Digi";
                this.url_target = this.url_target != null && !this.url_target.equals("") ? this.url_target : "";
                this.image_url = this.image_url != null && !this.image_url.equals("") ? this.image_url : "";
                // An empty message becomes "PNM Digi", but a null message (key absent) stays null
                // and is shown as empty content text.
                this.message = this.message != null ? this.message.equals("") ? "PNM Digi" : this.message : this.message;
                Bitmap bitmap = null;
                if(!this.image_url.equals(""))
                    bitmap = getImageBitmapFromURL(this.image_url);

                if(this.url_target != null && !this.url_target.equals("") && !this.title_target.equals("")){
                    // title_target is passed twice, once as the activity's title extra and once as
                    // the notification title.
                    urlNotificationBackground(this.title_target, this.url_target, this.title_target, this.message, bitmap);
                } else if(this.screen_target != null && !this.screen_target.equals("")){
                    screenNotificationBackground(this.screen_target, this.title_target, this.message, bitmap);
                } else {
                    screenNotificationBackground("", this.title_target, this.message, bitmap);
                }
            }
        } catch (Exception ex){
            // Any exception here, including one from routing or from the image download, drops the
            // message after logging it.
            Log.d("Error FCM", "Error FCM Receive Message " + ex.getMessage());
        }
    }

    /**
     * Builds the web view intent with the title, the URL and a class_back extra of
     * "EmpDashboardActivity", then posts it with the notification payload's text.
     */
    private void urlNotification(String title_target, String url_target, RemoteMessage.Notification notif, Bitmap bitmap){
        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intent.putExtra("title", title_target);
        intent.putExtra("url", url_target);
        intent.putExtra("class_back", "EmpDashboardActivity");
        sendNotification(intent, notif, bitmap);
    }

    /**
     * If routing fails, only a log line is written and no notification is shown.
     */
    private void screenNotification(String screen, RemoteMessage.Notification notif, Bitmap bitmap){
        try {
            sendNotification(ScreenRoutingHelper.getIntent(getApplicationContext(), screen), notif, bitmap);
        }catch (Exception ex){
            Log.d("Error Routing Notif", "Error when routing notification " + ex.getMessage());

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM notification payload received.
     */
    private void sendNotification(Intent intent, RemoteMessage.Notification message, Bitmap bitmap) {
        try {
            // CLEAR_TOP together with SINGLE_TOP (added below) hands the intent to an existing
            // instance of the target activity, if one is in the task, instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = null;
            // From API 31, a PendingIntent for apps targeting that level must state its
            // mutability, or creation throws.
            if (Build.VERSION.SDK_INT >= 31) {
                // Request code 0 with FLAG_UPDATE_CURRENT means that for the same target activity,
                // the pending intent of an earlier notification receives this intent's extras.
                pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This resource sound, or the default ringtone, is only applied below API 26; from
            // then on the settings of channelId decide the sound.
            Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.empty);
            NotificationCompat.Builder notificationBuilder;
            String channelId = "NotifikasiPNMDigiNew";

            // With a downloaded image, the notification uses it as the large icon and as an
            // expanded BigPictureStyle picture; otherwise it is text only.
            if(bitmap != null){
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setLargeIcon(bitmap)
                                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                .setContentTitle(message.getTitle())
                                .setContentText(message.getBody())
                                .setAutoCancel(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (myUri != null)
                        notificationBuilder.setSound(myUri);
                    else
                        notificationBuilder.setSound(defaultSoundUri);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))/*Notification with Image*/
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                .setContentTitle(message.getTitle())
                                .setContentText(message.getBody())
                                .setAutoCancel(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (myUri != null)
                        notificationBuilder.setSound(myUri);
                    else
                        notificationBuilder.setSound(defaultSoundUri);
                }
                notificationBuilder.setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The title decides what happens. For a title like "Laporan Kode: DAKL 7", the body
            // goes to DigiAduanKaryawanUrlActivity.triggerWebViewUpdate and nothing is posted.
            if (message.getTitle() != null && !"".equals(message.getTitle())) {
                if (message.getTitle().contains("Kode: DAKL"))
                    DigiAduanKaryawanUrlActivity.triggerWebViewUpdate(message.getBody());
                else if (message.getTitle().contains("Kode: DAKN"))
                    DigiAduanKaryawanNonLoginUrlActivity.triggerWebViewUpdate(message.getBody());
                else
                    notificationManager.notify(0, notificationBuilder.build());
            } else {
                notificationManager.notify(0, notificationBuilder.build());
            }
        } catch (Exception ex){
            Log.d("Error FCM", "Error when sending notif " + ex.getMessage());
        }
    }

    /**
     * Same as urlNotification, but the displayed text comes from the data strings instead of a
     * notification payload.
     */
    private void urlNotificationBackground(String title_target, String url_target, String title, String message, Bitmap bitmap){
        Intent intent = new Intent(this, PKMEventUrlActivity.class);
        intent.putExtra("title", title_target);
        intent.putExtra("url", url_target);
        intent.putExtra("class_back", "EmpDashboardActivity");
        sendNotificationBackground(intent, title, message, bitmap);
    }

    /**
     * As in screenNotification, a routing failure is only logged and no notification is shown.
     */
    private void screenNotificationBackground(String screen, String title, String message, Bitmap bitmap){
        try {
            sendNotificationBackground(ScreenRoutingHelper.getIntent(getApplicationContext(), screen), title, message, bitmap);
        }catch (Exception ex){
            Log.d("Error Routing Notif", "Error when routing notification " + ex.getMessage());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotificationBackground(final Intent intent, final String title, final String message, final Bitmap bitmap) {
        // Same steps as sendNotification, but title and message are plain strings, and message may
        // be null.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri myUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.empty);
            NotificationCompat.Builder notificationBuilder;
            String channelId = "NotifikasiPNMDigiNew";

            if(bitmap != null){
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setLargeIcon(bitmap)
                                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (myUri != null)
                        notificationBuilder.setSound(myUri);
                    else
                        notificationBuilder.setSound(defaultSoundUri);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))/*Notification with Image*/
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    if (myUri != null)
                        notificationBuilder.setSound(myUri);
                    else
                        notificationBuilder.setSound(defaultSoundUri);
                }
                notificationBuilder.setContentIntent(pendingIntent);
            }

            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Same code check as in sendNotification, applied to the data title. A title that fell
            // back to "PNM Digi" always gets posted with id 0.
            if (title != null && !"".equals(title)) {
                if (title.contains("Kode: DAKL"))
                    DigiAduanKaryawanUrlActivity.triggerWebViewUpdate(message);
                else if (title.contains("Kode: DAKN"))
                    DigiAduanKaryawanNonLoginUrlActivity.triggerWebViewUpdate(message);
                else
                    notificationManager.notify(0, notificationBuilder.build());
            } else {
                notificationManager.notify(0, notificationBuilder.build());
            }

        } catch (Exception ex){
            Log.d("Error FCM", "Error when sending notif " + ex.getMessage());
        }
    }

    /**
     * Downloads and decodes an image on the calling thread. It returns null when the URL is null,
     * the connection fails or the data cannot be decoded, and the caller then builds a text-only
     * notification.
     */
    public static Bitmap getImageBitmapFromURL(String imageUrl){
        // Allows the blocking download on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // setThreadPolicy changes the calling thread's policy for good; it is not restored after
        // the download.
        StrictMode.setThreadPolicy(policy);

        java.net.URL url = null;
        InputStream inputStream = null;
        HttpURLConnection urlConn = null;
        Bitmap bitmap = null;
        try {
            if(imageUrl != null) {
                Log.i("URL",imageUrl);
                URLConnection conn = null;
                url = new java.net.URL(imageUrl);
                // Any URL starting with "http", including "https", takes the first branch.
                // HttpsURLConnection extends HttpURLConnection, so urlConn can hold either.
                if(imageUrl.substring(0,4).equals("http")) {
                    conn = (HttpURLConnection) url.openConnection();
                    urlConn = (HttpURLConnection) conn;
                    urlConn.connect();
                    inputStream=urlConn.getInputStream();
                } else {
                    conn = (HttpsURLConnection) url.openConnection();
                    urlConn = (HttpsURLConnection) conn;
                    urlConn.connect();
                    inputStream=urlConn.getInputStream();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(inputStream != null)
            bitmap = BitmapFactory.decodeStream(inputStream);

        try {
            if(inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The connection is released whether or not decoding succeeded.
        if(urlConn != null)
            urlConn.disconnect();

        return bitmap;
    }

    /**
     * Returns false as soon as a foreground process lists this app's package; otherwise it returns
     * true, including when the list is empty.
     */
    public static boolean runBackground(Context context) {
        boolean appProcess = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String process : appProcessInfo.pkgList)
                    if (process.equals(context.getPackageName())) appProcess = false;
            }
        }
        return appProcess;
    }
}
