package com.seldara.digi.member.ui.member_presensi.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.seldara.digi.common.model.SharedPreferenceManager;

/**
 * Receiver of the repeating alarm of the location tracking that a check-in starts when the
 * employee's tracking config asks for a repeat under 15 minutes (longer repeats use
 * TrackerJobService). The check-in screens set the alarm on this receiver (request code 0, a
 * "mydata" extra naming the caller) and hand its PendingIntent to TrackerFinisher, which cancels
 * it when the tracking hours are over.
 *
 * Every alarm takes the device's last known location and sends it to POST
 * api-tracker/employee-tracking, like a TrackerJobService run. An alarm while no tracking is in
 * progress (finished, or the member logged out, which clears the flag) cancels the alarm instead.
 */
public class TrackerAlarm extends BroadcastReceiver {

    private static final String TAG = "TrackerAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Tracking alarm" + (intent != null && intent.hasExtra("mydata") ? " from " + intent.getStringExtra("mydata") : ""));

        SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(context);
        if (!sharedPrefMgr.isTrackingInProgress() || sharedPrefMgr.getEmployeeId() == null) {
            cancelAlarm(context);
            return;
        }

        // The location and the upload answer after onReceive returns, so the broadcast is kept
        // open until they have.
        final PendingResult pendingResult = goAsync();
        TrackerJobService.sendTracking(context, new Runnable() {
            @Override
            public void run() {
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }
        });
    }

    /**
     * Cancels the repeating alarm the check-in screens set on this receiver, if it is still
     * there. The lookup matches their PendingIntent: same receiver, request code 0, mutable.
     */
    static void cancelAlarm(Context context) {
        int flags = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                new Intent(context, TrackerAlarm.class), flags);
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }
            alarmIntent.cancel();
        }
    }
}
