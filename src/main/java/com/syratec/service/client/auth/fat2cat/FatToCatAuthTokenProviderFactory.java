/*
 * Builds the "fat2cat" auth token provider, which trades a FAT for a CAT through FatToCatApi. The
 * FatProvider is either looked up by name in the map given at construction or passed in directly.
 * The resolved provider feeds both the API factory and the returned DynamicCatAuthTokenProvider.
 * The exchange lambda turns HTTP errors, empty bodies and I/O errors into
 * ServiceClientRuntimeException.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.auth.DynamicCatAuthTokenProvider;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import okhttp3.ResponseBody;

import retrofit2.Response;

@Slf4j
public class FatToCatAuthTokenProviderFactory implements AuthTokenProviderFactory {

    public static final String AUTH_TOKEN_PROVIDER_NAME = "fat2cat";
    public static final String FAT_PROVIDER_PROP_NAME = "fatProvider";
    public static final String MAX_CACHED_CAT_NUMBER_PROP_NAME = "maxCachedCatNumber";

    public static final int DEFAULT_MAX_CACHED_CAT_NUMBER = 10_000;
    private static final String FAT_TO_CAT_ERROR_MESSAGE = "Unable to get FAT based CAT token";

    /**
     * Never null, because the constructor replaces null with an empty map; a lookup here can miss
     * but cannot throw.
     */
    private final Map<String, FatProvider> fatProviders;

    public FatToCatAuthTokenProviderFactory() {
        this(null);
    }

    public FatToCatAuthTokenProviderFactory(Map<String, FatProvider> fatProviders) {
        this.fatProviders = fatProviders != null ? fatProviders : Collections.emptyMap();
    }

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        // An unknown or missing fatProvider name yields null here.
        // create below then falls back to the thread-local FatAuthTokenProvider.
        return create(params, getFatProvider(params));
    }

    /**
     * params must be non-null here, because the API factory and the containsKey check below both
     * read it directly.
     */
    public AuthTokenProvider create(Map<String, String> params, FatProvider fatProvider) {
        log.info("Create FatToCatAuthTokenProvider with params: {}", params);

        // Nothing resolved falls back to the thread-local FatAuthTokenProvider. The same provider
        // goes to the API factory and to DynamicCatAuthTokenProvider below.
        final FatProvider resolvedFatProvider = fatProvider != null ? fatProvider : new FatAuthTokenProvider();
        final FatToCatApi fatToCatApi = new FatToCatApiFactory(resolvedFatProvider)
                .create(params);

        // Stays 0 when the key is absent. A present value that is non-numeric or null makes
        // Integer.valueOf throw NumberFormatException.
        int maxCachedCatNumber = 0;
        if (params.containsKey(MAX_CACHED_CAT_NUMBER_PROP_NAME)) {
            maxCachedCatNumber = Integer.valueOf(params.get(MAX_CACHED_CAT_NUMBER_PROP_NAME));
        }

        return new DynamicCatAuthTokenProvider("FAT based", fat -> {
            try {
                // The FAT is sent after the AuthType.BEARER prefix, and execute blocks the calling
                // thread until the exchange answers.
                final Response<CloudAuthToken> response = fatToCatApi.getToken(AuthType.BEARER.getPrefix() + fat).execute();
                final CloudAuthToken cloudAuthToken = response.body();
                // A 2xx response with an empty body also counts as a failure, so this lambda never
                // returns null.
                if (!response.isSuccessful() || cloudAuthToken == null) {
                    final ResponseBody errorBody = response.errorBody();
                    // errorBody.string() can itself throw IOException; the catch below then logs
                    // it and wraps it like any other I/O error.
                    log.error("{}: {}", FAT_TO_CAT_ERROR_MESSAGE, (Objects.isNull(errorBody) ? response.message() : errorBody.string()));
                    throw new ServiceClientRuntimeException(FAT_TO_CAT_ERROR_MESSAGE);
                }
                return cloudAuthToken;
            } catch (IOException ioException) {
                log.error(FAT_TO_CAT_ERROR_MESSAGE, ioException);
                throw new ServiceClientRuntimeException(FAT_TO_CAT_ERROR_MESSAGE, ioException);
            }
        }, resolvedFatProvider, maxCachedCatNumber);
    }

    private FatProvider getFatProvider(Map<String, String> params) {
        // Gives null when params is null or has no fatProvider key. An unregistered name also
        // gives null, through Map.get.
        String fatProviderName = params != null ? params.get(FAT_PROVIDER_PROP_NAME) : null;
        return fatProviderName != null ? fatProviders.get(fatProviderName) : null;
    }
}
