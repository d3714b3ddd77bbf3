/*
 * Builds a typed Retrofit proxy for an API interface loaded by class name. The constructor takes
 * the base URL and the class name, and the chained setters return the builder for the optional
 * settings. build wires an OkHttp client under Retrofit with a Gson converter, adding an
 * Authorization interceptor when a token provider is set. Each build makes a new client.
 */
package com.syratec.service.client;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.config.RequestDestination;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of an API interface, given by its class name, with a JSON converter.
 */
@Slf4j
@Setter
@Accessors(chain = true)
@RequiredArgsConstructor
public class ServiceClientBuilder<T> {

    private final String baseUrl;
    private final String apiClassName;

    private HttpClientType httpClientType = HttpClientType.getDefault();
    private RequestDestination requestDestination;
    /**
     * Bearer unless set, so a token "abc" gives the header "Bearer abc".
     */
    private AuthType authType = AuthType.BEARER;
    /**
     * When set, each request carries "Authorization: <authType prefix><token>".
     */
    private AuthTokenProvider authTokenProvider;

    @SuppressWarnings("unchecked")
    public T build() {
        log.debug("Build {} {} client of {} for {}", httpClientType, requestDestination, apiClassName, baseUrl);
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (authTokenProvider != null) {
            // The token is asked for on every request, so a refreshed one is picked up.
            httpClient.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", authType.getPrefix() + authTokenProvider.getToken())
                    .build()));
        }
        try {
            // Class.forName returns an untyped class, so nothing checks it against T; a mismatch
            // fails as ClassCastException where the caller uses the result.
            return (T) new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Class.forName(apiClassName));
        } catch (ClassNotFoundException e) {
            // A class name that does not load becomes this unchecked exception.
            throw new ServiceClientRuntimeException("API class " + apiClassName + " not found", e);
        }
    }
}
