/*
 * Supplies the FAT taken from the execution context that ExecutionContextHolder returns. A nested
 * factory builds instances under the provider name contextFat, and other providers can use it as
 * their FAT source.
 */
package com.syratec.service.client.auth;

import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Methods of this class return FAT from Execution context.
 */
@Slf4j
public class ContextFatAuthTokenProvider implements ThreadContextDependent, AuthTokenProvider {

    @Override
    public String getToken() {
        // The token is looked up again on each call, so two calls under different contexts can
        // return different tokens.
        String token = ExecutionContextHolder.get().getFreedomAccessToken();
        log.debug("provide FAT token: {}", token);
        return token;
    }

    /**
     * Creates ContextFatAuthTokenProvider instances
     *
     * Example:
     * <pre>
     *     {@code
     *     ...
     *           authTokenProviderConfig:
     *             contextFat:
     *     ...
     *     }
     * </pre>
     */
    @Slf4j
    public static class Factory implements AuthTokenProviderFactory {

        public static final String AUTH_TOKEN_PROVIDER_NAME = "contextFat";

        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            // The params are logged but otherwise ignored, because this provider has no settings.
            log.info("Create ContextFatAuthTokenProvider with params: {}", params);
            return new ContextFatAuthTokenProvider();
        }
    }

}
