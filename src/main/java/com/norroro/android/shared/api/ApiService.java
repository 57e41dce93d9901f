/*
 * Retrofit declarations of the backend calls, written as Kotlin suspend functions seen from Java.
 * Each method takes a trailing Continuation and returns Object, which holds either the decoded
 * result or the coroutine-suspended marker. Callers pass a ready-built RequestBody and, on every
 * call except login, their own Authorization header value. Paths are relative, so they resolve
 * against the base URL of whatever Retrofit instance creates this interface.
 */
package com.norroro.android.shared.api;

import com.norroro.android.shared.model.CheckResult;
import com.norroro.android.shared.model.ConnectionResult;
import com.norroro.android.shared.model.LoginResult;
import com.norroro.android.shared.model.Notice;
import com.norroro.android.shared.model.RefreshResult;
import com.norroro.android.shared.model.Server;
import com.norroro.android.shared.model.SyncResult;

import java.util.ArrayList;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import kotlin.coroutines.Continuation;
import okhttp3.RequestBody;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.GET;
import okhttp3.ResponseBody;

public interface ApiService {

    @POST("servers")
    @Headers("Content-Type: application/json")
    Object fetchServers(@Header("Authorization") String authHeader, @Body RequestBody body, Continuation<? super ArrayList<Server>> continuation);

    /**
     * The only call with no Authorization header.
     */
    @POST("login")
    @Headers("Content-Type: application/json")
    Object login(@Body RequestBody body, Continuation<? super LoginResult> continuation);

    @POST("sync")
    @Headers("Content-Type: application/json")
    Object sync(@Header("Authorization") String authHeader, @Body RequestBody body, Continuation<? super SyncResult> continuation);

    @POST("check")
    @Headers("Content-Type: application/json")
    Object check(@Header("Authorization") String authHeader, @Body RequestBody body, Continuation<? super CheckResult> continuation);

    @POST("refresh")
    @Headers("Content-Type: application/json")
    Object refresh(@Header("Authorization") String authHeader, @Body RequestBody body, Continuation<? super RefreshResult> continuation);

    @POST("connection")
    @Headers("Content-Type: application/json")
    Object prepareConnection(
            @Header("Authorization") String authHeader,
            @Body RequestBody body,
            Continuation<? super ConnectionResult> continuation
    );

    /**
     * The connection id is substituted into the path, and the reply comes back as a raw
     * ResponseBody rather than a decoded model.
     */
    @DELETE("connection/{id}")
    @Headers("Content-Type: application/json")
    Object removeConnection(
            @Header("Authorization") String authHeader,
            @Path("id") String connectionId,
            Continuation<? super ResponseBody> continuation
    );

    /**
     * The product name fills the path and the app version goes in the query string. The fixed
     * Content-Type header is still sent even though a GET carries no body.
     */
    @GET("notice/{product_name}")
    @Headers("Content-Type: application/json")
    Object fetchNotices(
            @Header("Authorization") String authHeader,
            @Path("product_name") String productName,
            @Query("app_version") String appVersion,
            Continuation<? super ArrayList<Notice>> continuation
    );

    /**
     * Same path and query shape as fetchNotices, but the reply decodes to a single Notice instead
     * of a list.
     */
    @GET("notice/hot/{product_name}")
    @Headers("Content-Type: application/json")
    Object fetchHotNotice(
            @Header("Authorization") String authHeader,
            @Path("product_name") String productName,
            @Query("app_version") String appVersion,
            Continuation<? super Notice> continuation
    );
}
