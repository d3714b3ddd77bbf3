/*
 * Tests the service-to-cloud provider against a MockWebServer. It covers the client-credentials
 * request, fetching again as the CAT nears expiry, retrying after a failed answer, the caller's
 * wait limit and the three required params. The service name passed to the factory becomes the
 * owner_id in the request.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.google.gson.JsonParser;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceToCloudServiceAuthTokenProviderFactoryTest {

    private final MockWebServer server = new MockWebServer();

    @AfterEach
    void stopServer() throws Exception {
        server.shutdown();
    }

    private static MockResponse cat(String token, int expiresIn) {
        return new MockResponse().setBody("{\"access_token\": \"" + token + "\", \"expires_in\": " + expiresIn + "}");
    }

    /**
     * Returns a mutable map so a test can remove keys. Extra arguments are read as key, value
     * pairs, so an odd count throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> params(String... extraParams) {
        Map<String, String> params = new HashMap<>(Map.of(
                "cloudAuthHostname", server.url("/").toString(), "clientId", "id", "clientSecret", "secret"));
        for (int i = 0; i < extraParams.length; i += 2) {
            params.put(extraParams[i], extraParams[i + 1]);
        }
        return params;
    }

    private AuthTokenProvider create(String... extraParams) {
        return new ServiceToCloudServiceAuthTokenProviderFactory("my-service").create(params(extraParams));
    }

    @Test
    void fetchesTheServicesCatWithClientCredentials() throws Exception {
        server.enqueue(cat("cat-1", 3600));
        assertEquals("cat-1", create().getToken());

        RecordedRequest request = server.takeRequest();
        assertEquals("/cloudauthsvcs/v1/service2service/token", request.getPath());
        // The Basic credentials are the Base64 of "id:secret", which is the clientId and
        // clientSecret params joined by a colon.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("id:secret".getBytes()), request.getHeader("Authorization"));
        assertEquals(JsonParser.parseString("{\"grant_type\": \"client_credentials\", \"owner_id\": \"my-service\"}"),
                JsonParser.parseString(request.getBody().readUtf8()));
    }

    @Test
    void fetchesAgainBeforeTheTokenExpires() throws Exception {
        // A one-second CAT: its refresh point falls just short of 1,000 ms, so after the 1,100 ms
        // sleep the next getToken fetches cat-2.
        server.enqueue(cat("cat-1", 1));
        server.enqueue(cat("cat-2", 3600));
        AuthTokenProvider provider = create();
        assertEquals("cat-1", provider.getToken());
        Thread.sleep(1100);
        assertEquals("cat-2", provider.getToken());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    void retriesAFailedFetch() {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(cat("cat-1", 3600));
        // With catRefreshTimeoutMillis at 50, the fetch after the 500 answer returns cat-1, making
        // two requests in all.
        assertEquals("cat-1", create("catRefreshTimeoutMillis", "50").getToken());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    void aCallerWaitingPastTheTimeoutGetsAnError() {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The 100 ms wait ends well within the 60,000 ms refresh timeout, so after the 500 the
        // caller gets an exception rather than a token.
        AuthTokenProvider provider = create("catRefreshTimeoutMillis", "60000", "catWaitTimeoutMillis", "100");
        assertThrows(ServiceClientRuntimeException.class, provider::getToken);
    }

    @Test
    void clientIdClientSecretAndHostnameAreRequired() {
        for (String key : new String[]{"clientId", "clientSecret", "cloudAuthHostname"}) {
            Map<String, String> params = params();
            params.remove(key);
            // The key is the assertion message, so a failure names the param whose absence went
            // unnoticed.
            assertThrows(ServiceClientRuntimeException.class,
                    () -> new ServiceToCloudServiceAuthTokenProviderFactory("my-service").create(params), key);
        }
    }
}
