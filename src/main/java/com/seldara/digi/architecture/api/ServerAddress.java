package com.seldara.digi.architecture.api;

/**
 * The one setting that points every API client at the server: the system property
 * "digi.server" (scheme, host and port), defaulting to the real host.
 */
public final class ServerAddress {
    public static final String HOST = System.getProperty("digi.server", "https://gate.payapp.example");

    private ServerAddress() {
    }
}
