package com.seldara.digi.member.ui.member_presensi.tracker;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.seldara.digi.architecture.api.ApiDigiClient;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.api.TrackerAPI;
import com.seldara.digi.member.model.EmployeeTracking;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Periodic job of the location tracking that a check-in starts when the employee's tracking
 * config asks for a repeat of 15 minutes or more (shorter repeats use TrackerAlarm). The check-in
 * screens schedule it with job id {@link #JOB_ID} and the period from the config; TrackerFinisher
 * cancels it when the tracking hours are over.
 *
 * Every run takes the device's last known location and sends it to POST
 * api-tracker/employee-tracking. A run while no tracking is in progress (finished, or the member
 * logged out, which clears the flag) cancels the job instead.
 */
public class TrackerJobService extends JobService {

    private static final String TAG = "TrackerJobService";

    /** The id the check-in screens schedule the job under (their REQUEST_FINE_LOCATION, 123). */
    public static final int JOB_ID = 123;

    @Override
    public boolean onStartJob(final JobParameters params) {
        SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(this);
        if (!sharedPrefMgr.isTrackingInProgress() || sharedPrefMgr.getEmployeeId() == null) {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                scheduler.cancel(params.getJobId());
            }
            return false;
        }
        sendTracking(this, new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        });
        // The location and the upload answer asynchronously; jobFinished ends the run.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stopped by the system before the upload answered: the next period tries again.
        return true;
    }

    /**
     * Takes the last known location and sends it for the logged-in employee. onDone runs once
     * when there is nothing more to wait for: after the answer, on any failure, without the
     * location permission, or when there is no location.
     */
    static void sendTracking(final Context context, final Runnable onDone) {
        final Context appContext = context.getApplicationContext();
        boolean granted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Log.d(TAG, "No location permission, nothing tracked");
            onDone.run();
            return;
        }
        try {
            LocationServices.getFusedLocationProviderClient(appContext).getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location == null) {
                            Log.d(TAG, "No location yet, nothing tracked");
                            onDone.run();
                        } else {
                            upload(appContext, location, onDone);
                        }
                    })
                    .addOnFailureListener(e -> {
                        Log.d(TAG, "Location failed: " + e.getMessage());
                        onDone.run();
                    });
        } catch (SecurityException e) {
            Log.d(TAG, "Location refused: " + e.getMessage());
            onDone.run();
        }
    }

    private static void upload(Context context, Location location, final Runnable onDone) {
        SharedPreferenceManager sharedPrefMgr = new SharedPreferenceManager(context);
        EmployeeTracking tracking = new EmployeeTracking();
        tracking.setEmployeeId(sharedPrefMgr.getEmployeeId());
        tracking.setAbsensiId(sharedPrefMgr.getAbsensiId());
        tracking.setUserName(sharedPrefMgr.getUserName());
        tracking.setLatitude(location.getLatitude());
        tracking.setLongitude(location.getLongitude());
        tracking.setTrackingTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                .format(new Date(location.getTime() > 0 ? location.getTime() : System.currentTimeMillis())));

        Retrofit retrofit = ApiDigiClient.buildClient(context);
        if (retrofit == null) {
            onDone.run();
            return;
        }
        retrofit.create(TrackerAPI.class).tracking(tracking).enqueue(new Callback<ResponseAPI<EmployeeTracking>>() {
            @Override
            public void onResponse(Call<ResponseAPI<EmployeeTracking>> call, Response<ResponseAPI<EmployeeTracking>> response) {
                ResponseAPI<EmployeeTracking> body = response.body();
                if (body == null || !body.isStatus()) {
                    Log.d(TAG, "Tracking not saved: " + (body != null ? body.getMessage() : response.code()));
                }
                onDone.run();
            }

            @Override
            public void onFailure(Call<ResponseAPI<EmployeeTracking>> call, Throwable t) {
                Log.d(TAG, "Tracking not sent: " + t.getMessage());
                onDone.run();
            }
        });
    }
}
