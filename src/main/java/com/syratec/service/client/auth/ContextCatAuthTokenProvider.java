/*
 * Supplies the cloud access token taken from the execution context that ExecutionContextHolder
 * returns. A nested factory builds instances under the provider name contextCat.
 */
package com.syratec.service.client.auth;

import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Methods of this class return CAT from Execution context.
 */
@Slf4j
public class ContextCatAuthTokenProvider implements ThreadContextDependent, AuthTokenProvider {

    @Override
    public String getToken() {
        // The token is read on every call rather than kept, so the result follows whichever
        // context is current at call time.
        String token = ExecutionContextHolder.get().getCloudAccessToken();
        log.debug("provide CAT token: {}", token);
        return token;
    }

    /**
     * Creates ContextCatAuthTokenProvider instances
     *
     * Example:
     * <pre>
     *     {@code
     *     ...
     *           authTokenProviderConfig:
     *             contextCat:
     *     ...
     *     }
     * </pre>
     */
    @Slf4j
    public static class Factory implements AuthTokenProviderFactory {

        public static final String AUTH_TOKEN_PROVIDER_NAME = "contextCat";

        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            // The params map is only logged, and no setting in it changes the created provider.
            log.info("Create ContextCatAuthTokenProvider with params: {}", params);
            return new ContextCatAuthTokenProvider();
        }
    }

}
