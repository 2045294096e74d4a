/*
 * Resolves host names for OkHttp, through a chosen Android Network when one has been set and
 * through the platform resolver otherwise. One shared instance holds that network, so a setNetwork
 * call changes the path taken by every later lookup. On success, non-IPv4 addresses come before
 * IPv4 ones. When resolution fails, the code falls back to OkHttp's system resolver.
 */
package com.cyteto.mobile.sdk.android;

import android.net.Network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class NetworkDns implements Dns {
    private static NetworkDns sInstance = null;
    /**
     * Null until setNetwork is called. Its value decides which branch lookup takes.
     */
    private Network mNetwork;

    private NetworkDns(){}

    public static NetworkDns getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkDns();
        }

        return sInstance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (mNetwork != null) {
            try {
                List<InetAddress> result = new ArrayList<>();

                // Non-IPv4 addresses are moved to the front of the list
                for (InetAddress inetAddress : mNetwork.getAllByName(hostname)) {
                    if (!(inetAddress instanceof Inet4Address)) {
                        // Inserting at index 0 reverses the order of non-IPv4 addresses among
                        // themselves: [4a, 6a, 6b] becomes [6b, 6a, 4a].
                        result.add(0, inetAddress);
                    } else {
                        result.add(inetAddress);
                    }
                }

                return result;
            } catch (NullPointerException | UnknownHostException e) {
                try {
                    // Fallback results are returned as resolved, without the IPv6-first
                    // reordering.
                    return Dns.SYSTEM.lookup(hostname);
                } catch (UnknownHostException ue) {
                    // This last attempt is not caught, so its UnknownHostException reaches the
                    // caller.
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                }
            }
        } else {
            try {
                List<InetAddress> result = new ArrayList<>();

                for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                    if (!(inetAddress instanceof Inet4Address)) {
                        result.add(0, inetAddress);
                    } else {
                        result.add(inetAddress);
                    }
                }

                return result;
            } catch (NullPointerException | UnknownHostException e) {
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    }

    /**
     * Passing null sends later lookups back to the platform-resolver branch.
     */
    public void setNetwork(Network network) {
        this.mNetwork = network;
    }
}
