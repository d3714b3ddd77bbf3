/*
 * Builds the CloudAuthApi client that fetches service-to-service tokens. create first turns
 * clientId and clientSecret into a fixed Basic credential held by a StaticAuthTokenProvider. It
 * then sets up ServiceClientBuilder with the cloud auth base URL, the chosen HTTP client type, the
 * CLOUD destination and BASIC auth. Every lookup goes through getValue, so a null params map reads
 * as if every key were missing.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientBuilder;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.auth.StaticAuthTokenProvider;
import com.syratec.service.client.config.RequestDestination;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@AllArgsConstructor
public class CloudAuthApiFactory {
    public static final String CLIENT_ID_PROP_NAME = "clientId";
    public static final String CLIENT_SECRET_PROP_NAME = "clientSecret";
    public static final String CLOUD_AUTH_HOSTNAME_PROP_NAME = "cloudAuthHostname";
    public static final String CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME = "cloudAuthHttpClient";
    private static final String CLOUD_AUTH_SERVICE_BASE_URL = "cloudauthsvcs/";

    private Map<String, String> params;

    public CloudAuthApi create() {
        // The credential is computed before the builder is created, so a missing clientId or
        // clientSecret is reported ahead of a missing hostname.
        final Map<String, String> basicAuthParams = new HashMap<>();
        // The encoded credential is passed to StaticAuthTokenProvider.Factory under the key
        // "token".
        basicAuthParams.put("token", getBasicFixedToken());
        final AuthTokenProvider staticAuthTokenProvider = new StaticAuthTokenProvider.Factory().create(basicAuthParams);
        return new ServiceClientBuilder<CloudAuthApi>(getUrl(), CloudAuthApi.class.getName())
                        .setHttpClientType(getClient())
                        .setRequestDestination(RequestDestination.CLOUD)
                        .setAuthType(AuthType.BASIC)
                        .setAuthTokenProvider(staticAuthTokenProvider)
                        .build();
    }

    private String getUrl() {
        final String cloudAuthHostname = getValue(params, CLOUD_AUTH_HOSTNAME_PROP_NAME);
        if (StringUtils.isBlank(cloudAuthHostname)) {
            throw new ServiceClientRuntimeException(CLOUD_AUTH_HOSTNAME_PROP_NAME + " property must be provided.");
        }
        // Exactly one slash joins host and base path: "host" and "host/" both give
        // "host/cloudauthsvcs/".
        return cloudAuthHostname.endsWith("/") ?
                cloudAuthHostname + CLOUD_AUTH_SERVICE_BASE_URL :
                cloudAuthHostname + "/" + CLOUD_AUTH_SERVICE_BASE_URL;
    }

    private String getBasicFixedToken() {
        final String clientId = getValue(params, CLIENT_ID_PROP_NAME);
        if (StringUtils.isBlank(clientId)) {
            throw new ServiceClientRuntimeException(CLIENT_ID_PROP_NAME + " property must be provided.");
        }
        final String clientSecret = getValue(params, CLIENT_SECRET_PROP_NAME);
        if (StringUtils.isBlank(clientSecret)) {
            throw new ServiceClientRuntimeException(CLIENT_SECRET_PROP_NAME + " property must be provided.");
        }
        // Example: clientId "a" and clientSecret "b" give "a:b", which encodes to "YTpi". getBytes
        // uses the platform default charset.
        final String basicToken = clientId + ":" + clientSecret;
        return Base64.getEncoder().encodeToString(basicToken.getBytes());
    }

    private HttpClientType getClient() {
        final String specifiedHttpClient = getValue(params, CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
        // Passed unchanged to HttpClientType.valueOf; only an absent key uses the default.
        if (specifiedHttpClient != null) {
            return HttpClientType.valueOf(specifiedHttpClient);
        }
        log.warn("{} property wasn't found. Try to use default http client.", CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
        return HttpClientType.getDefault();
    }

    /**
     * Null params give null, and every caller treats null as a missing property.
     */
    private static String getValue(Map<String, String> params, String key) {
        return params != null ? params.get(key) : null;
    }
}
