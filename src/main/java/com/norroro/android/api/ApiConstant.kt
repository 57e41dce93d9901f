/*
 * Shared constants: the timestamp pattern for error logs, the API hosts that the retry logic tries
 * in array order, and two DoH endpoint lists chosen by isCN.
 */
package com.norroro.android.api

class ApiConstant {
    companion object {
        // public value
        const val dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ" // Timestamp format for error logs

        // API Domains
        val apiDomains = arrayOf(
            "api1.vpn-service.example",
            "api2.vpn-service.example"
        )

        // DoH Providers
        val dohURLsWorld = arrayOf(
            "https://1.1.1.1/dns-query",
            "https://dns.google/dns-query",
            "https://223.5.5.5/resolve"
        )
        val dohURLsChina = arrayOf(
            "https://120.53.53.53/dns-query",
            "https://223.5.5.5/resolve",
            "https://1.1.1.1/dns-query"
        )
    }
}
