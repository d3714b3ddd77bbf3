/*
 * Derives timing data for a cloud access token from its expires_in seconds: an absolute expiration
 * time, and a refresh delay that stops short of the full lifetime by one sixtieth of that
 * lifetime, capped at 60 seconds.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;

import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CatExpirationVerifier {

    /**
     * Upper bound of the refresh offset: 60 seconds, in millis
     */
    private static final long DEFAULT_TOKEN_UPDATE_OFFSET = MILLISECONDS.convert(60, TimeUnit.SECONDS);

    /**
     * 1 second = 1/60 minutes = 0.01666666667 factor
     */
    private static final float DEFAULT_TOKEN_UPDATE_OFFSET_COEFF = 0.01666666667f;

    /**
     * For a 600000 ms lifetime the offset is round(10000.0008) = 10000 ms. For two hours (7200000
     * ms) it would be 120000 ms, so it is capped to 60000.
     */
    public static long getUpdateOffset(long cloudTokenLiveTime) {
        long tokenUpdateOffset = Math.round(DEFAULT_TOKEN_UPDATE_OFFSET_COEFF * cloudTokenLiveTime);
        if (tokenUpdateOffset > DEFAULT_TOKEN_UPDATE_OFFSET) {
            return DEFAULT_TOKEN_UPDATE_OFFSET;
        } else {
            return tokenUpdateOffset;
        }
    }

    public static void setTimestamps(CloudAuthToken cloudAuthToken) {
        long cloudTokenLiveTime = MILLISECONDS.convert(cloudAuthToken.getExpires_in(), TimeUnit.SECONDS);
        cloudAuthToken.setExpirationTimestamp(System.currentTimeMillis() + cloudTokenLiveTime);
        // The refresh offset is a delay counted from now, not a timestamp; for example, 600 s
        // gives 590000 ms.
        cloudAuthToken.setRefreshOffset(cloudTokenLiveTime - getUpdateOffset(cloudTokenLiveTime));
    }
}
