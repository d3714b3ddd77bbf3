/*
 * Checks the static provider and the three per-thread providers: the FAT holder and the two tokens
 * of ExecutionContext. One helper creates a provider on the test thread and sets a value there. It
 * then reads from another thread and expects each thread to see only its own value.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.fat2cat.FatAuthTokenProvider;
import com.syratec.service.client.auth.fat2cat.FatHolder;
import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ThreadProvidersTest {

    @Test
    void staticTokenGivesTheConfiguredTokenAndNeedsTheKey() {
        assertEquals("fixed", new StaticAuthTokenProvider.Factory().create(Map.of("token", "fixed")).getToken());
        // A missing token key fails in create, before any getToken.
        assertThrows(ServiceClientRuntimeException.class, () -> new StaticAuthTokenProvider.Factory().create(Map.of()));
    }

    @Test
    void contextCatIsTheCallingThreadsOwn() {
        // The method reference binds the test thread's context, so the setter writes there.
        assertEachThreadGetsItsOwn(new ContextCatAuthTokenProvider.Factory(), ExecutionContextHolder.get()::setCloudAccessToken);
    }

    @Test
    void contextFatIsTheCallingThreadsOwn() {
        assertEachThreadGetsItsOwn(new ContextFatAuthTokenProvider.Factory(), ExecutionContextHolder.get()::setFreedomAccessToken);
    }

    @Test
    void fatHolderIsTheCallingThreadsOwn() {
        assertEachThreadGetsItsOwn(new FatAuthTokenProvider.Factory(), FatHolder::set);
    }

    private static void assertEachThreadGetsItsOwn(AuthTokenProviderFactory factory, Consumer<String> setOnThisThread) {
        AuthTokenProvider provider = factory.create(Map.of());
        setOnThisThread.accept("main-token");
        // The other thread puts its own value in every per-thread store.
        String other = CompletableFuture.supplyAsync(() -> {
            FatHolder.set("other-token");
            ExecutionContextHolder.get().setCloudAccessToken("other-token");
            ExecutionContextHolder.get().setFreedomAccessToken("other-token");
            return provider.getToken();
        }).join();
        assertEquals("main-token", provider.getToken());
        assertEquals("other-token", other);
    }
}
