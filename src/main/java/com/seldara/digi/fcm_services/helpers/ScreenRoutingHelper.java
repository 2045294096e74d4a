/*
 * Turns a screen name from a notification into an Intent through RoutingHelpers.RoutingFCM. The
 * result is kept in a static field and passed back into the next routing call, so calls share that
 * state.
 */
package com.seldara.digi.fcm_services.helpers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.RoutingHelpers;

public class ScreenRoutingHelper {
    private static Intent intent;
    private static LayoutInflater  layoutInflater;
    private SharedPreferenceManager sfm;
    private static String latitudenya = "";
    private static String longitudenya = "";

    public static Intent getIntent(Context context, String screen_target){
        // The Intent from the previous call, or null on the first call, is handed to RoutingFCM
        // and replaced by what it returns.
        intent = RoutingHelpers.RoutingFCM(context, screen_target, intent);
        return intent;
    }

    public static LayoutInflater getLayoutInflater(){
        return null;
    }

    public static void setLayoutInflater(LayoutInflater layoutInflater) { ScreenRoutingHelper.layoutInflater = layoutInflater; }

}
