package com.cyteto.mobile.sdk.android

/**
 * The CyteTo server an integration talks to when it does not configure its own URLs
 * (IPConfiguration.customUrls = false): each environment names its server (scheme and host).
 * The system property "cyteto.server" (scheme, host and port, e.g. "http://127.0.0.1:8089")
 * overrides the host of every environment; see IPConfiguration.serverUrl.
 */
enum class IPEnvironment(internal val server: String) {
    SANDBOX("https://sandbox.api.cyteto.example"),
    PRODUCTION("https://api.cyteto.example")
}
