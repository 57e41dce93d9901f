/*
 * Tests API domain failover by sending requests through an ApiClient's Retrofit setup, with name
 * resolution swapped for a test Dns. Each test builds its service with api(dns), whose base URL
 * names the first API domain on the MockWebServer port. The Host header the server received shows
 * which domain a request ended on. Failed attempts are read back from the error logs kept in the
 * app's MyData.
 */
package com.norroro.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norroro.android.MyApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {
    /**
     * Body of a successful check answer; the tests only read its plan, Premium.
     */
    private static final String PLAN = "{\"plan\":\"Premium\",\"ss_method\":\"m\",\"expired_at\":\"2099-12-31T00:00:00\"}";
    private final String[] domains = ApiConstant.Companion.getApiDomains();
    private final MockWebServer web = new MockWebServer();
    private ApiClient client;

    @After
    public void stopServer() throws Exception {
        web.shutdown();
    }

    /** The app's API service on a new ApiClient, its domains resolved by dns, served by web. */
    private ApiService api(Dns dns) throws Exception {
        // Port 0 picks any free port; web.getPort() then goes into both the base URL and the Host
        // checks.
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        client = new ApiClient(false);
        // newBuilder keeps the existing client's interceptors and settings, so only name
        // resolution is replaced.
        OkHttpClient http = ((OkHttpClient) client.getRetrofit().callFactory()).newBuilder().dns(dns).build();
        return client.getRetrofit().newBuilder().client(http)
                .baseUrl("http://" + domains[0] + ":" + web.getPort() + "/api/client/v1/").build().create(ApiService.class);
    }

    private static RequestBody body() {
        return RequestBody.create("{}", null);
    }

    @Test
    public void failsOverToTheNextDomainAndStoresTheFailureOnceARequestSucceeds() throws Exception {
        web.enqueue(new MockResponse().setBody(PLAN));
        ApiService api = api(host -> {
            // Every lookup of the first domain fails, so the request can only succeed on the
            // second, as the Host check shows.
            if (host.equals(domains[0])) throw new UnknownHostException(host + " is down");
            return List.of(InetAddress.getByName("127.0.0.1"));
        });

        assertEquals("Premium", api.check("Token t", body()).execute().body().getPlan());
        assertEquals(domains[1] + ":" + web.getPort(), web.takeRequest().getHeader("Host"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<ErrorLog> logs = app.getMyData().getErrorLogs();
        // Exactly one entry: the lookup failure on the first domain, recording the client's
        // current DoH URL and the app uid.
        assertEquals(1, logs.size());
        assertEquals(domains[0] + " is down", logs.get(0).getMessage());
        assertEquals(domains[0], logs.get(0).getApiDomain());
        assertTrue(logs.get(0).getKicker().startsWith("http://" + domains[0]));
        assertEquals(client.currentDoH, logs.get(0).getDohUrl());
        assertEquals(app.getMyData().getAppUid(), logs.get(0).getAppUid());
    }

    @Test
    public void returnsTheLastErrorReadableAndTriesEveryDomainAgainOnceAllFailed() throws Exception {
        // A one-element array lets the lambda count lookups; only the very first lookup of the
        // first domain fails.
        int[] lookups = {0};
        ApiService api = api(host -> {
            if (host.equals(domains[0]) && lookups[0]++ == 0) throw new UnknownHostException(host + " is down");
            return List.of(InetAddress.getByName("127.0.0.1"));
        });
        String error = "{\"code\":4101,\"message\":\"busy\"}";
        web.enqueue(new MockResponse().setBody(PLAN));
        web.enqueue(new MockResponse().setResponseCode(500).setBody(error));
        web.enqueue(new MockResponse().setResponseCode(500).setBody(error));
        web.enqueue(new MockResponse().setBody(PLAN));

        // The first domain fails, the second answers; then the second fails twice.
        assertEquals("Premium", api.check("Token t", body()).execute().body().getPlan());
        assertEquals(error, api.check("Token t", body()).execute().errorBody().string());
        // Every domain has failed now, so the first one is tried again.
        assertEquals("Premium", api.check("Token t", body()).execute().body().getPlan());
        // Three requests come first: the success on the second domain and the two 500s. The fourth
        // must name the first domain, which resolves now because only its first lookup failed.
        for (int i = 0; i < 3; i++) web.takeRequest();
        assertEquals(domains[0] + ":" + web.getPort(), web.takeRequest().getHeader("Host"));
    }
}
