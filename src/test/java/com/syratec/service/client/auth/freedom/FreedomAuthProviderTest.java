/*
 * Tests the Freedom login. The provider is built from a params map, posts the credentials as JSON
 * to the login path and returns the FreedomToken from the answer.
 */
package com.syratec.service.client.auth.freedom;

import com.google.gson.JsonParser;
import com.syratec.service.client.ServiceClientRuntimeException;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FreedomAuthProviderTest {

    private final MockWebServer server = new MockWebServer();

    @AfterEach
    void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Each test gets a fresh provider pointed at its own server.
     */
    private FreedomAuthProvider provider() {
        return new FreedomAuthProvider(Map.of("freedomAuthHostname", server.url("/").toString()));
    }

    @Test
    void logsTheUserInForAFat() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"token\": \"fat-1\"}"));
        assertEquals("fat-1", provider().getToken("alice", "pw").getToken());

        RecordedRequest request = server.takeRequest();
        assertEquals("/appsvcs/rs/svc/auth/login", request.getPath());
        // Parsed trees are compared, so key order and spacing don't matter; the policy goes out as
        // the enum's name.
        assertEquals(JsonParser.parseString(
                        "{\"passwordCredentials\": {\"username\": \"alice\", \"password\": \"pw\"}, \"policy\": \"ForceIn\"}"),
                JsonParser.parseString(request.getBody().readUtf8()));
    }

    @Test
    void aRefusedLoginGivesNull() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        // A 401 gives null instead of throwing, unlike the FAT-to-CAT exchange.
        assertNull(provider().getToken("alice", "wrong"));
    }

    @Test
    void theHostnameIsRequired() {
        // The hostname is checked in the constructor, so no request is needed for this failure.
        assertThrows(ServiceClientRuntimeException.class, () -> new FreedomAuthProvider(Map.of()));
    }
}
