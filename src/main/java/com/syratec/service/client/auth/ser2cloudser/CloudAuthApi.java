/*
 * Retrofit interface for the service-to-service token call: a JSON POST of a CloudAuthTokenRequest
 * to v1/service2service/token, answered with a CloudAuthToken.
 */
package com.syratec.service.client.auth.ser2cloudser;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CloudAuthApi {

    @Headers({"Content-Type: application/json"})
    @POST("v1/service2service/token")
    Call<CloudAuthToken> getToken(@Body final CloudAuthTokenRequest cloudAuthTokenRequest);
}
