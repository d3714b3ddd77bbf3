/*
 * Builds the "ser2cloudSer" auth token provider for one service name. create builds a CloudAuthApi
 * from params and reads two optional timing values. It then hands SingleCatAuthTokenProvider a
 * supplier that requests a CAT with the service name as owner_id.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.auth.SingleCatAuthTokenProvider;

import java.io.IOException;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import retrofit2.Response;

@Slf4j
public class ServiceToCloudServiceAuthTokenProviderFactory implements AuthTokenProviderFactory {

    public static final String AUTH_TOKEN_PROVIDER_NAME = "ser2cloudSer";
    public static final String CAT_REFRESH_TIME_INTERVAL_MILLIS_PROP_NAME = "catRefreshTimeoutMillis";
    public static final String CAT_WAIT_TIMEOUT_MILLIS_PROP_NAME = "catWaitTimeoutMillis";

    /**
     * Sent as owner_id in every token request this factory's providers make.
     */
    private final String serviceName;

    public ServiceToCloudServiceAuthTokenProviderFactory(final String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        // The message leaves out params, which hold clientId and clientSecret.
        log.info("Create ServiceToCloudServiceAuthTokenProvider with params");

        // A null params map fails here with ServiceClientRuntimeException for clientId, before the
        // containsKey calls below could throw.
        final CloudAuthApi cloudAuthApi = new CloudAuthApiFactory(params).create();

        // Both timing values stay 0 when their key is absent. A present value that is non-numeric
        // makes Long.valueOf throw NumberFormatException.
        long catRefreshTimeIntervalMillis = 0;
        if (params.containsKey(CAT_REFRESH_TIME_INTERVAL_MILLIS_PROP_NAME)) {
            catRefreshTimeIntervalMillis = Long.valueOf(params.get(CAT_REFRESH_TIME_INTERVAL_MILLIS_PROP_NAME));
        }
        long timeoutToWaitRefreshedCatMillis = 0;
        if (params.containsKey(CAT_WAIT_TIMEOUT_MILLIS_PROP_NAME)) {
            timeoutToWaitRefreshedCatMillis = Long.valueOf(params.get(CAT_WAIT_TIMEOUT_MILLIS_PROP_NAME));
        }

        return new SingleCatAuthTokenProvider("Service2Service", () -> {
            try {
                // A non-2xx response throws, so the failure is logged with its status before the
                // retry.
                final Response<CloudAuthToken> response = cloudAuthApi
                        .getToken(new CloudAuthTokenRequest(serviceName))
                        .execute();
                if (!response.isSuccessful()) {
                    throw new ServiceClientRuntimeException("Unable to get Service2Service CAT token: " + response.code() + " " + response.message());
                }
                // A successful response with an empty body hands null to
                // SingleCatAuthTokenProvider.
                return response.body();
            } catch (IOException ioException) {
                // I/O failures from execute are wrapped with the same message but carry no status,
                // since no response exists.
                throw new ServiceClientRuntimeException("Unable to get Service2Service CAT token", ioException);
            }
        }, catRefreshTimeIntervalMillis, timeoutToWaitRefreshedCatMillis);
    }

}
