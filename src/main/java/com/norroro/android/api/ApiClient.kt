/*
 * Builds one OkHttp client that resolves host names over DNS-over-HTTPS and sends every call
 * through RetryInterceptor, then wraps it in Retrofit to create the ApiService. It is built in two
 * steps: a plain client with the interceptor, then a copy of it with the DoH resolver added.
 * RetryInterceptor reads currentApiDomain and currentDoH into its error logs and overwrites
 * currentApiDomain when it moves to another host.
 */
package com.norroro.android.api

import java.net.InetAddress

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient(var isCN: Boolean) {
    lateinit var ryoService: ApiService
    lateinit var retrofit: Retrofit

    lateinit var currentApiDomain: String
    lateinit var currentDoH: String
    private lateinit var bootstrapClient: OkHttpClient

    init {
        // DoH configuration
        bootstrapClient = OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor(this))
            .build()
        // Also sets currentDoH; the resolver sends its queries with the client built just above,
        // which has no DoH resolver of its own.
        var dns: DnsOverHttps = getRyoDoH(bootstrapClient)
        // newBuilder keeps the interceptor, so the final client has both retry handling and DoH
        // lookups.
        bootstrapClient = bootstrapClient.newBuilder().dns(dns).build()

        // Finally Retrofit
        currentApiDomain = ApiConstant.apiDomains[0]
        // The setting norroro.api.url (unset by default) points the app at another API server.
        val baseURL = System.getProperty("norroro.api.url") ?: ("https://" + currentApiDomain + "/api/client/v1/")

        if (!::ryoService.isInitialized) {
            retrofit = Retrofit.Builder()
                .client(bootstrapClient)
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            ryoService = retrofit.create(ApiService::class.java)
        }
    }

    /**
     * Takes the first entry of whichever list isCN selects and records it in currentDoH.
     */
    private fun getDefaultDoH(bootstrapClient: OkHttpClient): DnsOverHttps {
        if (isCN) {
            currentDoH = ApiConstant.dohURLsChina[0]
            return DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(currentDoH.toHttpUrl())
                .build()
        }
        currentDoH = ApiConstant.dohURLsWorld[0]
        return DnsOverHttps.Builder()
                .client(bootstrapClient)
                .url(currentDoH.toHttpUrl())
                .build()
    }

    /**
     * The endpoint's host gets fixed addresses, so reaching it needs no ordinary DNS lookup.
     */
    private fun getRyoDoH(bootstrapClient: OkHttpClient): DnsOverHttps {
        currentDoH = "https://doh.vpn-service.example/dns-query"
        return DnsOverHttps.Builder()
            .client(bootstrapClient)
            .url(currentDoH.toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("203.0.113.10"),
                InetAddress.getByName("203.0.113.11")
            )
            .build()
    }
}
