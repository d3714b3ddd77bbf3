/*
 * Checks the timing that CatExpirationVerifier derives from a CAT's lifetime: the update offset in
 * milliseconds, and the expiry and refresh points it sets on a token.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatExpirationVerifierTest {

    @Test
    void offsetIsAboutASixtiethOfTheLifetimeCappedAtAMinute() {
        assertEquals(10_000, CatExpirationVerifier.getUpdateOffset(600_000));
        // 7,200,000 / 60 would be 120,000, so the one-minute cap gives 60,000.
        assertEquals(60_000, CatExpirationVerifier.getUpdateOffset(7_200_000));
    }

    @Test
    void setTimestampsTakesExpiryAndRefreshOffsetFromExpiresIn() {
        CloudAuthToken token = new CloudAuthToken();
        token.setExpires_in(600);
        long before = System.currentTimeMillis();
        CatExpirationVerifier.setTimestamps(token);
        assertTrue(token.getExpirationTimestamp() >= before + 600_000
                && token.getExpirationTimestamp() <= System.currentTimeMillis() + 600_000);
        // An expires_in of 600 s is 600,000 ms, less the 10,000 ms update offset.
        assertEquals(590_000, token.getRefreshOffset());
    }
}
