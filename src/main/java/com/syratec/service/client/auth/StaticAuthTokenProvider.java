/*
 * Returns one fixed token given at construction; Lombok's @NonNull rejects a null token with
 * NullPointerException. The nested factory builds the provider from the token entry of a
 * configuration map, under the provider name staticToken.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.ServiceClientRuntimeException;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Methods of this class return specified statically token.
 */
@Slf4j
@RequiredArgsConstructor
public class StaticAuthTokenProvider implements AuthTokenProvider {

    @NonNull
    private final String token;

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Creates StaticAuthTokenProvider instances
     *
     * Example:
     * <pre>
     *     {@code
     *     ...
     *           authTokenProviderConfig:
     *             staticToken:
     *               token: <token>
     *     ...
     *     }
     * </pre>
     */
    @Slf4j
    public static class Factory implements AuthTokenProviderFactory {

        /**
         * This is the configuration key shown in the factory's example, and the key under which
         * the factory is looked up.
         */
        public static final String AUTH_TOKEN_PROVIDER_NAME = "staticToken";
        public static final String STATIC_TOKEN_PROP_NAME = "token";

        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            // A missing key and a key mapped to null are both rejected with
            // ServiceClientRuntimeException before the provider is built.
            String token = params.get(STATIC_TOKEN_PROP_NAME);

            if (token == null) {
                throw new ServiceClientRuntimeException("token must be specified");
            }

            log.info("Created StaticAuthTokenProvider");
            return new StaticAuthTokenProvider(token);
        }
    }

}
