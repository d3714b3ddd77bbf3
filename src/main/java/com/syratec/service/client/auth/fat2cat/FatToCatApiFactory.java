/*
 * Builds the Retrofit FatToCatApi client from a params map. create takes the base URL from
 * cloudAuthHostname and the HTTP client type from cloudAuthHttpClient. It hands both to
 * ServiceClientBuilder with the CLOUD destination.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientBuilder;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.config.RequestDestination;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@RequiredArgsConstructor
public class FatToCatApiFactory {
    public static final String CLOUD_AUTH_HOSTNAME_PROP_NAME = "cloudAuthHostname";
    public static final String CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME = "cloudAuthHttpClient";
    private static final String CLOUD_AUTH_SERVICE_BASE_URL = "cloudauthsvcs/";

    @NonNull
    private final AuthTokenProvider fatTokenProvider;

    /**
     * params must be non-null. getUrl runs before getClient, so a blank hostname throws before the
     * client type is read.
     */
    public FatToCatApi create(final Map<String, String> params) {
        return new ServiceClientBuilder<FatToCatApi>(getUrl(params), FatToCatApi.class.getName())
                        .setHttpClientType(getClient(params))
                        .setRequestDestination(RequestDestination.CLOUD)
                        .build();
    }

    private String getUrl(final Map<String, String> params) {
        final String cloudAuthHostname = params.get(CLOUD_AUTH_HOSTNAME_PROP_NAME);
        // isBlank catches a missing key, an empty value and a whitespace-only value, and each of
        // these throws.
        if (StringUtils.isBlank(cloudAuthHostname)) {
            throw new ServiceClientRuntimeException(CLOUD_AUTH_HOSTNAME_PROP_NAME + " property must be provided.");
        }
        // Exactly one slash joins host and base path: "host" and "host/" both give
        // "host/cloudauthsvcs/".
        return cloudAuthHostname.endsWith("/") ?
                cloudAuthHostname + CLOUD_AUTH_SERVICE_BASE_URL :
                cloudAuthHostname + "/" + CLOUD_AUTH_SERVICE_BASE_URL;
    }

    private HttpClientType getClient(final Map<String, String> params) {
        final String specifiedHttpClient = params.get(CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
        // The name goes to HttpClientType.valueOf unchanged, with no trimming or case change; only
        // an absent key falls back to the default.
        if (specifiedHttpClient != null) {
            return HttpClientType.valueOf(specifiedHttpClient);
        }
        log.warn("{} property wasn't found. Try to use default http client.", CLOUD_AUTH_CLIENT_HTTP_CLIENT_PROP_NAME);
        return HttpClientType.getDefault();
    }

}
