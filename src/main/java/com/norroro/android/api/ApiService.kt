/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds the implementation and turns
 * each method into a Call that the caller enqueues or executes. Request bodies arrive as
 * ready-made OkHttp RequestBody objects, so the JSON is built by the caller, while responses are
 * parsed into the model types. Every call except login and reportError takes the Authorization
 * header value as an argument. Relative paths such as login resolve against the base URL Retrofit
 * was built with.
 */
package com.norroro.android.api

import com.norroro.android.model.Article
import com.norroro.android.model.ConnectionResult
import com.norroro.android.model.LoginResult
import com.norroro.android.model.Server
import com.norroro.android.shared.model.CheckResult
import com.norroro.android.shared.model.Notice
import com.norroro.android.shared.model.SyncResult
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The phone's HTTP interface to the VPN backend, called by MyApi with callbacks.
 */
interface ApiService {

    /**
     * Sends no Authorization header; the LoginResult it returns carries the token.
     */
    @POST("login")
    @Headers("Content-Type: application/json")
    fun login(@Body body: RequestBody): Call<LoginResult>

    @POST("check")
    @Headers("Content-Type: application/json")
    fun check(@Header("Authorization") authHeader: String, @Body body: RequestBody): Call<CheckResult>

    @POST("sync")
    @Headers("Content-Type: application/json")
    fun sync(@Header("Authorization") authHeader: String, @Body body: RequestBody): Call<SyncResult>

    @POST("servers")
    @Headers("Content-Type: application/json")
    fun fetchServers(@Header("Authorization") authHeader: String, @Body body: RequestBody): Call<ArrayList<Server>>

    @POST("connection")
    @Headers("Content-Type: application/json")
    fun prepareConnection(@Header("Authorization") authHeader: String, @Body body: RequestBody): Call<ConnectionResult>

    /**
     * The connection id fills the path; the raw ResponseBody is returned unparsed.
     */
    @DELETE("connection/{id}")
    @Headers("Content-Type: application/json")
    fun removeConnection(@Header("Authorization") authHeader: String, @Path("id") connectionId: String): Call<ResponseBody>

    /**
     * Sends no Authorization header, so it can be sent without a session.
     */
    @POST("error")
    @Headers("Content-Type: application/json")
    fun reportError(@Body body: RequestBody): Call<ResponseBody>

    @GET("article/hot/{product_name}")
    @Headers("Content-Type: application/json")
    fun fetchHotArticle(@Header("Authorization") authHeader: String, @Path("product_name") productName: String): Call<Article>

    /**
     * The product name goes in the path and the app version in the query string, as
     * notice/{product_name}?app_version=….
     */
    @GET("notice/{product_name}")
    @Headers("Content-Type: application/json")
    fun fetchNotices(@Header("Authorization") authHeader: String, @Path("product_name") productName: String, @Query("app_version") appVersion: String): Call<ArrayList<Notice>>
}
