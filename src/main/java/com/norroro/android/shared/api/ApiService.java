package com.norroro.android.shared.api;

import com.norroro.android.shared.model.CheckResult;
import com.norroro.android.shared.model.ConnectionResult;
import com.norroro.android.shared.model.LoginResult;
import com.norroro.android.shared.model.Notice;
import com.norroro.android.shared.model.RefreshResult;
import com.norroro.android.shared.model.Server;
import com.norroro.android.shared.model.SyncResult;

import java.util.ArrayList;

import unnamed.PostEndpoint;
import unnamed.QueryParam;
import unnamed.BodyParam;
import unnamed.DeleteEndpoint;
import unnamed.HeaderParam;
import unnamed.CoroutineContinuation;
import unnamed.RequestPayload;
import unnamed.StaticHeaders;
import unnamed.PathParam;
import unnamed.GetEndpoint;
import unnamed.ResponsePayload;

/**
 * HTTP interface to the VPN backend. Every method follows the Kotlin suspend-function calling
 * convention: it returns Object and takes the continuation last, so the result comes back either
 * directly or after the coroutine resumes.
 */
public interface ApiService {

    @PostEndpoint("servers")
    @StaticHeaders("Content-Type: application/json")
    Object fetchServers(@HeaderParam("Authorization") String authHeader, @BodyParam RequestPayload body, CoroutineContinuation<? super ArrayList<Server>> continuation);

    /**
     * Login is the only call sent without an Authorization header.
     */
    @PostEndpoint("login")
    @StaticHeaders("Content-Type: application/json")
    Object login(@BodyParam RequestPayload body, CoroutineContinuation<? super LoginResult> continuation);

    @PostEndpoint("sync")
    @StaticHeaders("Content-Type: application/json")
    Object sync(@HeaderParam("Authorization") String authHeader, @BodyParam RequestPayload body, CoroutineContinuation<? super SyncResult> continuation);

    @PostEndpoint("check")
    @StaticHeaders("Content-Type: application/json")
    Object check(@HeaderParam("Authorization") String authHeader, @BodyParam RequestPayload body, CoroutineContinuation<? super CheckResult> continuation);

    @PostEndpoint("refresh")
    @StaticHeaders("Content-Type: application/json")
    Object refresh(@HeaderParam("Authorization") String authHeader, @BodyParam RequestPayload body, CoroutineContinuation<? super RefreshResult> continuation);

    @PostEndpoint("connection")
    @StaticHeaders("Content-Type: application/json")
    Object prepareConnection(
            @HeaderParam("Authorization") String authHeader,
            @BodyParam RequestPayload body,
            CoroutineContinuation<? super ConnectionResult> continuation
    );

    /**
     * The connection id is substituted into the path, and this call sends no body.
     */
    @DeleteEndpoint("connection/{id}")
    @StaticHeaders("Content-Type: application/json")
    Object removeConnection(
            @HeaderParam("Authorization") String authHeader,
            @PathParam("id") String connectionId,
            CoroutineContinuation<? super ResponsePayload> continuation
    );

    /**
     * product_name fills the path segment and app_version goes in the query string. Both notice
     * calls share this shape; they differ only in returning a list or a single notice.
     */
    @GetEndpoint("notice/{product_name}")
    @StaticHeaders("Content-Type: application/json")
    Object fetchNotices(
            @HeaderParam("Authorization") String authHeader,
            @PathParam("product_name") String productName,
            @QueryParam("app_version") String appVersion,
            CoroutineContinuation<? super ArrayList<Notice>> continuation
    );

    @GetEndpoint("notice/hot/{product_name}")
    @StaticHeaders("Content-Type: application/json")
    Object fetchHotNotice(
            @HeaderParam("Authorization") String authHeader,
            @PathParam("product_name") String productName,
            @QueryParam("app_version") String appVersion,
            CoroutineContinuation<? super Notice> continuation
    );
}
