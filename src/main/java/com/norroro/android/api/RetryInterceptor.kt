/*
 * Every call on the client passes through intercept, and only requests to a host listed in
 * apiDomains are retried. Such a request gets one attempt per listed domain, and after each
 * rejected response or network error its host is rewritten to the next domain not yet marked
 * failed. failedDomains and latestGoodDomain outlive a single call, so a later request to a failed
 * host is redirected at once. Failures are buffered in errorLogsList and handed to MyApplication's
 * data on the next accepted response.
 */
package com.norroro.android.api

import com.norroro.android.MyApplication

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RetryInterceptor(private val apiClient: ApiClient): Interceptor {
    /**
     * Hosts that have failed; add has no duplicate check, and the list is reset once it covers
     * every API domain.
     */
    private var failedDomains = ArrayList<String>()
    private var latestGoodDomain = ""
    var errorLogsList = ArrayList<ErrorLog>()

    companion object {
        const val TAG = "RetryInterceptor"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Clean fail records if all domains are tested
        if (failedDomains.containsAll(ApiConstant.apiDomains.asList())) {
            // E.g. both api1 and api2 failed: the list is emptied so the next call may try either
            // again.
            failedDomains.clear()
        }

        // Switch to the latest good domain if the current host has failed before
        var current = chain.request()
        if (failedDomains.contains(current.url.host)) {
            if (latestGoodDomain.isNotBlank()) {
                current = changeToNewDomain(current, latestGoodDomain)
            }
        }

        // Proceed
        lateinit var response: Response
        // The host must equal a listed domain exactly, so a base URL pointing at any other host
        // skips the retry loop.
        val isApiRequest = ApiConstant.apiDomains.contains(current.url.host)
        // If it's not an API request or it's a dns query then directly proceed
        if (!isApiRequest || current.headers.toString().contains("application/dns-message", true)) {
            return chain.proceed(current)
        }

        // Now it's an api request and it's not a dns query
        for (i in ApiConstant.apiDomains.indices) {
            try {
                response = chain.proceed(current)
                if (validateApiResponse(response)) {
                    storeErrorLogJson()
                    return response
                } else {
                    // A 4xx other than 400, or a 5xx, ends up here.
                    appendApiErrorLog(current.url.toString(), "response is not correct")
                    // Closes the rejected body before the chain is proceeded again. The last one
                    // stays open, since it is returned to the caller.
                    if (i < ApiConstant.apiDomains.size - 1) response.close()
                }
            } catch (ex: UnknownHostException) {
                // On the last pass the request is sent to localhost instead; that response is what
                // gets returned after the loop, and any exception it throws reaches the caller.
                if (i == ApiConstant.apiDomains.size - 1) {
                    // On the last attempt retry once against localhost
                    current = changeToNewDomain(current, "localhost")
                    response = chain.proceed(current)
                } else {
                    appendApiErrorLog(current.url.toString(), ex.message.toString())
                }
            } catch (ex: ConnectException) {
                appendApiErrorLog(current.url.toString(), ex.message.toString())
                // On the last pass the network error is rethrown rather than returning a response.
                if (i == ApiConstant.apiDomains.size - 1) throw ex
            } catch (ex: SocketTimeoutException) {
                appendApiErrorLog(current.url.toString(), ex.message.toString())
                if (i == ApiConstant.apiDomains.size - 1) throw ex
            }

            // Prepare for next retry
            failedDomains.add(current.url.host)
            latestGoodDomain = getNextDomain(current.url.host)
            apiClient.currentApiDomain = latestGoodDomain
            current = changeToNewDomain(current, latestGoodDomain)
        }

        // All retries used; return the last response
        return response
    }

    private fun getDohUrlArray(): Array<String> {
        return if (apiClient.isCN) ApiConstant.dohURLsChina else ApiConstant.dohURLsWorld
    }

    private fun changeToNewDomain(request: Request, newDomain: String): Request {
        val newUrl = request.url.newBuilder().host(newDomain).build()
        return request.newBuilder().url(newUrl).build()
    }

    /**
     * Returns the first domain, in array order, that is not in failedDomains; if all have failed,
     * oldDomain comes back unchanged.
     */
    private fun getNextDomain(oldDomain: String): String {
        var next = oldDomain
        for (domain in ApiConstant.apiDomains) {
            if (!failedDomains.contains(domain)) {
                next = domain
                break
            }
        }
        return next
    }

    private fun validateApiResponse(response: Response): Boolean {
        // A 400 counts as accepted, so it ends the retries and reaches the caller like a 2xx.
        return (response.isSuccessful || response.code == 400)
    }

    /**
     * Snapshots the client's domain, DoH endpoint and isCN as they are when the failure happens.
     */
    private fun appendApiErrorLog(url: String, message: String) {
        val errorlog = ErrorLog(message)
        errorlog.kicker = url
        errorlog.apiDomain = apiClient.currentApiDomain
        errorlog.dohUrl = apiClient.currentDoH
        // The pattern ends in Z, so the time carries a numeric offset such as +0800.
        errorlog.kickedAt = SimpleDateFormat(ApiConstant.dateFormat).format(Date())
        errorlog.isCN = apiClient.isCN
        errorlog.serviceId = MyApplication.instance.myData.selectedServerUid
        errorlog.appUid = MyApplication.instance.myData.appUid

        errorLogsList.add(errorlog)
    }

    /**
     * Called only after an accepted response, and does nothing when no failure was recorded.
     */
    private fun storeErrorLogJson() {
        if (errorLogsList.isNotEmpty()) {
            MyApplication.instance.myData.errorLogs = errorLogsList
            errorLogsList.clear()
        }
    }
}
