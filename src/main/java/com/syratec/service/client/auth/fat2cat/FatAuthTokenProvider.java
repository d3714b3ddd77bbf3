/*
 * Supplies the FAT of the calling thread as an auth token. getToken reads whatever FatHolder holds
 * for that thread on each call. The nested Factory's create only logs its params and returns a new
 * provider.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.ThreadContextDependent;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FatAuthTokenProvider implements ThreadContextDependent, FatProvider {

    @Override
    public String getToken() {
        // Null when this thread has never called FatHolder.set.
        final String fatToken = FatHolder.get();
        log.debug("provide FAT token: {}", fatToken);
        return fatToken;
    }

    public static class Factory implements AuthTokenProviderFactory {

        public static final String AUTH_TOKEN_PROVIDER_NAME = "fatHolder";

        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            log.info("Create FatAuthTokenProvider with params: {}", params);
            return new FatAuthTokenProvider();
        }
    }

}
