/*
 * Sends an API request over the device's mobile data network instead of the default network. It
 * asks ConnectivityManager for a cellular, internet-capable network and waits up to 30 seconds.
 * When one is granted, it builds an OkHttp client that resolves names through the shared
 * NetworkDns singleton bound to that network and opens sockets from that network, then runs
 * InitializeMNVApiManager with it. On devices below Android 8.0, or when no cellular network
 * arrives in time, it calls MNVFalse on the activity with a message instead.
 */
package com.seldara.digi.member.ui.member_login.step1;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.InitializeMNVApiManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DataCellularCek {
    public static void callAPIonCellularNetwork(final CekMNVActivity context, String url,
                                                String username,
                                                String no_hp){
        // The requestNetwork overload that takes a timeout and reports failure through
        // onUnavailable exists only from Android 8.0 (API 26), so older devices are sent straight
        // to the fallback message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.MNVFalse(context,"Sepertinya kamu harus melanjutkan dengan PIN/OTP");
            return;
        }

        // Initiate cellular network request
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();




        connectivityManager.requestNetwork(networkRequest,
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // Set the network with the NetworkDns singleton
                        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
                        // NetworkDns is a process-wide singleton, so setting the network here also
                        // changes lookups for any other client that uses getInstance().
                        NetworkDns networkDns = NetworkDns.getInstance();
                        networkDns.setNetwork(network);

                        Log.i("TestAPI","enable network specific dns lookup");
                        httpClientBuilder.dns(networkDns);
                        // Binding both DNS and the socket factory to this Network keeps name
                        // lookup and traffic on cellular even while Wi-Fi is the default route.
                        httpClientBuilder.socketFactory(network.getSocketFactory());
                        OkHttpClient httpClient = httpClientBuilder
                                .readTimeout(30, TimeUnit.SECONDS)
                                .connectTimeout(30, TimeUnit.SECONDS).build();
                        // Create and call the API request using the customized httpClient
                        new InitializeMNVApiManager(context,url,no_hp,username,httpClient).call();
                        // Unregistering after the call is dispatched stops later availability
                        // events from starting a second request and releases the network request.
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onUnavailable() {
                        Log.e("TestAPI","cellular network is not available");
                        // Reached when the 30000 ms timeout passes with no matching cellular
                        // network.
                        context.MNVFalse(context,"Kode: FJNU.");
                    }
                },30000);
    }
}
