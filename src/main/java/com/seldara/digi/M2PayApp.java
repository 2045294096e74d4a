/*
 * Sets up the app process. attachBaseContext installs MultiDex before anything else runs. On
 * Android 8.0 (API 26) and newer, onCreate registers three notification channels. Each channel is
 * created only when the notification manager reports none with that ID, using one of two private
 * builders that attach a custom raw sound, vibration and a badge. The FCM channel gets high
 * importance and the two PNMDigi channels default importance; below API 26 no channel work is
 * done.
 */
package com.seldara.digi;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.multidex.MultiDex;

public class M2PayApp extends Application {
    /**
     * Channel IDs are the keys Android stores channel settings under, so renaming one creates a
     * separate channel rather than changing the old one.
     */
    public static final String M2PAY_CHANNEL_ID = "M2Pay";
    public static final String FCM_CHANNEL_ID = "fcm_fallback_notification_channel";
    public static final String PNMDIGI_CHANNEL_ID = "NotifikasiPNMDigi";
    public static final String PNMDIGI_CHANNEL_ID_NEW = "NotifikasiPNMDigiNew";

    @Override
    public void onCreate() {
        super.onCreate();

        // Android keeps a channel's sound and importance once the channel exists, so each block
        // only creates a channel that is missing; an existing channel is never rebuilt with new
        // settings here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel fcmChannel = nManager.getNotificationChannel(FCM_CHANNEL_ID);
            if (fcmChannel == null) {
                createNotificicationFCMChannelsWithSoundGlobal();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel pnmDigiChannel = nManager.getNotificationChannel(PNMDIGI_CHANNEL_ID);
            if (pnmDigiChannel == null) {
                // Both PNMDigi channels go through one builder, so they differ only in ID and
                // display name.
                createNotificicationChannelsWithSoundGlobal(PNMDIGI_CHANNEL_ID, "Notifikasi PNMDigi");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel pnmDigiChannel_New = nManager.getNotificationChannel(PNMDIGI_CHANNEL_ID_NEW);
            if (pnmDigiChannel_New == null) {
                createNotificicationChannelsWithSoundGlobal(PNMDIGI_CHANNEL_ID_NEW, "Notifikasi PNMDigi New");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate and before classes from secondary dex
        // files load, on devices older than Android 5.0 that lack built-in multidex support.
        MultiDex.install(this);
    }

    /**
     * Builds a high-importance channel with a badge but no custom sound or vibration under
     * M2PAY_CHANNEL_ID.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            M2PAY_CHANNEL_ID,
                            "Channel",
                            NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setDescription("PNM Digi Channel");
            channel.setShowBadge(true);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createNotificicationFCMChannelsWithSoundGlobal() {
        // The android.resource URI addresses the raw sound by package name and resource ID; it is
        // built before the version check but used only inside it.
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pnm_notif_sound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sonification content with notification usage plays the sound on the notification
            // audio stream.
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

            // High importance lets this channel make sound and show heads-up notifications; the
            // PNMDigi channels use default importance, which makes sound without heads-up.
            NotificationChannel channel =
                    new NotificationChannel(
                            FCM_CHANNEL_ID,
                            "Notifikasi PNMDigi 2",
                            NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setDescription("PNMDigi");
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setSound(soundUri, audioAttributes);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The caller supplies the ID and the visible name, while sound, vibration, badge and
     * description are the same for every channel built here.
     */
    private void createNotificicationChannelsWithSoundGlobal(String channelID, String channelName) {
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pnm_notif_sound);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

            NotificationChannel channel =
                    new NotificationChannel(
                            channelID,
                            channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription("PNMDigi");
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setSound(soundUri, audioAttributes);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
