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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {

    @Test
    public void failsOverToTheNextDomainAndStoresTheFailureOnceARequestSucceeds() throws Exception {
        String[] domains = ApiConstant.Companion.getApiDomains();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("{\"plan\":\"Premium\",\"ss_method\":\"m\",\"expired_at\":\"2099-12-31T00:00:00\"}"));
        web.start(local, 0);
        Dns dns = host -> {
            if (host.equals(domains[0])) throw new UnknownHostException(host + " is down");
            return List.of(local);
        };
        ApiClient client = new ApiClient(false);
        OkHttpClient http = ((OkHttpClient) client.getRetrofit().callFactory()).newBuilder().dns(dns).build();
        ApiService api = client.getRetrofit().newBuilder().client(http)
                .baseUrl("http://" + domains[0] + ":" + web.getPort() + "/api/client/v1/").build().create(ApiService.class);

        assertEquals("Premium", api.check("Token t", RequestBody.create("{}", null)).execute().body().getPlan());
        assertEquals(domains[1] + ":" + web.getPort(), web.takeRequest().getHeader("Host"));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        List<ErrorLog> logs = app.getMyData().getErrorLogs();
        assertEquals(1, logs.size());
        assertEquals(domains[0] + " is down", logs.get(0).getMessage());
        assertEquals(domains[0], logs.get(0).getApiDomain());
        assertTrue(logs.get(0).getKicker().startsWith("http://" + domains[0]));
        assertEquals(client.currentDoH, logs.get(0).getDohUrl());
        assertEquals(app.getMyData().getAppUid(), logs.get(0).getAppUid());
        web.shutdown();
    }
}
