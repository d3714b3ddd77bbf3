/*
 * Runs the FAT-to-CAT provider against a MockWebServer that answers the exchange with queued CATs.
 * It covers a FatProvider chosen by name from the map given to the factory, and the FatHolder
 * default. It also covers the CAT being cached while the FAT stays the same, and an error answer.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.ThreadContextDependent;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FatToCatAuthTokenProviderFactoryTest {

    private final MockWebServer server = new MockWebServer();

    @AfterEach
    void stopServer() throws Exception {
        server.shutdown();
    }

    private static MockResponse cat(String token) {
        // An hour's lifetime keeps the CAT valid for the whole test, so only a new FAT can cause a
        // second exchange.
        return new MockResponse().setBody("{\"access_token\": \"" + token + "\", \"expires_in\": 3600}");
    }

    @Test
    void exchangesTheNamedProvidersFatOncePerFat() throws Exception {
        AtomicReference<String> fat = new AtomicReference<>("fat-1");
        FatProvider userFat = fat::get;
        // The holder has another value, so "Bearer fat-1" proves that the named provider was used.
        FatHolder.set("holder-fat");
        AuthTokenProvider provider = new FatToCatAuthTokenProviderFactory(Map.of("userFat", userFat))
                .create(Map.of("cloudAuthHostname", server.url("/").toString(), "fatProvider", "userFat"));
        server.enqueue(cat("cat-1"));
        server.enqueue(cat("cat-2"));

        assertEquals("cat-1", provider.getToken());
        // The FAT is the same, so the cached CAT comes back; the count of two at the end shows
        // that no request was made here.
        assertEquals("cat-1", provider.getToken());
        RecordedRequest request = server.takeRequest();
        assertEquals("/cloudauthsvcs/v1/exchangefdmtoken", request.getPath());
        assertEquals("Bearer fat-1", request.getHeader("Authorization"));

        // A new FAT from the provider makes the next getToken exchange again.
        fat.set("fat-2");
        assertEquals("cat-2", provider.getToken());
        assertEquals("Bearer fat-2", server.takeRequest().getHeader("Authorization"));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    void withoutANamedProviderTheFatComesFromFatHolder() throws Exception {
        FatHolder.set("fat-1");
        server.enqueue(cat("cat-1"));
        AuthTokenProvider provider = new FatToCatAuthTokenProviderFactory()
                .create(Map.of("cloudAuthHostname", server.url("/").toString()));

        assertEquals("cat-1", provider.getToken());
        assertEquals("Bearer fat-1", server.takeRequest().getHeader("Authorization"));
        // The cast holds because this provider implements ThreadContextDependent.
        assertTrue(((ThreadContextDependent) provider).isDependent());
    }

    @Test
    void anErrorAnswerThrows() {
        FatHolder.set("fat-1");
        server.enqueue(new MockResponse().setResponseCode(401));
        AuthTokenProvider provider = new FatToCatAuthTokenProviderFactory()
                .create(Map.of("cloudAuthHostname", server.url("/").toString()));
        // The 401 surfaces from getToken, not from create, which succeeded above.
        assertThrows(ServiceClientRuntimeException.class, provider::getToken);
    }
}
