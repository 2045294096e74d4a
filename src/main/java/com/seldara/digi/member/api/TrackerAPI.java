/*
 * Declares two Retrofit endpoints: one posts an EmployeeTracking record and decodes one back, the
 * other fetches the tracking configuration for an employee id.
 */
package com.seldara.digi.member.api;

import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.member.model.EmployeeTracking;
import com.seldara.digi.member.model.EmployeeTrackingConf;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TrackerAPI {
    @POST("api-tracker/employee-tracking")
    Call<ResponseAPI<EmployeeTracking>> tracking(@Body EmployeeTracking employeeTracking);

    /**
     * This path uses the api-tracking prefix, while the post above uses api-tracker.
     */
    @GET("api-tracking/tracking-config/{employeeId}")
    Call<ResponseAPI<EmployeeTrackingConf>> getEmployeeTrackingConf(@Path("employeeId") String employeeId);
}
