/*
 * Logs in to the Freedom auth service with a username and password and returns the FreedomToken
 * the service sends back. The constructor builds the Retrofit client once, through the nested
 * FreedomAuthApiFactory. That factory reads the hostname and HTTP client type from params.
 * getToken reuses this client for every login.
 */
package com.syratec.service.client.auth.freedom;

import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientBuilder;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.config.RequestDestination;

import java.io.IOException;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

@Slf4j
public class FreedomAuthProvider {

    private final FreedomAuthApi freedomAuthApi;

    /**
     * Throws ServiceClientRuntimeException right here when freedomAuthHostname is blank, so a
     * provider never exists without a client.
     */
    public FreedomAuthProvider(Map<String, String> params) {
        freedomAuthApi = new FreedomAuthApiFactory(params).create();
    }

    public FreedomToken getToken(final String username, final String password) throws IOException {
        log.debug("Requesting Freedom token with following credentials: u:{}", username);

        final FreedomAuth freedomAuth = new FreedomAuth();
        final FreedomAuth.PasswordCredentials passwordCredentials = new FreedomAuth.PasswordCredentials();
        passwordCredentials.setUsername(username);
        passwordCredentials.setPassword(password);
        freedomAuth.setPasswordCredentials(passwordCredentials);
        // Each login request carries the ForceIn policy.
        freedomAuth.setPolicy(FreedomAuth.Policy.ForceIn);

        // execute blocks and lets I/O errors out as IOException. A non-2xx answer has a null
        // body(), and that null is what this method returns.
        final Response<FreedomToken> response = freedomAuthApi.getToken(freedomAuth).execute();
        final FreedomToken freedomToken = response.body();

        log.debug("Received {}", freedomToken);
        return freedomToken;
    }

    @AllArgsConstructor
    public static class FreedomAuthApiFactory {
        public static final String FREEDOM_AUTH_HOSTNAME_PROP_NAME = "freedomAuthHostname";
        public static final String FREEDOM_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME = "freedomAuthHttpClient";
        private static final String FREEDOM_AUTH_SERVICE_BASE_URL = "appsvcs/rs/svc/";

        private Map<String, String> params;

        public FreedomAuthApi create() {
            return new ServiceClientBuilder<FreedomAuthApi>(getUrl(), FreedomAuthApi.class.getName())
                            .setHttpClientType(getClient())
                            .setRequestDestination(RequestDestination.CLASSIC).build();
        }

        private String getUrl() {
            final String freedomAuthHostname = params.get(FREEDOM_AUTH_HOSTNAME_PROP_NAME);
            if (StringUtils.isBlank(freedomAuthHostname)) {
                throw new ServiceClientRuntimeException(FREEDOM_AUTH_HOSTNAME_PROP_NAME + " property must be provided.");
            }
            // The base path is appended straight to the hostname with no separator added, so
            // "host/" gives "host/appsvcs/rs/svc/".
            return freedomAuthHostname + FREEDOM_AUTH_SERVICE_BASE_URL;
        }

        private HttpClientType getClient() {
            final String specifiedHttpClient = params.get(FREEDOM_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
            if (specifiedHttpClient != null) {
                // Passed unchanged to HttpClientType.valueOf; only an absent key uses the default.
                return HttpClientType.valueOf(specifiedHttpClient);
            }
            log.warn("{} property wasn't found. Try to use default http client.", FREEDOM_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
            return HttpClientType.getDefault();
        }
    }
}
