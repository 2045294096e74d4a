/*
 * Holds a response body together with its headers map, and converts that map into OkHttp Headers
 * keeping one value per key.
 */
package com.cyteto.mobile.sdk.android.model

import okhttp3.Headers

internal class ResponseBody(val body: String?, private val headers: Map<String, List<String>>) {
    fun convertHeader(): Headers {
        val httpHeaders = Headers.Builder()
        for ((key, value) in headers) {
            // Keys with an empty value list are skipped, and for every other key only the first
            // value is kept.
            if (value.size > 0) {
                httpHeaders.add(key, value[0])
            }
        }
        return httpHeaders.build()
    }
}
