/*
 * Wraps the app's HTTP calls to its account and VPN backend. Each of the eight functions builds a
 * request, enqueues it on MyApplication.instance.ryoService, and reports back through onOK and
 * onNG callbacks instead of returning a value. Six of them build a JSON body from device and app
 * fields read from MyApplication.instance and its myData, and all but callApiLogin and
 * callApiReportError send myData.apiTokenHeader. Login, check, sync and prepare write their
 * answers into the shared myData before onOK runs, so callers read the new state from there.
 * callApiRemoveConnection sends the connectionUid that the last successful
 * callApiPrepareConnection stored, so it acts on that connection.
 */
package com.norroro.android.api

import android.content.Intent
import com.google.gson.Gson
import com.norroro.android.MyApplication
import com.norroro.android.MyLogger
import com.norroro.android.model.Article
import com.norroro.android.shared.model.CheckResult
import com.norroro.android.shared.model.SyncResult
import com.norroro.android.model.ConnectionResult
import com.norroro.android.model.LoginResult
import com.norroro.android.shared.model.MessageResult
import com.norroro.android.model.Server
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Has no instance members: every call lives in the companion object and is invoked as
 * MyApi.callApiLogin(...) and so on. The calls share state only through MyApplication.instance.
 */
class MyApi {

    companion object {

        const val TAG = "MyApi"

        /**
         * The literal is a well-formed media type, so toMediaTypeOrNull returns a value and the !!
         * does not throw. It is built once and reused for every JSON request body in this class.
         */
        private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()!!

        /**
         * Sends the credentials together with the device description. On an HTTP 2xx answer with a
         * body, it stores the username and the parsed LoginResult in myData and then calls onOK.
         * No token header is sent, since the request goes to ryoService.login with the body only.
         */
        fun callApiLogin(username: String, password: String, onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            // add username, password to request json
            val requestJson = JSONObject()
            requestJson.put("product_name", MyApplication.instance.productName)
            requestJson.put("device_name", MyApplication.instance.deviceName)
            requestJson.put("os", MyApplication.instance.osName)
            requestJson.put("os_version", MyApplication.instance.osVersion)
            requestJson.put("app_version", MyApplication.instance.appVersionName)
            requestJson.put("locale", MyApplication.instance.locale)
            requestJson.put("device_uid", MyApplication.instance.myData.appUid)
            requestJson.put("public_key", MyApplication.instance.myData.appUid)
            requestJson.put("device_manufacturer", MyApplication.instance.deviceManufacturer)
            // These three entries come from device checks at call time and are stored as JSON
            // booleans. callApiUserCheck and callApiReportError repeat them, but syncAccount and
            // callApiServers leave them out.
            requestJson.put("has_gms", MyApplication.instance.checkGooglePlayServices())
            requestJson.put("is_amazon", MyApplication.instance.checkAmazonDevice())
            requestJson.put("is_cnsp", MyApplication.instance.checkChinaSmartPhone())
            requestJson.put("username", username)
            requestJson.put("password", password)
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            MyApplication.instance.ryoService.login(requestBody).enqueue(object: Callback<LoginResult> {
                override fun onResponse(call: Call<LoginResult>, response: Response<LoginResult>) {
                    // Retrofit's isSuccessful is true only for HTTP status codes 200 to 299. Any
                    // other status, for example 401, takes the else branch and is read as an error
                    // body.
                    if (response.isSuccessful()) {
                        val loginResult = response.body()
                        loginResult?.let {
                            // response value to MyData
                            MyApplication.instance.myData.username = username
                            MyApplication.instance.myData.updateByLoginResult(it)
                            onOK()
                        }
                    } else {
                        // onNG runs once, after the try, so an exception it throws is not
                        // caught here. The other calls behave the same way.
                        val messageResult: MessageResult = try
                        {
                            // An OkHttp body stream can be read only once, so the text is kept in
                            // a local and reused for both the log line and the Gson parse.
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            // An empty body parses to null and counts as unparsable.
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "callApiLogin Error => $ex")
                            // Both a bad error body and a transport failure in onFailure produce
                            // the same code 4101. A caller can tell them apart only by the message
                            // text, which is the exception's toString.
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                // Retrofit calls onFailure when no HTTP answer was obtained, for example on a
                // network error, or when the request or the response conversion throws. In these
                // cases response and error-body handling never runs.
                override fun onFailure(call: Call<LoginResult>, t: Throwable) {
                    MyLogger.e(TAG, "onFailure Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Re-checks the signed-in user. It sends the same device fields as login without the
         * credentials, plus myData.apiTokenHeader. A 2xx body is passed to
         * myData.updateByCheckResult before onOK runs.
         */
        fun callApiUserCheck(onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            val requestJson = JSONObject()
            requestJson.put("product_name", MyApplication.instance.productName)
            requestJson.put("device_name", MyApplication.instance.deviceName)
            requestJson.put("os", MyApplication.instance.osName)
            requestJson.put("os_version", MyApplication.instance.osVersion)
            requestJson.put("app_version", MyApplication.instance.appVersionName)
            requestJson.put("locale", MyApplication.instance.locale)
            requestJson.put("device_uid", MyApplication.instance.myData.appUid)
            requestJson.put("public_key", MyApplication.instance.myData.appUid)
            requestJson.put("device_manufacturer", MyApplication.instance.deviceManufacturer)
            requestJson.put("has_gms", MyApplication.instance.checkGooglePlayServices())
            requestJson.put("is_amazon", MyApplication.instance.checkAmazonDevice())
            requestJson.put("is_cnsp", MyApplication.instance.checkChinaSmartPhone())
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            MyApplication.instance.ryoService.check(MyApplication.instance.myData.apiTokenHeader, requestBody).enqueue(object: Callback<CheckResult> {
                override fun onResponse(call: Call<CheckResult>, response: Response<CheckResult>) {
                    if (response.isSuccessful()) {
                        val checkResult = response.body()
                        checkResult?.let {
                            // response value to MyData
                            MyApplication.instance.myData.updateByCheckResult(it)
                            onOK()
                        }
                        // This logs the Retrofit Response's toString, which holds the status and
                        // URL, not the parsed body. It runs after onOK has returned.
                        MyLogger.d(TAG, "json => $response")
                    } else {
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "callApiUserCheck Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                override fun onFailure(call: Call<CheckResult>, t: Throwable) {
                    MyLogger.e(TAG, "callApiUserCheck Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * The account sync of the TV home session and the VPN service: the same device fields as
         * check, and the answer updates the stored plan, expiry, servers and deviceAllowed, and the
         * notices and the hot notice kept by the NoticeManager.
         */
        fun syncAccount(onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            // Unlike check, this body carries no public_key and none of the has_gms, is_amazon or
            // is_cnsp flags.
            val requestJson = JSONObject()
            requestJson.put("product_name", MyApplication.instance.productName)
            requestJson.put("device_name", MyApplication.instance.deviceName)
            requestJson.put("os", MyApplication.instance.osName)
            requestJson.put("os_version", MyApplication.instance.osVersion)
            requestJson.put("app_version", MyApplication.instance.appVersionName)
            requestJson.put("locale", MyApplication.instance.locale)
            requestJson.put("device_uid", MyApplication.instance.myData.appUid)
            requestJson.put("device_manufacturer", MyApplication.instance.deviceManufacturer)
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            MyApplication.instance.ryoService.sync(MyApplication.instance.myData.apiTokenHeader, requestBody).enqueue(object: Callback<SyncResult> {
                override fun onResponse(call: Call<SyncResult>, response: Response<SyncResult>) {
                    if (response.isSuccessful()) {
                        // myData is updated before the notice manager receives the notices, and
                        // onOK runs last. A caller reacting in onOK therefore sees both stores
                        // already updated.
                        response.body()?.let {
                            MyApplication.instance.myData.updateBySyncResult(it)
                            MyApplication.instance.noticeManager.accept(it.notices, it.hotNotice)
                            onOK()
                        }
                    } else {
                        val messageResult: MessageResult = try {
                            val string = response.errorBody()?.string()
                            Gson().fromJson(string, MessageResult::class.java)!!
                        } catch (ex: java.lang.Exception) {
                            MyLogger.e(TAG, "syncAccount Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                override fun onFailure(call: Call<SyncResult>, t: Throwable) {
                    MyLogger.e(TAG, "syncAccount Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Fetches the server list. It is the only call whose onOK receives data, and it passes the
         * list straight through without writing it to myData.
         */
        fun callApiServers(onOK: (ArrayList<Server>) -> Unit, onNG: (MessageResult) -> Unit) {
            val requestJson = JSONObject()
            requestJson.put("product_name", MyApplication.instance.productName)
            requestJson.put("device_name", MyApplication.instance.deviceName)
            requestJson.put("os", MyApplication.instance.osName)
            requestJson.put("os_version", MyApplication.instance.osVersion)
            requestJson.put("app_version", MyApplication.instance.appVersionName)
            requestJson.put("locale", MyApplication.instance.locale)
            requestJson.put("device_uid", MyApplication.instance.myData.appUid)
            requestJson.put("public_key", MyApplication.instance.myData.appUid)
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            MyApplication.instance.ryoService.fetchServers(MyApplication.instance.myData.apiTokenHeader, requestBody).enqueue(object: Callback<ArrayList<Server>> {
                override fun onResponse(call: Call<ArrayList<Server>>, response: Response<ArrayList<Server>>) {
                    if (response.isSuccessful()) {
                        val servers = response.body()
                        servers?.let {
                            onOK(it)
                        }
                        MyLogger.d(TAG, "json => $response")
                    } else {
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                override fun onFailure(call: Call<ArrayList<Server>>, t: Throwable) {
                    MyLogger.e(TAG, "Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Asks the backend to set up a connection between the stored peerUid and
         * selectedServerUid. It also announces the connection state to the rest of the app through
         * broadcasts.
         */
        fun callApiPrepareConnection(onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            // add peer and server to request json
            val requestJson = JSONObject()
            requestJson.put("peer", MyApplication.instance.myData.peerUid)
            requestJson.put("server", MyApplication.instance.myData.selectedServerUid)
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            // broadcast the connecting state
            MyApplication.instance.sendBroadcast(Intent("ryo_vpn_connecting"))

            MyApplication.instance.ryoService.prepareConnection(MyApplication.instance.myData.apiTokenHeader, requestBody).enqueue(object: Callback<ConnectionResult> {
                override fun onResponse(call: Call<ConnectionResult>, response: Response<ConnectionResult>) {
                    if (response.isSuccessful()) {
                        val connectionResult = response.body()
                        connectionResult?.let {
                            // get the connection UID to remove connection after connected.
                            MyApplication.instance.myData.connectionUid = it.uid

                            // Stored alongside connectionUid from the same result, before onOK
                            // runs, so onOK can read both from myData.
                            MyApplication.instance.myData.userCountryCode = it.userCountryCode

                            onOK()
                        }
                        MyLogger.d(TAG, "json => $response")
                    } else {
                        // broadcast the disconnected state
                        MyApplication.instance.sendBroadcast(Intent("ryo_vpn_disconnected"))

                        // The disconnected broadcast above goes out before the error body is
                        // parsed, so listeners leave the connecting state even if parsing falls
                        // back to 4101.
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                // A transport failure also ends the connecting state first, then reports 4101 with
                // the throwable's text.
                override fun onFailure(call: Call<ConnectionResult>, t: Throwable) {
                    // broadcast the disconnected state
                    MyApplication.instance.sendBroadcast(Intent("ryo_vpn_disconnected"))

                    MyLogger.e(TAG, "Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Sends myData.connectionUid as stored by the last successful callApiPrepareConnection,
         * together with the token header. Unlike prepare, it sends no broadcasts and changes no
         * field of myData.
         */
        fun callApiRemoveConnection(onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            MyApplication.instance.ryoService.removeConnection(MyApplication.instance.myData.apiTokenHeader, MyApplication.instance.myData.connectionUid).enqueue(object: Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful()) {
                        // success
                        MyLogger.d(TAG, "removeConnection => \n${response.body()?.string()}")
                        onOK()
                    } else {
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    MyLogger.e(TAG, "Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Uploads the stored error logs with the device description. Like login, it goes to
         * reportError without the token header, so it can run while no user is signed in.
         */
        fun callApiReportError(onOK: () -> Unit, onNG: (MessageResult) -> Unit) {
            // add error logs to request json
            val requestJson = JSONObject()
            requestJson.put("product_name", MyApplication.instance.productName)
            requestJson.put("device_name", MyApplication.instance.deviceName)
            requestJson.put("os", MyApplication.instance.osName)
            requestJson.put("os_version", MyApplication.instance.osVersion)
            requestJson.put("app_version", MyApplication.instance.appVersionName)
            requestJson.put("locale", MyApplication.instance.locale)
            requestJson.put("device_uid", MyApplication.instance.myData.appUid)
            // org.json stores a String value as a JSON string, not as nested JSON. For example, an
            // errorLogsJsonString of [{"a":1}] is sent as "error_logs":"[{\"a\":1}]" and must be
            // parsed again on the receiving side.
            requestJson.put("error_logs", MyApplication.instance.myData.errorLogsJsonString)
            requestJson.put("device_manufacturer", MyApplication.instance.deviceManufacturer)
            requestJson.put("has_gms", MyApplication.instance.checkGooglePlayServices())
            requestJson.put("is_amazon", MyApplication.instance.checkAmazonDevice())
            requestJson.put("is_cnsp", MyApplication.instance.checkChinaSmartPhone())
            val requestBody = requestJson.toString().toRequestBody(jsonMediaType)

            MyApplication.instance.ryoService.reportError(requestBody).enqueue(object: Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful()) {
                        // success
                        MyLogger.d(TAG, "reportError => \n${response.body()?.string()}")
                        // Logs are cleared only after a 2xx answer. A failed upload keeps them in
                        // myData, so the next call sends them again along with any newer entries.
                        MyApplication.instance.myData.clearErrorLogs()
                        onOK()
                    } else {
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    MyLogger.e(TAG, "Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }

        /**
         * Fetches the hot article for this product, sending productName as the second argument
         * after the token header. It uses no JSON body and does not touch myData.
         */
        fun callApiHotArticle(onOK: (Article?) -> Unit, onNG: (MessageResult) -> Unit) {
            MyApplication.instance.ryoService.fetchHotArticle(MyApplication.instance.myData.apiTokenHeader, MyApplication.instance.productName).enqueue(object: Callback<Article> {
                override fun onResponse(call: Call<Article>, response: Response<Article>) {
                    if (response.isSuccessful()) {
                        val article = response.body()
                        // Unlike the other calls, onOK runs even when the 2xx body is null, so the
                        // callback must handle a null Article.
                        onOK(article)
                        MyLogger.d(TAG, "json => $response")
                    } else {
                        val messageResult: MessageResult = try
                        {
                            val string = response.errorBody()?.string()
                            MyLogger.d(TAG, "json => $string")
                            // The same error-body handling as the other calls: the JSON is mapped
                            // onto MessageResult, and a null or unparsable result falls to the
                            // catch with code 4101.
                            Gson().fromJson(string, MessageResult::class.java)!!
                        }
                        catch (ex: java.lang.Exception)
                        {
                            MyLogger.e(TAG, "callApiHotArticle Error => $ex")
                            MessageResult(4101, ex.toString())
                        }
                        onNG(messageResult)
                    }
                }

                // On a transport failure the caller gets onNG with 4101, never onOK with a null
                // Article. onOK(null) therefore means the server answered 2xx with an empty body.
                override fun onFailure(call: Call<Article>, t: Throwable) {
                    MyLogger.e(TAG, "Error => $t")
                    onNG(MessageResult(4101, t.toString()))
                }
            })
        }
    }
}
