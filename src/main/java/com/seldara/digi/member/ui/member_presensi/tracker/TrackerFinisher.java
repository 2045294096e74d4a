package com.seldara.digi.member.ui.member_presensi.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldara.digi.common.model.SharedPreferenceManager;

/**
 * Receiver of the one-shot alarm that ends the location tracking after check-in. The check-in
 * screens set it for the config's deltaFinishingTimeInHour hours after the check-in; on the
 * alarm path they pass the repeating TrackerAlarm PendingIntent as the "tracker_intent" extra.
 *
 * It stops both kinds of tracking (the repeating alarm and the periodic TrackerJobService job)
 * and clears the in-progress flag, so the next check-in starts tracking again.
 */
public class TrackerFinisher extends BroadcastReceiver {

    private static final String TAG = "TrackerFinisher";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent trackerIntent = null;
        try {
            trackerIntent = intent != null ? intent.getParcelableExtra("tracker_intent") : null;
        } catch (RuntimeException e) {
            Log.d(TAG, "Unreadable tracker_intent: " + e.getMessage());
        }
        if (trackerIntent != null) {
            if (alarmManager != null) {
                alarmManager.cancel(trackerIntent);
            }
            trackerIntent.cancel();
        }
        // Also covers the job path, and an alarm whose PendingIntent did not come along.
        TrackerAlarm.cancelAlarm(context);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(TrackerJobService.JOB_ID);
        }

        new SharedPreferenceManager(context).setTrackingInProgress(false);
        Log.d(TAG, "Tracking finished");
    }
}
