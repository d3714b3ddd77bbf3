/*
 * Retrofit interface that exchanges a FAT for a CloudAuthToken through a JSON POST to
 * v1/exchangefdmtoken, relative to the base URL that FatToCatApiFactory builds.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FatToCatApi {

    /**
     * The fat argument becomes the Authorization header exactly as passed, so callers add the
     * scheme prefix themselves.
     */
    @Headers({"Content-Type: application/json"})
    @POST("v1/exchangefdmtoken")
    Call<CloudAuthToken> getToken(
            @Header("Authorization") final String fat
    );

}
