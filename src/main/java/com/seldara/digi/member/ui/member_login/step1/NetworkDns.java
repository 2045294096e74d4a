package com.seldara.digi.member.ui.member_login.step1;

import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

// A singleton class for network specific dns lookup.
public class NetworkDns implements Dns {
    private static NetworkDns sInstance;
    private Network mNetwork;

    private NetworkDns() { }

    /**
     * Passing null sends later lookups back to the system resolver.
     */
    public void setNetwork(Network network) { mNetwork = network; }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Resolve through the bound network when one is set, otherwise use the system resolver.
        if (mNetwork != null) {
            // Resolves with this network's DNS. UnknownHostException passes straight up to OkHttp.
            return Arrays.asList(mNetwork.getAllByName(hostname));
        }
        else {
            return SYSTEM.lookup(hostname);
        }
    }

    /**
     * Created lazily on first call; every later call returns the same instance.
     */
    public static NetworkDns getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkDns();
        }
        return sInstance;
    }
}
