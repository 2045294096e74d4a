/*
 * Drives the app's Firebase messaging service directly with messages built the way Firebase
 * delivers them. It then reads what the service posted through Robolectric's shadow of the
 * notification manager: the channel, title, text and the intent a tap would start. Every test
 * starts from the same device state, which is set in device(). The token test puts a token into
 * Firebase's own instance-id store by reflection, logs in and watches the fake server's token
 * table. This checks the login path and the service's onNewToken path against the same stored
 * token.
 */
package com.seldara.digi.fcm_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.M2PayApp;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.fcm_services.services.M2PayFCMService;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanNonLoginUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Push messages as Firebase hands them to the app's messaging service, and the token it registers. */
@Config(shadows = ShadowLocationServices.class)
public class PushMessageTest extends AppTestBase {

    /**
     * Runs before each test, so every service and screen below sees the same granted permissions,
     * SIM and fixed last known location.
     */
    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        sim(LoginTest.BUDI_SIM);
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** A data message as Firebase builds it from what the server sent. */
    private static RemoteMessage data(String... keysAndValues) {
        // The builder needs a target address, and the tests read nothing from it. Arguments must
        // come as key, value pairs: with an odd count, i + 1 on the last key falls outside the
        // array and throws.
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return message.build();
    }

    @Test
    public void pushPostsANotificationThatOpensItsScreenOrLink() {
        // a notification message with a screen, as Firebase hands it over while the app runs
        Bundle sent = new Bundle();
        // The "gcm.n." keys form the notification part of Firebase's bundle and give the title and
        // body. "screen" travels as ordinary data, and the tap hands it to the dashboard as its
        // target fragment.
        sent.putString("gcm.n.e", "1");
        sent.putString("gcm.n.title", "Gaji Desember");
        sent.putString("gcm.n.body", "Saldo dompet anda bertambah.");
        sent.putString("screen", "profile");
        // The notification is read right after this call, with no looper idled, so the service
        // must post it within onMessageReceived.
        Robolectric.setupService(M2PayFCMService.class).onMessageReceived(new RemoteMessage(sent));
        // Read by id 0. The second push below is read by the same id, and the size check shows
        // that it replaced this one.
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals(M2PayApp.PNMDIGI_CHANNEL_ID_NEW, shown.getChannelId());
        // The channel must also exist on the manager, because from Android 8 on a notification on
        // an unregistered channel is not shown.
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
        assertEquals("Gaji Desember", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Saldo dompet anda bertambah.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The intent the PendingIntent would start on a tap.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BottomActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("profile", opens.getStringExtra(BottomActivity.EXTRA_TARGET_FRAGMENT));

        // a data message with a link: the web view on it, in place of the one before
        Robolectric.setupService(M2PayFCMService.class).onMessageReceived(data("title", "Promo akhir tahun",
                "message", "Diskon untuk semua pembayaran.", "url", "https://promo.pnm.example/akhir-tahun"));
        // Still one notification: the data message reused the same id and replaced the first.
        assertEquals(1, shadowOf(notifications()).size());
        shown = shadowOf(notifications()).getNotification(0);
        assertEquals(M2PayApp.PNMDIGI_CHANNEL_ID_NEW, shown.getChannelId());
        assertEquals("Promo akhir tahun", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diskon untuk semua pembayaran.", shown.extras.getString(Notification.EXTRA_TEXT));
        opens = shadowOf(shown.contentIntent).getSavedIntent();
        // A data message with "url" opens PKMEventUrlActivity instead, with the url and the title
        // passed as extras.
        assertEquals(PKMEventUrlActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://promo.pnm.example/akhir-tahun", opens.getStringExtra("url"));
        assertEquals("Promo akhir tahun", opens.getStringExtra("title"));
    }

    @Test
    public void aNotificationWithoutDataDoesNotOpenTheLinkOfTheMessageBefore() {
        // One service instance handles both messages, so any link it kept from the first would
        // show up in the second.
        M2PayFCMService service = Robolectric.setupService(M2PayFCMService.class);
        service.onMessageReceived(data("title", "Promo akhir tahun", "message", "Diskon untuk semua pembayaran.",
                "url", "https://promo.pnm.example/akhir-tahun"));
        Bundle sent = new Bundle();
        sent.putString("gcm.n.e", "1");
        sent.putString("gcm.n.title", "Gaji Desember");
        sent.putString("gcm.n.body", "Saldo dompet anda bertambah.");
        // This notification message has neither "screen" nor "url", so its tap must fall back to
        // BottomActivity.
        service.onMessageReceived(new RemoteMessage(sent));
        Intent opens = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(BottomActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void complaintReplyGoesToTheOpenComplaintFormBeforeLogin() {
        LoginActivity login = LoginTest.loginScreen();
        // The help button shows only after the login screen has loaded, so the test waits for it
        // before clicking.
        runUntil(() -> login.lin_btn_bantuan.getVisibility() == View.VISIBLE);
        login.lin_btn_bantuan.performClick();
        nextScreen(); // the complaint module's loading screen, which opens the form
        DigiAduanKaryawanNonLoginUrlActivity form = nextScreen();

        // The title carries the complaint code and the form is open, so the reply is expected on
        // the page rather than as a notification.
        Robolectric.setupService(M2PayFCMService.class).onMessageReceived(data("title", "Balasan aduan Kode: DAKN",
                "message", "Aduan anda sedang diproses."));
        // Runs the main looper's queued tasks, so whatever the service handed to the form has
        // reached its WebView before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = form.findViewById(R.id.wv);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The message must be a quoted string argument in the script the form evaluated. On
        // failure, the assert prints the whole script.
        assertTrue(script, script.contains("(\"Aduan anda sedang diproses.\")"));
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** The host's part: the token Firebase holds for the app, in its instance-id store. */
    private static void firebaseHolds(String token) throws Exception {
        // Called first so that the class's static store exists; field.get(null) then reads that
        // static field.
        FirebaseInstanceId.getInstance();
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        // A private method, found by its five String parameters and opened with setAccessible.
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        save.setAccessible(true);
        Context app = RuntimeEnvironment.getApplication();
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The entry is keyed by the app's default sender id from its resources and scope "*". It
        // is stamped with the running app's version code, so the instance id reads it as the
        // current token.
        save.invoke(store, "", app.getString(R.string.gcm_defaultSenderId), "*", token, version);
    }

    @Test
    public void loginSendsTheTokenFirebaseHoldsAndANewTokenReplacesIt() throws Exception {
        // the system's part at the app's start: the providers its manifest declares (Firebase's)
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Stored before login, so the login's token lookup finds this value.
        firebaseHolds("fcm-token-1");
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // The fake server keys tokens by username; this waits until the login's upload has
        // arrived.
        runUntil(() -> "fcm-token-1".equals(server.fcmTokens().get("budi.santoso")));

        M2PayFCMService service = Robolectric.setupService(M2PayFCMService.class);
        // The store is updated before onNewToken, as Firebase would already hold the new token
        // when it calls the service.
        firebaseHolds("fcm-token-2");
        service.onNewToken("fcm-token-2");
        runUntil(() -> "fcm-token-2".equals(server.fcmTokens().get("budi.santoso")));
        // the app keeps the token once the server's answer has come
        runUntil(() -> "fcm-token-2".equals(new SharedPreferenceManager(service).getFCMToken()));

        // the same token again: nothing is sent
        server.fcmTokens().clear();
        // The same token as the one just saved, so the service must compare it with the stored
        // token and skip the upload.
        service.onNewToken("fcm-token-2");
        // Used only as a two-second wait; whatever it returns is ignored.
        runUntilNextScreen(2); // time for a request to arrive, were one sent
        assertTrue(server.fcmTokens().isEmpty());
    }
}
