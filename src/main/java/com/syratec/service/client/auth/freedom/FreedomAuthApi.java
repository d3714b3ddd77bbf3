/*
 * Retrofit interface that posts a FreedomAuth as JSON to auth/login and reads back a FreedomToken.
 */
package com.syratec.service.client.auth.freedom;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FreedomAuthApi {

    @Headers({"Content-Type: application/json"})
    @POST("auth/login")
    Call<FreedomToken> getToken(@Body final FreedomAuth freedomAuth);

}
