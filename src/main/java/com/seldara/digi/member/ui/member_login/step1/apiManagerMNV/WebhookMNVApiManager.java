/*
 * Tries to check the phone number over cellular data, then passes the outcome to
 * CallbackMNVApiManager. On Android O and later, call() asks for a cellular network with internet
 * access. When one arrives, it builds a client whose DNS lookups go through that network and
 * requests url_mnv. The redirect chain of the reply decides the result: a 302 passes its Location
 * on, a 303 is followed with the supplied okHttpClient, and other outcomes pass a short code
 * string in place of a URL. Each path ends by calling a CallbackMNVApiManager built with the same
 * url, client, number, username and token.
 */
package com.seldara.digi.member.ui.member_login.step1.apiManagerMNV;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.baseapi.BaseManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;
import com.seldara.digi.member.ui.member_login.step1.NetworkDns;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebhookMNVApiManager extends BaseManager implements ApiManager {
    CekMNVActivity activity;
    Context context;
    OkHttpClient okHttpClient;
    /**
     * url and token are not requested here; they are only forwarded to every
     * CallbackMNVApiManager.
     */
    String url, no_hp, username, url_mnv, token;

    public WebhookMNVApiManager(CekMNVActivity activity,String url,
                                String url_mnv,
                                OkHttpClient okHttpClient,
                                String no_hp, String username, String token) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        // The caller's client serves the 303 follow-up and is forwarded on; the request to url_mnv
        // uses a client built for the cellular network.
        this.okHttpClient = okHttpClient;
        this.url = url;
        this.no_hp = no_hp;
        this.username = username;
        this.url_mnv = url_mnv;
        this.token = token;
    }

    @Override
    public void call() {
        try {
            // The requestNetwork overload with a timeout needs API 26. Below that, the forwarded
            // string is a user-facing message in place of a code or URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Request a cellular network with internet access and route the MNV request through it
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // If no cellular network arrives within the 60000 ms timeout, onUnavailable is
                // called instead of onAvailable.
                connectivityManager.requestNetwork(new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build(),
                        new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                // Binding applies to the whole process, so while the first
                                // request runs, every connection in the app uses this cellular
                                // network. Its end releases the binding and the network request.
                                ConnectivityManager.NetworkCallback cellular = this;
                                // Binding to the network sets the route, while the NetworkDns set
                                // up below sends name lookups through the same network.
                                connectivityManager.bindProcessToNetwork(network);
                                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                                NetworkDns networkDns = NetworkDns.getInstance();
                                networkDns.setNetwork(network);
                                Log.i("TestAPI", "enable network specific dns lookup");
                                builder.dns(networkDns);
                                // A new client for each available network, with 30-second connect
                                // and read timeouts.
                                OkHttpClient mnvClient = builder.readTimeout(30, TimeUnit.SECONDS)
                                        .connectTimeout(30, TimeUnit.SECONDS)
                                        .build();
                                // OkHttp follows redirects by default, so r is the final response
                                // and priorResponse() is the last redirect in the chain.
                                mnvClient.newCall(Formatter.ApiRequest(WebhookMNVApiManager.this.url_mnv)).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // The binding and the network request are released before
                                        // forwarding WMRF, as the finally block does for the
                                        // response path.
                                        connectivityManager.bindProcessToNetwork(null);
                                        connectivityManager.unregisterNetworkCallback(cellular);
                                        new CallbackMNVApiManager(activity,url,"WMRF",okHttpClient, no_hp, username,token).call();

                                    }

                                    @Override
                                    public void onResponse(Call call, Response r) throws IOException {
                                        try {
                                            r.body();
                                            String nextUrl = "";
                                            // If no redirect happened, priorResponse() is null,
                                            // and the resulting exception is forwarded as WMRE.
                                            // The loop compares header names in lower case, so
                                            // "Location" matches, and nextUrl stays empty when no
                                            // such header exists.
                                            int size = r.priorResponse().headers().size();
                                            for (int i=0;i<size;i++) {
                                                if ("location".equals(r.priorResponse().headers().name(i).toLowerCase())) {
                                                    nextUrl = r.priorResponse().headers().value(i);
                                                    break;
                                                }
                                            }
                                            int respCode = r.priorResponse().code();
                                            // A 302 forwards its target as it is; the body of the
                                            // final response r is never read.
                                            if (respCode == 302) {
                                                new CallbackMNVApiManager(activity,url,nextUrl,okHttpClient, no_hp, username,token).call();

                                            } else if (respCode == 303) {
                                                // The 303 target is fetched with the caller's
                                                // client, not the cellular mnvClient.
                                                Request request = Formatter.ApiRequest(nextUrl);
                                                okHttpClient.newCall(request).enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {

                                                        // A transport failure on the 303 follow-up is
                                                        // forwarded as WCRF.
                                                        new CallbackMNVApiManager(activity,url,"WCRF",okHttpClient, no_hp, username,token).call();
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response r) throws IOException {
                                                        String nextUrl = "";
                                                        try {
                                                            // Takes the Location header of the last redirect by
                                                            // name. With no redirect this throws and sends WRCE.
                                                            nextUrl = r.priorResponse().header("Location", "");
                                                            int responseCode = r.priorResponse().code();
                                                            if (responseCode == 302) {

                                                                new CallbackMNVApiManager(activity,url,nextUrl,okHttpClient, no_hp, username,token).call();
                                                            } else {

                                                                // A last redirect with any other status, such as 301
                                                                // or 307, is forwarded as WCRF's sibling code WRCF.
                                                                new CallbackMNVApiManager(activity,url,"WRCF",okHttpClient, no_hp, username,token).call();
                                                            }
                                                        }catch (Exception e) {
                                                            new CallbackMNVApiManager(activity,url,"WRCE",okHttpClient, no_hp, username,token).call();
                                                        } finally {
                                                            // Closes the follow-up response on every branch,
                                                            // including the exception path.
                                                            r.close();
                                                        }


                                                    }
                                                });
                                            }else {

                                                // A last redirect that is neither 302 nor 303 on the
                                                // cellular request is forwarded as WMRG.
                                                new CallbackMNVApiManager(activity,url,"WMRG",okHttpClient, no_hp, username,token).call();
                                            }

                                        } catch (Exception e) {
                                            new CallbackMNVApiManager(activity,url,"WMRE",okHttpClient, no_hp, username,token).call();
                                        } finally {
                                            // The finally runs once a branch returns; for a 303
                                            // that is right after enqueueing, so the binding may
                                            // be released before the follow-up finishes.
                                            r.close();
                                            connectivityManager.bindProcessToNetwork(null);
                                            connectivityManager.unregisterNetworkCallback(cellular);
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onUnavailable() {
                                // Reached when the 60-second wait for a cellular network runs out;
                                // it forwards FJWU.
                                new CallbackMNVApiManager(activity,url,"FJWU",okHttpClient, no_hp, username,token).call();
                            }

                        }

                        , 60000);
            } else {
                new CallbackMNVApiManager(activity,url,"Sepertinya kamu harus melanjutkan dengan PIN/OTP",okHttpClient, no_hp, username,token).call();
            }

        } catch (Exception e) {
            // Catches synchronous errors, such as a SecurityException from requestNetwork, and
            // forwards them as WMAE.
            new CallbackMNVApiManager(activity,url,"WMAE",okHttpClient, no_hp, username,token).call();
        }
    }

    /**
     * Left empty, because results go through CallbackMNVApiManager and not through this hook.
     */
    @Override
    public void doProcessIfCallSuccess(ResponseAPI responseAPI) {

    }


}
